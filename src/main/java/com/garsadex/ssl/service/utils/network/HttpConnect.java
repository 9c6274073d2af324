/*
 * Sends HTTP and HTTPS requests for the service and keeps their cookies. Each instance carries its
 * own headers, timeout and request flags, while cookies live in one static list that every
 * instance shares. The requestStringWithURL overloads all end in the nine-argument version, and
 * the requestWithURL helpers end in the five-argument one. Both paths normalize the URL and can
 * append dev and language parameters. They then build an HttpRequest as a form POST, a multipart
 * upload or a GET, set a cipher or certificate, an optional digest check, a GM version and
 * host-matched cookies, require a 200 response, and return the body as a string or as bytes.
 * makeHttpConn is a separate path that builds a raw HttpURLConnection.
 */
package com.garsadex.ssl.service.utils.network;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.service.https.CertType;
import com.garsadex.ssl.service.https.CertificateVerifier;
import com.garsadex.ssl.service.https.FileInfo;
import com.garsadex.ssl.service.https.HttpRequest;
import com.garsadex.ssl.service.https.SFException;
import com.garsadex.ssl.service.setting.SettingManager;
import com.garsadex.ssl.service.setting.SystemConfiguration;
import com.garsadex.ssl.service.utils.IOUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import lombok.SneakyThrows;

import org.apache.http.impl.cookie.BasicClientCookie;

public class HttpConnect {
    private static final String TAG = "HttpConnect";
    /**
     * Static, so every HttpConnect instance and initializeCookies read and change the same
     * cookies. In practice entries are keyed by name plus lowercase host, matched exactly with no
     * subdomain or path rules.
     */
    private static List<BasicClientCookie> cookieList = new ArrayList<>();
    private List<BasicClientCookie> mCookieList;
    private static int       BUFFER           = 1024 * 4;
    private static byte[]    B_ARRAY          = new byte[BUFFER];
    /**
     * Passed unchanged to setConnectTimeout on each request. setTimeOut ignores zero or negative
     * values, so this value cannot be lowered to zero through it.
     */
    private int              timeOut          = 30;
    private boolean          isUseCache       = true;
    private boolean          isDoOutput       = true;
    /**
     * Holds one value per key. The constructor seeds User-Agent and connection. In the request
     * methods these headers are copied onto the request only in the file-upload branches.
     */
    private Map<String, String> headMap       = new HashMap<String, String>();
    private int              responseCode     = -1;
    /**
     * When non-null, makeHttpConn builds HTTPS sockets from this context. The HttpRequest-based
     * methods do not read it.
     */
    protected SSLContext     sslContext       = null;
    private File             uploadFile       = null;
    /**
     * When true, both request methods append dev=android-phone and language=<global_language> to
     * the URL before building the request.
     */
    private boolean          isAddDevParam    = true;
    private boolean          mAntiMITMEnable  = false;
    private long             mGmVersion       = 0;
    private String           mCipher          = null;
    /**
     * Passed to setKeepAlive on every HttpRequest built here; nothing in this class changes it
     * after initialization.
     */
    private boolean          mIsKeepLive      = true;
    
    
    

