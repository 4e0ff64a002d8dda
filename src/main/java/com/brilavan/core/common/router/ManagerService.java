/*
 * Both services are built once, when this class is first used, by reflection through a public
 * no-argument constructor. Callers must check each field for null before use.
 */
package com.brilavan.core.common.router;

import com.brilavan.core.common.router.service.NoLoginAntiAddictionExtService;
import com.brilavan.core.common.router.service.TjManagerService;
import com.brilavan.core.common.utils.LogUtil;

/**
 * The modules' services, each created from its implementation's class name; null when that module
 * is not in the app.
 */
public class ManagerService {

    private static final String TAG = "core-router";

    public static TjManagerService TjManagerServiceImp =
            create("com.brilavan.tj.dnstatistics.TjManagerServiceImp");
    public static NoLoginAntiAddictionExtService NoLoginAntiAddictionExtServiceImp =
            create("com.brilavan.extensions.login.NoLoginAntiAddictionExtServiceImp");

    @SuppressWarnings("unchecked")
    private static <T> T create(String className) {
        try {
            return (T) Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (Throwable e) {
            LogUtil.d(TAG, "没有模块: " + className);
            return null;
        }
    }
}
