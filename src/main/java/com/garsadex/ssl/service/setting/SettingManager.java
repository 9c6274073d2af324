/*
 * Keeps per-server user settings and session values in memory as a process-wide singleton,
 * addressed by dotted keys. The first segment of a key picks the store. "settings" resolves to the
 * nested JSON object of the URL currently held in the global map under GLOBAL_URL_KEY, and "twfid"
 * resolves to one shared JSON object. The remaining segments walk nested objects, and set creates
 * them as needed. Before a new URL is added to a per-URL store that already holds
 * MAX_SETTING_COUNT or more entries, one entry is evicted. Because settings.* reads and writes
 * depend on the current URL, setGlobalValue for GLOBAL_URL_KEY must come before them; otherwise
 * they return null or do nothing.
 */
package com.garsadex.ssl.service.setting;

import com.garsadex.bugreport.logger.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类实现用户信息存储管理的功能
 * 维护一个JSONObject结构，key为url,value为该url对应的设置(JSONObject)
 * 当存储的key个数达到MAX_SETTING_COUNT个时，再添加新url前移除最旧的一个
 */

public class SettingManager
{
    public static boolean isAbleWork = true;
    
    /**
     * Dotted keys starting with "settings" land in the current URL's object, so this one stores
     * userName there.
     */
    public static final String SETTING_USERNAME = "settings.userName";
    public static final String KEY_LOGIN_AUTH_RESULT = "result.loginAuth.key";
    public static final String KEY_CONF_RESULT = "result.conf.key";
    public static final String KEY_RCLIST_RESULT = "result.rclist.key";
    public static final String KEY_L3VPN_HOST = "key.string.L3VPN_HOST";
    
    /**
     * Keys starting with "twfid" route get and set into mTwfidMap.
     * SystemConfiguration.getVpnDomain, however, reads TWFID_HOST through getGlobalValue, which is
     * a separate store.
     */
    public static final String TWFID_HOST = "twfid.host";
    public static final String TWFID_TWFID = "twfid.twfid";
    public static final String TWFID_REALLINE = "twfid.realLine";
    public static final String TWFID_LOGOUT = "twfid.logout";
    public static final String GLOBAL_LANGUAGE = "global_language";
    
    /**
     * These keys are used with setGlobalValue and getGlobalValue as flat keys, without dot
     * parsing.
     */
    public static final String GLOBAL_HOST_KEY = "global_host";
    public static final String GLOBAL_HOST_DOMAIN_KEY = "global_host_domain";
    public static final String GLOBAL_URL_KEY = "global_url";
    public static final String GLOBAL_AUTO_LOGIN_OFF = "global_auto_login_off";
    public static final String GLOBAL_SHUTDOWN_STATE = "shutdown_state";
    
    public static final String GLOBAL_TIMEQRY_UPDATE = "timeqry_update";
    public static final int TIMEQRY_UPDATE = 0;
    public static final int TIMEQRY_QUERY = 1;
    
    /**
     * This cap is checked in set only when a URL not yet present is about to be added.
     */
    public static final int MAX_SETTING_COUNT = 10;
    /**
     * Keys are server URLs and values are JSON objects. Each object's long field lastLoginTime
     * drives eviction and the order of getHistoryUrls.
     */
    private JSONObject mSettingMap = new JSONObject();
    /**
     * Shared by every URL, unlike mSettingMap.
     */
    private JSONObject mTwfidMap = new JSONObject(); 
    private HashMap<String, Object> mGlobalMap = new HashMap<String, Object>();
    
    private static SettingManager msInstance;

    private SettingManager()
    {
    }

    /*
     * 取SettingManager的单例
     */
    public static synchronized SettingManager getInstance()
    {
        if (msInstance == null)
        {
            msInstance = new SettingManager();
        }
        
        return msInstance;
    }
    
    /**
     * Installs a fresh empty instance instead of null, so getInstance never returns null
     * afterwards. References obtained earlier still point at the old data.
     */
    public static synchronized void destoryObject()
    {
        msInstance = new SettingManager();
    }
    
    /*
     * 移除最旧的记录；若存在值为空的记录，则只移除该记录
     */
    private void removeFirstSetting()
    {
        String oldestTimeUrl = null;
        // Starting from Long.MAX_VALUE lets the first entry with a smaller time win. Entries
        // without lastLoginTime count as 0 and are therefore evicted first.
        long oldestTime = Long.MAX_VALUE;
        boolean isNullValueExist = false;
        Iterator<String> iter = mSettingMap.keys();
        
        while (iter.hasNext())
        {
            String key = iter.next();
            JSONObject setting = mSettingMap.optJSONObject(key);
            // A value that is not a JSON object is removed and the scan stops, so this removal
            // counts as the single eviction.
            if (setting == null) 
            {
                mSettingMap.remove(key);     //reomve key & null value
                isNullValueExist = true;
                break;
            }
            
            long value = setting.optLong("lastLoginTime", 0);
            // The strict comparison keeps the first key seen on ties. For example, with times a=5,
            // b=3, c=3 in that iteration order, b is removed.
            if ( value < oldestTime) {
                oldestTime = value;
                oldestTimeUrl = key;
            }
        }
        
        // 找出 time 最旧的 url 并移除
        if (oldestTimeUrl != null && !isNullValueExist)
        {
            mSettingMap.remove(oldestTimeUrl);
        }
    }
    
