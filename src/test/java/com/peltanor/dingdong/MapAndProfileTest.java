/*
 * Exercises the map tab, the my tab and the personal-information screens under Robolectric,
 * driving the real activities against the test server. Each test checks both what the screens show
 * and what the server's State records. signIn and wechatLogin set up a logged-in user by calling
 * the server's API the way the log-in screens do, so each test starts from a known account. person
 * waits for the user info to arrive before rows are tapped. Screens started for a result are
 * opened by hand from the captured intent, and their answer is fed back with receiveResult.
 */
package com.peltanor.dingdong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.interfaces.IAMap;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.peltanor.dingdong.activity.MainActivity;
import com.peltanor.dingdong.activity.PersonActivity;
import com.peltanor.dingdong.activity.UpdatePasswordActivity;
import com.peltanor.dingdong.activity.UpdatePersonMsgActivity;
import com.peltanor.dingdong.activity.UpdatePhoneSendCodeActivity;
import com.peltanor.dingdong.manager.LoginManager;
import com.peltanor.dingdong.stub.State;
import com.peltanor.dingdong.wxapi.WXEntryActivity;
import com.peltanor.dingdong.wxapi.WXLoadActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import me.iwf.photopicker.PhotoPickerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/** The map of nearby masters, the my tab and the personal information screens. */
public class MapAndProfileTest extends JobTestBase {

    // ------------------------------------------------------------------ helpers (the phone's part)

    /** SMS log-in as the app's log-in screen sends it (with the area code). */
    private void signIn(String mobile) throws Exception {
        // The three calls mirror the app: request a code with area code 853, read it back from the
        // stub endpoint, then log in. The JSON answer is stored as the app's login info, so later
        // screens treat the user as logged in without going through a log-in screen.
        api("/sms/send", "mobile=" + mobile + "&area_code=853");
        String code = api("/stub/sms", "mobile=" + mobile);
        LoginManager.getInstance().setLoginInfo(app, api("/login/userSms", "mobile=" + mobile + "&area_code=853&code=" + code));
    }

    private String id() {
        // Throws a NullPointerException when nobody is logged in, so every test calls it only
        // after signIn or wechatLogin.
        return LoginManager.getInstance().getLoginInfo(app).getId();
    }

    private State.User user(String id) {
        // Reads the user record straight from the server's state map by id, giving the values the
        // server stored rather than what the app shows.
        return server.state().users.get(id);
    }

    private PersonActivity person() throws Exception {
        PersonActivity p = start(PersonActivity.class, null);
        // Either field being filled means the user-info answer has reached the screen; rows tapped
        // earlier open nothing, as personalInformation checks.
        waitUntil(() -> text(p.findViewById(R.id.tv_nick)).length() > 0 || text(p.findViewById(R.id.tv_sex)).length() > 0);
        return p;
    }

    /** Taps a row of the screen and starts the screen it asks for. */
    private Activity tap(Activity a, int id) throws Exception {
        // Idling lets the click's handler start its screen before next picks it up.
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return next(a);
    }

