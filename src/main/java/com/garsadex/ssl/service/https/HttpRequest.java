package com.garsadex.ssl.service.https;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * One HTTP(S) request over HttpURLConnection. The setters configure it; the first getter sends it.
 * Like the rest of the client, HTTPS trusts the gateway's own certificate, which is seldom signed
 * by a public CA; a CertificateVerifier pins it in each handshake. The OpenSSL cipher list and the
 * GM (SM2/SM4) version are settings of a GM-capable TLS library that JSSE has not: they are
 * accepted and JSSE chooses the suites. Timeouts are in seconds.
 */
public class HttpRequest implements Closeable {
    private static final String CRLF = "\r\n";
    private static final String MULTIPART_BOUNDARY = "----HttpRequestBoundary7d4a6d158c9";

    private final String mUrl;
    private final String mMethod;
    private final Map<String, String> mForm;
    private final Map<String, String> mHeaders = new LinkedHashMap<>();
    private String mPostBody;
    private FileInfo mPostFile;
    private int mConnectTimeout = 30;
    private boolean mFollowRedirects = true;
    private CertificateVerifier mVerifier;
    private String mCertPath;
    private String mCertPassword;
    private HttpURLConnection mConn;
    private byte[] mResponse;

    private HttpRequest(String url, String method, Map<String, String> form) {
        mUrl = url;
        mMethod = method;
        mForm = form;
    }

    public static HttpRequest get(String url) {
        return new HttpRequest(url, "GET", null);
    }