    public HttpConnect() {
        addRequestHeader("User-Agent","Mozilla/5.0 (Linux; U; Google; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
        // Below API level 9, keep-alive is turned off twice: process-wide through the
        // http.keepAlive system property and per request through a close header. Otherwise each
        // request asks for keep-alive.
        if (Build.VERSION.SDK_INT < 9)
        {
            System.setProperty("http.keepAlive", "false");
            addRequestHeader("connection", "close");
        }else{// 2.3以上版本支持
            addRequestHeader("connection", "keep-alive");// 如果需要cookie无状态访问,可以尝试关闭这个特性
        }
        

        sslContext = null;
        // These three values are snapshotted once per instance, so later configuration changes
        // reach only instances created afterwards. The message digest used by the anti-MITM check,
        // by contrast, is read again at verification time.
        mAntiMITMEnable = SystemConfiguration.getInstance().isAntiMITMOpen();
        mGmVersion = SystemConfiguration.getInstance().getGMMode();
        mCipher = SystemConfiguration.getInstance().getAuthCipher();
    }
    
    /**
     * 增加Cookie
     * @param cookie  
     */
    public void addCookie(BasicClientCookie cookie) {
        // The name is compared case-insensitively, so a cookie named path, Path or PATH is
        // dropped. Duplicates are not checked here, so replace-by-name behaviour comes from
        // setCookie and readResponseHeader, which search before adding.
        if (cookie.getName().equalsIgnoreCase("path"))
        {
            // 防守
            // 将"path"当成cookie
            return;
        }
        cookieList.add(cookie);
    }

    /**
     * 删除Cookie
     * @param cookie
     */
    public void delCookie(BasicClientCookie cookie) {
        // Removes the cookie from the shared static list, so it disappears for every instance.
        cookieList.remove(cookie);
    }

    /**
     * 获得所有的Cookie
     * @return 获得的cookie列表
     */
    public List<BasicClientCookie> getAllCookie() {
        // Returns the shared list itself, not a copy, so any change the caller makes is seen by
        // every instance.
        return cookieList;
    }

    /**
     * 获得特定域和名称的Cookie
     * @param idomain cookie的域
     * @param name cookie的名称
     * @return 指定的cookie字符串
     */
    public String getCookie(String idomain, String name) {
        if (null == idomain || null == name) {
            return "";
        }
        idomain = (!idomain.startsWith("https://") && !idomain.startsWith("http://"))?
        String.format(java.util.Locale.getDefault(),"https://%s",idomain):idomain;

        String domain = "";
        URL url = null;
        try {
            url = new URL(idomain);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "";
        }
        String domainFromURL = url.getHost().toLowerCase();
        domain = domainFromURL;

        String value = "";
        // The first cookie whose host and name both match exactly wins. No match gives an empty
        // string, the same result as a null argument or an unparsable URL.
        for (BasicClientCookie cookie : cookieList) {
            if (cookie.getDomain().equals(domain) && cookie.getName().equals(name)) {
                value = cookie.getValue();
                break;
            }
        }
        return value;
    }
    
    public void setCookie(String idomain, String key, String value) {
        if (null == idomain || null == key) {
            return;
        }
        
        idomain = (!idomain.startsWith("https://") && !idomain.startsWith("http://"))?
        String.format(java.util.Locale.getDefault(),"https://%s",idomain):idomain;
        
        URL url = null;
        try {
            url = new URL(idomain);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return;
        }

        BasicClientCookie cookie = null;
        // An existing cookie with this name and host has its value updated in place. Otherwise a
        // new cookie is created with the lowercase host as its domain and added through addCookie,
        // which also skips the name "path".
        for (BasicClientCookie item : cookieList) {
            if (item.getName().equals(key) && item.getDomain().equals(url.getHost().toLowerCase())) {
                item.setValue(value);
                cookie = item;
                break;
            }
        }
        if (cookie == null) {
            // cookie不存在, 就新建
            cookie = new BasicClientCookie(key, value);
            cookie.setDomain(url.getHost().toLowerCase());
            addCookie(cookie);
        }

    }

    /**
     * 初始化Cookie
     */
    public static void initializeCookies() {
        // Clears the shared static list, so this resets cookies for every instance at once.
        cookieList.clear();
    }

    /**
     * 设置SSLContext
     */
    public void setSSLContext(SSLContext sslContext) {
        this.sslContext = sslContext;
    }

    /**
     * 设置超时,缺省 30
     */
    public void setTimeOut(int timeOut) {
        if (timeOut <= 0) {
            return;
        }
        this.timeOut = timeOut;
    }

    /**
     * 设置DoOutput,缺省 true
     */
    public void setDoOutput(boolean doOutput) {
        this.isDoOutput = doOutput;
    }

    /**
     * 设置UseCache,缺省 true
     */
    public void setUseCache(boolean useCache) {
        this.isUseCache = useCache;
    }

    /**
     * 是否在地址发送链接上添加自助机器参数
     * @param v true
     */
    public void setAddDevParam(boolean v) {
        this.isAddDevParam = v;
    }

    /**
     * 设置上传文件
     * @param f 上传文件指针
     */
    public void setUploadFile(File f) {
        uploadFile = f;
    }

    /**
     * 获得超时时间
     * @return 当前超时。
     */
    public int getTimeOut() {
        return this.timeOut;
    }

    /**
     * 获得请求处理的返回码
     * @return 当前的Code。
     */
    public int getResponseCode() {
        return this.responseCode;
    }

    /**
     * 增加head
     * @param key head的key
     * @param value head的value
     */
    public void addRequestHeader(String key, String value) {
        // Null keys are ignored. An existing key is replaced, so the last value set wins; a null
        // value is stored as-is in the HashMap.
        if (null == key) {
            return;
        }
        if (headMap.containsKey(key)) {
            headMap.remove(key);
        }
        headMap.put(key, value);
    }

    /**
     * 应用所有的headers
     * @param httpCon URL链接
     */
    private void applyRequestHeader(HttpURLConnection httpCon) {
        if (null == httpCon) {
            return;
        }
        // setRequestProperty replaces any earlier value for each key. Cookies for the connection's
        // host are then added as one Cookie header.
        Iterator<String> it = headMap.keySet().iterator();
        String key = "";
        while (it.hasNext()) {
            key = it.next();
            httpCon.setRequestProperty(key, headMap.get(key));
        }

        applyCookieHeader(httpCon);
    }

    private void applyCookieHeader(HttpURLConnection httpCon) {
        // This local String shadows the static cookie list for the rest of the method.
        String cookieList = makeCookiesString(httpCon.getURL().toString());
        if (cookieList.length() > 0) {
            httpCon.addRequestProperty("Cookie", cookieList);
        }
    }

    private String makeCookiesString(String url) {
        if (null == url) {
            return "";
        }

        String domain = "";
        URL httpurl = null;
        try {
            httpurl = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return "";
        }
        String domainFromURL = httpurl.getHost().toLowerCase();
        domain = domainFromURL;

        StringBuilder sb = new StringBuilder();
        for (BasicClientCookie cookie : cookieList) {
            if (cookie.getDomain().equals(domain)) {
                // match
                if (sb.length() > 0) {
                    sb.append(";");
                }
                sb.append(cookie.getName());
                sb.append("=");
                sb.append(cookie.getValue());
            }
        }

        return sb.toString();
    }

    /**
     * 读取head有关Cookie
     * @param httpCon URL链接
     */
    private void readResponseHeader(HttpURLConnection httpCon) {
        if (null == httpCon) {
            return;
        }
        Map<String, List<String>> header = httpCon.getHeaderFields();
        // Looks up the exact lowercase key set-cookie in the header map.
        List<String> cookieList = header.get("set-cookie");
        if (null == cookieList) {
            return;
        }
        for (String item : cookieList) {
            // Attributes after the first ";" are dropped, and the pair is split at the first "="
            // only, so a value containing "=" stays whole. For example, "SID=a=b; Path=/" gives
            // key SID and value a=b. Items with no "=" are skipped.
            String[] strArray = item.split(";");
            strArray = strArray[0].split("=", 2);
            if (strArray.length != 2) {
                continue;
            }
            String key = strArray[0];
            String value = strArray[1];

            boolean isHas = false;
            // The local List shadows the static field, so this.cookieList is needed to reach the
            // stored cookies. The loop breaks right after a removal, so iteration never continues
            // over the changed list.
            for (BasicClientCookie cookie : this.cookieList) {
                if (cookie.getName().equals(key) && cookie.getDomain().equals(httpCon.getURL().getHost().toLowerCase())) {
                    isHas = true;
                    // A value of "deleted", in any letter case, removes the stored cookie instead
                    // of updating it.
                    if (value.toLowerCase().equals("deleted")) {
                        this.delCookie(cookie);
                    } else {
                        cookie.setValue(value);
                    }
                    break;
                }
            }
            if (!isHas) {
                // 新建
                BasicClientCookie cookie = new BasicClientCookie(key, value);
                cookie.setDomain(httpCon.getURL().getHost().toLowerCase());
                this.addCookie(cookie);
                
                // 收到新的MOBILETWFID时同步更新TWFID
                if (key != null && key.equals("MOBILETWFID")) {
					updateTwfidWithMobileTwfid(value);
				}
            }
        }
    }
    
    /**
     * @param value mobiletwfid值
     */
    private void updateTwfidWithMobileTwfid(String value) {
    	// Stores TWFID under the host from the global_host setting, which may differ from the host
    	// that sent MOBILETWFID. If that setting is null, setCookie returns without any change.
    	String host = (String) SettingManager.getInstance().getGlobalValue("global_host");
    	setCookie(host,"TWFID",value);
	}

    /**
     * 获取URL的domain
     * @param url URL的地址
     * @return 域名字符串
     */
    private String getDomainFromURL(String url) {
        if (null == url) {
            return null;
        }
        String[] strArray = url.split("//");
        if (strArray.length <= 1) {
            return null;
        }
        strArray = strArray[1].split("/");
        strArray = strArray[0].split(":");

        return strArray[0];
    }
    
    /**
     * Builds an x-www-form-urlencoded body in the map's iteration order. Values go through the
     * single-argument URLEncoder.encode while keys are appended raw, and a null value becomes
     * "key=". For example, {a:"x y"} yields a=x+y. A null or empty map gives an empty builder.
     */
    protected static StringBuilder makeStringBuilder(Map<String, String> nameValuePairs) {
        StringBuilder sb = new StringBuilder();
        if (null != nameValuePairs) {
            Iterator<String> it = nameValuePairs.keySet().iterator();
            String key;
            while (it.hasNext()) {
                key = it.next();
                if (sb.length() != 0) {
                    sb.append("&");
                }
                sb.append(key).append("=");
                if (null == nameValuePairs.get(key)) {
                    sb.append("");
                } else {
                    sb.append(URLEncoder.encode(nameValuePairs.get(key)));
                }
            }
        }

        return sb;
    }

    /**
     * Applies the same encoding as makeStringBuilder but returns a new map for HttpRequest.post to
     * assemble. Null values become empty strings, and keys stay unencoded.
     */
    protected static Map<String, String> makeUrlEncodeMap(Map<String, String> nameValuePairs) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (null != nameValuePairs) {
            Iterator<String> it = nameValuePairs.keySet().iterator();
            String key;
            while (it.hasNext()) {
                key = it.next();
                if (null == nameValuePairs.get(key)) {
                    params.put(key, "");
                } else {
                    params.put(key, URLEncoder.encode(nameValuePairs.get(key)));
                }
            }
        }

        return params;
    }

