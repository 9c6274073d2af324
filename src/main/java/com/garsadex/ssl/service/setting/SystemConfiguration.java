/*
 * Holds server-supplied configuration as a process-wide singleton and answers typed queries about
 * it. parse turns an XML string, via XmlReader, into one of three maps selected by a CONFIG_TYPE_*
 * constant: the module entry whose ModuleName is Android Phone, the Auth section, or the Conf
 * section. A Conf parse also copies ticket fields into mTicketMap. get(fromType, key) reads the
 * chosen map and treats Conf keys as dotted paths through nested maps. The other getters add
 * defaults, string checks, number parsing and bit tests on top of it, while session and VPN host
 * values are read from SettingManager instead.
 */
package com.garsadex.ssl.service.setting;

import android.annotation.SuppressLint;
import android.os.Build;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.rdp.utils.crypto.Crypto;
import com.garsadex.ssl.service.utils.Common;
import com.garsadex.ssl.service.utils.xml.XmlReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SystemConfiguration
{
    private static final String TAG = "SystemConfiguration";
    private static SystemConfiguration instance;
    public static boolean isAbleWork = true;

    /**
     * Host and port pair produced by getVpnInfo.
     */
    public static class VpnInfo
    {
        private String host;
        private int port;

        public String getHost()
        {
            return host;
        }

        public int getPort()
        {
            return port;
        }

        public VpnInfo(String _host, int _port)
        {
            host = _host;
            port = _port;
        }
    }

    /**
     * Select the target map in parse and the source map in get.
     */
    public static final int CONFIG_TYPE_PHONEMODULE = 1;
    public static final int CONFIG_TYPE_LONGINAUTH = 2;
    public static final int CONFIG_TYPE_CONF = 3;

    /**
     * Flag strings that configuration values are compared against.
     */
    public static String ON = "1";
    public static String OFF = "0";
    
    public static final String CONFIG_TYPE_MESSAGE_DIGEST = "Extra";
    public static final String CONFIG_TYPE_EFLAG = "EFlag";
    public static final String CONFIG_EFLAG_CLOSE = "close";
    
    /**
     * Field names inside the Conf section's EMM map.
     */
    private static final String TICKET_ENABLE = "TicketEnable";
    private static final String TICKET_LOGIN_CODE = "TicketLoginCode";
    
    /**
     * Bits of the integer in RemoteApp.MapClipboard: bit 0 enables the clipboard, bit 1 allows
     * incoming and bit 2 allows outgoing.
     */
    private static final int CLIPBOARD_ENABLED_FLAG = 0x01;
    private static final int CLIPBOARD_INCOMING_FLAG = 0x02;
    private static final int CLIPBOARD_OUTGOING_FLAG = 0x04;
    
    /**
     * A value of 0 means not yet computed; getVersionType fills it on first use.
     */
    private int mVersionType;

    private Map<String, String> mTicketMap = new HashMap<String, String>();
    private HashMap<String, Object> authMap = new HashMap<String, Object>();
    private HashMap<String, Object> confMap = new HashMap<String, Object>();
    private HashMap<String, Object> moduleMap = new HashMap<String, Object>();
    /**
     * Caches each version string's integer so getVersionInt converts a given string only once.
     */
    private HashMap<String, Integer> versionIntMap = new HashMap<String, Integer>();

    private SystemConfiguration()
    {

    }
    
    /*
     * 单例模式
     */
    public static synchronized SystemConfiguration getInstance()
    {
        if (instance == null)
        {
            instance = new SystemConfiguration();
        }
        
        return instance;
    }
    
    /**
     * Replaces the singleton with an empty one, which also resets the cached version type and
     * ticket data.
     */
    public  static synchronized void destoryObject()
    {
        instance = new SystemConfiguration();
    }

    //根据XML转换成的listMap创建listMode的moduleMap 
    private HashMap<String, Object> buildModuleMap(String xmlString)
    {
        if (xmlString == null || xmlString.equals(""))
        {
            return null;
        }
        
        HashMap<String, Object> ret = null;
        // Expects the shape Modules, then a Module list of maps. The method returns the first map
        // whose ModuleName is "Android Phone", and null when any level is missing or no module
        // matches.
        Map<String, Object> listMap = XmlReader.parse(xmlString); //将xml转换成 listMap
        
        if (listMap == null)
        {
            return null;
        }
        
        HashMap<String, Object> objModuleSet = (HashMap<String, Object>)listMap.get("Modules"); // Modules 下包含多个 Module
        if (objModuleSet == null)
        {
            return null;
        }
        
        //转化为ArrayList
        ArrayList<HashMap<String, Object>> alModule = (ArrayList<HashMap<String, Object>>)objModuleSet.get("Module");
        if (alModule == null)
        {
            return null;
        }
        
        //查找 ModuleName 为 Android Phone 的 Module
        for (HashMap<String, Object> module : alModule)
        {
            if ("Android Phone".equals((String)module.get("ModuleName")))
            {
                ret = module;
                break;
            }
        }
        return ret;
    }
    

    //根据XML转换成的listMap创建listMode的comMap 
    private HashMap<String, Object> buildComMap(String xmlString, String configType)
    {
        if (xmlString == null || xmlString.equals(""))
        {
            return null;
        }

        HashMap<String, Object> comMap = null;
        Object obj = null;
        // Returns the top-level child named configType, such as "Auth" or "Conf", or null if the
        // XML fails to parse or lacks it.
        Map<String, Object> listMap = XmlReader.parse(xmlString);
        
        if (listMap == null)
        {
            return null;
        }
        
        try
        {
            obj = listMap.get(configType);
        }
        catch (Exception e)
        {
            return null;
        }
        
        if (obj == null)
        {
            return null;
        }
        comMap = ((HashMap<String, Object>)obj);
        
        return comMap;

    }
    
    /*
     * 存入相关的数值所对应的map
     */
    public boolean parse(int configType, String xmlString)
    {
        if (xmlString == null)
        {
            return false;
        }

        // On failure each case resets its map to empty rather than null and returns false, so
        // later lookups miss instead of throwing. An empty moduleMap is what isCrashed detects.
        switch (configType)
        {
        //获取 module map并存入 moduelMap
        case CONFIG_TYPE_PHONEMODULE:
            moduleMap = buildModuleMap(xmlString);

            if (moduleMap == null)
            {
                moduleMap = new HashMap<String, Object>();
                return false;
            }

            break;

        case CONFIG_TYPE_LONGINAUTH:
            authMap = buildComMap(xmlString, "Auth");

            if (authMap == null)
            {
                authMap = new HashMap<String, Object>();
                return false;
            }

            break;

        case CONFIG_TYPE_CONF:
            confMap = buildComMap(xmlString, "Conf");

            if (confMap == null)
            {
                confMap = new HashMap<String, Object>();
                return false;
            }
            
            // Ticket data is refreshed only after a successful Conf parse, because it is read from
            // the EMM map in Conf.
            createTicketInfo();

            break;
            
        default:
                return false;
        }

        return true;
    }

    @SuppressWarnings({ "rawtypes", "unchecked" })
    private void createTicketInfo()
    {
        if(authMap == null){
            Log.info(TAG, "create ticket info fail.");
            return;
        }
        Log.info(TAG, "create ticket info");
        // Both ticket fields must be non-empty, and they are stored trimmed. When either is
        // missing, previously stored ticket entries are left unchanged.
        Object objEMM = get(CONFIG_TYPE_CONF, "EMM");
        if (objEMM instanceof Map)
        {
            Map emmMap = (Map) objEMM;
            String ticketEnable = (String) emmMap.get(TICKET_ENABLE);
            String ticket = (String) emmMap.get(TICKET_LOGIN_CODE);
            
            if(TextUtils.isEmpty(ticketEnable) || TextUtils.isEmpty(ticket))
            {
                Log.warn(TAG, "Config contains no ticket info");
                return;
            }
            
            Log.info(TAG,"Create Ticket info. Enable:" + ticketEnable);
                
            mTicketMap.put("auth.ticketEnable.key", ticketEnable.trim());
            mTicketMap.put("auth.ticket.key", ticket.trim());
        }
    }

    public String getTicketInfo(String key){
        String value;

        if(mTicketMap == null)
        {
            Log.warn(TAG, "Get ticket info fail.");
            return null;
        }

        // Keys filled by createTicketInfo are "auth.ticketEnable.key" and "auth.ticket.key".
        value = mTicketMap.get(key);
        return value;
    }

    public String getString(int fromType, String key, String defaultValue)
    {
        // A non-String value yields defaultValue.
        Object obj = get(fromType, key, defaultValue);
        if (!(obj instanceof String))
        {
            return defaultValue;
        }
        else
        {
            return (String) obj;
        }
    }
    
    /*
     * 根据key值从对应的Map获取相关数值
     */
    public Object get(int fromType, String key, Object defaultValue)
    {
        Object ret = get(fromType, key);

        if (ret == null)
        {
            return defaultValue;
        }
        else
        {
            return ret;
        }
    }
    
    @SuppressLint("NewApi")
    public int getVersionType()
    {
        // Computed lazily from the Auth key DeviceType, compared case-insensitively: "vsp" gives
        // 2, "vdi" gives 3, and anything else, missing or empty gives 1. Since the result is never
        // 0, later Auth parses do not change it until destoryObject.
        if (mVersionType == 0)
        {
            String type = (String) get(SystemConfiguration.CONFIG_TYPE_LONGINAUTH, "DeviceType");
            if (type == null || type.isEmpty())
            {
                mVersionType = 1;
                return mVersionType;
            }
            else
            {
                type = type.toLowerCase();
            }
    
            if (type.equals("vsp"))
            {
                mVersionType = 2;
            }
            else if (type.equals("vdi"))
            {
                mVersionType = 3;
            }
            else
                {
                    mVersionType = 1;
            }
        }
        return mVersionType;
    }
    
    @SuppressLint("NewApi")
    public String getAuthCipher()
    {
        String ec = null;
        String defaultEc = new String("AES128-SHA:RC4-SHA");
        
        {
            // Reads the EC entry of the Auth map's SSLCipherSuite. If it is absent, empty or not
            // in a map, the default list is used.
            Object oSSLCipherSuite = get(SystemConfiguration.CONFIG_TYPE_LONGINAUTH, "SSLCipherSuite");
            if(oSSLCipherSuite instanceof Map) {
                Map mapSSLCipherSuite = (Map)oSSLCipherSuite;
                ec = (String)mapSSLCipherSuite.get("EC");
            }
        }
        
        if((ec == null) || ec.isEmpty())
        {
            ec = defaultEc;
        }
        
        return ec;
    }
    
    public void setAuthCipher(String ciphers)
    {
        // Replaces the whole SSLCipherSuite entry with a map holding only EC, so getAuthCipher
        // returns these ciphers afterwards.
        Map sslClipher = new HashMap<String, String>();
        sslClipher.put("EC", ciphers);
        authMap.put("SSLCipherSuite", sslClipher);
    }
    
    public long getGMMode() 
    {
        // Only the exact string "1.1" gives 1; anything else, including missing, gives 0.
        String version = (String) get(SystemConfiguration.CONFIG_TYPE_LONGINAUTH, "GMVERSION");
        if (version != null && !version.equals(""))
        {
            if (version.equals("1.1"))
            {
               return 1;
            }
        }
        
        return 0;
    }
    
    public String getGMVersion()
    {
        // A missing or empty GMVERSION reads as "1.0".
        String version = (String) get(SystemConfiguration.CONFIG_TYPE_LONGINAUTH, "GMVERSION");
        if (TextUtils.isEmpty(version))
        {
            return "1.0";
        }
        
        return version;
    }
    
    public void setGMOpensslVersion(String version)
    {
        // Changes what both getGMMode and getGMVersion report.
        authMap.put("GMVERSION", version);
    }
    
    public String getSSLAlogor()
    {
        // A missing or empty SSLALGOR reads as "0".
        String sslAlogor = (String) get(SystemConfiguration.CONFIG_TYPE_LONGINAUTH, "SSLALGOR");
        
        if (sslAlogor != null && !sslAlogor.equals(""))
        {
            return sslAlogor;
        }
        
        return "0";
    }
    
    public void setSSLAlogor(String algor)
    {
        authMap.put("SSLALGOR", algor);
    }
    
    public String getLinkCipher(String key)
    {
        String value = null;
        
        // A single-segment Conf path gives the SSLCipherSuite map, from which the requested entry
        // is taken. The result is null when that map is absent or the value is not a map.
        Object oSSLCipherSuite = get(SystemConfiguration.CONFIG_TYPE_CONF, "SSLCipherSuite");
        if (oSSLCipherSuite == null)
        {
            return null;
        }
        else if(oSSLCipherSuite instanceof Map)
        {
            Map mapSSLCipherSuite = (Map)oSSLCipherSuite;
            value = (String)mapSSLCipherSuite.get(key);
        }
        
        return value;
    }
    
    public String getEnginValue(String key)
    {
        String value = null;
        
        // Same lookup pattern as getLinkCipher, applied to the Conf SSLEigenvalue map.
        Object oSSLEigenvalue = get(SystemConfiguration.CONFIG_TYPE_CONF, "SSLEigenvalue");
        if (oSSLEigenvalue == null)
        {
            return null;
        }
        else if(oSSLEigenvalue instanceof Map)
        {
            Map mapSSLEigenvalue = (Map)oSSLEigenvalue;
            value = (String)mapSSLEigenvalue.get(key);
        }
        
        return value;
    }
    
    public String getConfigEFlag()
    {
        // Defaults to "" so callers never see null when the key is missing.
        return (String) get(CONFIG_TYPE_LONGINAUTH, CONFIG_TYPE_EFLAG, "");
    }
    
    public String getMessageDigest()
    {
        return (String) get(CONFIG_TYPE_LONGINAUTH, CONFIG_TYPE_MESSAGE_DIGEST, "");
    }
    
    public boolean isAntiMITMOpen()
    {
        String eflagStr = getConfigEFlag();
        // EFlag "close" disables the check outright. Otherwise both EFlag and Extra must be
        // non-empty; for example, EFlag "1" with an empty Extra gives false.
        boolean eflagNull = TextUtils.equals(eflagStr, CONFIG_EFLAG_CLOSE);
        if (eflagNull)
        {
            return false;
        }
        
        String messageDigest = getMessageDigest();
        boolean result = !TextUtils.isEmpty(eflagStr) && !TextUtils.isEmpty(messageDigest) &&
        		!TextUtils.equals(eflagStr, CONFIG_EFLAG_CLOSE);
        return result;
    }

    //通过key值查找到相对应的数值
    public Object get(int fromType, String key)
    {
        if (key == null)
        {
            return null;
        }
        
        Object ret = null;

        // Module and Auth lookups use the key as one flat name, and an unknown fromType returns
        // null.
        switch (fromType)
        {
        case CONFIG_TYPE_PHONEMODULE:
            if (moduleMap != null)
            {
                ret = moduleMap.get(key);
            }

            break;

        case CONFIG_TYPE_LONGINAUTH:
            if (authMap != null)
            {
                ret = authMap.get(key);
            }

            break;

        case CONFIG_TYPE_CONF:
            // For Conf, a blank key returns the whole confMap. Otherwise the walk stops at the
            // first non-map value and returns it. For example, "Other.sslctx.x" returns the sslctx
            // string, because the extra segment is never applied.
            ret = confMap;
            if (ret != null)
            {
                if (!key.trim().equals(""))
                {
                    String[] keys = key.split("\\.");
                    int i = 0;
                    while (i < keys.length && ret instanceof Map)
                    {
                        ret = ((Map<String, Object>)ret).get(keys[i++]);
                        if (ret == null)
                        {
                            break;
                        }
                    }
                }
            }

            break;
        }

        return ret;
    }
    
    public boolean isCrashed()
    {
        // True whenever moduleMap is empty. That includes before any module parse, since the field
        // starts as an empty map.
        if ((moduleMap != null) && (moduleMap.size() == 0))
        {
            return true;
        }
        
        return false;
    }

    public String getBugReportUrl()
    {
        return (String) moduleMap.get("BugReport");
    }

    /*
     * 获取当前SANGFOR ONE VPN MOBILE版本
     * return ： version     
     */
    public String getVersion()
    {
        return (String) moduleMap.get("Version");
    }
    
    /*
     * 获取当前SANGFOR ONE VPN MOBILE版本的int数值
     * return ： mVersionInt     
     */
    public int getVersionInt()
    {
        String version = getVersion();
        // A null version string is cached like any other, since HashMap accepts null keys.
        if (versionIntMap.containsKey(version))
        {
            return versionIntMap.get(version);
        }
        
        int mVersionInt = Common.versionToInt(version);

        versionIntMap.put(version, mVersionInt);

        return mVersionInt;
    }

    public String getSessionId()
    {
        // Reads the session value from SettingManager's twfid store.
        return (String) SettingManager.getInstance().get("twfid.twfid");
    }

    public String getSslctx()
    {
        String sslctx = (String) get(CONFIG_TYPE_CONF, "Other.sslctx");
        // The value itself is masked in the log; only whether it is present is shown.
        Log.debug("setting", "sslContext:" + (sslctx == null ? "null" : "***"));

        //验证数据合法性
        if(sslctx != null && sslctx.trim().length() != 0){
            return sslctx;
        }

        return null;
    }

    public String getVpnLanIp()
    {
        String value = (String) get(CONFIG_TYPE_CONF, "Other.svpnlanaddr");
        Log.debug("setting", "lanip:" + value);
        if (value != null && value.trim().length() != 0)
        {
            return value;
        }
        return null;
    }

    public byte[] getRandomBytes()
    {
        // Hex-decodes Other.sslctx and returns its last 16 bytes. For example, 64 hex characters
        // decode to 32 bytes, and bytes 16 to 31 are copied into offset 0 of the result.
        String crsf_token = (String) get(CONFIG_TYPE_CONF, "Other.sslctx");
        Log.debug("setting", "sslContext:" + (crsf_token == null ? "null" : "***"));

        //验证数据合法性
        if(crsf_token != null && crsf_token.trim().length() != 0){
            byte[] sslctx = Crypto.hexToByte(crsf_token);
            byte[] randomb = new byte[16];
            System.arraycopy(sslctx, sslctx.length - 16, randomb, randomb.length - 16, 16);
            return randomb;
        }

        return null;
    }

    public String getVpnHost()
    {
        // Read from SettingManager's flat global map; an empty value is reported as null.
        String value = (String)SettingManager.getInstance().getGlobalValue(SettingManager.KEY_L3VPN_HOST);
        if(TextUtils.isEmpty(value)){
            return null;
        }
        return value;
    }

    public String getVpnDomain()
    {
        String value = (String)SettingManager.getInstance().getGlobalValue(SettingManager.TWFID_HOST);
        if(TextUtils.isEmpty(value)){
            return null;
        }
        return value;
    }

    public VpnInfo getVpnInfo()
    {
        String realLine = (String) SettingManager.getInstance().get(SettingManager.TWFID_REALLINE);
        if (realLine == null)
        {
            Log.error(TAG, "get TWFID_REALLINE ret null.");
            return null;
        }

        String addr = realLine.replaceFirst("^https?://", "").trim();
        if ("".equals(addr))
        {
            Log.error(TAG, "trim https failed,addr:" + addr);
            return null;
        }

        String delims = ":";
        String[] tokens = addr.split(delims);
        
        int port = 443;
        if(tokens.length > 1)
        {
            port = Integer.parseInt(tokens[1]); // use 443 when no port exist
        }
        
        String host = tokens[0];
        return new VpnInfo(host, port);
    }

    public boolean isPublicUser() {
        // Compared case-insensitively against ON, so a missing value means not public.
        String public_account = (String) get(CONFIG_TYPE_CONF, "Other.isPubUser");
        if (public_account == null)
        {
            return false;
        }
        else
        {
            return public_account.equalsIgnoreCase(ON);
        }
    }

    public long getRetainSessionTime() {

        String public_account = (String) get(CONFIG_TYPE_CONF, "Other.isPubUser");
        String rapp_account_valid = (String) get(CONFIG_TYPE_CONF, "RemoteApp.account_policy");
        String session_overtime = (String) get(CONFIG_TYPE_CONF, "RemoteApp.session_keeptime");

        //如果配置缺失、是公共用户，或者rapp未设置账号有效期,返回0
        if (public_account == null || public_account.equals(ON) || rapp_account_valid == null || rapp_account_valid.equals(OFF) || session_overtime == null)
        {
            return 0;
        }

        try
        {
            long minutes = Long.parseLong(session_overtime);
            return minutes;
        }
        catch (NumberFormatException e)
        {
            Log.error(TAG, e.getMessage());
        }

        return 0;
    }
    
    public boolean getRappReuse() {
        // An absent setting means reuse is allowed; a present one must equal ON exactly.
        String rappReuse = (String) get(SystemConfiguration.CONFIG_TYPE_CONF, "RemoteApp.rapp_resuse");
        if (rappReuse == null)
        {
            return true;
        }            
        Log.debug(TAG, "rapp_reuse = " + rappReuse);
        return rappReuse.equals(ON);
    }
    
    /**
     * 从configmap获取剪贴板配置的入方向
     * @return 如果授权剪贴板入方向,则返回true
     */
    public boolean isClipboardIncomingEnabled()
    {
        // Versions below 5 never allow incoming. For newer versions bits 0 and 1 must both be set,
        // so "3" gives true and "1" gives false. A missing value makes parseInt throw
        // NumberFormatException, which yields false.
        int version = getVersionInt();
        if(version < 5)
        {
            return false;
        }
        
        String bIncomingEnabled = (String)get(SystemConfiguration.CONFIG_TYPE_CONF, "RemoteApp.MapClipboard");
        try
        {
            int nClipboardFlag = Integer.parseInt(bIncomingEnabled); 
            if((nClipboardFlag & CLIPBOARD_ENABLED_FLAG) != 0 &&
                    (nClipboardFlag & CLIPBOARD_INCOMING_FLAG) != 0)
                return true;
        }
        catch(NumberFormatException e)
        {
            Log.warn(TAG, "Invalid clipboard configuration: " + bIncomingEnabled);
            return false;
        }
        return false;
    }

    /**
     * 判断手机版本号是否支持l3vpn的服务
     * @return 支持时返回true
     */
    public boolean isL3vpnServiceSupported()
    {
        // ICE_CREAM_SANDWICH is API level 14, so devices from that level on report support.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * 从configmap获取剪贴板配置的出方向 版本低于2时默认返回true
     * @return 如果授权剪贴板出方向,则返回true
     */
    public boolean isClipboardOutgoingEnabled()
    {
        // Versions below 2 always allow outgoing, versions 2 to 4 test only bit 0, and version 5
        // and up also need bit 2. For example, "1" gives true at version 3 but false at version 5,
        // while "5" gives true at both.
        int version = getVersionInt();
        if(version < 2)
        {
            return true;
        }
        
        String bOutgoingEnabled = (String)get(SystemConfiguration.CONFIG_TYPE_CONF, "RemoteApp.MapClipboard");

        int nClipboardFlag = 0;
        try
        {
            nClipboardFlag = Integer.parseInt(bOutgoingEnabled);
        }
        catch (NumberFormatException e)
        {
            Log.warn(TAG, "Invalid clipboard configuration: " + bOutgoingEnabled);
            return false;
        }
        
        if(version < 5)
        {
            return (nClipboardFlag & CLIPBOARD_ENABLED_FLAG) != 0;
        }
        else
        {
            return (nClipboardFlag & CLIPBOARD_ENABLED_FLAG) != 0 
                    && (nClipboardFlag & CLIPBOARD_OUTGOING_FLAG) != 0;
        }
    }
    
    /**
     * 判断虚拟隧道功能是否开启
     * @return 如果SddnEnable为1,表示虚拟隧道功能开启,否则功能关闭
     */
    public boolean isVpnLineEnable()
    {
        //设置配置文件中没有这个项时默认为未开启虚拟隧道
        String sddnEnable = (String)get(CONFIG_TYPE_CONF, "Other.sddn_enable", "0");
        Log.error(TAG, "Other.sddn_enable " + sddnEnable);
        
        if(TextUtils.equals(sddnEnable, "1"))
        {
            return true;
        }
        return false;
    }
    
    public boolean isIsolationEnable(){
    	// Returns false regardless of configuration.
    	return false;
    }
    
    public boolean isAclEnable(){
    	// Returns false regardless of configuration.
    	return false;
    }
    
    /**
     * 是否支持ssl协议
     * @return 支持ssl协议为true
     */
    public boolean sslProtocolSupported(){
    	// Returns true regardless of configuration.
    	return true;
    }
}
