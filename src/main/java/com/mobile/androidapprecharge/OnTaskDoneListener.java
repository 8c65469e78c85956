/*
 * Receives a task's response text on success, or a detail-free error.
 */
package com.mobile.androidapprecharge;

public interface OnTaskDoneListener {
    void onTaskDone(String responseData);

    void onError();
}