    protected HttpURLConnection makeHttpConn(String urlStr, String HttpType, int timeOut, boolean isDoOutput, boolean isUseCache, boolean isHttps) throws IOException, KeyManagementException,
        NoSuchAlgorithmException {
        // Returns null rather than throwing for a null or empty URL. The isHttps flag alone
        // selects the HTTPS branch, so it must agree with the URL's scheme, or the cast to
        // HttpsURLConnection fails.
        if (null == urlStr || 0 == urlStr.length()) {
            return null;
        }

        HttpURLConnection httpCon = null;
        if (isHttps) {
            // 安全链接
            URL url = new URL(urlStr);
            httpCon = (HttpsURLConnection) url.openConnection();

            SSLSocketFactory ssf = null;
            if (null != sslContext) {
                ssf = sslContext.getSocketFactory();
            } else {
                // 未设置SSLContext时信任任意证书
                TrustAnyTrustManager manager = new TrustAnyTrustManager();
                SSLContext sslContext = SSLContext.getInstance("TLS");
                sslContext.init(null, new TrustManager[]{ manager
                }, new SecureRandom());
                ssf = sslContext.getSocketFactory();
            }
            
            ((HttpsURLConnection)httpCon).setSSLSocketFactory(ssf);
            ((HttpsURLConnection)httpCon).setHostnameVerifier(new TrustAnyHostnameVerifier());
        } else {
            // 普通链接
            URL url = new URL(urlStr);
            httpCon = (HttpURLConnection) url.openConnection();
        }

        // 设置参数
        httpCon.setRequestMethod(HttpType);
        // 是否输出
        httpCon.setDoOutput(isDoOutput);
        // 是否缓存
        httpCon.setUseCaches(isUseCache);
        // 设置超时
        httpCon.setConnectTimeout(timeOut);
        httpCon.setReadTimeout(timeOut);
        // Redirects are not followed on this path, unlike the HttpRequest-based methods, which
        // enable them.
        httpCon.setInstanceFollowRedirects(false);

        return httpCon;
    }
    
