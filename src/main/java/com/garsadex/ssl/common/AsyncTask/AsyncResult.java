package com.garsadex.ssl.common.AsyncTask;

/**
 * What a finished task hands to onTaskFinish; a task with nothing to report hands null.
 */
public class AsyncResult {
}
