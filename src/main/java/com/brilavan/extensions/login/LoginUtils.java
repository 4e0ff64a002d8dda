/*
 * Keeps the player's age level and this month's payment total in the key-value store.
 * certification saves the birth date on success and tells every listener the new level.
 * getAccountLevel derives the level from that saved date on each call. eventFee adds to a total
 * stored under a key for each calendar month, so the total starts again at 0 in a new month.
 */
package com.brilavan.extensions.login;

import android.text.TextUtils;

import com.brilavan.core.common.router.listener.CertificationResult;
import com.brilavan.core.common.router.listener.channel.CsjAccountInfoCallback;
import com.brilavan.core.common.utils.MMKVUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LoginUtils {

    private static LoginUtils instance;
    //本月充值金额
    public int mRechageNum;
    /**
     * Listeners stay registered for the life of the singleton and hear the level after each
     * successful certification.
     */
    private final List<CsjAccountInfoCallback> accountInfoListeners = new ArrayList<>();

    private LoginUtils() {
        // Loads the current month's total, or 0 when nothing is stored for it.
        mRechageNum = MMKVUtils.getInt(monthKey(), 0);
    }

    public static synchronized LoginUtils getInstance() {
        if (instance == null) {
            instance = new LoginUtils();
        }
        return instance;
    }

    private static String monthKey() {
        return "mmkv_recharge_" + new SimpleDateFormat("yyyyMM", Locale.ROOT).format(new Date());
    }

    public synchronized void eventFee(int money, CsjAccountInfoCallback accountInfoCallback) {
        mRechageNum = MMKVUtils.getInt(monthKey(), 0) + money;
        MMKVUtils.putInt(monthKey(), mRechageNum);
        if (accountInfoCallback != null) {
            accountInfoCallback.onAccountLevel(getAccountLevel());
        }
    }

    public void addAccountInfoListener(CsjAccountInfoCallback accountInfoCallback) {
        accountInfoListeners.add(accountInfoCallback);
        // The new listener hears the current level at once, which is 0 before certification.
        accountInfoCallback.onAccountLevel(getAccountLevel());
    }

    public int getAccountLevel() {
        String birthday = MMKVUtils.getString("mmkv_birthday", "");
        if (TextUtils.isEmpty(birthday)) {
            return 0;
        }
        Calendar now = Calendar.getInstance();
        // birthday holds the eight yyyyMMdd digits saved by certification. The year difference
        // drops by one when this year's birthday has not yet come, for example when today is 301
        // and the stored tail is 615.
        int age = now.get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4));
        if ((now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH) < Integer.parseInt(birthday.substring(4))) {
            age--;
        }
        return age < 8 ? 1 : age < 16 ? 2 : age < 18 ? 3 : 4;
    }

    public void certification(String userName, String idNumber, CertificationResult certificationResult) {
        String msg = TextUtils.isEmpty(userName) ? "姓名不能为空" : IdCardUtil.IdentityCardVerification(idNumber);
        if (!msg.isEmpty()) {
            certificationResult.onResult(false, msg);
            return;
        }
        // Characters 6 to 13 are the birth date that IdCardUtil has already checked.
        MMKVUtils.putString("mmkv_birthday", idNumber.substring(6, 14));
        certificationResult.onResult(true, "实名认证成功");
        for (CsjAccountInfoCallback listener : accountInfoListeners) {
            listener.onAccountLevel(getAccountLevel());
        }
    }
}
