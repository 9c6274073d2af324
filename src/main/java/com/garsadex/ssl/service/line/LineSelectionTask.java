package com.garsadex.ssl.service.line;

import android.os.Handler;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.service.https.HttpRequest;
import com.garsadex.ssl.service.netmonitor.NetworkMonitor;
import com.garsadex.ssl.service.utils.IGeneral;
import com.garsadex.ssl.service.utils.IOUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One line selection. The gateway's start page either is the portal (one line: the address
 * itself) or lists its lines, each with a probe image (IGeneral.MULTILINE_*); every image is
 * fetched at once and the line whose image answers first is taken. The lines become the
 * candidates that libsvpnservice may reconnect to.
 */
public class LineSelectionTask implements Runnable {
    private static final String TAG = "LineSelectionTask";

    public enum TaskType {
        CONNECT
    }

    private final String mUrl;
    private final SelectLineCallback mCallback;
    private final Handler mHandler;
    private volatile boolean mCancelled;

    LineSelectionTask(String url, SelectLineCallback callback, Handler handler) {
        mUrl = url;
        mCallback = callback;
        mHandler = handler;
    }

    void cancel() {
        mCancelled = true;
    }

    @Override
    public void run() {
        if (TextUtils.isEmpty(mUrl)) {
            failed(IGeneral.LINE_ERROR_CODE_URL_EMPTY);
            return;
        }
        String address = mUrl.startsWith("http://") || mUrl.startsWith("https://") ? mUrl : "https://" + mUrl;
        URL url;
        try {
            url = new URL(address);
        } catch (MalformedURLException e) {
            failed(-4);
            return;
        }
        String base = url.getProtocol() + "://" + url.getAuthority();
        String page;
        HttpRequest request = HttpRequest.get(base + "/").setConnectTimeout(IGeneral.CONN_SERVICE_TIMEOUT / 1000);
        try {
            page = request.getResponse();
        } catch (Exception e) {
            Log.warn(TAG, "gateway not reachable: " + e.getMessage());
            failed(IGeneral.LINE_ERROR_CODE_NOT_CONN);
            return;
        } finally {
            IOUtils.closeQuietly(request);
        }

        String line = base;
        if (page.contains(IGeneral.MULTILINE_INDEX_TAG1)) {
            List<String> lines = find(page, IGeneral.MULTILINE_INDEX_TAG2);
            List<String> images = find(page, IGeneral.MULTILINE_IMG_TAG);
            Set<String> candidates = new LinkedHashSet<>();
            for (String l : lines) {
                try {
                    URL u = new URL(l);
                    candidates.add(u.getHost());
                } catch (MalformedURLException ignored) {
                    // not a line
                }
            }
            if (!mCancelled) {
                NetworkMonitor.getInstance().setCandidateHost(candidates);
            }
            line = firstAnswering(lines, images);
            if (line == null) {
                failed(IGeneral.LINE_ERROR_CODE_NOT_ADDR);
                return;
            }
        }

        try {
            URL lineUrl = new URL(line);
            InetAddress ip = null;
            for (InetAddress a : InetAddress.getAllByName(lineUrl.getHost())) {
                if (a instanceof Inet4Address) {
                    ip = a;
                    break;
                }
            }
            if (ip == null) {
                failed(-6);
                return;
            }
            final LineResult result = new LineResult();
            result.selectUrl = line;
            result.vpnAddress = lineUrl.getProtocol() + "://" + ip.getHostAddress() + ":"
                    + (lineUrl.getPort() < 0 ? lineUrl.getDefaultPort() : lineUrl.getPort());
            final boolean needDNS = !ip.getHostAddress().equals(lineUrl.getHost());
            deliver(new Runnable() {
                @Override
                public void run() {
                    mCallback.onSelectLineSuccess(result, needDNS);
                }
            });
        } catch (MalformedURLException e) {
            failed(-4);
        } catch (java.net.UnknownHostException e) {
            failed(-6);
        }
    }

    /**
     * Fetches every line's image at once; the line whose image answers first, or null.
     */
    private String firstAnswering(List<String> lines, List<String> images) {
        final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        int count = Math.min(lines.size(), images.size());
        for (int i = 0; i < count; i++) {
            final String line = lines.get(i);
            final String image = images.get(i);
            new Thread("line-probe") {
                @Override
                public void run() {
                    HttpRequest probe = HttpRequest.get(image).setConnectTimeout(IGeneral.LINE_CONN_SERVICE_TIMEOUT / 1000);
                    boolean ok = false;
                    try {
                        ok = probe.getResponseCode() == 200;
                    } catch (Exception e) {
                        Log.info(TAG, "line " + line + " not answering");
                    } finally {
                        IOUtils.closeQuietly(probe);
                    }
                    answers.add(ok ? line : "");
                }
            }.start();
        }
        try {
            for (int i = 0; i < count; i++) {
                String answer = answers.poll(IGeneral.LINE_CONN_SERVICE_TIMEOUT, TimeUnit.MILLISECONDS);
                if (answer == null) {
                    return null;
                }
                if (!answer.isEmpty()) {
                    return answer;
                }
            }
        } catch (InterruptedException ignored) {
            // the selection gave up waiting
        }
        return null;
    }

    private static List<String> find(String page, String regex) {
        List<String> found = new ArrayList<>();
        Matcher m = Pattern.compile(regex).matcher(page);
        while (m.find()) {
            found.add(m.group(1));
        }
        return found;
    }

    private void failed(final int code) {
        deliver(new Runnable() {
            @Override
            public void run() {
                mCallback.onSelectLineFailed(code);
            }
        });
    }

    private void deliver(Runnable r) {
        if (mCancelled) {
            return;
        }
        if (mHandler != null) {
            mHandler.post(r);
        } else {
            r.run();
        }
    }
}
