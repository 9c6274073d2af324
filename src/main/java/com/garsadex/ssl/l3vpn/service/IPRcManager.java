/*
 * Builds IPv4 route lists and l3vpn resource entries from the type 2 and type 1 resource maps held
 * by ResourceManager. getRcRoutes is the shared first step: it rebuilds mRcList from the resources
 * that have a usable host entry and returns single-address and dotted-range routes. getLineRoutes,
 * getVpnRoutes and getL3vpnResources each call it first. isL3vpnResouces reads mRcList without
 * refreshing it, so it sees whatever the last of those calls left. Ranges are inclusive pairs of
 * dotted strings, compared through ipToLong and rebuilt with makeIpStr.
 */
package com.garsadex.ssl.l3vpn.service;

import android.text.TextUtils;
import android.util.Pair;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.service.setting.ResourceManager;
import com.garsadex.ssl.service.setting.SystemConfiguration;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Comparator;

public class IPRcManager {
	private static final String TAG = "IPRcManager";
	private static IPRcManager sInstance = new IPRcManager();
	private ResourceManager mRcManager = ResourceManager.getInstance();
	/**
	 * Resource maps found by the most recent getRcRoutes call; it is cleared and refilled on each
	 * call, and isL3vpnResouces reads it.
	 */
	private ArrayList<Map<String, Object>> mRcList = null;
	/**
	 * Single-address route that getRcRoutes always puts first in its result.
	 */
	private static final String DINGTALK_ROUTE = "1.1.1.1";

	static final int PROTO_TCP = 0;
	static final int PROTO_UDP = 1;
	/**
	 * Matches the -1 that getL3vpnResources assigns to vipall resources and the -1 that
	 * isL3vpnResouces treats as any protocol.
	 */
	static final int PROTO_ALL = -1;
	static final int PROTO_ICMP = 2;
	
	private IPRcManager() {
		mRcList = new ArrayList<Map<String, Object>>();
	}

	public static IPRcManager getInstance() {
		return sInstance;
	}

	public List<Pair<String, String>> getLineRoutes(List<String> exceptIps) {
		// get route list frist.
		getRcRoutes();

		// 去除本地地址
		List<Pair<String, String>> sortedList = new ArrayList<Pair<String, String>>();
		String localIpRangeFrom = "1.0.0.1";
		String localIpRangeTo = "252.255.255.255";
		Pair localRc = new Pair(localIpRangeFrom, localIpRangeTo);
		sortedList.add(localRc);
		sortedList = removeSection(sortedList, "127.0.0.0", "127.255.255.255");
		// 去除服务器地址
		if (exceptIps != null) {
			Collections.sort(exceptIps, new IpComparator(this));
			sortedList = removeHosts(sortedList, exceptIps);
		}
		printRclist(sortedList);
		return sortedList;
	}

	public List<Pair<String, String>> getVpnRoutes(List<String> exceptIps) {
		// get route list frist.
		List<Pair<String, String>> routes = getRcRoutes();
		if (routes == null) {
			return null;
		}
		// 排序
		List<Pair<String, String>> sortedList = sortRclist(routes);
		// 合并没有空隙的路由
		sortedList = combineRclist(sortedList);
		// 去除服务器地址
		if (exceptIps != null) {
			Collections.sort(exceptIps, new IpComparator(this));
			sortedList = removeHosts(sortedList, exceptIps);
		}
		return sortedList;
	}

