package com.garsadex.ssl.service.timeqry;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TimeQueryMessageTest {

    @Test
    public void queriesAreEncodedAndRepliesDecodedBigEndian() throws Exception {
        byte[] sent = new ClientMessage().pack(3, 0x01020304, "0123456789abcdef-longer".getBytes("US-ASCII"));
        assertEquals(28, sent.length);
        assertArrayEquals("TIMQ".getBytes("US-ASCII"), Arrays.copyOfRange(sent, 0, 4));
        assertArrayEquals(new byte[]{0, 0, 0, 3, 1, 2, 3, 4}, Arrays.copyOfRange(sent, 4, 12));
        assertEquals("0123456789abcdef", new String(sent, 12, 16, "US-ASCII"));

        ServerMessage reply = new ServerMessage();
        byte[] body = "服务器通知".getBytes("UTF-8");
        ByteBuffer.wrap(reply.toArray()).put("ACKQ".getBytes("US-ASCII")).putInt(4).putInt(99).putInt(30)
                .put("fedcba9876543210".getBytes("US-ASCII")).putInt(7).putInt(8)
                .putLong(5000000000L).putLong(6L).putInt(body.length).put(body);
        assertTrue(reply.checkHead());
        assertEquals(4, reply.getType());
        assertEquals(99, reply.getSendStamp());
        assertEquals(30, reply.getAckTimeout());
        assertEquals("fedcba9876543210", reply.getSession());
        assertEquals(7, reply.getRtUpFlux());
        assertEquals(8, reply.getRtDownFlux());
        assertEquals(5000000000L, reply.getTotalUpFlux());
        assertEquals(6L, reply.getTotalDownFlux());
        assertEquals("服务器通知", reply.getBroadcastMsg());

        ByteBuffer.wrap(reply.toArray(), 56, 4).putInt(100000);
        assertEquals(544, reply.getBroadcaseMsgLength());
        reply.toArray()[0] = 'X';
        assertFalse(reply.checkHead());
    }
}
