/*
 * Implements the no-login anti-addiction service by forwarding each call to a helper.
 * NoLoginAntiAddictionExt handles initialization, force-close, holidays and the real-name dialog.
 * LoginUtils handles fee events, price, account-level listeners and certification. IdCardUtil
 * handles ID card checks. No state is kept here beyond the log tag. Several forwards catch
 * Throwable and only log it, so a failure there, including a class that cannot be loaded, never
 * reaches the caller.
 */
package com.brilavan.extensions.login;

import android.content.Context;

import com.brilavan.core.common.router.listener.CertificationResult;
import com.brilavan.core.common.router.listener.channel.CsjAccountInfoCallback;
import com.brilavan.core.common.router.service.NoLoginAntiAddictionExtService;
import com.brilavan.core.common.utils.LogUtil;

public class NoLoginAntiAddictionExtServiceImp implements NoLoginAntiAddictionExtService {
    private static final String TAG = "ext-login";

    @Override
    public void init(Context context) throws InterruptedException {
        // A null instance is skipped silently, and the debug log below is written either way.
        NoLoginAntiAddictionExt ext = NoLoginAntiAddictionExt.getInstance();
        if (ext != null) {
            ext.init(context);
        }
        LogUtil.d(TAG, "NoLoginAntiAddictionExtServiceImp init");
    }

    @Override
    public void eventFee(int money) {
        LoginUtils.getInstance().eventFee(money, null);
    }

    @Override
    public int getMonPrice() {
        // The field is read directly, so the result is whatever LoginUtils holds at the moment of
        // the call.
        return LoginUtils.getInstance().mRechageNum;
    }

    @Override
    public void getAccountLevel(CsjAccountInfoCallback accountInfoCallback) {
        // A null callback is dropped here so that no null listener is registered.
        if (accountInfoCallback == null) {
            return;
        }
        LoginUtils.getInstance().addAccountInfoListener(accountInfoCallback);
    }

    @Override
    public void setForceClose(boolean isForceClose) {
        try {
            NoLoginAntiAddictionExt ext = NoLoginAntiAddictionExt.getInstance();
            if (ext != null) {
                ext.setForceClose(isForceClose);
            }
        } catch (Throwable e) {
            LogUtil.d(TAG, "=====没有login模块=======");
        }
    }

    @Override
    public void gameHolidays() {
        try {
            NoLoginAntiAddictionExt ext = NoLoginAntiAddictionExt.getInstance();
            if (ext != null) {
                ext.gameHolidays();
            }
        } catch (Throwable e) {
            LogUtil.d(TAG, "=====没有login模块=======");
        }
    }

    @Override
    public String identityCardVerification(String idCard) {
        return IdCardUtil.IdentityCardVerification(idCard);
    }


    @Override
    public void certification(String userName, String idnumber,CertificationResult certificationResult) {
        try {
            // The null check only helps if getInstance can return null; anything thrown inside
            // certification is swallowed by the catch.
            LoginUtils loginUtils = LoginUtils.getInstance();
            if (loginUtils != null) {
                loginUtils.certification(userName,idnumber,certificationResult);
            }
        } catch (Throwable e) {
            LogUtil.d(TAG, "=====没有login模块=======");
        }
    }

    @Override
    public void adjustRealNameDialogShow() {
        // Unlike setForceClose and gameHolidays, this forward has no catch, so any failure
        // propagates to the caller.
        NoLoginAntiAddictionExt ext = NoLoginAntiAddictionExt.getInstance();
        if (ext != null) {
            ext.adjustRealNameDialogShow();
        }
    }


}
