package com.garsadex.ssl.l3vpn.service;

import static org.junit.Assert.assertEquals;

import android.util.Pair;

import com.garsadex.ssl.service.setting.ResourceManager;
import com.garsadex.ssl.service.setting.SystemConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class IPRcManagerTest {

    @Test
    public void l3vpnResourcesAndRoutesComeFromTheRcRanges() {
        SystemConfiguration.destoryObject();
        ResourceManager.destoryObject();
        SystemConfiguration.getInstance().parse(SystemConfiguration.CONFIG_TYPE_CONF,
                "<Conf><Other svpnlanaddr=\"2.0.0.1\"/></Conf>");
        ResourceManager.getInstance().parseRcXml("<Resource><Rcs>"
                + "<Rc id=\"3\" type=\"2\" svc=\"vipall\" host=\"10.1.0.0~10.1.0.255;10.1.0.128~10.1.1.9\" port=\"1~65535;22\" proto=\"0\" attr=\"0\" rc_grp_id=\"2\"/>"
                + "<Rc id=\"4\" type=\"1\" svc=\"Terminal Service\" host=\"192.168.5.7\" port=\"3389\" proto=\"0\" attr=\"1\" rc_grp_id=\"2\"/>"
                + "</Rcs></Resource>");
        // IPRcManager holds its ResourceManager from its creation, so it is made after the reset
        IPRcManager manager = IPRcManager.getInstance();

        Set<String> res = new LinkedHashSet<>();
        for (ResType r : manager.getL3vpnResources()) {
            res.add(r.hostFrom + "-" + r.hostTo + "/" + r.protocol + ":" + r.portStart + "-" + r.portEnd);
        }
        assertEquals(new LinkedHashSet<>(Arrays.asList("2.0.0.1-2.0.0.1/2:0-0", "10.1.0.0-10.1.0.255/-1:1-65535",
                "10.1.0.128-10.1.1.9/-1:22-22", "192.168.5.7-192.168.5.7/0:3389-3389")), res);
        // each range once, however many ranges its resource has
        assertEquals(res.size(), manager.getL3vpnResources().size());

        // overlapping ranges merge; the gateway's own host is cut out of them
        List<String> routes = new ArrayList<>();
        for (Pair<String, String> p : manager.getVpnRoutes(new ArrayList<>(Arrays.asList("10.1.0.7")))) {
            routes.add(p.first + "-" + p.second);
        }
        assertEquals(Arrays.asList("1.1.1.1-1.1.1.1", "2.0.0.1-2.0.0.1", "10.1.0.0-10.1.0.6",
                "10.1.0.8-10.1.1.9", "192.168.5.7-192.168.5.7"), routes);
    }
}