	/**
	 * Type 2 resources are gathered before type 1. Each host_from/host_to pair is reduced to a
	 * host, and the pair is skipped if either side yields nothing. A resource with a usable pair
	 * joins mRcList, but a route is added only when both sides are dotted IPv4, so a resource
	 * named by domain is listed without a route.
	 */
	private List<Pair<String, String>> getRcRoutes() {
		mRcList.clear();

		ArrayList<Map<String, Object>> l3RcList = new ArrayList<Map<String, Object>>();
		ArrayList<Map<String, Object>> resList = mRcManager
				.getResouceByType(2);
		if (resList != null && resList.size() > 0) {
			l3RcList.addAll(resList);
		}
		ArrayList<Map<String, Object>> webRcList = mRcManager
				.getResouceByType(1);
		if (webRcList != null && webRcList.size() > 0) {
			l3RcList.addAll(webRcList);
		}

		List<Pair<String, String>> routelist = new ArrayList<Pair<String, String>>();
		// 添加钉钉保活的路由
                routelist.add(new Pair(DINGTALK_ROUTE, DINGTALK_ROUTE));
                //添加虚拟网卡
                String lanIpStr = SystemConfiguration.getInstance().getVpnLanIp();
                if (!TextUtils.isEmpty(lanIpStr)) {
                    routelist.add(new Pair(lanIpStr, lanIpStr));
                }
                
		for (int i = 0; i < l3RcList.size(); i++) {
			Map<String, Object> res = l3RcList.get(i);
			if (res == null) {
				continue;
			}
			Object rcipObj = res.get("ips");
			if (rcipObj == null || !(rcipObj instanceof List)) {
				continue;
			}
			List<?> rcDatalist = (List<?>) res.get("ips");
			for (int s = 0; s < rcDatalist.size(); s++) {
				Map<?, ?> ipMap = (Map<?, ?>) rcDatalist.get(s);
				if (ipMap == null) {
					continue;
				}
				String ipStr_from = (String) ipMap.get("host_from");
				String ipStr_to = (String) ipMap.get("host_to");
				//如果其中一个为空，为异常数据，应该过滤掉
				ipStr_from = getHostFromUrl(ipStr_from);
				ipStr_to = getHostFromUrl(ipStr_to);
				if(TextUtils.isEmpty(ipStr_from) || TextUtils.isEmpty(ipStr_to))
				    continue;
				
				// The resource map is added once, on its first valid ip entry.
				if (mRcList.isEmpty() || mRcList.get(mRcList.size() - 1) != res) {
					mRcList.add(res);
				}
				
				if (isIpAddress(ipStr_from) && isIpAddress(ipStr_to)) {
					routelist.add(new Pair(ipStr_from, ipStr_to));
				}
			}
		}

		return routelist;
	}
	
	//l3 里面用
	public List<ResType> getL3vpnResources(){
		getRcRoutes();
		
		if (mRcList.size() == 0) {
                    Log.info(TAG, "getL3vpnResources mRcList.size=0");
                    return Collections.emptyList();
                }
		
		List<ResType> resList = new ArrayList<ResType>();
		
                String lanIpStr = SystemConfiguration.getInstance().getVpnLanIp();
                if (!TextUtils.isEmpty(lanIpStr)) {
                    resList.add(new ResType(lanIpStr, lanIpStr, 2, "0", "0"));
                }

		int proto;
		for (int i = 0; i < mRcList.size(); i++) {
			Map<String, Object> res = mRcList.get(i);
			List<?> rcDatalist = (List<?>) res.get("ips");
			List<?> portlist = (List<?>) res.get("ports");

			if (rcDatalist == null || portlist == null) {
				continue;
			}

			String protocol_str_from = (String) res.get("proto");
			if (TextUtils.isEmpty(protocol_str_from)) {
			    continue;
			}
			// A non-numeric proto string makes parseInt throw NumberFormatException out of this
			// method.
			proto = Integer.parseInt(protocol_str_from);

			String svc = (String) res.get("svc");
			if (svc != null && svc.equals("vipall")) {
                            proto = -1;
                        }
			
			// ips[s] is paired with ports[s], so a resource whose two lists differ in length is
			// dropped whole.
			if (rcDatalist.size() != portlist.size()) {
				continue;
			}
					
			List<ResType> ipList = new ArrayList<ResType>();
			for (int s = 0; s < rcDatalist.size(); s++) {
				Map<?, ?> ipMap = (Map<?, ?>) rcDatalist.get(s);
				Map<?, ?> portMap = (Map<?, ?>) portlist.get(s);
				String ipStr_from = (String) ipMap.get("host_from");
				String ipStr_to = (String) ipMap.get("host_to");
				// 如果其中一个为空，为异常数据，应该过滤掉
				ipStr_from = getHostFromUrl(ipStr_from);
				ipStr_to = getHostFromUrl(ipStr_to);
				// Only a null host skips an entry here; unlike route building, hosts that are not
				// dotted IPv4 are kept.
				if (ipStr_from == null || ipStr_to == null) {
					continue;
				}
				String portStart = (String) portMap.get("port_from");						
				String portEnd = (String) portMap.get("port_to");	
                               
				ipList.add(new ResType(ipStr_from, ipStr_to, proto, portStart, portEnd));
			}
			resList.addAll(ipList);
		}
		return resList;
        }

