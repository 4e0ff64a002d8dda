/*
 * Statistics entry point that reports one named event with string properties.
 */
package com.brilavan.core.common.router.service;

import android.content.Context;

import java.util.HashMap;

public interface TjManagerService {

    void event(Context context, String eventName, HashMap<String, String> map);
}