    /**
     * 获得Url发起请求
     * @param baseUrl Url地址，如：https://192.168.2.2/login
     * @param parms 请求参数 带有?的参数部分
     * @return 返回请求后的字符串,如果出现异常或返回码不为200,则抛出SFException
     */
    public String requestStringWithURL(String baseUrl, Map<String, String> parms){
        // Defaults to POST with no cipher and a GM version of 0, so no GM version is set on the
        // request.
        return requestStringWithURL(baseUrl, parms, "POST", null, 0);
    }
    
    /**
     * 获得Url发起请求
     * @param baseUrl Url地址，如：https://192.168.2.2/login
     * @param parms 请求参数 带有?的参数部分
     * @param HttpType 请求类型,POST或GET
     * @return 返回请求后的字符串,如果出现异常或返回码不为200,则抛出SFException
     */
    public String requestStringWithURL(String baseUrl, Map<String, String> parms, String HttpType) {
        return requestStringWithURL(baseUrl, parms, HttpType, null, 0);
    }
    
    
        /**
     * 获得Url发起请求
     * @param baseUrl Url地址，如：https://192.168.2.2/login
     * @param parms 请求参数 带有?的参数部分
     * @param HttpType 请求类型,POST或GET
     * @param cipher 加密套件
     * @return 返回请求后的字符串,如果出现异常或返回码不为200,则抛出SFException
     */
    public String requestStringWithURL(String baseUrl, Map<String, String> parms, String HttpType,String cipher) {
        // Unlike the two shorter overloads, this one reads the GM mode from SystemConfiguration at
        // call time instead of passing 0.
        return requestStringWithURL(baseUrl, parms, HttpType, cipher,SystemConfiguration.getInstance().getGMMode());
    }
    
