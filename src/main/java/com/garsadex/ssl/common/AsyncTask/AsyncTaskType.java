package com.garsadex.ssl.common.AsyncTask;

/**
 * Which task a callback is about.
 */
public enum AsyncTaskType {
    TYPE_LOGOUT
}
