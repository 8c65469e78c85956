/*
 * TextInputLayout subclass that adds no behavior; it offers only the constructor used when
 * inflating from XML.
 */
package com.mobile.androidapprecharge;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;

public class CustomTextInputLayout extends TextInputLayout {
    public CustomTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