    /*
     * 取值
     * key  : 为string类型，不允许为空或空白字符串。“.”用来划分key的层次，第一层只允许settings和twfid,分别对应mSettingMap和mTwfidMap
     * defVal: 取不到值或类型不符时返回的默认值
     * @return : String
     */
    public String getString(String key, String defVal)
    {
        // A stored value of another type, such as a number under a string key, yields defVal
        // rather than a conversion.
        Object obj = get(key, defVal);
        
        if(!(obj instanceof String)){
            return defVal;
        }
        return (String)obj;
    }
    
    /*
     * 取值
     * key  : 为string类型，不允许为空或空白字符串。“.”用来划分key的层次，第一层只允许settings和twfid,分别对应mSettingMap和mTwfidMap
     * defVal: 取不到值或类型不符时返回的默认值
     * @return : int
     */
    public int getInt(String key, int defVal)
    {
        
        // Only an Integer passes; a value held as Long or String returns defVal.
        Object obj = get(key, defVal);
        
        if(!(obj instanceof Integer)){
            return defVal;
        }
        return (Integer)obj;
    }
    
    /*
     * 取值
     * key  : 为string类型，不允许为空或空白字符串。“.”用来划分key的层次，第一层只允许settings和twfid,分别对应mSettingMap和mTwfidMap
     * defVal: 取不到值或类型不符时返回的默认值
     * @return : boolean
     */
    public boolean getBoolean(String key, boolean defVal)
    {
        Object obj = get(key, defVal);
        
        if(!(obj instanceof Boolean)){
            return defVal;
        }
        return (Boolean)obj;
    }
    
    /*
     * 取值
     * key  : 为string类型，不允许为空或空白字符串。“.”用来划分key的层次，第一层只允许settings和twfid,分别对应mSettingMap和mTwfidMap
     * defVal: 取不到值时返回的默认值
     * @return : Object
     */
    public Object get(String key, Object defVal)
    {
        // Only a missing value or an unresolved path maps to defVal.
        Object ret = get(key);
        if (ret == null)
        {
            return defVal;
        }
        else
        {
            return ret;
        }
    }
    
    /*
     * 取值
     * key  : 为string类型，不允许为空或空白字符串。“.”用来划分key的层次，第一层只允许settings和twfid,分别对应mSettingMap和mTwfidMap
     * @return : Object
     */
    public Object get(String key)
    {
        if (key == null || key.trim().equals(""))
        {
            return null;
        }

        Object ret = null;
        // Splits on a literal dot. A key with a single segment such as "twfid" returns null
        // instead of the whole store.
        String[] keys = key.split("\\.");
        if (keys.length < 2)
        {
            return null;
        }
        int len = keys.length;
        String topKey = keys[0];


        if (topKey.equals("settings"))
        {
            // The settings branch depends on the current URL; without it the lookup yields null.
            String url = (String)getGlobalValue(SettingManager.GLOBAL_URL_KEY);
            if (url == null)
            {
                return null;
            }
            ret = mSettingMap.opt(url);
        }
        else if (topKey.equals("twfid"))
        {
            ret = mTwfidMap;
        }
        else
        {
            ret = null;
        }
        if (ret == null)
        {
            return null;
        }

        for (int i = 1; i < len; i++)
        {
            ret = ((JSONObject)ret).opt(keys[i]);
            if (ret == null)
            {
                return null;
            }
        }
        return ret;
    }

