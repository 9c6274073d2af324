/*
 * Encryption bits for the tunnel flag word, set in bits 8 and 9 clear of the content byte, so TEXT
 * | AES gives 0x201.
 */
package com.garsadex.ssl.miniconnect.userhome.test;

/**
 * 隧道加密状态
 */
public enum SFTunnelEncryptTypeFlag {
    SF_TUNNEL_ENCRYPT_FLAG_NONE(0x00000100),/* 不执行任何加密操作 */
    SF_TUNNEL_ENCRYPT_FLAG_AES(0x00000200);/* AES加密 */

    private int value = 0;

    private SFTunnelEncryptTypeFlag(int value){
        this.value = value;
    }

    public int value(){
        return this.value;
    }
}
