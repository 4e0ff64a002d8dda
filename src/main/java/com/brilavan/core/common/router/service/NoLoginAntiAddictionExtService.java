/*
 * Contract of the anti-addiction module. ManagerService creates its implementation by class name
 * and leaves the field null when the module is absent. Account levels come back through
 * CsjAccountInfoCallback and identity checks through CertificationResult.
 */
package com.brilavan.core.common.router.service;

import android.content.Context;

import com.brilavan.core.common.router.listener.CertificationResult;
import com.brilavan.core.common.router.listener.channel.CsjAccountInfoCallback;

public interface NoLoginAntiAddictionExtService {

    void init(Context context) throws InterruptedException;

    void eventFee(int money);

    int getMonPrice();

    void getAccountLevel(CsjAccountInfoCallback accountInfoCallback);

    void setForceClose(boolean isForceClose);

    void gameHolidays();

    String identityCardVerification(String idCard);

    void certification(String userName, String idnumber, CertificationResult certificationResult);

    void adjustRealNameDialogShow();
}