    /**
     * The parameters are URL-encoded and appended to the query.
     */
    public static HttpRequest get(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return get(url);
        }
        StringBuilder sb = new StringBuilder(url);
        char sep = url.contains("?") ? '&' : '?';
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                String value = e.getValue() == null ? "" : e.getValue();
                sb.append(sep).append(e.getKey()).append('=').append(URLEncoder.encode(value, "UTF-8"));
                sep = '&';
            }
        } catch (UnsupportedEncodingException e) {
            throw new SFException(e.getMessage());
        }
        return get(sb.toString());
    }

    public static HttpRequest post(String url) {
        return new HttpRequest(url, "POST", null);
    }

    /**
     * The form values are sent as given (already encoded): as a urlencoded body, or as the
     * fields of a multipart body once a file is set.
     */
    public static HttpRequest post(String url, Map<String, String> form) {
        return new HttpRequest(url, "POST", form);
    }

    public HttpRequest setPostBody(String body) {
        mPostBody = body;
        return this;
    }

    public HttpRequest setPostFile(FileInfo fileInfo) {
        mPostFile = fileInfo;
        return this;
    }

    public HttpRequest setRequestHeader(String name, String value) {
        mHeaders.put(name, value);
        return this;
    }

    public HttpRequest setConnectTimeout(int seconds) {
        mConnectTimeout = seconds;
        return this;
    }

    public HttpRequest setCipher(String cipher) {
        return this;
    }

    public HttpRequest setGMVersion(long gmVersion) {
        return this;
    }

    public HttpRequest setCertificateVerifier(CertificateVerifier verifier) {
        mVerifier = verifier;
        return this;
    }

    /**
     * A PKCS#12 client certificate with its password.
     */
    public HttpRequest setCert(String path, String password, CertType type) {
        mCertPath = path;
        mCertPassword = password;
        return this;
    }

    public HttpRequest setCookies(String cookies) {
        return setRequestHeader("Cookie", cookies);
    }

    public HttpRequest setKeepAlive(boolean keepAlive) {
        return setRequestHeader("Connection", keepAlive ? "keep-alive" : "close");
    }

    public HttpRequest setFollowRedirects(boolean follow) {
        mFollowRedirects = follow;
        return this;
    }

    public int getResponseCode() throws IOException {
        return connect().getResponseCode();
    }

    /**
     * The response head as sent: the status line, each header line, then an empty line.
     */
    public String getHeaders() throws IOException {
        HttpURLConnection conn = connect();
        StringBuilder sb = new StringBuilder();
        sb.append(conn.getHeaderField(0)).append(CRLF);
        for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
            if (e.getKey() == null) {
                continue;
            }
            for (String value : e.getValue()) {
                sb.append(e.getKey()).append(": ").append(value).append(CRLF);
            }
        }
        return sb.append(CRLF).toString();
    }

    /**
     * The body as UTF-8 text, also for an error status.
     */
    public String getResponse() throws IOException {
        if (mResponse == null) {
            HttpURLConnection conn = connect();
            InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (in != null) {
                try {
                    copy(in, out);
                } finally {
                    in.close();
                }
            }
            mResponse = out.toByteArray();
        }
        return new String(mResponse, "UTF-8");
    }

    public InputStream getInputStream() throws IOException {
        return connect().getInputStream();
    }

    @Override
    public void close() {
        if (mConn != null) {
            mConn.disconnect();
        }
    }

    private HttpURLConnection connect() throws IOException {
        if (mConn != null) {
            return mConn;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
        if (conn instanceof HttpsURLConnection) {
            HttpsURLConnection https = (HttpsURLConnection) conn;
            https.setSSLSocketFactory(sslContext().getSocketFactory());
            https.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, javax.net.ssl.SSLSession session) {
                    return true;
                }
            });
        }
        conn.setRequestMethod(mMethod);
        conn.setConnectTimeout(mConnectTimeout * 1000);
        conn.setReadTimeout(mConnectTimeout * 1000);
        conn.setInstanceFollowRedirects(mFollowRedirects);
        conn.setUseCaches(false);
        for (Map.Entry<String, String> e : mHeaders.entrySet()) {
            conn.setRequestProperty(e.getKey(), e.getValue());
        }
        byte[] body = null;
        if ("POST".equals(mMethod)) {
            body = buildBody(conn);
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(body.length);
        }
        mConn = conn;
        conn.connect();
        if (body != null) {
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }
        return conn;
    }

    private byte[] buildBody(HttpURLConnection conn) throws IOException {
        if (mPostFile == null) {
            String text = mPostBody;
            if (text == null) {
                StringBuilder sb = new StringBuilder();
                if (mForm != null) {
                    for (Map.Entry<String, String> e : mForm.entrySet()) {
                        if (sb.length() != 0) {
                            sb.append('&');
                        }
                        sb.append(e.getKey()).append('=').append(e.getValue());
                    }
                }
                text = sb.toString();
            }
            // a body of the caller's own type keeps the caller's Content-Type
            if (conn.getRequestProperty("Content-Type") == null) {
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            }
            return text.getBytes("UTF-8");
        }
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + MULTIPART_BOUNDARY);
        Map<String, String> fields = new LinkedHashMap<>();
        if (mForm != null) {
            fields.putAll(mForm);
        }
        if (mPostFile.params != null) {
            for (String pair : mPostFile.params.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            out.write(("--" + MULTIPART_BOUNDARY + CRLF
                    + "Content-Disposition: form-data; name=\"" + e.getKey() + "\"" + CRLF + CRLF
                    + e.getValue() + CRLF).getBytes("UTF-8"));
        }
        out.write(("--" + MULTIPART_BOUNDARY + CRLF
                + "Content-Disposition: form-data; name=\"" + mPostFile.fileBoundary
                + "\"; filename=\"" + mPostFile.file.getName() + "\"" + CRLF
                + "Content-Type: application/octet-stream" + CRLF + CRLF).getBytes("UTF-8"));
        InputStream in = new FileInputStream(mPostFile.file);
        try {
            copy(in, out);
        } finally {
            in.close();
        }
        out.write((CRLF + "--" + MULTIPART_BOUNDARY + "--" + CRLF).getBytes("UTF-8"));
        return out.toByteArray();
    }

    private SSLContext sslContext() throws IOException {
        try {
            KeyManager[] keyManagers = null;
            if (mCertPath != null) {
                char[] password = mCertPassword == null ? new char[0] : mCertPassword.toCharArray();
                KeyStore store = KeyStore.getInstance("PKCS12");
                InputStream in = new FileInputStream(mCertPath);
                try {
                    store.load(in, password);
                } finally {
                    in.close();
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(store, password);
                keyManagers = kmf.getKeyManagers();
            }
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers, new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    // with a verifier, each server reached is checked, also one redirected to
                    if (mVerifier != null && !verify(chain)) {
                        throw new CertificateException("Server certificate verification failed.");
                    }
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private boolean verify(Certificate[] chain) throws CertificateException {
        final String digest = digest(chain);
        return mVerifier.verify(new SSLSession() {
            @Override
            public String getMessageDigest() {
                return digest;
            }
        });
    }

    private static String digest(Certificate[] chain) throws CertificateException {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(chain[0].getEncoded());
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new CertificateException(e);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }
}
