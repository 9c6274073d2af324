/*
 * Parses the text of an HTTP response head, keeping the status code, redirect target and content
 * length in fields that later calls and the getters read, and passing the name=value pairs of
 * Set-Cookie lines to an HttpConnect. After cookies are applied, the session id is reconciled
 * between the MOBILETWFID and TWFID cookies of the configured global host, and the TWFID value is
 * saved in SettingManager. parseHttpHeader also returns everything after the blank line as the
 * body, while parseHttpHeaderN stops at the head. Fields are not reset between calls, so a value
 * missing from a later response keeps the earlier one.
 */
package com.garsadex.ssl.service.utils.network;

import android.support.annotation.NonNull;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.service.setting.SettingManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

public class HttpHeadReader {
    private int mStatusCode = 0;
    private String mBody;
    private int mLen = 0;
    private String mLocation;
    private static final String TAG = "HttpHeadReader";

    private final HttpConnect mConnection;

    public HttpHeadReader() {
        mConnection = new HttpConnect();
    }

    /**
     * Cookies parsed here are written through the given connection rather than a new one, so one
     * HttpConnect can be shared with other code.
     */
    public HttpHeadReader(@NonNull HttpConnect connect) {
        mConnection = connect;
    }

    /**
     * @param headstr httpHeader字符串
     */
    public void parseHttpHeaderN(String headstr) throws IOException {
        BufferedReader bufReader = new BufferedReader(new StringReader(headstr));
        String line;
        String cookies = null;
        while ((line = bufReader.readLine()) != null) {
            line = line.trim();
            if (line.startsWith("HTTP/1.")) {
                String[] statusItems = line.split("\\s+");
                // Lines are trimmed first; for "HTTP/1.1 302 Found" the whitespace split gives
                // "302" at index 1.
                mStatusCode = Integer.parseInt(statusItems[1]);
            } else if (line.startsWith("Set-Cookie: ")) {
                // Only the text after the first ": " is kept, up to any second one; "Set-Cookie:
                // MOBILETWFID=abc; Path=/" gives "MOBILETWFID=abc; Path=/".
                cookies = line.split(": ")[1];
            } else if (line.startsWith("Location: ")) {
                mLocation = line.split(": ")[1];
            } else if (line.startsWith("Content-Length: ")) {
                mLen = Integer.parseInt(line.split(": ")[1]);
            } else if (line.equals("")) {
                // A blank line ends the head, and the reader is left positioned just after it.
                break;
            }
            // cookies keeps the latest Set-Cookie value, so once one is seen this block runs for
            // that line and again for each following head line.
            if (cookies != null) {
                String[] cook = cookies.split(";\\s*");
                String host = (String) SettingManager.getInstance().getGlobalValue("global_host");
                boolean find = false;
                String twfid = null;
                for (String t : cook) {
                    String[] temp = t.split("=", 2);
                    // Flags such as HttpOnly have no "=" and are skipped; a value keeps any
                    // further "=" characters.
                    if (temp.length == 2) {
                        mConnection.setCookie(host, temp[0], temp[1]);
                        if ("MOBILETWFID".equals(temp[0])) {
                            find = true;
                            twfid = temp[1];
                        }
                    }
                }
                // If the response carried MOBILETWFID, e.g. MOBILETWFID=abc, both MOBILETWFID and
                // TWFID become abc; otherwise MOBILETWFID is copied from the TWFID already held
                // for the host.
                if (find) {
                    mConnection.setCookie(host, "MOBILETWFID", twfid);
                    mConnection.setCookie(host, "TWFID", twfid);
                } else {
                    mConnection.setCookie(host, "MOBILETWFID", mConnection.getCookie(host, "TWFID"));
                }
                // Persists the resulting TWFID in settings so it is available beyond this reader.
                SettingManager.getInstance().set("twfid.twfid", mConnection.getCookie(host, "TWFID"));
            }
        }
    }

    /**
     * Parses the head the same way as parseHttpHeaderN, then returns the remainder as the body and
     * stores it for httpBody.
     */
    public String parseHttpHeader(String headstr) throws IOException {
        BufferedReader bufReader = new BufferedReader(new StringReader(headstr));
        String line;
        String cookies = null;
        while ((line = bufReader.readLine()) != null) {
            line = line.trim();
            if (line.startsWith("HTTP/1.")) {
                String[] statusItems = line.split("\\s+");
                mStatusCode = Integer.parseInt(statusItems[1]);
            } else if (line.startsWith("Set-Cookie: ")) {
                cookies = line.split(": ")[1];
            } else if (line.startsWith("Location: ")) {
                mLocation = line.split(": ")[1];
            } else if (line.equals("")) {
                break;
            } else if (line.startsWith("Content-Length: ")) {
                mLen = Integer.parseInt(line.split(": ")[1]);
            }
            if (cookies != null) {
                String[] cook = cookies.split(";\\s*");
                String host = (String) SettingManager.getInstance().getGlobalValue("global_host");
                boolean find = false;
                String twfid = null;
                for (String t : cook) {
                    String[] temp = t.split("=", 2);
                    if (temp.length == 2) {
                        mConnection.setCookie(host, temp[0], temp[1]);
                        if ("MOBILETWFID".equals(temp[0])) {
                            find = true;
                            twfid = temp[1];
                        }
                    }
                }
                // the header line may carry the session id, so only note the update
                Log.debug(TAG, "cookies updated");
                if (find) {
                    mConnection.setCookie(host, "MOBILETWFID", twfid);
                    mConnection.setCookie(host, "TWFID", twfid);
                } else {
                    mConnection.setCookie(host, "MOBILETWFID", mConnection.getCookie(host, "TWFID"));
                }
                SettingManager.getInstance().set("twfid.twfid", mConnection.getCookie(host, "TWFID"));
            }
        }

        // The reader continues right after the blank line, so the body is read raw in 4096-char
        // chunks with its line breaks intact; if no blank line was found the reader is already at
        // the end and the body is empty.
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[4096];
        int readNum;
        while ((readNum = bufReader.read(buf, 0, buf.length)) != -1) {
            sb.append(buf, 0, readNum);
        }
        mBody = sb.toString();
        return mBody;
    }

    public int statusCode() {
        return mStatusCode;
    }

    public String httpBody() {
        return mBody;
    }

    public String httpLocation() {
        // A Location header on any other status, such as 200, is ignored and null is returned.
        if (mStatusCode == 301 || mStatusCode == 302) {
            return mLocation;
        }
        return null;
    }
}
