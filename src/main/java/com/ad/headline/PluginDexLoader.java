/*
 * Writes a long text to the info log in ordered pieces of at most 1000 characters; an empty text
 * logs nothing.
 */
package com.ad.headline;

import com.brilavan.core.common.utils.LogUtil;

public class PluginDexLoader {

    //logcat 单条日志有长度限制，分段打印
    private static final int PIECE = 1000;

    public static void logLongMessage(String tag, String msg) {
        for (int i = 0; i < msg.length(); i += PIECE) {
            LogUtil.i(tag, msg.substring(i, Math.min(msg.length(), i + PIECE)));
        }
    }
}
