/*
 * Wraps one Activity, fixed at construction and returned as is.
 */
package com.brilavan.ad.common;

import android.app.Activity;

public class ADContainer {

    private final Activity activity;

    public ADContainer(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
