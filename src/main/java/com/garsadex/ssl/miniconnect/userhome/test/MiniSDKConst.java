package com.garsadex.ssl.miniconnect.userhome.test;

/**
 * 常量
 *
 */
public class MiniSDKConst {
    // mini 回调的 scheme，用于拉起方返回 minidesktop
    public static final String URL_AUTH_MESSAGE = "authMessage";

    // mini 启动时，请求的固定格式
    public static final String VPN_START_REQUEST = "sfminiconnect://sfoperation/vpn_login?";

    // mini 启动时，请求的固定格式，join 方式
    public static final String VPN_START_REQUEST_PARAMS = "version=%s&bootTime=%s&type=%s&address=%s&authInfo=%s&sourceScheme=%s";

    // mini 启动 intent 时的 url 的 scheme, 未使用
    public static final String URL_IDENTIFY = "identify";

    // mini 的标识符
    public static final String SF_MINI_CONNECT_IDENTIFY = "sfminiconnect";

    // mini 启动时，action 的标识符
    public static final String VPN_START_ACTION = "com.garsadex.ssl.thirdparty.start";

    // mini 标识。MINI SDK 连接上 Mini 后，首先发送的消息
    public static final String SF_FORWARD_MAGIC = "SFL3VPN";

    // mini 启动时，intent 的 url 的参数名，用于返回消息或者拉起的内容
    public static final String URL_MESSAGE = "message";

    // mini 启动时，通过 authMessage 的 scheme 跳转返回时，mini 的结果码
    public static final String URL_RESULT_CODE = "resultCode";

    // mini 启动时，intent 中 version 的参数值。

    public static final String VERSION = "1";
    /**
     * Size of the receive buffer in detectTunnel. A longer UDP reply is cut to this many bytes.
     */
    public static final int DATA_MAX_LEN = 1024;

    // mini 启动时，mini 的域名解析长度
    public static final int SF_HOST_NAME_SIZE = 256;

    // MINI SDK 连接上 Mini 后，发送消息时，Tunnel 是否可用的指令值
    public static final int SF_FORWARD_TEST_TUNNEL = 0x1;

    // MINI SDK 连接上 Mini 后，发送消息时，隧道是否能用的返回值
    public static final int SF_FORWARD_ACK_ONLINE = 0x1;
    /**
     * Only SF_FORWARD_ACK_ONLINE counts as usable. This value, or any other ack, makes
     * detectTunnel return false.
     */
    public static final int SF_FORWARD_ACK_OFFLINE = 0x2;

    // MINI SDK 连接上 Mini 后，发送消息时，断开隧道的指令值
    public static final int SF_FORWARD_STOP_TUNNEL = 0x2;

    // 隧道服务的 UDP 地址与端口
    public static final String SF_SERVICE_HOST = "1.1.1.1";
    /**
     * Both the probe and the stop datagram go to this host and port. The 300 value of SF_TIME_OUT
     * is a socket timeout in milliseconds.
     */
    public static final int SF_SERVICE_PORT = 1111;

    // tunnel 是否可用的超时时间
    public static final int SF_TIME_OUT = 300;

    // MINI SDK 连接上 Mini 后，发送消息时，Tunnel 是否可用的指令值
    public static final int NEW_SF_FORWARD_TEST_TUNNEL = 0x3;

    // MINI SDK 连接上 Mini 后，发送消息时，断开隧道的指令值
    public static final int NEW_SF_FORWARD_STOP_TUNNEL = 0x4;

    // MINI SDK 发送消息时，最大的发送次数
    public static final int MAX_SEND_TIME = 3;
}
