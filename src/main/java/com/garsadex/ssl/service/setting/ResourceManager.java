/*
 * Keeps an in-memory index of the resources, groups and easylink entries parsed from a resource
 * XML document, for the app's lists and lookups. parseRcXml empties every cache, parses the text,
 * keeps the "Resource" subtree, then runs handleRc, handleGrp and handleEasyLink in that order.
 * handleRc passes each resource through ResourceHandler.handle, which resolves hosts through the
 * DNS table and adds "ips" and "ports"; filterRc then decides whether the resource is shown, and
 * shown resources are grouped by rc_grp_id. handleGrp then lists only groups that received a shown
 * resource. The getters return these shared maps directly, and a later parse clears them in place.
 */
package com.garsadex.ssl.service.setting;

import android.os.Environment;
import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.service.utils.xml.XmlReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * One process-wide instance comes from getInstance; the collections below are rebuilt by each
 * parseRcXml call and handed to callers as the same objects, so a caller sees them change on the
 * next parse.
 */
public class ResourceManager {

	private static final String TAG = "ResourceManager";
	/**
	 * 资源类型为web
	 */
	public static final int RESOURCE_TPYE_WEB = 0;
	/**
	 * 资源类型为tcp
	 */
	public static final int RESOURCE_TPYE_TCP = 1;
	/**
	 * 资源类型为l3vpn
	 */
	public static final int RESOURCE_TPYE_L3VPN = 2;

	/**
	 * 记录个数上限
	 */
	public static final int FAVORITE_LIMIT = 64;
	/**
	 * 历史记录条目数量上限
	 */
	public static final int HISTORY_LIMIT = 10;

	/**
	 * 服务：所有的ip都可以访问
	 */
	public static final String RC_SVR_ALLIP = "vipall";
	/**
	 * Windows远程桌面
	 */
	public static final String RC_SVC_RDESKTOP = "Terminal Service";
	/**
	 * remoteapp
	 */
	public static final String RC_SVC_REMOTEAPP = "REMOTEAPP";
	/**
	 * shareapp
	 */
	public static final String RC_SVC_SHAREDESK = "SHAREDESK";

	/**
	 * virtualdesk
	 */
	public static final String RC_SVC_VIRTUALDESK = "VIRTUALDESK";

	/**
	 * ResourceManage 单例
	 */
	private static ResourceManager instance;

	/**
	 * 缓存DNS资源
	 */
	Map<String, Object> mDnsRcMap = null;

	/**
	 * 缓存SD资源
	 */
	Map<String, Boolean> mSdRcIdMap = null;

	/**
	 * 缓存FileLock资源
	 */
	Map<String, Boolean> mFileLockRcIdList = null;

	/**
	 * Set by handleRc when a resource passes isAllWebRc; such a resource is kept in mRcMap but is
	 * never grouped or shown.
	 */
	private boolean mHasGlobalWebRc = false;
	/**
	 * Set by filterRc when L3VPN service is supported and an L3VPN-type resource is either hidden
	 * by attr bit 0x01 or reaches the final type check, which then shows it.
	 */
	private boolean mHaveL3vpnRc = false;

	/**
	 * remote_desk id list
	 */
	private ArrayList<Integer> rappRcIds = null;
	/**
	 * 记录RcGroup信息，包含分组描述,分组顺序等<br/>
	 * mGrpList:用于主列表的展示<br/>
	 * mGrpMap:以GroupID为key，映射到Group
	 */
	ArrayList<Map<String, Object>> mGrpList = new ArrayList<Map<String, Object>>();
	/**
	 * mGrpMap holds every group from RcGroups, while mGrpList keeps only groups that have at least
	 * one shown resource, in document order.
	 */
	Map<String, Map<String, Object>> mGrpMap = new HashMap<String, Map<String, Object>>();

	/**
	 * Maps a group id to the shown resources of that group, in document order; handleRc fills it
	 * and handleGrp reads it to decide which groups are listed.
	 */
	Map<String, ArrayList<Map<String, Object>>> mRcGrpMap = new HashMap<String, ArrayList<Map<String, Object>>>();
	/**
	 * Maps every resource id to its resource map after ResourceHandler.handle, including hidden
	 * ones and the global web resource; a later duplicate id replaces the earlier entry.
	 */
	Map<String, Map<String, Object>> mRcMap = new HashMap<String, Map<String, Object>>();

	/**
	 * 资源分组。其中Key：Group ID<br/>
	 * Value：可用于访问的Rc而得到的Group列表 但凡这里具备一个Rc(除了SD.rclist,FileLick.serverlist，但是这里可能包含SD和FilkLock中的Rc)，那么这个Group就
	 * </p>
	 * 可以显示到主列表中
	 */

	/**
	 * 记录easylink信息 </br> Key:id.value(分组信息)
	 */
	Map<String, Map<String, Object>> mEasyLinkMap = new HashMap<String, Map<String, Object>>();

