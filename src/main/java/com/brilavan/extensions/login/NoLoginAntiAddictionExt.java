/*
 * Enforces play-time limits for players certified as minors. init keeps the context used for both
 * dialogs and checks the clock at once. adjustRealNameDialogShow asks uncertified players for
 * their name and identity number. checkPlayTime blocks minors outside the allowed hour with a
 * dialog that back presses and outside taps cannot dismiss. Its button finishes the Activity only
 * when force close is set and the context is an Activity.
 */
package com.brilavan.extensions.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.brilavan.core.common.utils.MMKVUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class NoLoginAntiAddictionExt {

    private static NoLoginAntiAddictionExt instance;
    /**
     * Must be set by init before any dialog is built, because both dialogs are created on it.
     */
    private Context mContext;
    private boolean isForceClose;

    public static synchronized NoLoginAntiAddictionExt getInstance() {
        if (instance == null) {
            instance = new NoLoginAntiAddictionExt();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        checkPlayTime();
    }

    public void setForceClose(boolean isForceClose) {
        this.isForceClose = isForceClose;
    }

    //今天设为节假日
    public void gameHolidays() {
        // Marks only today: the stored yyyyMMdd string stops matching once the date changes.
        MMKVUtils.putString("mmkv_game_holiday", today());
    }

    public void adjustRealNameDialogShow() {
        if (LoginUtils.getInstance().getAccountLevel() == 0) {
            showRealNameDialog();
        } else {
            checkPlayTime();
        }
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(Calendar.getInstance().getTime());
    }

    private void checkPlayTime() {
        int level = LoginUtils.getInstance().getAccountLevel();
        // Uncertified (0) and adult (4) players have no limit.
        if (level == 0 || level == 4) {
            return;
        }
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_WEEK);
        boolean playDay = day == Calendar.FRIDAY || day == Calendar.SATURDAY || day == Calendar.SUNDAY
                || today().equals(MMKVUtils.getString("mmkv_game_holiday", ""));
        // Only the hour from 20:00 to 20:59 passes, and only on Friday to Sunday or a marked
        // holiday; Saturday at 21:05 shows the dialog.
        if (playDay && now.get(Calendar.HOUR_OF_DAY) == 20) {
            return;
        }
        new AlertDialog.Builder(mContext)
                .setTitle("防沉迷提示")
                .setMessage("未成年人仅可在周五、周六、周日和节假日的20时至21时游戏")
                .setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> {
                    // Without force close, or with a context that is not an Activity, the button
                    // only dismisses the dialog.
                    if (isForceClose && mContext instanceof Activity) {
                        ((Activity) mContext).finish();
                    }
                })
                .show();
    }

    private void showRealNameDialog() {
        final EditText name = new EditText(mContext);
        name.setHint("姓名");
        final EditText idNumber = new EditText(mContext);
        idNumber.setHint("身份证号码");
        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(name);
        layout.addView(idNumber);
        new AlertDialog.Builder(mContext)
                .setTitle("实名认证")
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> LoginUtils.getInstance().certification(
                        name.getText().toString(), idNumber.getText().toString(), (isSuccess, msg) -> {
                            Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                            if (isSuccess) {
                                checkPlayTime();
                            } else {
                                // The form closed when the button was pressed, so a failure shows
                                // a fresh one after the toast. The player stays on it until
                                // certification passes, and success moves on to the play-time
                                // check.
                                showRealNameDialog();
                            }
                        }))
                .show();
    }
}
