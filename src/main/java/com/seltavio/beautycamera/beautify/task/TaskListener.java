/*
 * Callbacks through which a background task reports start, result, error or cancellation.
 */
package com.seltavio.beautycamera.beautify.task;

public interface TaskListener<T> {
    public void onStart();
    public void onResult(T result);
    public void onError(Exception e);
    public void onCancel();
}