	/**
	 * 保存所有原始的数据
	 */
	Map<String, Object> mOriginalData = new HashMap<String, Object>();

	/**
	 * 收藏夹记录
	 */
	private ArrayList<Map<String, Object>> mFavoriteList = new ArrayList<Map<String, Object>>();
	/**
	 * 历史记录
	 */
	private ArrayList<Map<String, Object>> mHistoryList = new ArrayList<Map<String, Object>>();

	/**
	 * Keyed by resource id; isFavorite checks only membership. It is cleared on each parse, as are
	 * the favorite and history lists.
	 */
	private Map<String, Map<String, Object>> mFavoriteMap = new HashMap<String, Map<String, Object>>();

	/**
	 * 缓存所有的在前端可用的资源 并存到该对象中
	 */
	private Map<String, Map<String, Object>> mVisibleRcs = new HashMap<String, Map<String, Object>>();

	/**
	 * Read from settings.userName on each parse.
	 */
	private String mUserName;

	/**
	 * 返回资源桌面是否可用
	 */
	public static boolean isAbleWork = true;

	private ResourceManager() {
	}

	/**
	 * Lazily creates the single instance; synchronized so two concurrent first calls cannot create
	 * two objects.
	 */
	public static synchronized ResourceManager getInstance() {
		if (instance == null) {
			instance = new ResourceManager();
		}
		return instance;
	}

	/**
	 * Empties the cached data but keeps the instance, so a later getInstance returns the same, now
	 * empty, object.
	 */
	public static synchronized void destoryObject() {
		if (instance != null) {
			instance.cleanData();
		}
	}

