/*
 * Drives the app's log-in, password-reset and log-out screens under Robolectric against the server
 * held by the base class. Assertions cover the screens started, toasts, dialogs, inline error
 * texts, the stored login info and the server's user records. Small helpers type into fields, tap
 * views and then drain the main looper, so that work posted by a click has run before the next
 * check. codeScreen and typeCode cover the shared step of reaching the SMS code screen and filling
 * its four one-digit boxes from the server's stub SMS endpoint. WeChat sign-in is played by
 * calling WXEntryActivity.onResp directly with hand-built SendAuth responses.
 */
package com.peltanor.dingdong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.peltanor.dingdong.activity.ForgetPasswordActivity;
import com.peltanor.dingdong.activity.InputSmsCodeActivity;
import com.peltanor.dingdong.activity.MainActivity;
import com.peltanor.dingdong.activity.PersonActivity;
import com.peltanor.dingdong.activity.ResetPasswordActivity;
import com.peltanor.dingdong.manager.LoginManager;
import com.peltanor.dingdong.wxapi.WXEntryActivity;
import com.peltanor.dingdong.wxapi.WXLoadActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;

/** Log-in by SMS code, password and WeChat, password reset, log-out; the login screen's rules. */
public class LoginJobsTest extends JobTestBase {

    /**
     * Runs every task queued on the main looper, so callbacks posted by a click or by a finished
     * request are handled before the test looks at the screen.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setText notifies any text watchers on the field, so rules tied to typing, such as enabling a
     * button, run as they would for a user.
     */
    private void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /**
     * Idles after the click, so the handlers it posts, such as a toast or a new dialog, are done
     * before the caller asserts.
     */
    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /** The code screen asked for by the given one, once the server sent the code. */
    private Activity codeScreen(Activity from) throws Exception {
        // The test waits for the code_already_send toast, which shows the send request has come
        // back, so the stub endpoint has a code to give when the caller asks for it.
        Activity sms = next(from);
        assertTrue(sms instanceof InputSmsCodeActivity);
        waitForToast(app.getString(R.string.code_already_send));
        return sms;
    }

    private void typeCode(Activity sms, String code) {
        // The code is split one character per box, in order, so it must have at least four
        // characters; a shorter string throws from substring.
        int[] boxes = {R.id.tv_code1, R.id.tv_code2, R.id.tv_code3, R.id.tv_code4};
        for (int i = 0; i < 4; i++) type(sms, boxes[i], code.substring(i, i + 1));
    }

