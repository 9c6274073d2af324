package com.garsadex.ssl.service.auth;

import com.garsadex.ssl.service.https.HttpRequest;
import com.garsadex.ssl.service.utils.IOUtils;
import com.garsadex.ssl.service.utils.xml.XmlReader;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs a ticket or twfid login against the gateway over HTTP, off the calling thread, and tells
 * the registered listeners how it ended. A cancelled login reports nothing.
 */
public class AuthManager {
    private static final String KEY_TICKET = "auth.ticket.key";
    private static final String KEY_TWFID = "auth.twfid.key";
    private static final String KEY_MOBILE_ID = "auth.mobileid.key";
    private static final int ERROR_NETWORK = -1;

    private final List<AuthResultListener> mListeners = new CopyOnWriteArrayList<>();
    private volatile String mUrl;
    private volatile Thread mTask;

    public interface AuthResultListener {
        void onAuthSuccess(AuthType authType, AuthResult authResult);

        void onAuthFailed(AuthType authType, int errCode, String errMsg);

        void onShouldNextAuth(AuthType currentAuthType, AuthType nextAuthType);
    }

    public static class AuthResult {
        public String twfid;

        @Override
        public String toString() {
            return "AuthResult{twfid=" + (twfid == null ? "null" : "***") + "}";
        }
    }

    private AuthManager() {
    }

    public static AuthManager getInstance() {
        return Holder.INSTANCE;
    }

    /** url: the gateway's address; info: client facts, such as its version. */
    public void initAuthInfo(String url, Map<String, String> info) {
        mUrl = url.startsWith("http://") || url.startsWith("https://") ? url : "https://" + url;
    }

    public void registerAuthListener(AuthResultListener l) {
        if (l != null && !mListeners.contains(l)) {
            mListeners.add(l);
        }
    }

    public void unregisterAuthListener(AuthResultListener l) {
        mListeners.remove(l);
    }

    public void startAuth(final AuthType type, final Map<String, String> params) {
        final String url = mUrl;
        Thread task = new Thread("auth-" + type) {
            @Override
            public void run() {
                String path;
                String body;
                try {
                    if (type == AuthType.AUTH_TYPE_TICKET) {
                        path = "/por/login_ticket.csp";
                        body = "ticket=" + encode(params.get(KEY_TICKET)) + "&hid=" + encode(params.get(KEY_MOBILE_ID));
                    } else {
                        path = "/por/login_twfid.csp";
                        body = "twfid=" + encode(params.get(KEY_TWFID)) + "&hid=" + encode(params.get(KEY_MOBILE_ID));
                    }
                } catch (IOException e) {
                    finish(this, type, null, ERROR_NETWORK, e.getMessage());
                    return;
                }
                HttpRequest request = HttpRequest.post(url + path).setPostBody(body);
                String twfid = params.get(KEY_TWFID);
                if (twfid != null && twfid.length() > 0) {
                    request.setCookies("TWFID=" + twfid);
                }
                try {
                    Map<String, Object> xml = XmlReader.parse(request.getResponse());
                    Object result = xml == null ? null : xml.get("Result");
                    if (!(result instanceof Map)) {
                        finish(this, type, null, ERROR_NETWORK, "no result");
                        return;
                    }
                    Map<?, ?> map = (Map<?, ?>) result;
                    int code = Integer.parseInt(String.valueOf(map.get("Code")).trim());
                    AuthResult authResult = new AuthResult();
                    authResult.twfid = (String) map.get("TwfID");
                    finish(this, type, code == 0 ? authResult : null, code, (String) map.get("Note"));
                } catch (IOException | RuntimeException e) {
                    finish(this, type, null, ERROR_NETWORK, e.getMessage());
                } finally {
                    IOUtils.closeQuietly(request);
                }
            }
        };
        mTask = task;
        task.start();
    }

    public void cancel() {
        mTask = null;
    }

    private void finish(Thread task, AuthType type, AuthResult result, int code, String msg) {
        if (mTask != task) {
            return;
        }
        mTask = null;
        for (AuthResultListener l : mListeners) {
            if (result != null) {
                l.onAuthSuccess(type, result);
            } else {
                l.onAuthFailed(type, code, msg);
            }
        }
    }

    private static String encode(String value) throws IOException {
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    private static final class Holder {
        static final AuthManager INSTANCE = new AuthManager();
    }
}
