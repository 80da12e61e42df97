/*
 * Tests Main2ActivityTest's screen of lights under Robolectric against StandInLight devices. Each
 * test creates its lights, opens Main2Activity through controller() or typeScreen(), then acts on
 * the Led_New tiles found in SLOTS and checks both what the light recorded and what was saved in
 * the "led_info" preferences. The helpers click views, fill the latest MyDialog, press buttons of
 * the lock icon's popup menu and read the latest toast; most of them idle the main looper
 * afterwards so that posted work runs before the asserts. setUp clears the static
 * LeService.ledinfo, and tearDown destroys each screen in controllers and removes every light, so
 * nothing carries into the next test.
 */
package com.gallador.rgb.activity_zhongxing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.gallador.rgb.ControlScreen;
import com.gallador.rgb.R;
import com.gallador.rgb.service.LeService;
import com.gallador.rgb.view.Led_New;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.StandInLight;

@RunWith(RobolectricTestRunner.class)
public class Main2ActivityTest {
    /**
     * A and B are used for lights whose password is stored first through known(), L for a light
     * left locked; the three differ only in the last byte.
     */
    private static final String A = "C8:FD:19:00:00:01";
    private static final String B = "C8:FD:19:00:00:02";
    private static final String L = "C8:FD:19:00:00:03";
    /**
     * The four tile views of a Main2Activity screen; slot() scans them in this order.
     */
    private static final int[] SLOTS = {R.id.light1, R.id.light2, R.id.light3, R.id.light4};

    private MyApplication application;
    private SharedPreferences sp;
    /** Every screen built, closed after each test: LocalBroadcastManager outlives the test. */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    /**
     * Idles the main looper so work the application posted at start runs before the test, then
     * clears the static LeService.ledinfo so entries from an earlier test are not carried over.
     */
    @Before
    public void setUp() {
        application = (MyApplication) RuntimeEnvironment.getApplication();
        sp = application.getSharedPreferences("led_info", Context.MODE_PRIVATE);
        shadowOf(Looper.getMainLooper()).idle();
        LeService.ledinfo.clear();
    }