    /**
     * 获得Url发起请求
     * @param baseUrl Url地址，如：https://192.168.2.2/login
     * @param parms 请求参数 带有?的参数部分
     * @param HttpType 请求类型,POST或GET
     * @param cipher 加密套件
     * @return 返回请求后的字符串,如果出现异常或返回码不为200,则抛出SFException
     */
    @SuppressLint("NewApi")
    public String requestStringWithURL(String baseUrl, Map<String, String> parms, String HttpType,String cipher,long gmVersion) {
        // Passes no certificate file, so the nine-argument method takes the cipher and optional
        // digest-check branch and never reads gmMode.
        return  requestStringWithURL(baseUrl,parms,HttpType,null,null,CertType.CERT_TYPE_NONE,cipher,gmVersion,null);
        
    }


    /**
     * 获得Url发起请求
     * @param baseUrl Url地址，如：https://192.168.2.2/login
     * @param parms   请求参数 带有?的参数部分
     * @param HttpType 请求类型,POST或GET
     * @param certFile 证书文件路径
     * @param certPassword 证书密码
     * @param certType 证书类型
     * @param cipher 加密套件
     * @param gmVersion GM版本号
     * @param gmMode GM模式
     * @return 返回请求后的字符串,如果出现异常或返回码不为200,则抛出SFException
     */
    @SneakyThrows
    public String requestStringWithURL(String baseUrl, Map<String, String> parms, String HttpType,String certFile,String certPassword, CertType certType,String cipher,long gmVersion,String gmMode) {
        // An empty URL is logged with the caller's stack, captured through a fresh Throwable,
        // before failing. @SneakyThrows lets checked exceptions leave this method without a throws
        // clause.
        if(TextUtils.isEmpty(baseUrl)) {
            Log.warn(TAG,"url is empty,stacktrace:%s",Log.getExceptionContent(new Throwable()));
            throw new SFException("Url is empty.");
        }
        
        String url = isHttpAddr(baseUrl) || isHttpsAddr(baseUrl) ? baseUrl : "http://" + baseUrl;

        if(isAddDevParam) {
            url = addParam(url, "dev", "android-phone", (String)SettingManager.getInstance().getGlobalValue("global_language", "zh_CN"));
        }

        HttpRequest request = null;
        try{
            // Method names are compared case-sensitively. Anything other than exactly POST or GET
            // fails with SFException.
            if (HttpType.equals("POST")) {

                // 安卓机器问题上传文件到文件服务器
                if (null == uploadFile) {
                    // 正常参数传递
                    request = HttpRequest.post(url);
                    request.setPostBody(makeStringBuilder(parms).toString());
                } else {
                    // 文件请求
                    String userName = (String) SettingManager.getInstance().getGlobalValue("key.string.L3VPN_HOST", "unknown");
                    String mobile = Build.MODEL;
                    // The upload branch changes the caller's map by adding user, vpn and mobile,
                    // and creates a new map if none was given. The connect timeout of 10 set here
                    // is later overwritten by setConnectTimeout(timeOut).
                    if(parms == null){
                        parms = new HashMap<String,String>();
                    }
                    parms.put("user", "MiniConnect");
                    parms.put("vpn", userName);
                    parms.put("mobile",mobile);
                    request = HttpRequest.post(url, makeUrlEncodeMap(parms));
                    applyRequestHeader(request);

                    FileInfo fileInfo = new FileInfo(uploadFile);
                    fileInfo.setFileBoundary("file");
                    request.setPostFile(fileInfo);
                    request.setRequestHeader("ACCEPT-CHARSET", "gzip");
                    request.setConnectTimeout(10);
                }

            } else if (HttpType.equals("GET")) {
                request = HttpRequest.get(url, parms);
            } else {
                throw new SFException("invalid http type!");
            }
            //证书认证优先
            if(certFile == null)
            {
                //没有证书文件的时候才可能使用其他认证
                request.setCipher(cipher);
                // With anti-MITM on, the session is accepted only when its message digest equals
                // the configured one, read at verification time. TextUtils.equals treats two nulls
                // as equal.
                if (mAntiMITMEnable) {
                    request.setCertificateVerifier(new CertificateVerifier() {

                        @Override
                        public boolean verify(com.garsadex.ssl.service.https.SSLSession session) {
                            return TextUtils.equals(SystemConfiguration.getInstance().getMessageDigest(), session.getMessageDigest());
                        }
                    });
                }

            }else {
                //使用证书
                //如果支持国密，使用国密套件
                if(certType == CertType.CERT_TYPE_GM)
                {
                    // gmMode is read only here, when a certificate of GM type is given. "2" keeps
                    // the caller's cipher; any other value forces the two SM2/SM4/SM3 suites. A
                    // null gmMode would throw at this point.
                    if(gmMode.equals("2"))//gmMode为"2"时使用传入的套件
                    {
                        request.setCipher(cipher);
                    }else{
                        request.setCipher("ECDHE-SM2-SM4-SM3:ECC-SM2-SM4-SM3");
                    }
    
                }else if (certType == CertType.CERT_TYPE_BUS){//自动协商加密套件
                    // No cipher is set for this certificate type. Other types are only logged, and
                    // the certificate is still passed to setCert below.
                    Log.info(TAG,"auto negotiate cipher!");
                }else{
                    Log.info(TAG,"invalid certType");
                }
                request.setCert(certFile, certPassword, certType);
            }
            //如果需要进行国密版本设置
            if(gmVersion != 0)
            {
                request.setGMVersion(gmVersion);
            }
            // Cookies are matched against the final URL, after the dev and language parameters are
            // added; only its host affects the match.
            String cookies = makeCookiesString(url);
            if(!TextUtils.isEmpty(cookies)){
                request.setCookies(cookies);
            }

            request.setKeepAlive(mIsKeepLive);
            request.setFollowRedirects(true);
            request.setConnectTimeout(timeOut);
            // Reading the response code runs the exchange. Any status other than 200, such as 204,
            // is treated as failure, and the response body is logged.
            long res = request.getResponseCode();
            if(res != 200)
            {
                Log.warn(TAG,"http request responsecode error!! response:" + request.getResponse());
                throw new SFException("Http connection failed, the response code is " + res);
            }

            //获取头部信息
            String headers = request.getHeaders();
            // Response headers are handed to HttpHeadReader together with this instance before the
            // body is returned.
            HttpHeadReader headerReader = new HttpHeadReader(this);
            headerReader.parseHttpHeaderN(headers);
            return request.getResponse();
        } catch(SFException e) {
            throw e;
        } catch(IOException e) {
            throw new SFException(e.getMessage());
        } finally{
           IOUtils.closeQuietly(request);
        }
    }
    
