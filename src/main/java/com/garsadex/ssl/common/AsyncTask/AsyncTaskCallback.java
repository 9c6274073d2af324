package com.garsadex.ssl.common.AsyncTask;

/**
 * Told of each step of a task. Subclasses override the steps they act on; the steps here do
 * nothing.
 */
public abstract class AsyncTaskCallback {

    public void onTaskStart(AsyncTaskType type) {
    }

    public void onTaskRunning(AsyncTaskType type) {
    }

    public void onTaskCancel(AsyncTaskType type) {
    }

    public void onTaskFinish(AsyncTaskType type, AsyncResult result) {
    }
}