    /** Taps an option of the bottom sheet shown last. */
    private void pick(int id) {
        // The latest dialog is the bottom sheet opened by the previous tap; the click goes to the
        // option with the given id.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The code screen sends the SMS on opening; the phone reads it and the user types it. */
    private void typeCode(Activity codeScreen, String mobile, boolean right) throws Exception {
        // The key mobile plus "|check" appears in the server's smsCodes once the code screen's own
        // send has arrived; reading the code any earlier could fetch a stale code or none.
        waitUntil(() -> server.state().smsCodes.containsKey(mobile + "|check"));
        String code = api("/stub/sms", "mobile=" + mobile);
        // For a wrong code the real one is moved up by one and wrapped to four digits, so 0042
        // becomes 0043 and 9999 becomes 0000; the result always differs from the code sent. The
        // final click is not followed by idling, so callers wait for its outcome.
        if (!right) code = String.format("%04d", (Integer.parseInt(code) + 1) % 10000);
        int[] boxes = {R.id.tv_code1, R.id.tv_code2, R.id.tv_code3, R.id.tv_code4};
        for (int i = 0; i < 4; i++) ((EditText) codeScreen.findViewById(boxes[i])).setText(code.substring(i, i + 1));
        codeScreen.findViewById(R.id.bt_load_next_step).performClick();
    }

    /** Plays the WeChat app: answers the authorization request with a code. */
    private void wechatAnswers(String state, String code) {
        // A fresh entry activity receives the response as if it came from the WeChat app. Callers
        // pass state 1234 for the log-in screen and 456 for the bind row.
        WXEntryActivity entry = start(WXEntryActivity.class, null);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = code;
        resp.state = state;
        entry.onResp(resp);
    }

    /** A user without a phone number: signs in with WeChat on the login screen. */
    private void wechatLogin() throws Exception {
        WXLoadActivity load = start(WXLoadActivity.class, null);
        wechatAnswers("1234", "wx-login-code");
        // The log-in screen is started first so that the answer has a screen to finish. The user
        // it creates has no mobile, which the bind tests depend on.
        waitUntil(() -> LoginManager.getInstance().getLoginInfo(app) != null);
        // The empty-bodied loop that follows drains the application's record of started intents,
        // so later checks see only what the next screens start.
        assertTrue(load.isFinishing());
        while (shadowOf(app).getNextStartedActivity() != null) ;
    }

    /**
     * Walks from the object's runtime class up through each superclass and returns the value of
     * the first declared field whose type fits the given one. Private fields are opened with
     * setAccessible; with no match the test fails with an AssertionError.
     */
    private static Object fieldOfType(Object o, Class<?> type) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (type.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    return f.get(o);
                }
            }
        }
        throw new AssertionError("no " + type);
    }

    private MainActivity mainOnTab(int item) {
        // onTab selects the item and idles, so the tab switch is finished before the caller looks
        // at its views.
        return onTab(start(MainActivity.class, null), item);
    }

    private MainActivity onTab(MainActivity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(item);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    // ------------------------------------------------------------------ the map

    @Test
    public void nearbyMastersOnMap() throws Exception {
        // Fine location is granted, so the map tab opens without the GPS dialog that the next test
        // checks.
        signIn("13800001111");
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = mainOnTab(R.id.item_map);
        MapView mapView = main.findViewById(R.id.map);
        assertNull(ShadowDialog.getLatestDialog());
        // The map's inner IAMap is reached by reflection and given a made-up fix at 22.19, 113.54;
        // the app then places markers for the masters near that point.
        AMap aMap = mapView.getMap();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.19);
        fix.setLongitude(113.54);
        ((IAMap) fieldOfType(aMap, IAMap.class)).showMyLocationOverlay(fix);
        // two seeded masters are within reach of Macau; the third is in Shenzhen
        waitUntil(() -> aMap.getMapScreenMarkers().size() >= 2);
        // Waiting for at least two markers and then requiring exactly two shows that the far
        // seeded master is left out.
        assertEquals(2, aMap.getMapScreenMarkers().size());
        // the user moves a little: the new answer's markers replace the old ones
        Location moved = new Location(fix);
        // A move of 0.001 degrees of latitude; two markers after settling, not four, shows the old
        // markers were removed.
        moved.setLatitude(22.191);
        ((IAMap) fieldOfType(aMap, IAMap.class)).showMyLocationOverlay(moved);
        shadowOf(Looper.getMainLooper()).idle();
        settle();
        assertEquals(2, aMap.getMapScreenMarkers().size());
    }

    @Test
    public void map_gpsOffAsksToOpenLocationSettings() throws Exception {
        signIn("13800001112");
        MainActivity main = start(MainActivity.class, null);
        // GPS is switched off before the map tab opens. Opening the tab then requests a permission
        // with request code 600 and shows please_open_gps, whose positive button opens the system
        // location settings.
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        onTab(main, R.id.item_map);
        assertEquals(600, shadowOf(main).getLastRequestedPermission().requestCode);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.please_open_gps), text(dialog.findViewById(android.R.id.message)));
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    // ------------------------------------------------------------------ the my tab and profile

    @Test
    public void myTab() throws Exception {
        // Before anyone logs in, the my tab shows no_load as the name and platm_introduce where
        // the uid goes.
        MainActivity out = mainOnTab(R.id.item_mine);
        assertEquals(app.getString(R.string.no_load), text(out.findViewById(R.id.tv_name)));
        assertEquals(app.getString(R.string.platm_introduce), text(out.findViewById(R.id.tv_uid)));

        signIn("13800002222");
        // the user holds a year card: bought and paid (the card purchase is tested in VipAndSettingsTest)
        String me = id();
        // An address is added and read back for its id because the meal order needs one.
        // paymentArrives then completes the order, after which the server holds a year card for
        // the user.
        api("/address/add", "user_id=" + me + "&name=Ann&phone=66112233&address=Rua%201&province_id=3&city_id=396&area_id=39601");
        String address = JSON.parseArray(api("/address/list", "user_id=" + me)).getJSONObject(0).getString("id");
        int order = JSON.parseObject(api("/meal/order", "user_id=" + me + "&meal_id=1&address_id=" + address + "&pay_type=wechat")).getIntValue("order_id");
        paymentArrives(order);
        JSONObject card = user(me).yearCards.get(0);

        MainActivity in = mainOnTab(R.id.item_mine);
        // The uid row shows the user_uid label, a space and the id. The card row appears once the
        // card info arrives, with effect_date followed by the start and end dates joined by a
        // hyphen.
        assertEquals(app.getString(R.string.user_uid) + " " + me, text(in.findViewById(R.id.tv_uid)));
        waitUntil(() -> in.findViewById(R.id.rl_card_msg).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.effect_date) + card.getString("start_limit_date") + "-" + card.getString("end_limit_date"),
                text(in.findViewById(R.id.tv_card_deal_time)));
    }

    @Test
    public void personalInformation() throws Exception {
        signIn("13812345678");
        // Rows tapped before the user info has arrived (the server holds its answers) open nothing.
        synchronized (server.state()) {
            PersonActivity early = start(PersonActivity.class, null);
            for (int id : new int[]{R.id.rl_phone, R.id.rl_delete_account, R.id.rl_password, R.id.rl_bind_wx}) {
                // The clicks and the check all happen while the state's lock is held, before
                // person loads the info.
                early.findViewById(id).performClick();
            }
            assertNull(shadowOf(early).getNextStartedActivity());
        }
        PersonActivity p = person();
        // The phone row masks the middle four digits, so 13812345678 shows as 138****5678. A new
        // SMS user shows no_bind_wx and sex_female.
        assertEquals("138****5678", text(p.findViewById(R.id.tv_phone)));
        assertEquals(app.getString(R.string.no_bind_wx), text(p.findViewById(R.id.tv_bind_wx)));
        assertEquals(app.getString(R.string.sex_female), text(p.findViewById(R.id.tv_sex)));
    }

    @Test
    public void changeAvatar() throws Exception {
        signIn("13800004444");
        PersonActivity p = person();
        // from the album, through the picking screen: a picture in the device's Pictures folder
        picture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "album.jpg"));
        // Tapping the photo row opens a bottom sheet. tv_one makes the personal screen start the
        // picker for a result, and the test starts the picker itself from the captured intent.
        p.findViewById(R.id.rl_photo).performClick();
        pick(R.id.tv_one);
        Intent request = shadowOf(p).getNextStartedActivityForResult().intent;
        Activity picker = start(PhotoPickerActivity.class, request);
        // The picker's root layout holds the picture list at child 0 and the OK control at child
        // 1, which are found by position.
        ViewGroup screen = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        // OK with nothing ticked hands back no picture
        screen.getChildAt(1).performClick();
        // The picker's result is fed back to the personal screen. With nothing ticked, the
        // server's avatar stays empty.
        shadowOf(p).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("", user(id()).avatar);

        p.findViewById(R.id.rl_photo).performClick();
        pick(R.id.tv_one);
        request = shadowOf(p).getNextStartedActivityForResult().intent;
        picker = start(PhotoPickerActivity.class, request);
        screen = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ListView pictures = (ListView) screen.getChildAt(0);
        // Ticking the first picture and confirming uploads it, after which the stored avatar
        // points under /stub/files/.
        pictures.performItemClick(pictures, 0, 0);
        screen.getChildAt(1).performClick();
        shadowOf(p).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitForToast(app.getString(R.string.update_success));
        String first = user(id()).avatar;
        assertTrue(first, first.contains("/stub/files/"));
        // the my tab shows the new avatar
        MainActivity mine = mainOnTab(R.id.item_mine);
        // (Picasso hands on its results in batches after a short delay of the app's clock)
        waitUntil(() -> {
            // Each poll advances the looper clock by 250 ms; the check passes once Picasso has set
            // its own drawable on the avatar view.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return "PicassoDrawable".equals(((ImageView) mine.findViewById(R.id.iv_photo)).getDrawable().getClass().getSimpleName());
        });

        // from the camera: the picking screen asks the device's camera, which hands in its shot
        ShadowToast.reset();
        p.findViewById(R.id.rl_photo).performClick();
        // tv_two makes the picker start the camera with an EXTRA_OUTPUT file Uri. The test writes
        // a picture at that path and answers RESULT_OK with no data, and the picker hands the shot
        // on.
        pick(R.id.tv_two);
        request = shadowOf(p).getNextStartedActivityForResult().intent;
        picker = start(PhotoPickerActivity.class, request);
        Intent camera = shadowOf(picker).getNextStartedActivityForResult().intent;
        picture(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(picker).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(p).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitForToast(app.getString(R.string.update_success));
        // The second upload is stored under a different avatar address than the first.
        assertFalse(first.equals(user(id()).avatar));
    }

    @Test
    public void changeNickname() throws Exception {
        signIn("13800005555");
        PersonActivity p = person();
        p.findViewById(R.id.rl_nick).performClick();
        Intent request = shadowOf(p).getNextStartedActivityForResult().intent;
        UpdatePersonMsgActivity edit = start(UpdatePersonMsgActivity.class, request);
        // The editor opens holding the current nickname, and an empty field disables update_ok.
        assertEquals(user(id()).nickname, text(edit.findViewById(R.id.et_first_pswd)));
        EditText field = edit.findViewById(R.id.et_first_pswd);
        field.setText("");
        assertFalse("an empty nickname keeps the button disabled", edit.findViewById(R.id.update_ok).isEnabled());
        field.setText("Neo");
        edit.findViewById(R.id.update_ok).performClick();
        waitForToast(app.getString(R.string.nick_update_success));
        assertTrue(edit.isFinishing());
        // The editor's result updates the nick row on the personal screen; the server keeps the
        // new name, and the my tab shows it after a wait.
        shadowOf(p).receiveResult(request, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        assertEquals("Neo", text(p.findViewById(R.id.tv_nick)));
        assertEquals("Neo", user(id()).nickname);
        MainActivity mine = mainOnTab(R.id.item_mine);
        waitUntil(() -> "Neo".equals(text(mine.findViewById(R.id.tv_name))));
    }

    @Test
    public void changeGender() throws Exception {
        signIn("13800006666");
        PersonActivity p = person();
        p.findViewById(R.id.rl_sex).performClick();
        // The sex row changes on the screen at once, while the toast and the stored gender 1
        // follow from the server call.
        pick(R.id.tv_one);
        assertEquals(app.getString(R.string.sex_male), text(p.findViewById(R.id.tv_sex)));
        waitForToast(app.getString(R.string.update_success));
        assertEquals(1, user(id()).gender);
    }

    @Test
    public void changeBoundPhone() throws Exception {
        signIn("13800007777");
        String me = id();
        // Changing the phone first verifies the old number: its code screen sends a code on
        // opening, a wrong code shows the inline error, and the right one opens the new-number
        // screen.
        Activity oldCode = tap(person(), R.id.rl_phone);
        waitForToast(app.getString(R.string.sms_has_send));
        typeCode(oldCode, "13800007777", false);
        waitUntil(() -> text(oldCode.findViewById(R.id.tv_code_error)).length() > 0);
        assertEquals("Wrong verification code", text(oldCode.findViewById(R.id.tv_code_error)));
        ShadowToast.reset();
        typeCode(oldCode, "13800007777", true);
        waitUntil(oldCode::isFinishing);
        Activity newNumber = next(oldCode);
        ((EditText) newNumber.findViewById(R.id.et_first_pswd)).setText("13800007778");
        // The new number gets its own code screen and code; on success the server's record carries
        // the new mobile.
        Activity newCode = tap(newNumber, R.id.update_ok);
        typeCode(newCode, "13800007778", true);
        waitForToast(app.getString(R.string.mobile_update_success));
        assertTrue(newCode.isFinishing());
        assertEquals("13800007778", user(me).mobile);
    }

    @Test
    public void bindPhoneNumber() throws Exception {
        wechatLogin();
        String me = id();
        PersonActivity p = person();
        assertEquals(app.getString(R.string.no_bind_phone), text(p.findViewById(R.id.tv_phone)));
        // A user with no phone goes straight to number entry, with no old-number check, and then
        // through the same new-code step.
        Activity number = tap(p, R.id.rl_phone);
        ((EditText) number.findViewById(R.id.et_first_pswd)).setText("13800008888");
        Activity code = tap(number, R.id.update_ok);
        typeCode(code, "13800008888", true);
        waitForToast(app.getString(R.string.mobile_update_success));
        assertEquals("13800008888", user(me).mobile);
    }

    @Test
    public void passwordAndDeleteAccount_needABoundPhone() throws Exception {
        wechatLogin();
        PersonActivity p = person();
        // Without a bound phone, the password and delete rows only toast please_bind_phone and
        // start nothing.
        p.findViewById(R.id.rl_password).performClick();
        assertEquals(app.getString(R.string.please_bind_phone), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        p.findViewById(R.id.rl_delete_account).performClick();
        assertEquals(app.getString(R.string.please_bind_phone), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(p).getNextStartedActivity());
    }

    @Test
    public void bindWechat() throws Exception {
        signIn("13800009999");
        PersonActivity p = person();
        p.findViewById(R.id.rl_bind_wx).performClick();
        // The bind answer carries state 456; after success the server's user has a non-empty
        // openid.
        wechatAnswers("456", "wx-bind-code");
        waitForToast("微信绑定成功！");
        assertFalse(user(id()).openid.isEmpty());

        // A fresh personal screen shows bind_wx_ok, and tapping the row again only toasts
        // bind_wx_ok_no_again.
        PersonActivity again = person();
        waitUntil(() -> app.getString(R.string.bind_wx_ok).equals(text(again.findViewById(R.id.tv_bind_wx))));
        again.findViewById(R.id.rl_bind_wx).performClick();
        assertEquals(app.getString(R.string.bind_wx_ok_no_again), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePassword() throws Exception {
        signIn("13800003333");
        Activity code = tap(person(), R.id.rl_password);
        // The password form opens only after a right code. Mismatched entries show the inline
        // error; equal ones save the password, finish the form and toast fix_password_success.
        typeCode(code, "13800003333", true);
        waitUntil(code::isFinishing);
        UpdatePasswordActivity form = (UpdatePasswordActivity) next(code);
        ((EditText) form.findViewById(R.id.et_first_pswd)).setText("secret1");
        ((EditText) form.findViewById(R.id.et_psw)).setText("secret2");
        form.findViewById(R.id.load_just_now).performClick();
        waitUntil(() -> text(form.findViewById(R.id.tv_load_error)).length() > 0);
        assertEquals("The two passwords differ", text(form.findViewById(R.id.tv_load_error)));
        ((EditText) form.findViewById(R.id.et_psw)).setText("secret1");
        form.findViewById(R.id.load_just_now).performClick();
        waitForToast(app.getString(R.string.fix_password_success));
        assertTrue(form.isFinishing());
        assertEquals("secret1", user(id()).password);
    }

    @Test
    public void deleteAccount() throws Exception {
        signIn("13800000001");
        String me = id();
        Activity number = tap(person(), R.id.rl_delete_account);
        ((EditText) number.findViewById(R.id.et_first_pswd)).setText("13800000001");
        UpdatePhoneSendCodeActivity code = (UpdatePhoneSendCodeActivity) tap(number, R.id.update_ok);
        typeCode(code, "13800000001", true);
        waitForToast(app.getString(R.string.delete_success_update));
        assertTrue(code.isFinishing());
        assertNull(LoginManager.getInstance().getLoginInfo(app));
        assertFalse(server.state().users.containsKey(me));
    }
}