    /**
     * 
     * @param baseUrl Url地址，如：https://192.168.2.2/login
     * @param parmeters 请求参数 带有?的参数部分
     * @param order POST或GET
     * @param cipher 加密套件
     */
    public byte[] requestBytesWithURL(String bastUrl,Map<String,String> parmeters,String order,String cipher)
    {
        // Uses the GM version captured at construction rather than reading the configuration
        // again.
        return requestWithURL(bastUrl, parmeters, order,cipher,mGmVersion);
    }
    /**
     * 
     * @param baseUrl Url地址，如：https://192.168.2.2/login
     * @param parmeters 请求参数 带有?的参数部分
     * @param order POST或GET
     */
    @SneakyThrows
    public byte[] requestWithURL(String baseUrl, Map<String, String> parameters, String order,String cipher,long gmVersion) {
        // Mirrors the string variant, with three differences: it always applies the given cipher
        // and the optional digest check, it has no certificate path, and it returns the raw body
        // bytes.
        if(TextUtils.isEmpty(baseUrl)) {
            Log.warn(TAG,"url is empty,stacktrace:%s",Log.getExceptionContent(new Throwable()));
            throw new SFException("MdmNetWork -> Url is empty.");
        }

        String url = isHttpAddr(baseUrl) || isHttpsAddr(baseUrl) ? baseUrl : "http://" + baseUrl;

        if(isAddDevParam) {
            url = addParam(url, "dev", "android-phone", (String)SettingManager.getInstance().getGlobalValue("global_language", "zh_CN"));
        }

        HttpRequest request = null;
        try{
            if (order.equals("POST")) {

                // 安卓机器问题上传文件到文件服务器
                if (null == uploadFile) {
                    // 正常参数传递
                    request = HttpRequest.post(url);
                    request.setPostBody(makeStringBuilder(parameters).toString());

                } else {
                    // 文件请求
                    request = HttpRequest.post(url, makeUrlEncodeMap(parameters));
                    applyRequestHeader(request);

                    // The caller's map is left untouched here. user comes from settings.userName
                    // and vpn from global_host. They are formatted, unencoded, into an extra
                    // string for FileInfo, for example user=u&vpn=h&mobile=M.
                    String user = (String) SettingManager.getInstance().get("settings.userName", "unknown");
                    String vpn = (String) SettingManager.getInstance().getGlobalValue("global_host", "unknown");
                    String mobile = Build.MODEL;
                    String param = String.format(java.util.Locale.getDefault(),"user=%s&vpn=%s&mobile=%s", user, vpn, mobile);
                    request.setPostFile(new FileInfo(uploadFile,param));
                }

            } else if (order.equals("GET")) {
                request = HttpRequest.get(url, parameters);
            } else {
                throw new SFException("invalid http type!");
            }

            request.setCipher(cipher);
            if (mAntiMITMEnable) {
                request.setCertificateVerifier(new CertificateVerifier() {

                    @Override
                    public boolean verify(com.garsadex.ssl.service.https.SSLSession session) {
                        return TextUtils.equals(SystemConfiguration.getInstance().getMessageDigest(), session.getMessageDigest());
                    }
                });
            }
            
            //如果需要进行国密版本设置
            if(gmVersion != 0)
            {
                request.setGMVersion(gmVersion);
            }            
            
            String cookie = makeCookiesString(url);
            if(!TextUtils.isEmpty(cookie)){
                request.setCookies(cookie);
            }
            
            request.setKeepAlive(mIsKeepLive);
            request.setFollowRedirects(true);
            request.setConnectTimeout(timeOut);
            
            long res = request.getResponseCode();
            if(res != 200)
            {
                Log.warn(TAG,"http request responsecode error!!");
                throw new SFException("Http connection failed, the response code is " + res);
            }
            
            //获取头部信息
            String headers = request.getHeaders();
            // Unlike the string variant, the header reader is built without a reference to this
            // instance.
            HttpHeadReader headerReader = new HttpHeadReader();
            headerReader.parseHttpHeaderN(headers);
            // The whole body is buffered in memory before the finally block closes the request.
            return readStream(request.getInputStream());
        } catch(SFException e) {
            throw e;
        } catch(IOException e) {
            throw new SFException(e.getMessage());
        } finally{
           IOUtils.closeQuietly(request);
        }
    }
    
    
    public byte[] requestWithURL(String url,Map<String,String> parmeters,String http)
    {
        // Uses the cipher and GM version captured at construction.
        return requestWithURL(url,parmeters,http,mCipher,mGmVersion);
    }

