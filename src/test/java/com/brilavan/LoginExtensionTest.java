/*
 * Tests the anti-addiction service held by ManagerService: ID validation messages, certification
 * callbacks, the account level derived from the certified birth date, the monthly fee total, and
 * the real-name and play-time dialogs. idBorn builds IDs relative to today, so ages stay exact on
 * any run date. localTimeNow moves the default time zone so that the local clock reads a chosen
 * hour, and tearDown puts the zone back. Callback answers are collected in one list, so each test
 * compares a single expected list.
 */
package com.brilavan;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import com.brilavan.core.common.router.ManagerService;
import com.brilavan.core.common.router.service.NoLoginAntiAddictionExtService;
import java.text.SimpleDateFormat;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class LoginExtensionTest {

    private static final String VALID_ID = "11010519491231002X";
    private final NoLoginAntiAddictionExtService service = ManagerService.NoLoginAntiAddictionExtServiceImp;
    private final TimeZone timeZone = TimeZone.getDefault();
    /**
     * Certification answers arrive as Strings (success plus message) and account levels as
     * Integers, which lets one test remove the Strings.
     */
    private final List<Object> answers = new ArrayList<>();
    private TestHost.GameActivity activity;

    @Before
    public void setUp() {
        TestHost.start();
        activity = Robolectric.buildActivity(TestHost.GameActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(timeZone);
    }

    /** A valid ID of someone born that many years before today, plus days. */
    private String idBorn(int yearsAgo, int days) {
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -yearsAgo);
        // A positive day count makes the person younger: idBorn(8, 1) turns 8 tomorrow.
        birth.add(Calendar.DAY_OF_MONTH, days);
        // Region prefix, the birth date as yyyyMMdd in Locale.ROOT so the digits stay ASCII, and
        // sequence 001; the check character is found by asking the service which of 0-9 and X it
        // accepts.
        String base = "110105" + new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(birth.getTime()) + "001";
        for (char c : "0123456789X".toCharArray()) {
            if (service.identityCardVerification(base + c).isEmpty()) {
                return base + c;
            }
        }
        // Reached only when no check character passes, for instance when the date itself is
        // rejected.
        throw new AssertionError(base);
    }

    private void certify(String id) {
        service.certification("张三", id, (success, msg) -> answers.add(success + msg));
    }

    /** Sets the default time zone so that the local time now is hour:30. */
    private static void localTimeNow(int hour) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Minutes from the current UTC time of day to hour:30, wrapped into 0..1439: at 13:10 UTC
        // with hour 20, 1230 - 790 gives 440, that is +07:20.
        int offset = Math.floorMod(hour * 60 + 30 - utc.get(Calendar.HOUR_OF_DAY) * 60 - utc.get(Calendar.MINUTE), 1440);
        // Keeps the shift within twelve hours either side, so 1000 becomes -440.
        offset = offset > 720 ? offset - 1440 : offset;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.ROOT, "GMT%+03d:%02d", offset / 60, Math.abs(offset % 60))));
    }

    @Test
    public void idCardRules() {
        assertEquals("", service.identityCardVerification(VALID_ID));
        // Seventeen characters trip the length rule; the following lines each break one other
        // rule, a letter in the first 17, date digits 19490230, a date after today, and a wrong
        // final character.
        assertEquals("身份证号码长度应该为18位", service.identityCardVerification("11010519491231002"));
        assertEquals("身份证号码前17位应该都为数字", service.identityCardVerification("1101051949123100AX"));
        assertEquals("身份证出生日期无效", service.identityCardVerification("110105194902300021"));
        assertEquals("身份证出生日期不能晚于今天", service.identityCardVerification("110105209912310010"));
        assertEquals("身份证校验码无效", service.identityCardVerification("110105194912310021"));
        // A birth date of today is accepted, because only later dates are refused.
        assertEquals("", service.identityCardVerification(idBorn(0, 0)));
    }

    @Test
    public void certificationChecksNameAndId() {
        // A valid ID with an empty name still fails, with the name message.
        service.certification("", VALID_ID, (success, msg) -> answers.add(success + msg));
        certify("110105194912310021");
        certify(VALID_ID);
        assertEquals(List.of("false姓名不能为空", "false身份证校验码无效", "true实名认证成功"), answers);
    }

    @Test
    public void accountLevelComesBackAndAgainAfterCertification() {
        // A null callback is tolerated and adds nothing.
        service.getAccountLevel(null);
        // This callback first gets 0, then gets the level again after each certification below.
        service.getAccountLevel(answers::add);
        certify(idBorn(8, 1));
        certify(idBorn(8, 0));
        certify(idBorn(16, 1));
        certify(idBorn(16, 0));
        certify(idBorn(18, 1));
        certify(idBorn(18, 0));
        answers.removeIf(answer -> answer instanceof String);
        // Traced: one day short of 8 gives 1, exactly 8 gives 2, one day short of 16 gives 2,
        // exactly 16 gives 3, one day short of 18 gives 3, and exactly 18 gives 4, so a birthday
        // counts once reached.
        assertEquals(List.of(0, 1, 2, 2, 3, 3, 4), answers);
    }

    @Test
    public void feesAddUpToTheMonthTotal() {
        service.eventFee(6);
        service.eventFee(30);
        // Fees add up: 6 + 30 = 36.
        assertEquals(36, service.getMonPrice());
    }

    @Test
    public void uncertifiedPlayerCertifiesInTheDialog() throws Exception {
        service.init(activity);
        // init alone shows no dialog; the dialog comes only from adjustRealNameDialogShow.
        assertNull(ShadowDialog.getLatestDialog());
        service.adjustRealNameDialogShow();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view holds the name field at child 0 and the ID field at child 1.
        ViewGroup fields = (ViewGroup) shadowOf(dialog).getView();
        ((EditText) fields.getChildAt(0)).setText("张三");
        ((EditText) fields.getChildAt(1)).setText(VALID_ID);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click before the level is read.
        shadowOf(Looper.getMainLooper()).idle();
        service.getAccountLevel(answers::add);
        // Level 4 because VALID_ID belongs to an adult.
        assertEquals(List.of(4), answers);
    }

    @Test
    public void minorPlaysOnlyFrom20To21AndAdultPlays() throws Exception {
        // Certified as 12 years old, a minor at level 2.
        certify(idBorn(12, 0));
        // At 20:30 local time, with gameHolidays called first, init shows no dialog.
        localTimeNow(20);
        service.gameHolidays();
        service.init(activity);
        assertNull(ShadowDialog.getLatestDialog());
        // 21:30 is outside the hour allowed, so with force close on, the notice appears and
        // confirming it finishes the activity.
        localTimeNow(21);
        service.setForceClose(true);
        service.adjustRealNameDialogShow();
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("防沉迷提示", shadowOf(notice).getTitle().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        certify(idBorn(18, 0));
        // Clears the dialog record, so the null check sees only what the next call shows for the
        // adult just certified.
        ShadowDialog.reset();
        service.adjustRealNameDialogShow();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