	//判断一个ip是否是l3vpn的资源
	public boolean isL3vpnResouces(String ipStr, int port, int proto1) {
	    	boolean isVipAll = false;
	    	boolean isL3Res = false;
	    
	    	String ip = ipStr;		
		for (int i = 0; i < mRcList.size(); i++) {
			Map<String, Object> res = mRcList.get(i);
			List<?> rcDatalist = (List<?>) res.get("ips");
			List<?> portlist = (List<?>) res.get("ports");

			if (rcDatalist == null || portlist == null) {
				continue;
			}

			String protocol_str_from = (String) res.get("proto");
			if (TextUtils.isEmpty(protocol_str_from)) {
			    continue;
			}
			final int proto2 = Integer.parseInt(protocol_str_from);
			
			
			isVipAll = false;
			String svc = (String) res.get("svc");
			if (svc != null && svc.equals("vipall")) {
				isVipAll = true;
			}
			
			
			// 如果为vipall或全协议，则不需要比较协议号
			if (port >= 0) {
			    if(!isVipAll && proto2 != -1 && proto2 != proto1) {
			        continue;
			    }
			}
			
			if (rcDatalist.size() != portlist.size()) {
				continue;
			}
			
			for (int s = 0; s < rcDatalist.size(); s++) {
				Map<?, ?> ipMap = (Map<?, ?>) rcDatalist.get(s);
				Map<?, ?> portMap = (Map<?, ?>) portlist.get(s);
				String ipStr_from = (String) ipMap.get("host_from");
				String ipStr_to = (String) ipMap.get("host_to");
				// 如果其中一个为空，为异常数据，应该过滤掉
				ipStr_from = getHostFromUrl(ipStr_from);
				ipStr_to = getHostFromUrl(ipStr_to);
				if (!isIpAddress(ipStr_from) || !isIpAddress(ipStr_to)) {
					continue;
				}
				String portStart = (String) portMap.get("port_from");						
				String portEnd = (String) portMap.get("port_to");							
			
				// Range checks need dotted IPv4 hosts, so other hosts are skipped above.
				if (ipToLong(ipStr_from) <= ipToLong(ip)
						&& ipToLong(ipStr_to) >= ipToLong(ip)){
	                                if (isVipAll || port < 0) {
	                                    isL3Res = true;
	                                    break;
	                                } else {
	                                    // ICMP 没有端口，无需比较端口范围
	                                    if (proto1 == PROTO_ICMP) {
	                                        isL3Res = true;
	                                        break;
	                                    }
	                                    
	                                    // Ports are parsed only at this point, so a non-numeric
	                                    // port_from or port_to throws here, and only for an
	                                    // address that already matched.
	                                    int start = Integer.parseInt(portStart);
						    int end = Integer.parseInt(portEnd);
	                                    if (start <= port && end >= port) {
	                                        isL3Res = true;
	                                        break;
	                                    }
	
	                                }
					}
			}
			// The inner break leaves only the entry loop, so the resource loop stops here on the
			// first match.
			if(isL3Res)
			    break;
		}
		
		return isL3Res;
        }
    
	// 对一组路由进行排序，按照起IP的大小
	private List<Pair<String, String>> sortRclist(
			List<Pair<String, String>> rclists) {
		// Sorts the given list in place with RangeComparator and returns that same list.
		Collections.sort(rclists, new RangeComparator(this));
		return rclists;
	}

	// 合并首尾连接的路由
	private List<Pair<String, String>> combineRclist(
			List<Pair<String, String>> rclists) {
		List<Pair<String, String>> combinedRclist = new ArrayList<Pair<String, String>>();
		int i = 0;
		while (i < rclists.size()) {
			Pair<String, String> rc = rclists.get(i);
			String from = rc.first;
			String to = rc.second;

			int k = i + 1;
			for (; k < rclists.size(); k++) {
				rc = rclists.get(k);
				String from_t = rc.first;
				String to_t = rc.second;
				if (ipToLong(to) < ipToLong(from_t)) {
					// not conbine
					break;
				}
				// else conbine
				if (ipToLong(to) >= ipToLong(to_t)) {
					to_t = to;
				}
				to = to_t;

			}
			combinedRclist.add(new Pair<String, String>(from, to));
			// Resumes at the first range that was not merged, so each input range is read once.
			i = k;
		}
		return combinedRclist;
	}

