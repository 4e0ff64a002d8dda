/*
 * Prices to report after a bid, derived from an eCPM with truncating integer math: 105 gives 115
 * for a loss and 94 for a win.
 */
package com.brilavan.ad.util;

public class CommonUtils {

    //竞价失败通知的价格：高于自己10%
    public static int getLossNotice(int ecpm) {
        return ecpm * 110 / 100;
    }

    //竞价成功通知的第二价格：低于自己10%
    public static int getSecondWinNotice(int ecpm) {
        return ecpm * 90 / 100;
    }
}