	/**
	 * Writes content to a file of the given name in the external storage root, replacing any
	 * existing file; failures are only printed, so the caller gets no signal of them.
	 */
	public void saveToSDCard(String filename, String content) {
		FileOutputStream out = null;
		try {
			File file = new File(Environment.getExternalStorageDirectory(), filename);
			out = new FileOutputStream(file);
			// getBytes encodes with the platform default charset.
			out.write(content.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * 解析Rc.xml文件
	 * 
	 * @param xmlText
	 *            xml内容或者Null
	 * @return true（解析成功）or false（解析失败）
	 */
	public boolean parseRcXml(String xmlText) {
		// Null or empty input returns false before anything is cleared, so the previous data stays
		// in place.
		if (null == xmlText || xmlText.length() <= 0) {
			return false;
		}
		// The lock covers both clearing and rebuilding, so two parses on this instance cannot
		// interleave.
		synchronized (this) {
			// Also empties favorites and history, not only the parsed resource data.
			cleanData();
			mOriginalData = XmlReader.parse(xmlText);
			// On a parse failure the document becomes an empty map and false is returned, with
			// every index already cleared.
			if (mOriginalData == null) {
				mOriginalData = new HashMap<String, Object>();
				return false;
			}
			// Only the Resource child is kept; if it is absent this becomes null, the handle steps
			// below return at once, and true is still returned.
			mOriginalData = (Map<String, Object>) mOriginalData.get("Resource");

			this.mUserName = (String) SettingManager.getInstance().getString("settings.userName", null);
			// handleRc must run before handleGrp, which lists only the groups that handleRc put
			// into mRcGrpMap.
			handleRc();
			handleGrp();
			handleEasyLink();
			return true;
		}
	}

	/**
	 * 根据资源组Id获取对应资源组的信息
	 * 
	 * @param groupId
	 *            资源组ID
	 * @return 如果参数为null则返回null，或者找不到对应的资源组信息也返回null，成功则返回具体数值
	 */
	public Map<String, Object> getGroupByID(String groupId) {
		if (null == groupId) {
			return null;
		}
		return mGrpMap.get(groupId);
	}

	/**
	 * 根据用户是否可用来访问的资源，返回分组信息
	 * 
	 * @return 返回分组信息
	 */
	public ArrayList<Map<String, Object>> getGroups() {
		return mGrpList;
	}

	public Map<String, Object> getEasyLink(String Id) {
		return mEasyLinkMap.get(Id);
	}

	/**
	 * A null id gives an empty list, but an id with no shown resources gives null.
	 */
	public ArrayList<Map<String, Object>> getRcsByGroupID(String groupId) {
		if (groupId == null || mRcGrpMap == null) {
			return new ArrayList<Map<String, Object>>();
		}
		return mRcGrpMap.get(groupId);
	}

	/**
	 * 根据RcId取得对应的资源信息
	 * 
	 * @param rcID
	 *            资源ID
	 * @return null（传入参数为null或者不存在对应的资源） or 对应资源的具体信息
	 */
	public Map<String, Object> getRcByID(String rcID) {
		if (rcID == null || mRcMap == null) {
			return null;
		}
		return mRcMap.get(rcID);
	}

	/**
	 * 获取SecOne的DNS信息<br/>
	 * 这里获取出来的数据示例如下
	 * 
	 * <pre>
	 *  &lt;Dns filecach_version="1750665975" data="B:x_tid1:10.103.75.48;B:x_tid2:10.103.75.45;" /&gt;
	 *  }
	 * 或者
	 *  &lt;Dns filecach_version="1" data="" /&gt;
	 * </pre>
	 * 
	 * @return 如果能够获取到有效信息则返回Map，否则返回null<br/>
	 *         如果的返回为Map，则格式如下
	 * 
	 *         <pre>
	 *         {
	 *         Element, // attr的内容
	 *         String, // filecach_version 在这里我们可能不会用到
	 *         String // data
	 *         }
	 *         </pre>
	 *         如果失败则返回null
	 */
	public Map<String, String> getDnsInfo() {
		if (null == mOriginalData) {
			return null;
		}
		Object obj = mOriginalData.get("Dns");
		if (obj == null || !(obj instanceof Map)) {
			return null;
		}
		// Returns the raw Dns attribute map, including its data entry; getDNSRcIpMap parses that
		// data into a name-to-address table.
		return (Map<String, String>) obj;

	}

	/**
	 * Returns the resource named by Other.defaultRcId only when that id is positive, the resource
	 * exists and its type is 0 (web); otherwise null. For example defaultRcId "12" pointing at a
	 * type "1" resource gives null.
	 */
	public Map<String, Object> getDefaultWebRc() {
		if (null == mOriginalData) {
			return null;
		}
		Object other = mOriginalData.get("Other");
		if (other == null || other instanceof String) {
			return null;
		}
		String rcId = (String) ((Map<String, Object>) other).get("defaultRcId");
		if (Integer.parseInt(rcId) > 0) {
			Map<String, Object> rc = getRcByID(rcId);
			if (rc != null) {
				int type = Integer.parseInt((String) rc.get("type"));
				if (type == 0) {
					return rc;
				}
				return null;
			}
		}
		return null;

	}

	/**
	 * 获取指定的资源
	 * 
	 * @param type
	 *            资源的类型.{@code RESOURCE_TPYE_TCP,RESOURCE_TPYE_WEB,RESOURCE_TPYE_L3VPN}
	 * @return 返回指定的资源. null：没有指定的资源
	 */
	public ArrayList<Map<String, Object>> getResouceByType(int type) {
		ArrayList<Map<String, Object>> rcsByType = new ArrayList<Map<String, Object>>();
		// Scans every parsed resource, including hidden and global ones, so the result is not
		// limited to what the lists show; its order follows the hash map.
		Collection<String> keys = mRcMap.keySet();
		for (Object id : keys) {
			Map<String, Object> rc = (Map<String, Object>) mRcMap.get(id);
			int rcType = Integer.parseInt((String) rc.get("type"));
			if (rcType == type) {
				rcsByType.add(rc);
			}

		}
		return rcsByType;
	}

	/**
	 * 
	 * 判断是否包含全局Web(vip，该接口值当前验证用户能否进行无资源模式)
	 * 
	 * @return
	 */
	public boolean containGlobalWebRc() {
		return this.mHasGlobalWebRc;
	}

	public boolean containL3vpnRc() {
		return mHaveL3vpnRc;
	}

	public ArrayList<Map<String, Object>> getFavorites() {
		return mFavoriteList;
	}

	public ArrayList<Map<String, Object>> getHistory() {
		return mHistoryList;
	}

	/**
	 * 判断对应的Rc记录在本地是否收藏
	 * 
	 * @param rc
	 *            待判断的Rc
	 * @return true:已经收藏 false：没有收藏
	 */
	public boolean isFavorite(Map<String, Object> rc) {
		// Compares by the resource's id entry only.
		return mFavoriteMap.containsKey(rc.get("id"));
	}

	private void cleanListMapData(ArrayList<Map<String, Object>> list) {
		if (null == list) {
			return;
		}
		list.clear();
	}

	private void cleanMapListData(Map<String, ArrayList<Map<String, Object>>> RcGrMp) {
		if (null == RcGrMp) {
			return;
		}
		RcGrMp.clear();
	}

	private void cleanMapMapData(Map<String, Map<String, Object>> mp) {
		if (null == mp) {
			return;
		}
		mp.clear();
	}

	/**
	 * Resets both flags and empties every collection in place, so lists returned to callers
	 * earlier become empty too.
	 */
	private void cleanData() {
		mHaveL3vpnRc = false;
		mHasGlobalWebRc = false;
		if (null != mOriginalData) {
			mOriginalData.clear();
		}
		cleanMapListData(mRcGrpMap);
		cleanMapMapData(mGrpMap);
		cleanMapMapData(mRcMap);
		cleanMapMapData(mEasyLinkMap);
		cleanMapMapData(mFavoriteMap);
		cleanMapMapData(mVisibleRcs);
		cleanListMapData(mGrpList);
		cleanListMapData(mFavoriteList);
		cleanListMapData(mHistoryList);
	}

	/**
	 * For each Rc element: fill ips and ports, index it in mRcMap, flag the global web resource,
	 * then apply filterRc and file the shown ones under their group.
	 */
	private void handleRc() {
		if (mOriginalData == null) {
			return;
		}
		Log.error(TAG, "handleRc");

		Object rcsObj = mOriginalData.get("Rcs");
		if (rcsObj == null || rcsObj instanceof String) {
			return;
		}
		Map<String, Object> rcs = (Map<String, Object>) rcsObj;
		Object rcObj = rcs.get("Rc");
		if (rcObj == null) {
			return;
		}
		ArrayList<Object> rcList = new ArrayList<Object>();
		// The parsed value may be a list or a single map; both are turned into a list.
		if (rcObj instanceof ArrayList) {
			rcList = (ArrayList<Object>) rcObj;
		} else if (rcObj instanceof Map) {
			rcList.add((Map<String, Object>) rcObj);
		}

		// The DNS table is built once here and shared by every handle call below.
		Map<String, Object> dnsMap = getDNSRcIpMap();
		for (int i = 0; i < rcList.size(); i++) {
			Map<String, Object> rc = (Map<String, Object>) rcList.get(i);
			// The return value is not used; when handle cannot build any address the resource gets
			// no ips entry, which filterRc later treats as hidden.
			ResourceHandler.handle(rc, dnsMap);
			String rcID = (String) rc.get("id");
			mRcMap.put(rcID, rc);
			// The global web resource is checked before filterRc, so it is never grouped and never
			// reaches the attribute rules.
			if (ResourceHandler.isAllWebRc(rc)) {
				this.mHasGlobalWebRc = true;
				continue; // 全局应用在此做特殊处理
			}
			// filterRc may also set mHaveL3vpnRc as a side effect.
			if (filterRc(rc)) {
				continue;
			}

			// 如果Rc分组信息没有记录，那么创建个新的
			String grouID = (String) rc.get("rc_grp_id");
			// A missing rc_grp_id gives a null key, which HashMap accepts, so such resources share
			// one null-keyed group.
			ArrayList<Map<String, Object>> rcList4Gr = mRcGrpMap.get(grouID);
			if (rcList4Gr == null) {
				rcList4Gr = new ArrayList<Map<String, Object>>();
				mRcGrpMap.put(grouID, rcList4Gr);
			}
			rcList4Gr.add(rc);
			mVisibleRcs.put(rcID, rc);
		}
	}

	/**
	 * 建立Rc的结构体
	 */
	private void handleGrp() {
		// Fills mGrpMap with all groups and mGrpList with those that have shown resources, so
		// mRcGrpMap must already be filled.
		if (mOriginalData == null) {
			return;
		}
		mGrpList.clear();
		Object grps = mOriginalData.get("RcGroups");
		if (grps == null || grps instanceof String) {
			return;
		}
		ArrayList<Object> grpList = new ArrayList<Object>();
		Object grpObj = ((Map<String, Object>) grps).get("Group");
		if (grpObj == null) {
			return;
		}
		if (grpObj instanceof ArrayList) {
			grpList = (ArrayList<Object>) grpObj;
		} else if (grpObj instanceof Map) {
			grpList.add((Map<String, Object>) grpObj);
		}
		Map<String, Object> grp = null;
		for (int i = 0; i < grpList.size(); i++) {
			grp = (Map<String, Object>) grpList.get(i);
			String grpId = (String) grp.get("id");
			mGrpMap.put(grpId, grp);
			// A group with no shown resources can still be found through getGroupByID but is left
			// off the main list.
			if (mRcGrpMap.get(grpId) != null) {
				mGrpList.add(grp);
			}
		}
	}

	/**
	 * 建立EasyLink的结构
	 */
	private void handleEasyLink() {
		if (mOriginalData == null) {
			return;
		}
		Object easyLinkObj = mOriginalData.get("Easylink");
		if (easyLinkObj == null || easyLinkObj instanceof String) {
			return;
		}
		Object elnkRc = ((Map<String, Object>) easyLinkObj).get("ElnkRc");
		if (elnkRc == null || elnkRc instanceof String) {
			return;
		}
		ArrayList<Object> rcList = new ArrayList<Object>();
		if (elnkRc instanceof ArrayList) {
			rcList = (ArrayList<Object>) elnkRc;
		} else if (elnkRc instanceof Map) {
			rcList.add((Map<String, Object>) elnkRc);
		}
		Map<String, Object> rc = null;
		for (int i = 0; i < rcList.size(); i++) {
			rc = (Map<String, Object>) rcList.get(i);
			String rcId = (String) rc.get("Id");
			mEasyLinkMap.put(rcId, rc);
		}
	}

	/**
	 * 根据Rc中的属性值过滤资源
	 * 
	 * @param rc
	 *            需要处理的资源
	 * @return true：表示当前的ResourceManager处理逻辑不支持当前资源的访问 false：支待
	 */
	private boolean filterRc(Map<String, Object> rc) {
		// Both id sets are rebuilt from the document on every call, that is once per resource, and
		// the returned maps are shared fields.
		Map<String, Boolean> sdRcMap = getSDRcList();
		Map<String, Boolean> fileLockMap = getFileLockRcList();
		// type and attr must parse as integers; svc is lowercased so the comparisons below use
		// lowercase constants.
		int type = Integer.parseInt((String) rc.get("type"));
		int attr = Integer.parseInt((String) rc.get("attr"));
		String svr = rc.get("svc").toString().toLowerCase();
		String rcID = (String) rc.get("id");

		SystemConfiguration systemConfig = SystemConfiguration.getInstance();
		boolean l3vpnServiceSupported = systemConfig.isL3vpnServiceSupported();

		// Mask 0x0C tests bits 2 and 3: attr 5 gives 5 & 12 = 4, so that resource is hidden, while
		// attr 1 gives 0 and goes on to the next rule.
		if ((attr & 0x0C) != 0) {
			// 属性第3位或第4位置位的资源被过滤
			return true;
		}

		// 属性第1位置位的资源不在此列表中显示
		if ((attr & 0x01) != 0) {
			// 支持L3VPN时记录存在L3VPN资源
			if (l3vpnServiceSupported && RESOURCE_TPYE_L3VPN == type) {
				// A hidden L3VPN resource still counts as available when the service is supported.
				mHaveL3vpnRc = true;
			}
			return true;
		}

		// 服务为"vipall"且不支持L3VPN时过滤该RC
		if (svr.equals(RC_SVR_ALLIP) && !l3vpnServiceSupported) {
			// svr is lowercase and RC_SVR_ALLIP is already lowercase, so this is an exact match on
			// "vipall".
			return true;
		}

		// Only the presence of the id in the SD or FileLock set matters; the stored Boolean is not
		// read.
		if (sdRcMap != null && sdRcMap.get(rcID) != null) {
			return true;
		}

		// 当RC的id存在于Filelock的RC列表里时，过滤该RC
		if (fileLockMap != null && fileLockMap.get(rcID) != null) {
			return true;
		}

		// ------------------------------------------------------------------------------------
		if (type == RESOURCE_TPYE_WEB && svr.equals("fileshare")) {
			return true;
		}
		// -----------------------------屏蔽第三方接管URL
		if (type == RESOURCE_TPYE_WEB && !svr.equals("http") && !svr.equals("https")
				&& rc.get("enable_disguise").toString().equals(SystemConfiguration.ON)) {
			return true;
		}
		if (RESOURCE_TPYE_L3VPN == type) {
			// When L3VPN is supported, an L3VPN resource is shown at once and skips the ips check
			// below.
			if (l3vpnServiceSupported) {
				mHaveL3vpnRc = true;
				return false;
			} else {
				// 不支持L3VPN且PPTP组策略未开启时，该资源不显示
				String pptpGroupPolicy = (String) systemConfig.get(3, "Other.pptp_grpolicy");
				// Without L3VPN support the resource stays only when pptp_grpolicy is on, and it
				// must then still pass the ips check.
				if (pptpGroupPolicy == null || !pptpGroupPolicy.equals(SystemConfiguration.ON)) {
					return true;
				}
			}
		} else if (RESOURCE_TPYE_TCP == type && !isTcpTerminalTypeRc(svr)) {
			// 除走增强隧道和远程应用资源外，不显示其它类型的TCP资源
			return true;
		}
		// ------------------------------------------------------------------------------------

		// 如果没有IP的话
		if (rc.get("ips") == null) {
			// ips is absent only when handle could not build any address; remote app, share desk
			// and virtual desk resources carry an empty list and pass.
			return true;
		}

		return false;

	}

	/**
	 * 获取域名解析列表
	 * 
	 * @return 返回列表信息,其中存储信息 Key: raw_name 域名 value: ipAddr IP地址
	 * @see ResourceHandler#handle(Map, Map)
	 */
	public Map<String, Object> getDNSRcIpMap() {

		// The same map object is reused and cleared on each call, so a map returned earlier is
		// emptied too.
		if (mDnsRcMap == null) {
			mDnsRcMap = new HashMap<String, Object>();
		} else {
			mDnsRcMap.clear();
		}

		// mOriginalData must be non-null here; handleRc checks this before calling.
		Map<String, Object> dns = (Map<String, Object>) mOriginalData.get("Dns");
		if (dns == null) {
			return mDnsRcMap;
		}

		String data = (String) dns.get("data");
		if (data == null || data.trim().equals("")) {
			return mDnsRcMap;
		}
		String[] arr = data.split(";");
		for (int i = 0; i < arr.length; i++) {
			String row = arr[i];
			if (row.trim().equals("")) {
				continue;
			}

			String[] rowArr = row.split(":");
			// Rows with more or fewer than three parts, such as an address carrying a port, are
			// skipped.
			if (rowArr.length == 3) {
				mDnsRcMap.put(rowArr[1], rowArr[2]);
			}
		}
		return mDnsRcMap;
	}

	/**
	 * 获取含有数系功能的RC<br>
	 * 目前SD模式只支持类型为Web的RC<br>
	 * SD模式下rclist中存储有支持SD的RC的ID字符串 <b>返回数据格式</b>
	 * 
	 * <pre>
	 * &lt;Resource&gt;
	 *  &lt;SD filecach_version="1338968026"&gt;
	 *   &lt;Global enable="on" /&gt;
	 *   &lt;rclist  rclist="-1,-2,-3,-4,-5,-6,-7,-8,-9,-10,-11,-12" /&gt;
	 * &lt;/SD&gt;
	 * </pre>
	 * 
	 * @return 返回支持SD的RC的ID列表，如果返回空Map，则表示没有支持SD功能的RC
	 */
	private Map<String, Boolean> getSDRcList() {

		// Reused and cleared on each call, like mDnsRcMap.
		if (mSdRcIdMap == null) {
			mSdRcIdMap = new HashMap<String, Boolean>();
		} else {
			mSdRcIdMap.clear();
		}

		Map<String, Object> sd = (Map<String, Object>) mOriginalData.get("SD");
		if (sd == null) {
			return mSdRcIdMap;
		}
		Map<String, Object> global = (Map<String, Object>) sd.get("Global");
		if (global == null) {
			return mSdRcIdMap;
		}
		// Ids are collected only when Global enable equals SystemConfiguration.ON.
		String enable = (String) global.get("enable");
		if (!enable.equals(SystemConfiguration.ON)) {
			return mSdRcIdMap;
		}
		Map<String, String> rcList = (Map<String, String>) sd.get("rclist");
		if (rcList == null) {
			return mSdRcIdMap;
		}
		String data = rcList.get("rclist");
		if (data.trim().equals("")) {
			return mSdRcIdMap;
		}
		// Ids are split on commas without trimming, so "1, 2" yields the keys "1" and " 2".
		String[] dataList = data.split(",");
		for (int i = 0; i < dataList.length; i++) {
			mSdRcIdMap.put(dataList[i], true);
		}
		return mSdRcIdMap;
	}

	/**
	 * 得到文件加密功能的RC列表<br/>
	 * <p>
	 * 目前具备FileLock功能的Rc必须有fileshare的node被经过了文件加密配置
	 * </p>
	 * 
	 * <b>返回的数据格式</b>
	 * <p>
	 * 
	 * <pre>
	 * &lt;Resource&gt;
	 *  &lt;FileLock filecach_version="1097147202" data="2:192.168.33.132;3:192.168.33.135;4:192.168.33.136;5:192.168.33.137;6:192.168.33.141;"/&gt;
	 * &lt;/Resource&gt;
	 * </pre>
	 * 
	 * </p>
	 * 
	 * @return 返回具备FileLock的RC的ID列表，如果没有具备FileLock的RC，则返回空Map
	 */
	private Map<String, Boolean> getFileLockRcList() {
		if (mFileLockRcIdList == null) {
			mFileLockRcIdList = new HashMap<String, Boolean>();
		} else {
			mFileLockRcIdList.clear();
		}
		Map<String, Object> files = (Map<String, Object>) mOriginalData.get("FileLock");
		if (files == null) {
			return mFileLockRcIdList;
		}
		String fileListData = (String) files.get("data");
		if (fileListData.trim().equals("")) {
			return mFileLockRcIdList;
		}
		String[] arr = fileListData.split(";");
		for (int i = 0; i < arr.length; i++) {
			String row = arr[i];
			if (row.trim().equals("")) {
				continue;
			}
			String[] rowArr = row.split(":");
			mFileLockRcIdList.put(rowArr[0], true);
		}
		return mFileLockRcIdList;
	}

	/**
	 * 获取所有Remote App资源ID和SHARE DESK资源ID
	 * 
	 * @return
	 */
	public ArrayList<Integer> getAllRappRcIds() {

		// Looks only at shown resources, since it scans mRcGrpMap rather than mRcMap.
		if (mRcGrpMap == null) {
			return null;
		}

		// The same list is reused and cleared on each call.
		if (rappRcIds == null) {
			rappRcIds = new ArrayList<Integer>();
		} else {
			rappRcIds.clear();
		}

		Set<Entry<String, ArrayList<Map<String, Object>>>> set = mRcGrpMap.entrySet();

		for (Iterator<Entry<String, ArrayList<Map<String, Object>>>> it = set.iterator(); it.hasNext();) {
			Entry<String, ArrayList<Map<String, Object>>> entry = it.next();
			ArrayList<Map<String, Object>> rcs = entry.getValue();
			for (int i = 0; i < rcs.size(); i++) {
				Map<String, Object> rc = rcs.get(i);
				String svc = rc.get("svc").toString().toLowerCase();
				int type = Integer.parseInt((String) rc.get("type"));
				boolean isTrue = false;
				boolean isTrue2 = false;
				// Remote app needs an exact svc match while share desk matches any svc ending in
				// sharedesk; either one counts only for the TCP type.
				if (svc.equals(RC_SVC_REMOTEAPP.toLowerCase())) {
					isTrue = true;
				}
				if (svc.endsWith(RC_SVC_SHAREDESK.toLowerCase())) {
					isTrue2 = true;
				}

				if (RESOURCE_TPYE_TCP == type && (isTrue || isTrue2)) {
					rappRcIds.add(Integer.parseInt((String) rc.get("id")));
				}
			}
		}

		return rappRcIds;
	}

	/**
	 * 远程应用，共享桌面，远程桌面，虚拟桌面，增强隧道都是tcp类型的资源服务
	 * 
	 * @return
	 */
	public boolean isTcpTerminalTypeRc(String svc) {
		// svc must already be lowercase, since it is compared with lowercased constants; filterRc
		// passes a lowercased value.
		if (TextUtils.isEmpty(svc)) {
			return false;
		}

		boolean isRappOrDesk = false;
		boolean isrdesktop = false;
		boolean isRapp = false;
		boolean isSDesk = false;
		boolean isVDesk = false;

		isrdesktop = svc.equals(RC_SVC_RDESKTOP.toLowerCase());
		isRapp = svc.equals(RC_SVC_REMOTEAPP.toLowerCase());
		isSDesk = svc.equals(RC_SVC_SHAREDESK.toLowerCase());
		// Virtual desk matches by suffix and the others only exactly, so "my virtualdesk"
		// qualifies but "my remoteapp" does not.
		isVDesk = svc.endsWith(RC_SVC_VIRTUALDESK.toLowerCase());
		isRappOrDesk = isrdesktop || isRapp || isSDesk || isVDesk;

		return isRappOrDesk;
	}

	/**
	 * Static helpers that turn an Rc map's host and port strings into address and port ranges.
	 */
	public static class ResourceHandler {
		/**
		 * HTML反转义
		 * 
		 * @param srcString
		 *            需要反转义的字符串
		 * @return 返回反转义后的字符串
		 */
		static public String htmlDecode(String srcString) {
			// null yields an empty string rather than null.
			if (srcString == null) {
				return "";
			}
			String resultStr = srcString.replaceAll("&quot;", "\"");
			resultStr = resultStr.replaceAll("&quos;", "\'");
			resultStr = resultStr.replaceAll("&lt;", "<");
			resultStr = resultStr.replaceAll("&gt;", ">");
			// "&amp;" is decoded last so an escaped entity is decoded only once. For example,
			// "&amp;lt;" becomes "&lt;", not "<".
			resultStr = resultStr.replaceAll("&amp;", "&");
			return resultStr;
		}

		/**
		 * 将Rc中的IP信息进行处理，便于前端显示。
		 * 
		 * @param rc
		 *            待处理的Rc
		 * @param dns
		 *            域名查找表
		 * @return 如果成功，那么返回Rc且同时Rc中会添加"ips"和"ports"字段属性， 其中value值如下<br/>
		 *         IP<br/>
		 *         {<Br/>
		 *         {"host_from",String},//起始IP<Br/>
		 *         {"host_to",String},//结束IP<Br/>
		 *         }<Br/>
		 *         Port<Br/>
		 *         {<Br/>
		 *         {"port_from",String},//起始端口<Br/>
		 *         {"port_to" ,String},//结束端口<Br/>
		 *         }<Br/>
		 *         如果处理失败，那么返回null
		 */
		public static Map<String, Object> handle(Map<String, Object> rc, Map<String, Object> dns) {
			// Changes rc in place and returns it, or returns null when no address pair could be
			// built; handleRc ignores the result.
			if (null == rc) {
				return null;
			}
			String svc = rc.get("svc").toString().toLowerCase();
			int type = Integer.parseInt((String) rc.get("type"));
			ArrayList<Map<String, Object>> ips;
			String hostStr = htmlDecode(rc.get("host").toString());
			// Escapes a percent sign that is not followed by a digit, so "a%b" becomes "a%25b" and
			// a trailing "%" becomes "%25", while "a%20b" is unchanged.
			hostStr = hostStr.replaceAll("%([^\\d]|$)", "%25$1");
			String[] hosts;
			// An empty host or port string gives zero entries, because splitting "" would give one
			// empty element.
			if (hostStr.trim().equals("")) {
				hosts = new String[0];
			} else {
				hosts = hostStr.split(";");
			}
			ips = new ArrayList<Map<String, Object>>();
			String portStr = htmlDecode(rc.get("port").toString());
			String[] ports;
			if (portStr.trim().equals("")) {
				ports = new String[0];
			} else {
				ports = portStr.split(";");
			}
			ArrayList<Map<String, Object>> portResult = new ArrayList<Map<String, Object>>();
			// Remote app, share desk and virtual desk services get empty ips and ports lists
			// without any host check, so filterRc's ips check passes for them.
			if (svc.equals(RC_SVC_REMOTEAPP.toLowerCase()) || svc.equals(RC_SVC_SHAREDESK.toLowerCase())
					|| svc.equals(RC_SVC_VIRTUALDESK.toLowerCase())) {
				rc.put("ips", ips);
				rc.put("ports", portResult);
				return rc;
			} else if (hosts.length != ports.length) {
				return null;
			}

			for (int j = 0; j < hosts.length; j++) {
				Map<String, Object> ip = new HashMap<String, Object>();
				Map<String, Object> p = new HashMap<String, Object>();
				String host = hosts[j];
				if (host.trim().equals("")) {
					continue;
				}
				String[] tmpipArr = host.split("~");
				String hostFrom = tmpipArr[0];
				// Web (type 0) hosts are kept as written; other types are resolved through the DNS
				// table.
				if (type != 0) { // 非Web
					hostFrom = getAddrByName(tmpipArr[0], dns);
				}
				// An unresolvable host drops only this pair, and its port entry is skipped with
				// it, so ips and ports stay aligned.
				if (hostFrom == null) {
					continue;
				}
				String hostTo = hostFrom;
				if (tmpipArr.length > 1) { // 结束IP
					hostTo = tmpipArr[1];
					if (type != 0) {
						hostTo = getAddrByName(tmpipArr[1], dns);
					}
					if (hostTo == null) {
						continue;
					}
				}
				ip.put("host_from", hostFrom);
				ip.put("host_to", hostTo);

				String portFrom, portTo;
				String portStringJ = ports[j];
				String[] portArr = portStringJ.split("~");
				portFrom = portArr[0];
				portTo = portArr.length > 1 ? portArr[1] : portFrom;

				p.put("port_from", portFrom);
				p.put("port_to", portTo);

				ips.add(ip);
				portResult.add(p);
			}

			// If every host was skipped, rc gets no ips entry and null is returned.
			if (ips.size() > 0) {
				rc.put("ips", ips);
				rc.put("ports", portResult);
			} else {
				return null;
			}

			return rc;
		}

		/**
		 * DNS解析
		 * 
		 * @param addr
		 *            待查找的域名
		 * @param dns
		 *            域名查找表 Key:域名 Value:IP地址
		 * @return 解析后的到的IP
		 * @see ResourceManager#getDNSRcIpMap()
		 */
		public static String getAddrByName(String addr, Map<String, Object> dns) {
			// Finds the host part of addr, looks it up in dns, and returns addr with that name
			// replaced by the address; an address already in IPv4 form is returned unchanged; null
			// when neither applies.
			int begin = addr.indexOf("://"); // 获取 http:// 或者 https://
											// 之后的字符串
			String name;
			if (begin != -1) {
				name = addr.substring(begin + 3);
				int port = name.indexOf(":"); // 截取端口
				if (port != -1) {
					name = name.substring(0, port);
				}
				int rem = name.indexOf("/"); // 截取域地址
				if (rem != -1) {
					name = name.substring(0, rem);
				}
			} else {
				String[] colonAndSlashArray = addr.split("[:/]");
				if (colonAndSlashArray[0].matches("[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}")) { // 输入IP自身
					return colonAndSlashArray[0];
				}
				name = addr;
			}

			// A UNC-style name loses its two leading backslashes and everything from the next
			// backslash, so \\srv\share gives srv.
			begin = name.indexOf("\\\\"); // remove \\
			if (begin != -1) {
				name = name.substring(begin + 2);
				int rem = name.indexOf("\\"); // remove \
				if (rem != -1) {
					name = name.substring(0, rem);
				}
			}
			String ip;
			String hostName = null;
			// A DNS hit records hostName so it can be replaced later; an IPv4-shaped name needs no
			// lookup.
			if (dns != null && dns.get(name) != null) { // 根据域名查找IP
				ip = dns.get(name).toString();
				hostName = name;
			} else if (name.matches("(([0-9]{1,3})(\\.[0-9]{1,3}){3})")) { // 不在接口查找范围，匹配是否为IP地址
				ip = name;
			} else {
				return null;
			}

			// The pattern checks only the shape of four dot-separated groups of one to three
			// digits, not their numeric range.
			if (!ip.matches("(([0-9]{1,3})(\\.[0-9]{1,3}){3})")) { // 查找DNS出错
				return null;
			}
			if (hostName == null) {
				// 例如 name是IP地址，不包含域名
				return addr;
			}
			return addr.replace(hostName, ip);
		}

		public static boolean isAllWebRc(Map<String, Object> rc) {
			if (rc == null) {
				return false;
			}
			String id = (String) rc.get("id");
			String status = (String) rc.get("authorization");
			// 列表中含以{id=-99,authorization=on}为Key的值对
			return id.equals("-99") && status.equals(SystemConfiguration.ON);
		}
	}
}