    /*
     * 存值
     * key  : 为string类型，不允许为空或空白字符串。“.”用来划分key的层次，第一层只允许settings和twfid,分别对应mSettingMap和mTwfidMap
     * value: Object类型，value 不允许为空。
     * key  = settings.garsadex.twfid
     */
    public void set(String key, Object value)
    {
        if (key == null || key.trim().equals(""))
        {
            return;
        }

        // A null value is ignored, so set cannot clear a key. Only removeSetting deletes, and only
        // a whole URL entry.
        if (value == null) 
        {
            return;
        }
        
        String[] keys = key.split("\\.");
        if (keys.length < 2)
        {
            return;
        }
        
        String topKey = keys[0];
        JSONObject last = null;
        
        // Writers and removeSetting share the class lock; the getters do not take it.
        synchronized (SettingManager.class)
        {
            try
            {
                if (topKey.equals("settings")) {
                    String url = (String)getGlobalValue(SettingManager.GLOBAL_URL_KEY);
                    if (url == null) 
                    {
                        return;
                    }
                    last = (JSONObject)mSettingMap.opt(url);
                    if (last == null)
                    {
                        // Eviction happens only when the current URL has no entry yet; updating an
                        // existing URL never evicts.
                        if (mSettingMap.length() >= MAX_SETTING_COUNT)
                        {
                            removeFirstSetting();
                        }
                        last = new JSONObject();
                        mSettingMap.put(url, last);
                    }
                }
                else if(topKey.equals("twfid")) {
                    last = mTwfidMap;
                }
                
                // Creates the middle segments. For "twfid.host" the loop body never runs and the
                // value goes straight into mTwfidMap. An existing non-object value on the path is
                // replaced by a new object, because optJSONObject returns null for it.
                for (int i = 1; last != null && i < (keys.length - 1); i++) 
                {
                    String key2 = keys[i];
                    JSONObject lastJO = last.optJSONObject(key2);
                    if (lastJO == null)
                    {
                        lastJO = new JSONObject();
                        last.put(key2, lastJO);
                    }
                    last = lastJO;
                }
                
                // Any first segment other than "settings" or "twfid" leaves last null, so nothing
                // is stored.
                if (last != null)
                {
                    last.put(keys[keys.length-1], value); 
                }
            } 
            catch (JSONException e) 
            {
            }
        }
    }
    
    /*
     * 按最近登录时间降序取出所有记录的URL
     */
    public ArrayList<String> getHistoryUrls() 
    {
        ArrayList<String> urls = new ArrayList<String>();
        if (mSettingMap == null) 
        {
            return urls;
        }
        
        // First inserts records in ascending time order, then the comparator sorts them
        // descending. For example, times 5, 9, 2 become [2, 5, 9] and then [9, 5, 2], so the most
        // recent login comes first.
        ArrayList<UrlRecord> urlList = new ArrayList<UrlRecord>(mSettingMap.length()); //提前分配一段内存空间
        Iterator<String> iter = mSettingMap.keys();
        int count = 0;
        while (iter.hasNext()) // 按时间升序将url插入到urlList中
        {
            String key = (String) iter.next();
            JSONObject setting = mSettingMap.optJSONObject(key);
            long time = setting.optLong("lastLoginTime", 0);
            int i = 0;
            while (i < count && urlList.get(i).time < time)
            {
                i ++;
            }
            urlList.add(i, new UrlRecord(key, time));
            ++count;
        }
        
        Collections.sort(urlList, new Comparator<UrlRecord>(){
            public int compare(UrlRecord o1, UrlRecord o2) {
                // Returns -1 when o1 has the larger time, which puts newer records before older
                // ones.
                return o2.time < o1.time ? -1 : (o2.time == o1.time ? 0 : 1);
            }
        });
        for (int i = 0; i < count; ++i)
        {
            urls.add(urlList.get(i).url);
        }
        
        return urls;
    }
    
    /*
     * urlrecord类
     */
    class UrlRecord
    {
        public String url;
        public long time;
        
        public UrlRecord(String url, long time) 
        {
            this.url = url;
            this.time = time;
        }
        
        @Override
        public String toString()
        {
            return String.format("{url=\"%s\", time=%d}",
                this.url, this.time);
        }
    }
    
    /*
     *保存全局的settings数值
     */
    public void setGlobalValue(String key, Object value)
    {
        // Recreates the map if it is missing, so a write never finds it null.
        if (mGlobalMap == null) {
            mGlobalMap = new HashMap<String, Object>();
        }
        
        mGlobalMap.put(key, value);
    }
    
    public Object getGlobalValue(String key, Object defVal)
    {
        // Both a missing key and a stored null yield defVal.
        Object ret = mGlobalMap.get(key);

        if (ret == null)
        {
            return defVal;
        }
        else
        {
            return ret;
        }
    }
    
    public Object getGlobalValue(String key)
    {
        // when it logged out ,mMap was cleanup ,if a delayed thread access mMap, 
        //    it will cause npe!
        if (mGlobalMap == null)
        {
            Log.debug("setting", "globalMap has been cleanup when logged out");
            return null;
        }
        
        return mGlobalMap.get(key);
    }
    
    public void removeSetting(String url)
    {
        // Uses the same lock as set, so a removal cannot interleave with an insert or eviction.
        synchronized (SettingManager.class)
        {
            mSettingMap.remove(url);
        }
        
    }
    
    public int getSettingCount()
    {
        return mSettingMap.length();
    }
}
