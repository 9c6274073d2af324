package com.garsadex.ssl.common.AsyncTask;

/**
 * The steps an auth-side task goes through, in order.
 */
public enum AsyncTaskState {
    TASK_PRE_EXECUTED, TASK_STARTED, TASK_FINISHED
}