    /**
     * Skips screens a test already destroyed itself; showAllShowsALockedLightAlreadyReported
     * destroys its first screen before the end.
     */
    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        StandInLight.removeAll();
    }

    /** A type 1 light whose password the phone knows. */
    private StandInLight known(String address, String psw) {
        // commit() writes synchronously, so a screen opened right after already finds the password
        // under address + "psw".
        sp.edit().putString(address + "psw", psw).commit();
        return new StandInLight(address, 1, psw, "Light");
    }

    /**
     * Advances the main looper's clock and runs every delayed message due in that span; the tests
     * use 5 to 11 seconds so delayed work, such as connecting a light, finishes before they
     * assert.
     */
    private static void waitFor(int seconds) {
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /**
     * setup() takes the activity through create, start, resume and visible; the controller is
     * added to controllers for tearDown, and 5 seconds pass so the lights already heard are shown
     * before the caller looks.
     */
    private ActivityController<Main2Activity> controller(Intent intent) {
        ActivityController<Main2Activity> c = Robolectric.buildActivity(Main2Activity.class, intent).setup();
        controllers.add(c);
        waitFor(5);
        return c;
    }

    /** The Wall Lantern screen, as MainActivity3's type 1 tile opens it. */
    private ActivityController<Main2Activity> typeScreen() {
        // Type 1 matches every light made by known(), so those lights belong on this screen.
        return controller(new Intent(application, Main2Activity.class).putExtra("type", 1)
                .putExtra("type_name", "Wall Lantern"));
    }

    private Main2Activity open() {
        return typeScreen().get();
    }

    /**
     * Returns the first visible tile holding the address, or null; a tile set to GONE is skipped
     * even if it still holds that address, which the locked-light test relies on after unlocking.
     */
    private static Led_New slot(Activity activity, String address) {
        for (int id : SLOTS) {
            Led_New led = activity.findViewById(id);
            if (led.getVisibility() == View.VISIBLE && address.equals(led.getAddress())) {
                return led;
            }
        }
        return null;
    }

    private static void click(Led_New led, int id) {
        led.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into the MyDialog shown last (when it has a field) and saves. */
    private static void fillMyDialog(String text) {
        // Fails if no dialog is showing; text null leaves the field untouched, for the
        // confirm-only dialogs of the forget buttons, whose field is GONE.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.ed_input)).setText(text);
        }
        dialog.findViewById(R.id.btn_save_dialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the lock icon's BottomMenu and presses one of its buttons. */
    private static void menu(Led_New led, int button) {
        click(led, R.id.btn_lock);
        // The lock icon opens a popup window, so its buttons are found in the application's latest
        // popup rather than in the activity.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Resetting after each read means the next call sees only a newer toast; in the wrong-password
     * loop the second read then comes from the empty attempt and not from the first.
     */
    private static String toast() {
        String text = ShadowToast.getTextOfLatestToast();
        ShadowToast.reset();
        return text;
    }

    @Test
    public void aTileOfMainActivity3OpensTheScreenAndAKnownLightShowsWithItsColourAndGetsTheTime() {
        StandInLight a = known(A, "1234");
        ActivityController<MainActivity3> home = Robolectric.buildActivity(MainActivity3.class).setup();
        controllers.add(home);
        // Ten seconds let MainActivity3 hear the light before its tile is pressed; the loop then
        // takes started activities in order until it reaches Main2Activity.
        waitFor(10);
        home.get().findViewById(R.id.type1).performClick();
        Intent intent;
        do {
            intent = shadowOf(home.get()).getNextStartedActivity();
        } while (!Main2Activity.class.getName().equals(intent.getComponent().getClassName()));

        Main2Activity activity = controller(intent).get();

        assertEquals(home.get().txt_type1.getText().toString(),
                ((TextView) activity.findViewById(R.id.title_txt)).getText().toString());
        Led_New led = slot(activity, A);
        assertTrue(a.isConnected());
        assertEquals(application.mLeService.getmMapAddressId(A), led.getLed_id());
        // The light's colour as the tile received it from StandInLight, compared byte for byte.
        assertArrayEquals(new byte[]{2, (byte) 255, 0, 0}, led.getRgb());
        assertNotNull(led.getBitmap());
        assertEquals("Light", led.getName());
        assertTrue(activity.ids.contains(led.getLed_id()));
        Calendar now = Calendar.getInstance();
        // The light's time array holds the hour at index 0 and the day of week at index 3, checked
        // against the phone's clock.
        assertEquals(now.get(Calendar.HOUR_OF_DAY), a.getTime()[0]);
        assertEquals(now.get(Calendar.DAY_OF_WEEK), a.getTime()[3]);

        application.time[0] = 5; // the light answers a time write with an error: it is sent again
        // A status of 1 for the tile's id stands for the error answer; the light ending with hour
        // 5, the value put into application.time, shows the resend takes its time from there.
        LocalBroadcastManager.getInstance(application).sendBroadcast(new Intent(LeService.ACTION_AETTIME)
                .putExtra(LeService.EXTRA_STATUS, 1).putExtra(LeService.EXTRA_IMGVID, led.getLed_id()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, a.getTime()[0]);
    }

    @Test
    public void aLockedLightRefusesWrongAndEmptyPasswordsAndUnlocksWithItsOwn() {
        // L's password is not stored, so the tile shows with id 100 and the light stays
        // unconnected.
        StandInLight l = new StandInLight(L, 1, "5678", "Light");
        Main2Activity activity = open();
        Led_New led = slot(activity, L);
        assertEquals(100, led.getLed_id());
        assertFalse(l.isConnected());

        // Both a wrong and an empty password give the psw_wrong toast, store nothing and leave the
        // tile shown.
        for (String wrong : new String[]{"9999", ""}) {
            click(led, R.id.ima_logo);
            fillMyDialog(wrong);
            assertEquals(activity.getString(R.string.psw_wrong), toast());
            assertNull(sp.getString(L + "psw", null));
            assertEquals(View.VISIBLE, led.getVisibility());
        }

        click(led, R.id.ima_logo);
        // The right password is stored and the locked tile hidden; after 11 seconds the light
        // connects and a tile with the service's id for it appears.
        fillMyDialog("5678");
        assertEquals("5678", sp.getString(L + "psw", null));
        assertEquals(View.GONE, led.getVisibility());

        waitFor(11);
        assertTrue(l.isConnected());
        assertEquals(application.mLeService.getmMapAddressId(L), slot(activity, L).getLed_id());
    }

    @Test
    public void aTapOnTheLogoSwitchesTheLightOffAndOnAgain() {
        StandInLight a = known(A, "1234");
        Led_New led = slot(open(), A);

        // Each tap switches the mode the light records, 3 after the first tap and 2 after the
        // second.
        click(led, R.id.ima_logo);
        assertEquals(3, a.getMode());
        click(led, R.id.ima_logo);
        assertEquals(2, a.getMode());
    }

    @Test
    public void aLongPressOpensTheControlScreenOfThatLight() throws Exception {
        known(A, "1234");
        Main2Activity activity = open();
        Led_New led = slot(activity, A);

        led.findViewById(R.id.ima_logo).performLongClick();

        // The long press starts Fragment_Activity for this light alone, with its id, address, name
        // and type as extras.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Fragment_Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals("one", intent.getStringExtra("Action"));
        assertEquals(led.getLed_id(), intent.getIntExtra(Main2Activity.IMGVIEW_ID, 0));
        assertEquals(A, intent.getStringExtra("device"));
        assertEquals("Light", intent.getStringExtra("name"));
        assertEquals(1, intent.getIntExtra("type", 0));

        Fragment_Activity control = ControlScreen.open(intent).get();
        // Pressing back on the control screen sets result code 1 with the light's address;
        // closeAll() is needed here because tearDown handles only controllers.
        control.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(control).getResultCode()); // handed on when it finishes
        assertEquals(A, shadowOf(control).getResultIntent().getStringExtra("address"));
        ControlScreen.closeAll();
    }

    @Test
    public void theControlAllButtonOpensGroupControlOnlyWhenALightIsShown() {
        Main2Activity activity = open();
        // With no light shown the button starts nothing.
        activity.findViewById(R.id.btn_all).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The screen picks up A within 11 seconds without being reopened, and the button then
        // starts group control with A's address and id in its lists.
        known(A, "1234");
        waitFor(11);
        activity.findViewById(R.id.btn_all).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Fragment_Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals("all", intent.getStringExtra("Action"));
        assertEquals(A, intent.getStringArrayListExtra("Address").get(0));
        assertEquals(application.mLeService.getmMapAddressId(A), (int) intent.getIntegerArrayListExtra("ids").get(0));
        assertEquals(1, intent.getIntExtra("type", 0));
    }

    @Test
    public void aNewNameGoesToTheLightAndIsReadBackAndAnEmptyOneChangesNothing() throws Exception {
        StandInLight a = known(A, "1234");
        Led_New led = slot(open(), A);

        click(led, R.id.txt_ledname);
        // The rename dialog opens with the current name; saving it empty leaves the light's name
        // as it was.
        assertEquals("Light", ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ed_input))
                .getText().toString());
        fillMyDialog("");
        assertEquals("Light", a.getName());

        click(led, R.id.txt_ledname);
        fillMyDialog("Garden");
        // Sleeps in real time, which idling the looper does not advance, then idles to run what
        // was posted meanwhile, before the name is checked on the light, the tile, the preferences
        // and application.address_name.
        Thread.sleep(700);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Garden", a.getName());
        assertEquals("Garden", led.getName());
        assertEquals("Garden", sp.getString(A + "_name", null));
        assertEquals("Garden", application.address_name.get(A));
    }

    @Test
    public void setOneSendsANewPasswordOfFourCharactersOnly() {
        StandInLight a = known(A, "1234");
        Led_New led = slot(open(), A);

        menu(led, R.id.btn_setone);
        // "12" is refused with the psw_length toast and the light keeps its password; "4321"
        // reaches the light and the preferences.
        fillMyDialog("12");
        assertEquals(led.getContext().getString(R.string.psw_length), toast());
        assertEquals("1234", a.getPassword());

        menu(led, R.id.btn_setone);
        fillMyDialog("4321");
        assertEquals("4321", a.getPassword());
        assertEquals("4321", sp.getString(A + "psw", null));
    }

    @Test
    public void setAllSendsThePasswordToEveryShownLight() {
        StandInLight a = known(A, "1234");
        StandInLight b = known(B, "abcd");
        Main2Activity activity = open();

        // The menu is opened from A's tile, yet the new password must reach both A and B and be
        // stored for both.
        menu(slot(activity, A), R.id.btn_setall);
        fillMyDialog("9876");

        assertEquals("9876", a.getPassword());
        assertEquals("9876", b.getPassword());
        assertEquals("9876", sp.getString(A + "psw", null));
        assertEquals("9876", sp.getString(B + "psw", null));
    }

    @Test
    public void forgetOneAndForgetAllRemoveTheStoredPasswordsOnceConfirmed() {
        known(A, "1234");
        known(B, "abcd");
        Main2Activity activity = open();

        menu(slot(activity, A), R.id.btn_cleanone);
        // Forgetting asks only for confirmation: the dialog's field is GONE, and only A's stored
        // password is removed.
        assertEquals(View.GONE, ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ed_input).getVisibility());
        fillMyDialog(null);
        assertNull(sp.getString(A + "psw", null));
        assertEquals("abcd", sp.getString(B + "psw", null));

        // A's password is stored again so that forget-all, pressed on B's tile, is seen removing
        // both.
        sp.edit().putString(A + "psw", "1234").commit();
        menu(slot(activity, B), R.id.btn_cleanall);
        fillMyDialog(null);
        assertNull(sp.getString(A + "psw", null));
        assertNull(sp.getString(B + "psw", null));
    }

    @Test
    public void showAllShowsALockedLightAlreadyReported() {
        known(A, "1234");
        new StandInLight(L, 1, "5678", "Light");
        // The first screen reports L with id 100 and is then destroyed; a second screen opened
        // after that does not show L even after 11 seconds.
        ActivityController<Main2Activity> first = typeScreen();
        assertEquals(100, slot(first.get(), L).getLed_id());
        first.pause().stop().destroy();

        Main2Activity activity = open();
        waitFor(11);
        assertNull(slot(activity, L));

        // Show-all brings L back with id 100 within 11 seconds.
        menu(slot(activity, A), R.id.btn_showall);
        waitFor(11);
        assertEquals(100, slot(activity, L).getLed_id());
    }

    @Test
    public void theTimerDialogSavesTheRecordWritesItAndSetsTheIcon() {
        StandInLight a = known(A, "1234");
        Led_New led = slot(open(), A);

        click(led, R.id.btn_alarm);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.cb_on)).setChecked(true);
        ((TimePicker) dialog.findViewById(R.id.tp_on)).setCurrentHour(7);
        ((TimePicker) dialog.findViewById(R.id.tp_on)).setCurrentMinute(30);
        ((TimePicker) dialog.findViewById(R.id.tp_off)).setCurrentHour(23);
        ((TimePicker) dialog.findViewById(R.id.tp_off)).setCurrentMinute(5);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The stored text is the same nine bytes in hex: 7 is 07, 30 is 1E, 23 is 17, and 0xFB
        // leads; the alarm icon turns to light_clock_g.
        assertArrayEquals(new byte[]{(byte) 0xFB, 1, 7, 30, 0, 0, 23, 5, 0}, a.getTimer());
        assertEquals("FB01071E0000170500", sp.getString(A + "timer", null));
        assertEquals(R.mipmap.light_clock_g,
                shadowOf(led.findViewById(R.id.btn_alarm).getBackground()).getCreatedFromResId());

        // Reopening shows the saved record; unchecking switch-on sets byte 1 to 0 on the light and
        // the icon back to light_clock.
        click(led, R.id.btn_alarm);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(((CheckBox) dialog.findViewById(R.id.cb_on)).isChecked());
        assertEquals(7, (int) ((TimePicker) dialog.findViewById(R.id.tp_on)).getCurrentHour());
        ((CheckBox) dialog.findViewById(R.id.cb_on)).setChecked(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, a.getTimer()[1]);
        assertEquals(R.mipmap.light_clock,
                shadowOf(led.findViewById(R.id.btn_alarm).getBackground()).getCreatedFromResId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the dimmed lamp is drawn
    public void aLightThatDropsIsDimmedClosesItsControlScreenAndComesBackLitWhenHeardAgain() throws Exception {
        StandInLight a = known(A, "1234");
        ActivityController<Main2Activity> screen = typeScreen();
        Main2Activity activity = screen.get();
        Led_New led = slot(activity, A);
        int id = led.getLed_id();
        led.findViewById(R.id.ima_logo).performLongClick();
        screen.pause(); // the control screen covers it
        ActivityController<Fragment_Activity> control = ControlScreen.open(shadowOf(activity).getNextStartedActivity());

        // After the drop the tile gets status 2 and a centre pixel of rgb(20, 20, 20), its id and
        // address leave the screen's lists and the control screen finishes.
        a.drop();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, led.status);
        Bitmap lamp = ((BitmapDrawable) led.getImageView().getDrawable()).getBitmap();
        assertEquals(Color.rgb(20, 20, 20), lamp.getPixel(lamp.getWidth() / 2, lamp.getHeight() / 2));
        assertFalse(activity.ids.contains(id));
        assertFalse(activity.address.contains(A));
        assertTrue(control.get().isFinishing());

        // Once the screen is resumed and 11 seconds pass, the light reconnects and the tile
        // returns to status 1 with the same id, back in both lists.
        ControlScreen.closeAll();
        screen.resume();
        waitFor(11);
        assertTrue(a.isConnected());
        assertEquals(1, led.status);
        assertEquals(id, led.getLed_id());
        assertTrue(activity.ids.contains(id));
        assertTrue(activity.address.contains(A));
    }
}