    /**
     * which is a DialogInterface button constant such as BUTTON_POSITIVE; only the most recently
     * shown alert dialog is acted on.
     */
    private static void clickDialog(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Full SMS path: the phone is typed on the log-in screen, the code screen opens, and the code
     * is read back from the server. The app must then open MainActivity, store the mobile locally
     * and have the user created on the server.
     */
    @Test
    public void logInWithSmsCode() throws Exception {
        Activity login = start(WXLoadActivity.class, null);
        type(login, R.id.et_phone, "13900139001");
        click(login, R.id.get_msg_code);
        Activity sms = codeScreen(login);
        // The code typed is the one the server's stub endpoint reports for this mobile.
        typeCode(sms, api("/stub/sms", "mobile=13900139001"));
        click(sms, R.id.bt_load_next_step);
        waitUntil(sms::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(sms).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13900139001", LoginManager.getInstance().getLoginInfo(app).getMobile());
        assertNotNull(server.state().userByMobile("13900139001"));
    }

    @Test
    public void resendWaitsCodeNeedsAllBoxesWrongCodeShown() throws Exception {
        // The code screen is opened directly with the phone and area_code extras, as the log-in
        // screen would pass them, and sends a code by itself on opening.
        Intent i = new Intent(app, InputSmsCodeActivity.class).putExtra("phone", "13900139002").putExtra("area_code", "86");
        Activity sms = start(InputSmsCodeActivity.class, i);
        waitForToast(app.getString(R.string.code_already_send));
        // One second of looper time passes, short of the resend wait, so tapping resend must
        // answer with the after_try toast rather than a new code.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(sms, R.id.tv_send_sms_ok);
        assertEquals(app.getString(R.string.after_try), ShadowToast.getTextOfLatestToast());
        View button = sms.findViewById(R.id.bt_load_next_step);
        // With the boxes empty the next button starts disabled, and it stays disabled while any of
        // the four boxes is still empty.
        assertFalse(button.isEnabled());
        type(sms, R.id.tv_code1, "0");
        type(sms, R.id.tv_code2, "0");
        type(sms, R.id.tv_code3, "0");
        assertFalse(button.isEnabled());
        String code = api("/stub/sms", "mobile=13900139002");
        // Uses 4321 when the server's code is 1234 and 1234 otherwise. Filling all four boxes
        // enables the button, and clearing one disables it again.
        typeCode(sms, code.equals("1234") ? "4321" : "1234");
        assertTrue(button.isEnabled());
        type(sms, R.id.tv_code3, "");
        assertFalse(button.isEnabled());
        // Box three becomes 5, so the code submitted is 1254, or 4351 in the 1234 case. The server
        // rejects it: the error shows under the boxes, nothing is stored and the screen stays
        // open.
        type(sms, R.id.tv_code3, "5");
        click(sms, R.id.bt_load_next_step);
        waitUntil(() -> !text(sms.findViewById(R.id.tv_code_error)).isEmpty());
        assertEquals("Wrong verification code", text(sms.findViewById(R.id.tv_code_error)));
        assertNull(LoginManager.getInstance().getLoginInfo(app));
        assertFalse(sms.isFinishing());
    }

    /**
     * An empty phone gives phone_is_null. An 8-digit number fails under the default area code, an
     * 11-digit one fails under the picked +853, and 66123456 passes.
     */
    @Test
    public void phoneMustBeGivenAndFitItsAreaCode() throws Exception {
        Activity login = start(WXLoadActivity.class, null);
        click(login, R.id.get_msg_code);
        assertEquals(app.getString(R.string.phone_is_null), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone, "12345678");
        click(login, R.id.get_msg_code);
        assertEquals(app.getString(R.string.district_phone_error), ShadowToast.getTextOfLatestToast());
        // After the reset the latest toast reads null unless a new one appears, so the next
        // district error check proves a fresh toast rather than matching the one just asserted.
        ShadowToast.reset();
        click(login, R.id.phone_district);
        ViewGroup picker = (ViewGroup) ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        // Index 2 of the area-code picker is the entry the test then expects to show as +853.
        findPicker(picker).setValue(2);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("+853", text(login.findViewById(R.id.tv_phone_district)));
        type(login, R.id.et_phone, "13900139003");
        click(login, R.id.get_msg_code);
        assertEquals(app.getString(R.string.district_phone_error), ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone, "66123456");
        click(login, R.id.get_msg_code);
        // Only the started intent is read, to check that the area code travels without its plus
        // sign along with the phone.
        Intent sms = shadowOf(login).getNextStartedActivity();
        assertEquals("853", sms.getStringExtra("area_code"));
        assertEquals("66123456", sms.getStringExtra("phone"));
    }

    /**
     * Depth-first search through the view tree that returns the first NumberPicker found in child
     * order, or null if there is none; it is used to reach the picker inside the dialog's decor
     * view.
     */
    private static NumberPicker findPicker(View v) {
        if (v instanceof NumberPicker) return (NumberPicker) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                NumberPicker p = findPicker(((ViewGroup) v).getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }

    /** A user who once logged in by SMS and set a password (the account screen's change-password call). */
    private void userWithPassword(String mobile, String password) throws Exception {
        // The password call needs the logged-in user's id. setClear then logs the app out, so the
        // test starts on the log-in screen with no stored login.
        login(mobile);
        api("/user/personal/password", "user_id=" + LoginManager.getInstance().getLoginInfo(app).getId()
                + "&password=" + password + "&confirm_password=" + password);
        LoginManager.getInstance().setClear(app);
    }

    @Test
    public void logInWithPassword() throws Exception {
        userWithPassword("13900139004", "secret1");
        Activity login = start(WXLoadActivity.class, null);
        // The password tab must reveal the account-login section before its fields are used.
        click(login, R.id.tv_psw_load);
        assertEquals(View.VISIBLE, login.findViewById(R.id.ll_account_load).getVisibility());
        type(login, R.id.et_phone, "13900139004");
        type(login, R.id.et_psw, "secret1");
        click(login, R.id.load_just_now);
        waitUntil(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13900139004", LoginManager.getInstance().getLoginInfo(app).getMobile());
    }

    @Test
    public void emptyFieldsAndWrongPassword() throws Exception {
        userWithPassword("13900139005", "secret1");
        Activity login = start(WXLoadActivity.class, null);
        click(login, R.id.tv_psw_load);
        type(login, R.id.et_phone, "13900139005");
        // With a phone but no password the app refuses locally with account_psw_is_null.
        click(login, R.id.load_just_now);
        assertEquals(app.getString(R.string.account_psw_is_null), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        type(login, R.id.et_psw, "wrong");
        click(login, R.id.load_just_now);
        waitUntil(() -> !text(login.findViewById(R.id.tv_load_error)).isEmpty());
        assertEquals("Wrong mobile number or password", text(login.findViewById(R.id.tv_load_error)));
        // A wrong password goes to the inline error text, not to a toast, and the log-in button is
        // enabled again for another try.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.load_just_now).isEnabled());
        assertNull(LoginManager.getInstance().getLoginInfo(app));
    }

    @Test
    public void logInWithWeChat() throws Exception {
        Activity login = start(WXLoadActivity.class, null);
        click(login, R.id.iv_wx_load);
        // Tapping WeChat first asks through the is_vister_wx dialog; after confirming, the WeChat
        // button is no longer clickable.
        assertEquals(app.getString(R.string.is_vister_wx), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertFalse(login.findViewById(R.id.iv_wx_load).isClickable());
        // The user cancels in WeChat: the entry screen closes, the log-in screen stays.
        WXEntryActivity cancelled = start(WXEntryActivity.class, null);
        SendAuth.Resp no = new SendAuth.Resp();
        no.errCode = -2;
        cancelled.onResp(no);
        assertTrue(cancelled.isFinishing());
        assertFalse(login.isFinishing());
        // The WeChat app's part: it signs the user in and answers the entry activity.
        WXEntryActivity entry = start(WXEntryActivity.class, null);
        SendAuth.Resp resp = new SendAuth.Resp();
        // errCode 0 with a code and state 1234 is accepted: it ends with the log-in screen
        // finishing as well as the entry screen.
        resp.errCode = 0;
        resp.code = "wxcode1";
        resp.state = "1234";
        entry.onResp(resp);
        waitUntil(login::isFinishing);
        assertTrue(entry.isFinishing());
        // WeChat's sign-in service refuses a stale code: the entry screen closes all the same
        WXEntryActivity refused = start(WXEntryActivity.class, null);
        // The same response object is reused with its code cleared, so its state stays 1234.
        resp.code = null;
        refused.onResp(resp);
        waitUntil(refused::isFinishing);
        // no network: the entry screen closes as well
        try (ServerSocket closed = new ServerSocket(0)) {
            // Port 0 lets the system pick a free port; once the socket is closed nothing listens
            // there, so requests to server.url are refused. The property stays set for the rest of
            // this test.
            System.setProperty("server.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
        WXEntryActivity offline = start(WXEntryActivity.class, null);
        resp.code = "wxcode2";
        offline.onResp(resp);
        waitUntil(offline::isFinishing);
        // MainActivity was started by the earlier successful answer, and the stored nickname
        // carries the wx_ prefix.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(LoginManager.getInstance().getLoginInfo(app).getNickname().startsWith("wx_"));
    }

    @Test
    public void resetForgottenPassword() throws Exception {
        // The user exists on the server from an SMS log-in, but the app is logged out before the
        // forgot-password path starts.
        login("13900139006");
        LoginManager.getInstance().setClear(app);
        Activity login = start(WXLoadActivity.class, null);
        click(login, R.id.tv_psw_load);
        click(login, R.id.tv_forget_psw);
        Activity forget = next(login);
        assertTrue(forget instanceof ForgetPasswordActivity);
        type(forget, R.id.et_phone, "13900139006");
        click(forget, R.id.get_msg_code);
        Activity sms = codeScreen(forget);
        typeCode(sms, api("/stub/sms", "mobile=13900139006"));
        click(sms, R.id.bt_load_next_step);
        waitUntil(sms::isFinishing);
        Activity reset = next(sms);
        assertTrue(reset instanceof ResetPasswordActivity);
        // Mismatched entries get an inline error. The second try, with equal entries, returns to
        // the log-in screen and stores the new password on the server.
        type(reset, R.id.et_first_pswd, "newpass");
        type(reset, R.id.et_psw, "other");
        click(reset, R.id.load_just_now);
        waitUntil(() -> !text(reset.findViewById(R.id.tv_load_error)).isEmpty());
        assertEquals("The two passwords differ", text(reset.findViewById(R.id.tv_load_error)));
        type(reset, R.id.et_psw, "newpass");
        click(reset, R.id.load_just_now);
        waitForToast("修改成功！");
        assertEquals(WXLoadActivity.class.getName(), shadowOf(reset).getNextStartedActivity().getComponent().getClassName());
        assertEquals("newpass", server.state().userByMobile("13900139006").password);
    }

    @Test
    public void phoneMustLookValid() throws Exception {
        // A 5-digit number gets please_input_ok_phone, and no code screen is started.
        Activity forget = start(ForgetPasswordActivity.class, null);
        type(forget, R.id.et_phone, "12345");
        click(forget, R.id.get_msg_code);
        assertEquals(app.getString(R.string.please_input_ok_phone), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(forget).getNextStartedActivity());
    }

    @Test
    public void logOut() throws Exception {
        login("13900139007");
        Activity main = start(MainActivity.class, null);
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.item_mine);
        idle();
        click(main, R.id.iv_photo);
        Activity person = next(main);
        assertTrue(person instanceof PersonActivity);
        click(person, R.id.rl_exit);
        assertEquals(app.getString(R.string.exit_load_notice), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Confirming exit_load_notice closes the personal screen and removes the stored login
        // info.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertTrue(person.isFinishing());
        assertNull(LoginManager.getInstance().getLoginInfo(app));
    }
}