	// 去除配置的服务器地址，成功后可获取连通路
	private List<Pair<String, String>> removeHosts(
			List<Pair<String, String>> routes, List<String> hosts) {
		List<Pair<String, String>> linelist = new ArrayList<Pair<String, String>>();
		for (int i = 0; i < routes.size(); i++) {
			Pair<String, String> rc = routes.get(i);
			String from = rc.first;
			String to = rc.second;

			for (int k = 0; k < hosts.size(); k++) {
				long f = ipToLong(from);
				long t = ipToLong(to);
				long h = ipToLong(hosts.get(k));

				if (f <= h && t >= h) {
					if (f <= h - 1) {
						linelist.add(new Pair<String, String>(from, makeIpStr(h - 1)));
					}
					from = makeIpStr(h + 1);
				}
			}
			if (ipToLong(from) <= ipToLong(to)) {
				linelist.add(new Pair<String, String>(from, to));
			}
		}
		return linelist;
	}

	// 从路由中去除某段地址
	private List<Pair<String, String>> removeSection(
			List<Pair<String, String>> routes, String secFrom, String secTo) {
		List<Pair<String, String>> linelist = new ArrayList<Pair<String, String>>();
		int i = 0;
		boolean needContinue = true;
		while (i < routes.size() && needContinue) {
			Pair<String, String> rc = routes.get(i);
			String from = rc.first;
			String to = rc.second;

			// from <= secFrom <= to
            if (ipToLong(from) <= ipToLong(secFrom) && ipToLong(to) >= ipToLong(secFrom)) {
                // to <= secTo
                if (ipToLong(to) <= ipToLong(secTo)) {
                    if (ipToLong(secFrom) - 1 >= ipToLong(from))
                        linelist.add(new Pair<String, String>(from, makeIpStr(ipToLong(secFrom) - 1)));
                }
                // secTo < to
                if (ipToLong(to) > ipToLong(secTo)) {
                    if (ipToLong(secFrom) - 1 >= ipToLong(from))
                        linelist.add(new Pair<String, String>(from, makeIpStr(ipToLong(secFrom) - 1)));
                    if (ipToLong(secTo) + 1 <= ipToLong(to)) {
                        linelist.add(new Pair<String, String>(makeIpStr(ipToLong(secTo) + 1), to));
                        needContinue = false;
                    }
                }
            } else if (ipToLong(from) >= ipToLong(secFrom) && ipToLong(to) <= ipToLong(secTo)) {

            } else {
                if (ipToLong(to) >= ipToLong(secTo) && ipToLong(from) <= ipToLong(secTo)) {// secFrom
                                                                                           // < from
                                                                                           // <=
                                                                                           // secTo
                                                                                           // <=
                                                                                           // to
                    if (ipToLong(secTo) + 1 <= ipToLong(to))
                        linelist.add(new Pair<String, String>(makeIpStr(ipToLong(secTo) + 1), to));
                    needContinue = false;
                } else {
                    linelist.add(new Pair<String, String>(from, to));
                }
            }
			i++;
		}
		// add left routes (possible is exist)
		while (i < routes.size()) {
			linelist.add(routes.get(i));
			i++;
		}
		return linelist;
	}

	//从url中分割出域名或者ip
	private String getHostFromUrl(String url){ 
	    String host = null;
	    if(url == null)
		return host;
	    
	    if (url.indexOf("://") != -1) {//包含协议
	        try {
	            URI uri = new URI(url);
	            host = uri.getHost();
	        } catch (URISyntaxException e) {
	        }
	    } else if (url.indexOf(":") != -1 || url.indexOf("/") != -1) {// 包含端口或路径
	        String[] tmpArray = url.split("[:/]");
	        host = tmpArray[0];
	    } else if (url.indexOf("\\\\") != -1) {//包含win分享
	        int start = url.indexOf("\\\\");
	        int end = url.indexOf("\\", start + 2);
	        if (end != -1) {
	            host = url.substring(start + 2, end);
	        } else {
	            host = url.substring(start + 2);
	        }
	    } else {
	        //检验是否为ip
	        String ipRegex = "[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}";   
	        if(url.matches(ipRegex)){
	            host = url;
	        }
	    }
	    
	    return host;
	}

