/*
 * Reacts to app lifecycle changes for the watermark. Only the move to foreground does work; the
 * other three callbacks just log.
 */
package com.garsadex.sdk.sandbox.business.Garsadex_h;

import com.garsadex.sdk.lifecyclemonitor.Foreground;

class ForegroundListener implements Foreground.Listener {
    final WaterMarkBusiness outer;

    ForegroundListener(WaterMarkBusiness outer) {
        this.outer = outer;
    }

    @Override
    public void onBecameBackground() {
        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info("WaterMarkBusiness", "onBecomeBackground");
    }

    @Override
    public void onBecameForeground() {
        // Order matters: the high-contrast flag is reset and dead references are pruned, then the
        // config is reapplied before refreshWaterMark invalidates the surviving views, so the
        // redraw follows the freshly applied config.
        outer.compatibleHighContrastText();
        outer.removeDeadViews();
        outer.applyConfig();
        outer.refreshWaterMark();
        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info("WaterMarkBusiness", "onBecomeForeground");
    }

    @Override
    public void onDidBecameForeground() {
        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info("WaterMarkBusiness", "onDidBecameForeground");
    }

    @Override
    public void onWillBecameBackground() {
        com.garsadex.sdk.sandbox.Garsadex_c.SandboxLog.info("WaterMarkBusiness", "onWillBecameBackground");
    }
}
