package com.mobile.androidapprecharge;

import android.content.Context;

/** The login call: the same call as {@link WebService}, under the name Signin uses. */
public class WebServiceLogin extends WebService {
    /**
     * Adds nothing. The Context is passed on, and WebService never uses it.
     */
    public WebServiceLogin(Context context, String url, OnTaskDoneListener onTaskDoneListener) {
        super(context, url, onTaskDoneListener);
    }
}
