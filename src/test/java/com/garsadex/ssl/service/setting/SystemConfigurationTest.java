package com.garsadex.ssl.service.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemConfigurationTest {

    @Before
    public void setUp() {
        SystemConfiguration.destoryObject();
        SettingManager.destoryObject();
    }

    @Test
    public void authAndConfXmlGiveTheLoginAndTunnelSettings() {
        SystemConfiguration sc = SystemConfiguration.getInstance();
        assertEquals("AES128-SHA:RC4-SHA", sc.getAuthCipher());
        assertTrue(sc.parse(SystemConfiguration.CONFIG_TYPE_LONGINAUTH, "<Auth><DeviceType>VDI</DeviceType>"
                + "<SSLCipherSuite EC=\"ECDHE-RSA-AES128-SHA\"/><GMVERSION>1.1</GMVERSION>"
                + "<EFlag>open</EFlag><Extra>AB12</Extra></Auth>"));
        assertEquals("ECDHE-RSA-AES128-SHA", sc.getAuthCipher());
        assertEquals(3, sc.getVersionType());
        assertEquals(1, sc.getGMMode());
        assertTrue(sc.isAntiMITMOpen());

        assertTrue(sc.parse(SystemConfiguration.CONFIG_TYPE_CONF, "<Conf>"
                + "<SSLCipherSuite L3VPN=\"AES128-SHA\"/><Other svpnlanaddr=\"2.0.0.1\" sddn_enable=\"1\"/>"
                + "<EMM TicketEnable=\"1\" TicketLoginCode=\" T-42 \"/></Conf>"));
        assertEquals("AES128-SHA", sc.getLinkCipher("L3VPN"));
        assertEquals("2.0.0.1", sc.getVpnLanIp());
        assertTrue(sc.isVpnLineEnable());
        assertEquals("T-42", sc.getTicketInfo("auth.ticket.key"));

        sc.parse(SystemConfiguration.CONFIG_TYPE_LONGINAUTH, "<Auth><EFlag>close</EFlag><Extra>AB12</Extra></Auth>");
        assertFalse(sc.isAntiMITMOpen());
    }

    @Test
    public void theHeartbeatAddressIsTheSelectedLine() {
        SystemConfiguration sc = SystemConfiguration.getInstance();
        assertNull(sc.getVpnInfo());
        SettingManager.getInstance().set(SettingManager.TWFID_REALLINE, "http://127.0.0.1:8443");
        assertEquals("127.0.0.1", sc.getVpnInfo().getHost());
        assertEquals(8443, sc.getVpnInfo().getPort());
        SettingManager.getInstance().set(SettingManager.TWFID_REALLINE, "https://10.0.0.1");
        assertEquals("10.0.0.1", sc.getVpnInfo().getHost());
        assertEquals(443, sc.getVpnInfo().getPort());
    }
}
