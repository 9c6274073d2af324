/*
 * Checks and stops the local forwarding tunnel over UDP. Each public method takes the host from
 * the URL the SDK passes in. getUdpMessage encrypts that host with AES and packs it, with the
 * magic, a command and a flag word, into a big-endian struct. The datagram goes out on a fresh
 * socket that try-with-resources closes on every path. detectTunnel then waits for one ack and
 * unpacks it, while stopTunnel returns without reading anything. Both methods log failures and
 * return false instead of throwing.
 */
package com.garsadex.ssl.miniconnect.userhome.test;

import com.garsadex.ssl.miniconnect.config.ServerConfig;
import android.net.Uri;

import com.garsadex.sdk.utils.SFLogN;
import com.garsadex.ssl.miniconnect.userhome.test.javastruct.JavaStruct;
import com.garsadex.ssl.miniconnect.userhome.test.javastruct.StructException;
import com.garsadex.ssl.miniconnect.utils.SecurityUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class MiniTunnelOperate {
    private static final String TAG = "MiniTunnelOperate";

    /**
     * 探测隧道是否可用
     *
     * @param minisdkUrlData sdk 传递进来的地址
     * @return 是否可用
     */
    public static boolean detectTunnel(String minisdkUrlData) {

        SFLogN.info(TAG, "detectTunnel");

        // Reply buffer of DATA_MAX_LEN (1024) bytes; receive cuts a longer reply datagram to this
        // size.
        byte[] byteBuffer = new byte[MiniSDKConst.DATA_MAX_LEN];
        ForwardTunnelAck forwardTunnelAck = new ForwardTunnelAck(); // 消息反馈的响应包
        try (DatagramSocket datagramSocket = new DatagramSocket()) {
            // 发送探测所需的数据
            byte[] sendBytes = getUdpMessage(MiniSDKConst.NEW_SF_FORWARD_TEST_TUNNEL,
                    SFTunnelContentTypeFlag.SF_TUNNEL_CONTENT_FLAG_TEXT.value() | SFTunnelEncryptTypeFlag.SF_TUNNEL_ENCRYPT_FLAG_AES.value(),
                    Uri.parse(minisdkUrlData).getHost());
            // Null means that encryption or packing failed inside getUdpMessage, so nothing is
            // sent.
            if (sendBytes == null) {
                SFLogN.error(TAG, "udpMessage byte data is null");
                return false;
            }
            DatagramPacket sendPacket = new DatagramPacket(sendBytes, sendBytes.length,
                    ServerConfig.tunnelAddress(MiniSDKConst.SF_SERVICE_HOST, MiniSDKConst.SF_SERVICE_PORT));
            DatagramPacket receivePacket = new DatagramPacket(byteBuffer, byteBuffer.length);
            // Sets a 300 ms limit on receive; with no reply in time, a SocketTimeoutException is
            // caught below and the method returns false.
            datagramSocket.setSoTimeout(MiniSDKConst.SF_TIME_OUT);
            datagramSocket.send(sendPacket);
            // 进行隧道可用的检测，此过程为阻塞方法
            datagramSocket.receive(receivePacket);
            // 将 byte 流解析成 java struct
            JavaStruct.unpack(forwardTunnelAck, receivePacket.getData());
            SFLogN.info(TAG, "forwardTunnelAck: " + forwardTunnelAck.toString()
                + ", byte: " + receivePacket.getData());
            int ack = forwardTunnelAck.getAck();
            // Only SF_FORWARD_ACK_ONLINE (1) counts as usable; SF_FORWARD_ACK_OFFLINE (2) or any
            // other value gives false.
            return ack == MiniSDKConst.SF_FORWARD_ACK_ONLINE;

        } catch (Exception e) {
            // Socket creation, send, timeout and unpack errors all end here as false, so the
            // caller cannot tell a dead tunnel from a local error.
            SFLogN.error(TAG, "detectTunnel failed", e);
            return false;
        }
    }

    /**
     * 停止
     *
     * @param miniSDKData mini sdk 传递进来的 data
     * @return 是否成功
     */
    public static boolean stopTunnel(String miniSDKData) {
        SFLogN.info(TAG, "stopTunnel");
        try (DatagramSocket datagramSocket = new DatagramSocket()) {
            // getUdpMessage always encrypts the host, so the flag word says AES as in detectTunnel.
            byte[] sendBytes = getUdpMessage(MiniSDKConst.NEW_SF_FORWARD_STOP_TUNNEL,
                    SFTunnelContentTypeFlag.SF_TUNNEL_CONTENT_FLAG_TEXT.value() | SFTunnelEncryptTypeFlag.SF_TUNNEL_ENCRYPT_FLAG_AES.value(),
                    Uri.parse(miniSDKData).getHost());
            if (sendBytes == null) {
                SFLogN.error(TAG, "stopTunnel failed! sendBytes Message is null");
                return false;
            }
            DatagramPacket sendPacket = new DatagramPacket(sendBytes, sendBytes.length,
                    ServerConfig.tunnelAddress(MiniSDKConst.SF_SERVICE_HOST, MiniSDKConst.SF_SERVICE_PORT));
            datagramSocket.setSoTimeout(MiniSDKConst.SF_TIME_OUT);
            datagramSocket.send(sendPacket);
            // True only means the datagram was handed to the socket; no ack is read, so the stop
            // is not confirmed.
            return true;
        } catch (Exception e) {
            SFLogN.error(TAG, "stopTunnel failed", e);
            return false;
        }
    }

    /**
     * 通过指令，获取发送的二进制
     *
     * @param sendCommond    指令
     * @param sourceDataFlag 数据内容的标识符
     * @param host           需加密发送的主机名
     * @return 如果成功，返回对应的 UDP 数据，失败返回 null
     */
    private static byte[] getUdpMessage(int sendCommond, int sourceDataFlag, String host) {

        // The host is the whole payload; if encryptAES returns null, the method returns null and
        // the caller sends nothing.
        byte[] bytesContent = SecurityUtils.encryptAES(host);
        if (bytesContent == null) {
            SFLogN.error(TAG, "get bytesContentInfo is null");
            return null;
        }

        // Takes the magic, command (3 to test, 4 to stop here), flag word and ciphertext in that
        // order; ForwardTunnel's struct fields decide the byte layout.
        ForwardTunnel forwardTunnel = new ForwardTunnel(MiniSDKConst.SF_FORWARD_MAGIC,
                sendCommond, sourceDataFlag, bytesContent);
        try {
            // Packs in big-endian order, the same order JavaStruct.unpack uses by default for the
            // reply.
            return JavaStruct.pack(forwardTunnel);
        } catch (StructException e) {
            SFLogN.error(TAG, "getUdpMessage failed Java Struct Pack Failed", e);
            return null;
        }
    }
}
