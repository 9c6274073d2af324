package com.garsadex.ssl.miniconnect.userhome.test;

import com.garsadex.ssl.miniconnect.userhome.test.javastruct.CString;
import com.garsadex.ssl.miniconnect.userhome.test.javastruct.StructClass;
import com.garsadex.ssl.miniconnect.userhome.test.javastruct.StructField;

/**
 * The forward tunnel's answer: magic (8 bytes), the command answered and the ack
 * (MiniSDKConst.SF_FORWARD_ACK_ONLINE or _OFFLINE).
 */
@StructClass
public class ForwardTunnelAck {
    @StructField(order = 0)
    private CString magic = new CString(8);
    @StructField(order = 1)
    private int cmd;
    @StructField(order = 2)
    private int ack;

    public int getAck() {
        return ack;
    }

    @Override
    public String toString() {
        return "ForwardTunnelAck{magic=" + magic + ", cmd=" + cmd + ", ack=" + ack + "}";
    }
}
