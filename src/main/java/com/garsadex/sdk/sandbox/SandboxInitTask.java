/*
 * Runnable that the sandbox manager posts to the main thread, running config initialisation and
 * then business initialisation in that order. The stored manager reference is never read.
 */
package com.garsadex.sdk.sandbox;

import com.garsadex.sdk.sandbox.business.ConfigManager;
import com.garsadex.sdk.sandbox.business.BusinessInitializer;

class SandboxInitTask implements Runnable {
    final SandboxManager sandboxManager;

    SandboxInitTask(SandboxManager sandboxManager) {
        this.sandboxManager = sandboxManager;
    }

    @Override
    public void run() {
        ConfigManager.initConfig();
        BusinessInitializer.init();
    }
}
