package com.brilavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.os.Bundle;
import com.brilavan.core.kinetic.api.CoreManager;
import com.qq.e.base.IBase;
import org.robolectric.RuntimeEnvironment;

/**
 * The host app's part: CoreManager started with the application, and the channel values
 * (key, value, key, value...) set as the app's manifest meta-data.
 */
public class TestHost {

    public static class GameActivity extends Activity implements IBase {
    }

    public static Application start(String... channelValues) {
        Application app = RuntimeEnvironment.getApplication();
        CoreManager.getInstance().init(app);
        Bundle metaData = new Bundle();
        for (int i = 0; i < channelValues.length; i += 2) {
            metaData.putString(channelValues[i], channelValues[i + 1]);
        }
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        return app;
    }
}
