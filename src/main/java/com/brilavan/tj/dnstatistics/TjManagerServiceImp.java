/*
 * Passes events to DNLogicManager. The properties are copied into a new map, so later changes to
 * the copy never reach the caller's map; a null map stays null.
 */
package com.brilavan.tj.dnstatistics;

import android.content.Context;

import com.brilavan.core.common.router.service.TjManagerService;
import com.brilavan.tj.dnstatistics.business.DNLogicManager;

import java.util.HashMap;

public class TjManagerServiceImp implements TjManagerService {

    @Override
    public void event(Context context, String eventName, HashMap<String, String> map) {
        DNLogicManager.getInstance().trackEvents(eventName, map == null ? null : new HashMap<String, Object>(map));
    }
}
