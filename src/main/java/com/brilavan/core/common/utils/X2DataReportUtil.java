/*
 * Forwards an ad event, named by adSource, to the statistics service; it does nothing when
 * ManagerService found no statistics module.
 */
package com.brilavan.core.common.utils;

import android.content.Context;

import com.brilavan.core.common.router.ManagerService;

import java.util.HashMap;

public class X2DataReportUtil {

    @SuppressWarnings("unchecked")
    public static void reportX2Data(Context context, String adSource, HashMap map) {
        if (ManagerService.TjManagerServiceImp != null) {
            ManagerService.TjManagerServiceImp.event(context, adSource, map);
        }
    }
}
