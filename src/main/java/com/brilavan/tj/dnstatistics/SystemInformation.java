/*
 * init gathers the fixed fields once from the Application in CoreManager; it must run before fill,
 * or events go out carrying only account_id. fill copies the fields into an event, overwriting
 * keys of the same name. It reads account_id from the store on each call, so a changed
 * mmkv_login_id appears in the next upload.
 */
package com.brilavan.tj.dnstatistics;

import android.app.Application;
import android.os.Build;
import android.util.DisplayMetrics;

import com.brilavan.core.common.utils.MMKVUtils;
import com.brilavan.core.kinetic.api.CoreManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The device and app fields that each uploaded event carries.
 */
public class SystemInformation {

    private static SystemInformation instance;
    private final Map<String, Object> fields = new HashMap<>();

    public static synchronized SystemInformation getInstance() {
        if (instance == null) {
            instance = new SystemInformation();
        }
        return instance;
    }

    public void init() throws Exception {
        Application app = CoreManager.getInstance().getApplication();
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        fields.put("brand", Build.BRAND);
        fields.put("model", Build.MODEL);
        fields.put("os_version", Build.VERSION.RELEASE);
        fields.put("package_name", app.getPackageName());
        // Throws when the package info cannot be found; fields put before this point stay stored.
        fields.put("app_version", app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName);
        fields.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
    }

    public void fill(JSONObject event) throws JSONException {
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            event.put(field.getKey(), field.getValue());
        }
        event.put("account_id", MMKVUtils.getString("mmkv_login_id", ""));
    }
}
