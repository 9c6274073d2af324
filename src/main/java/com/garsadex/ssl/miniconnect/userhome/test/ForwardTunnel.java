package com.garsadex.ssl.miniconnect.userhome.test;

import com.garsadex.ssl.miniconnect.userhome.test.javastruct.ArrayLengthMarker;
import com.garsadex.ssl.miniconnect.userhome.test.javastruct.CString;
import com.garsadex.ssl.miniconnect.userhome.test.javastruct.StructClass;
import com.garsadex.ssl.miniconnect.userhome.test.javastruct.StructField;

/**
 * A request to the local forward tunnel: magic (8 bytes, NUL padded), command, content and
 * encryption flags, data length and the data.
 */
@StructClass
public class ForwardTunnel {
    private static final int MAGIC_SIZE = 8;

    @StructField(order = 0)
    private CString magic;
    @StructField(order = 1)
    private int cmd;
    @StructField(order = 2)
    private int flags;
    @StructField(order = 3)
    private int dataLen;
    @ArrayLengthMarker(fieldName = "dataLen")
    @StructField(order = 4)
    private byte[] data;

    public ForwardTunnel(String magic, int cmd, int flags, byte[] data) {
        this.magic = new CString(magic, '\0', MAGIC_SIZE);
        this.cmd = cmd;
        this.flags = flags;
        this.data = data;
        this.dataLen = data.length;
    }
}
