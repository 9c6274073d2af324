package com.garsadex.ssl.service.line;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garsadex.gateway.Gateway;
import com.garsadex.ssl.service.netmonitor.NetworkMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LineSelectManagerTest {
    private final BlockingQueue<Object> results = new ArrayBlockingQueue<>(4);
    private final SelectLineCallback callback = new SelectLineCallback() {
        @Override
        public void onSelectLineSuccess(LineResult result, boolean needDNS) {
            results.add(result);
        }

        @Override
        public void onSelectLineFailed(int errorCode) {
            results.add(errorCode);
        }
    };

    private Object select(String url) throws InterruptedException {
        LineSelectManager.getInstance().doLineSelectTask(url, LineSelectionTask.TaskType.CONNECT, callback, null);
        return results.poll(30, TimeUnit.SECONDS);
    }

    @Test
    public void theLineThatAnswersIsSelected() throws Exception {
        Gateway gateway = new Gateway(Gateway.loadData(null));
        gateway.data.put("lines", 3L);
        gateway.start();
        try {
            gateway.lineDown(0);
            gateway.lineDown(1);
            LineResult result = (LineResult) select(gateway.url(2));
            assertEquals(gateway.url(2), result.selectUrl);
            assertEquals(gateway.url(2), result.vpnAddress);
            assertTrue(NetworkMonitor.getInstance().getCandidateHost().contains("127.0.0.1"));

            assertEquals(-2, select(gateway.url(0)));
            assertEquals(-4, select("http://127.0.0.1:port"));
            assertEquals(-1, select(""));
        } finally {
            gateway.stop();
        }
    }
}
