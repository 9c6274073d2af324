package com.garsadex.sdk.sso;

import android.text.TextUtils;
import android.util.Base64;

import com.garsadex.sdk.utils.SFLogN;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Client of the recording server at url, for the recording with code rand. GET url?rand= gives
 * the next command ({"command", "maxSize"}, or 4352 with "code" and "msg"); POST url?rand= takes a
 * page's controls and screenshot ({"ui", "image": PNG in Base64}); GET url/verify?rand= checks a
 * code.
 */
public class RecordClient {
    private static final String TAG = "SSORecordClient";
    static final int COMMAND_ERROR = 4352;
    private static final int TIMEOUT_MS = 10000;

    private final String url;
    private final String rand;
    private int maxSize;
    private int errorCode;
    private String errorMsg;

    public RecordClient(String url, String rand) {
        this.url = url;
        this.rand = rand;
    }

    /**
     * Fetches the server's next command; a failure gives COMMAND_ERROR with its code and message.
     */
    public int fetchCommand() {
        JSONObject reply = request(url, null);
        if (reply == null) {
            return COMMAND_ERROR;
        }
        int command = reply.optInt("command", COMMAND_ERROR);
        maxSize = reply.optInt("maxSize");
        errorCode = reply.optInt("code");
        errorMsg = reply.optString("msg");
        return command;
    }

    /**
     * The longest side of the screenshot the server asks for.
     */
    public int getMaxSize() {
        return maxSize;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Sends a page's controls and its screenshot (PNG).
     */
    public boolean postUIInfo(JSONObject uiInfo, byte[] png) {
        try {
            JSONObject body = new JSONObject().put("ui", uiInfo)
                    .put("image", png == null ? "" : Base64.encodeToString(png, Base64.NO_WRAP));
            JSONObject reply = request(url, body.toString().getBytes("UTF-8"));
            if (reply == null) {
                return false;
            }
            errorCode = reply.optInt("code");
            errorMsg = reply.optString("msg");
            return errorCode == 0;
        } catch (Exception e) {
            fail(-1, String.valueOf(e.getMessage()));
            return false;
        }
    }

    /**
     * Whether the server knows this recording's code.
     */
    public boolean verify() {
        JSONObject reply = request(url + "/verify", null);
        return reply != null && reply.optInt("code", -1) == 0;
    }

    private JSONObject request(String address, byte[] body) {
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(rand)) {
            fail(-1, "no recording server");
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(address + "?rand=" + URLEncoder.encode(rand, "UTF-8")).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                OutputStream out = connection.getOutputStream();
                out.write(body);
                out.close();
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                data.write(buf, 0, n);
            }
            return new JSONObject(data.toString("UTF-8"));
        } catch (Exception e) {
            SFLogN.warn(TAG, "record server not reached: " + address, e);
            fail(-1, String.valueOf(e.getMessage()));
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void fail(int code, String msg) {
        errorCode = code;
        errorMsg = msg;
    }
}
