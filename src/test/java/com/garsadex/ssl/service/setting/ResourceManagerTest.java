package com.garsadex.ssl.service.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ResourceManagerTest {
    static final String RCLIST = "<Resource><Rcs>"
            + "<Rc id=\"1\" name=\"oa\" type=\"0\" svc=\"HTTP\" host=\"http://oa.corp\" port=\"80\" proto=\"0\" attr=\"0\" rc_grp_id=\"1\" enable_disguise=\"0\"/>"
            + "<Rc id=\"2\" name=\"desk\" type=\"1\" svc=\"Terminal Service\" host=\"db.corp~10.0.0.9\" port=\"3389~3390\" proto=\"0\" attr=\"0\" rc_grp_id=\"1\"/>"
            + "<Rc id=\"3\" name=\"net\" type=\"2\" svc=\"vipall\" host=\"10.1.0.0~10.1.255.255;192.168.5.7\" port=\"1~65535;22\" proto=\"0\" attr=\"0\" rc_grp_id=\"2\"/>"
            + "<Rc id=\"4\" name=\"hidden\" type=\"2\" svc=\"Other\" host=\"172.16.0.1\" port=\"443\" proto=\"1\" attr=\"1\" rc_grp_id=\"2\"/>"
            + "<Rc id=\"5\" name=\"blocked\" type=\"1\" svc=\"Terminal Service\" host=\"10.9.9.9\" port=\"80\" proto=\"0\" attr=\"4\" rc_grp_id=\"1\"/>"
            + "<Rc id=\"6\" name=\"plain tcp\" type=\"1\" svc=\"TCP\" host=\"10.8.8.8\" port=\"80\" proto=\"0\" attr=\"0\" rc_grp_id=\"1\"/>"
            + "</Rcs><RcGroups><Group id=\"1\" name=\"apps\"/><Group id=\"2\" name=\"nets\"/></RcGroups>"
            + "<Dns data=\"B:db.corp:10.0.0.5\" dnsserver=\"10.0.0.53;10.0.0.54\" filter=\"\"/></Resource>";

    @Before
    public void setUp() {
        ResourceManager.destoryObject();
    }

    @Test
    public void rcXmlSortsResourcesByTypeAndHidesFilteredOnes() {
        ResourceManager rm = ResourceManager.getInstance();
        assertTrue(rm.parseRcXml(RCLIST));

        assertEquals("[1, 2]", ids(rm.getRcsByGroupID("1")));
        assertEquals("[3]", ids(rm.getRcsByGroupID("2")));
        assertTrue(rm.containL3vpnRc());
        assertEquals("10.0.0.53;10.0.0.54", rm.getDnsInfo().get("dnsserver"));

        // every rc stays reachable by type, hidden and filtered ones too; non-web hosts go
        // through the Dns table, ranges and ports keep both ends
        assertEquals(3, rm.getResouceByType(ResourceManager.RESOURCE_TPYE_TCP).size());
        assertEquals(2, rm.getResouceByType(ResourceManager.RESOURCE_TPYE_L3VPN).size());
        Map<String, Object> desk = rm.getRcByID("2");
        Map<?, ?> ip = (Map<?, ?>) ((List<?>) desk.get("ips")).get(0);
        Map<?, ?> port = (Map<?, ?>) ((List<?>) desk.get("ports")).get(0);
        assertEquals("10.0.0.5", ip.get("host_from"));
        assertEquals("10.0.0.9", ip.get("host_to"));
        assertEquals("3389", port.get("port_from"));
        assertEquals("3390", port.get("port_to"));

        assertFalse(rm.parseRcXml("<Resource"));
        assertFalse(rm.containL3vpnRc());
    }

    private static String ids(List<Map<String, Object>> rcs) {
        List<String> ids = new ArrayList<>();
        for (Map<String, Object> rc : rcs) {
            ids.add((String) rc.get("id"));
        }
        return ids.toString();
    }
}
