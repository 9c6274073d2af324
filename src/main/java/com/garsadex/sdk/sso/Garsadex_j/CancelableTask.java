package com.garsadex.sdk.sso.Garsadex_j;

/**
 * A task that can be called off: once cancelled, isCancelled() is true.
 */
public class CancelableTask {
    private volatile boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }
}
