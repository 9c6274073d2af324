package com.garsadex.sdk.sso.Garsadex_l;

import java.util.Locale;

/**
 * The SDK's UI text and colours: the log-upload dialogs and the SSO recording dialogs. Garsadex_a()
 * picks the texts of the device's language (Chinese or English).
 */
public class Garsadex_f {
    public static void Garsadex_a() {
        boolean zh = "zh".equals(Locale.getDefault().getLanguage());
        Garsadex_c.K2 = zh ? "允许上传" : "Allow";
        Garsadex_c.L2 = zh ? "拒绝" : "Decline";
        Garsadex_c.M2 = zh ? "确定拒绝上传日志？" : "Decline the log upload?";
        Garsadex_c.N2 = zh ? "管理员需要这些日志来排查您遇到的问题，拒绝后将无法继续排查。"
                : "The administrator needs these logs to look into your problem; without them it can't be looked into.";
        Garsadex_c.O2 = zh ? "拒绝上传" : "Decline";
        Garsadex_c.P2 = zh ? "上传日志" : "Upload logs";
        Garsadex_c.Q2 = zh ? "该日志上传任务已处理或已失效，无需处理。" : "This log upload has already been handled or has expired.";
        Garsadex_c.R2 = zh ? "我知道了" : "OK";
        Garsadex_c.S2 = zh ? "日志正在后台上传，请稍后" : "Logs are being uploaded in the background";
        Garsadex_c.T2 = zh ? "正在上传日志" : "Uploading logs";
        Garsadex_c.U2 = zh ? "后台运行" : "Run in background";
        Garsadex_c.V2 = zh ? "日志上传成功" : "Logs uploaded";
        Garsadex_c.W2 = zh ? "日志上传失败" : "Log upload failed";
        Garsadex_c.X2 = zh ? "重试" : "Retry";
        Garsadex_c.Y2 = zh ? "关闭" : "Close";
        Garsadex_c.Z2 = zh ? "请输入录制验证码" : "Enter the recording code";
        Garsadex_c.A3 = zh ? "取消" : "Cancel";
        Garsadex_c.B3 = zh ? "录制验证码错误" : "The recording code is incorrect";
        Garsadex_c.C3 = zh ? "与录制服务器的连接已断开" : "The connection to the recording server was lost";
        Garsadex_c.D3 = zh ? "重新连接" : "Reconnect";
        Garsadex_c.E3 = zh ? "退出录制" : "Stop recording";
        Garsadex_c.F3 = zh ? "录制已完成" : "Recording finished";
        Garsadex_c.G3 = zh ? "管理员已结束录制" : "The administrator stopped the recording";
    }

    /**
     * Text and button colours.
     */
    public static class Garsadex_b {
        public static int Garsadex_vL = 0xFF1F2329; // title and dialog text
        public static int Garsadex_zP = 0xFF3370FF; // single button
        public static int Garsadex_e5 = 0xFFC9CDD4; // scroll bar
        public static int Garsadex_wM = 0xFF646A73; // message
        public static int Garsadex_d6 = 0xFFE5E6EB; // dividers
        public static int Garsadex_uK = 0xFF646A73; // decline button
        public static int Garsadex_xN = 0xFFFFFFFF; // button background
        public static int Garsadex_rH = 0xFF3370FF; // allow button
    }

    /**
     * The texts, set by Garsadex_a().
     */
    public static class Garsadex_c {
        public static String K2, L2, M2, N2, O2, P2, Q2, R2, S2, T2, U2, V2, W2, X2, Y2, Z2;
        public static String A3, B3, C3, D3, E3, F3, G3;

        static {
            Garsadex_a();
        }
    }
}