    /**
     * 增加参数
     * @param path 地址的url地址
     * @param paramName 参数名
     * @param paramValue 参数值
     * @return 返回之后的路径
     */
    private static String addParam(String path, String paramName, String paramValue, String language) {
        String firtstChar = "";
        if(path.contains("?")) {
            if(!path.endsWith("?") && !path.endsWith("&")) {
                firtstChar = "&";
            }
        } else {
            firtstChar = "?";
        }
        return String.format("%s%s%s=%s&language=%s", path,firtstChar,paramName,paramValue,language);
    }
    
	/***
	 * 读取串流，说明。传入的是一个http返回的串流
	 */
	private static byte[] readStream(InputStream is) throws IOException {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len = -1;
		BufferedInputStream bis = null;
		try {
			bis = new BufferedInputStream(is);
			// Reads 4096-byte chunks until read returns -1 at end of stream, appending each chunk
			// to the in-memory output.
			while ((len = bis.read(buffer, 0, buffer.length)) >= 0) {
				outStream.write(buffer, 0, len);
			}
		} catch (FileNotFoundException e) {
			Log.warn("network", "read input stream fail:FileNotFoundException.", e);
			throw e;
		} catch (IOException e) {
			Log.warn("network", "read input stream fail:IOException.", e);
			throw e;
		}
		// Reached only on success; on an exception the stream is rethrown before this close runs.
		if (bis != null)
			bis.close();
		return outStream.toByteArray();
	}

    /**
     * 是否https的URL地址
     * @param url URL地址
     * @return 是否符合要求。
     */
    public static boolean isHttpsAddr(String url) {
        return url.toLowerCase().indexOf("https://") == 0;
    }

    /**
     * 是否http的URL地址
     * @param url URL地址
     * @return 是否符合要求。
     */
    public static boolean isHttpAddr(String url) {
        return url.toLowerCase().indexOf("http://") == 0;
    }

    public static class TrustAnyHostnameVerifier implements HostnameVerifier {
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }
    
    /**
     * 适用于所有证书，现在有安全隐患，因为存在中间人攻击。
     * */
    public static class TrustAnyTrustManager implements X509TrustManager {

        public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType) {
        }

        public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType) {
        }

        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
            return new java.security.cert.X509Certificate[0];
        }
    }

    /**
     * Copies headMap onto the HttpRequest but, unlike the HttpURLConnection overload, adds no
     * cookies; the request methods set cookies separately through setCookies.
     */
    private void applyRequestHeader(HttpRequest httpConnect) {
        if(httpConnect == null) {
            return;
        }
        for (String key : headMap.keySet()) {
            httpConnect.setRequestHeader(key, headMap.get(key));
        }
    }
}
