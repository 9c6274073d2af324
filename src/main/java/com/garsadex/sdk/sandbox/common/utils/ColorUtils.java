/*
 * Builds ARGB colour ints from string inputs: a transparency percentage and a hex RGB string. It
 * also parses integers with a fallback value.
 */
package com.garsadex.sdk.sandbox.common.utils;

import android.graphics.Color;
import android.text.TextUtils;

public class ColorUtils {

    /**
     * 计算颜色值
     *
     * @param alpha 透明度
     * @param color 颜色值
     * @return 颜色
     */
    public static int getColor(String alpha, String color) {
        // Non-numeric or empty alpha falls back to 0, which means fully opaque.
        int alphaNum = parseIntOrDefault(alpha, 0);
        // A value of 100 or more returns fully transparent black without looking at the colour.
        if (alphaNum >= 100) {
            return Color.TRANSPARENT;
        }

        if (alphaNum < 0) {
            alphaNum = 0;
        }

        //Ps：透明度值在参数分别为从0到100， 分别对应rgba 的alpha中的1到0
        // 此处将传入的alpha值转换为相应当rgbaAlpha值
        int rgbaAlpha = 255 - (255 * alphaNum / 100);
        // Black stays the result when the colour string is empty or cannot be parsed.
        int rgbaColor = Color.BLACK; // 默认黑色
        if (!TextUtils.isEmpty(color)) {
            try {
                // The caller passes hex digits without the leading '#'. Only the red, green and
                // blue channels are kept, so any alpha digits in the string are overridden by
                // rgbaAlpha.
                rgbaColor = Color.parseColor("#" + color);
            } catch (Exception e) {
            }
        }
        return Color.argb(
                rgbaAlpha,
                Color.red(rgbaColor),
                Color.green(rgbaColor),
                Color.blue(rgbaColor));
    }

    /**
     * 解析 int 型数据
     *
     * @param data 待解析字符串
     * @param de   解析失败时的默认值
     * @return 解析结果
     */
    public static int parseIntOrDefault(String data, int de) {
        // Null and empty strings return the default without attempting to parse.
        if (TextUtils.isEmpty(data)) {
            return de;
        }

        try {
            return Integer.parseInt(data);
        } catch (NumberFormatException e) {
            return de;
        }
    }

}
