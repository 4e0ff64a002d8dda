/*
 * Process-wide holder of the Application. init must run first, because MMKVUtils, MmChnlManager
 * and SystemInformation read the Application from here.
 */
package com.brilavan.core.kinetic.api;

import android.app.Application;

public class CoreManager {

    private static CoreManager instance;
    private Application application;

    public static synchronized CoreManager getInstance() {
        if (instance == null) {
            instance = new CoreManager();
        }
        return instance;
    }

    public void init(Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }
}
