/*
 * Content-type bits for the tunnel flag word; they sit in the low byte, so ORing them with an
 * encryption flag keeps both.
 */
package com.garsadex.ssl.miniconnect.userhome.test;

/**
 * 隧道数据内容的类型
 *
 */
public enum SFTunnelContentTypeFlag {
    SF_TUNNEL_CONTENT_FLAG_TEXT(0x00000001),/* 内容为文本 */
    SF_TUNNEL_CONTENT_FLAG_JSON(0x00000002); /* 内容为Json */

    private int value = 0;

    private SFTunnelContentTypeFlag(int value){
        this.value = value;
    }

    public int value(){
        return this.value;
    }
}