	/**
	 * Checks shape only: four dot-separated parts of one to three digits, so a part such as 999 is
	 * not rejected.
	 */
	private boolean isIpAddress(String host) {
		return host != null && host.matches("[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}");
	}

	// 将ip字符串转换成整数
	public static long ipToLong(String strIp) {
		String[] ip = strIp.split("\\.");
		if (ip.length != 4) {
			throw new IllegalArgumentException("Invalid ip str, ip = " + strIp);
		}
		long retv = 0;
		for (int i = 0; i < ip.length; ++i) {
			retv = retv << 8;
			retv += Integer.parseInt(ip[i]);
		}
		return retv;
	}

	public static String makeIpStr(long uip) {
		String retStr = "";
		retStr += ((uip >> 24) & 0xff);
		retStr += ".";
		retStr += ((uip >> 16) & 0xff);
		retStr += ".";
		retStr += ((uip >> 8) & 0xff);
		retStr += ".";
		retStr += ((uip) & 0xff);
		return retStr;
	}

	/**
	 * Logs each range, then a line holding only "." to mark the end of the list.
	 */
	private void printRclist(List<Pair<String, String>> rclist) {
		for (int i = 0; i < rclist.size(); ++i) {
			Pair<String, String> rc = rclist.get(i);

			String from = rc.first;
			String to = rc.second;
			Log.info(TAG, "route: from = " + from + ", to = " + to);
		}
		Log.info(TAG, ".");
	}

	/**
	 * Logs the host range, port range and protocol of each entry.
	 */
	private void printResTypeList(List<ResType> rclist) {
	    for (int i = 0; i < rclist.size(); ++i) {
	        ResType type = rclist.get(i);
	        String from = type.hostFrom;
	        String to = type.hostTo;
	        String portStart = type.portStart;
	        String portEnd = type.portEnd;
	        int proto = type.protocol;
	        Log.info(TAG, "host: from = " + from + ", to = " + to + ", port: from" + portStart
	                + ", to" + portEnd + ", protocol: " + proto);
	    }
	}

	static class IpComparator implements Comparator<String> {
		final IPRcManager manager;

		IpComparator(IPRcManager manager) {
			super();
			this.manager = manager;
		}

		@Override
		public int compare(String lhs, String rhs) {
			return (IPRcManager.ipToLong(lhs) < IPRcManager.ipToLong(rhs)) ? -1
					: (IPRcManager.ipToLong(lhs) == IPRcManager.ipToLong(rhs)) ? 0 : 1;
		}
	}

	/**
	 * Orders by start address, and by end address when the starts are equal; only identical ranges
	 * compare as 0.
	 */
	static class RangeComparator implements Comparator<Pair<String, String>> {
		final IPRcManager manager;

		RangeComparator(IPRcManager manager) {
			super();
			this.manager = manager;
		}

		@Override
		public int compare(Pair<String, String> lhs, Pair<String, String> rhs) {
			String lhs_from = lhs.first;
			String lhs_to = lhs.second;
			String rhs_from = rhs.first;
			String rhs_to = rhs.second;
			long lhs_from_l = IPRcManager.ipToLong(lhs_from);
			long rhs_from_l = IPRcManager.ipToLong(rhs_from);
			long lhs_to_l = IPRcManager.ipToLong(lhs_to);
			long rhs_to_l = IPRcManager.ipToLong(rhs_to);
			if(lhs_from_l == rhs_from_l && lhs_to_l == rhs_to_l) {
				return 0;
			}

			if(lhs_from_l < rhs_from_l) {
				return -1;
			}

			if(lhs_from_l > rhs_from_l) {
				return 1;
			}

			if(IPRcManager.ipToLong(lhs_to) >= IPRcManager.ipToLong(rhs_to)) {
				return 1;
			}

			return -1;
		}
	}
}
