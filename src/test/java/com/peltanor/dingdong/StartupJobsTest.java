/*
 * Drives the splash, guide and main screens under Robolectric and checks what each one starts,
 * shows or stores. Time moves only when idleFor advances the main looper's clock, so each test
 * steps through the screens' delayed posts second by second and asserts before and after each
 * threshold. launch, relaunch, nextClass and mainAfterAutoLogin build on one another: relaunch
 * sets the used-app flag before launching, and mainAfterAutoLogin waits for the splash to finish
 * before taking the activity it started. Shared state between steps lives in the preferences, the
 * login info held by LoginManager and the stub server's answers set with api.
 */
package com.peltanor.dingdong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.alibaba.fastjson.JSON;
import com.nz.baseutils.SharedPreferencesUtil;
import com.peltanor.dingdong.activity.GuidePageActivity;
import com.peltanor.dingdong.activity.MainActivity;
import com.peltanor.dingdong.activity.StartPageActivity;
import com.peltanor.dingdong.manager.LoginManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

/** Launch, guide pages, token auto-login, coupon and update pop-ups, hot patch, session expiry. */
public class StartupJobsTest extends JobTestBase {

    /**
     * Runs every main-looper post due within the given seconds, so the screens' timers fire
     * without real waiting.
     */
    private void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Uses the package's launcher intent so the splash gets the same intent as a launch from the
     * home screen.
     */
    private Activity launch() {
        return start(StartPageActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The launcher with the app used before: the splash asks for auto-login after 1 s. */
    private Activity relaunch() {
        // With this flag set the splash goes to MainActivity after 1 s instead of to the guide
        // pages.
        SharedPreferencesUtil.getInstance(app).putBoolean("is_used_app", true);
        Activity splash = launch();
        idleFor(1);
        return splash;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees only starts made
     * after the previous call; null means nothing was started.
     */
    private static String nextClass(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /** MainActivity opened by the splash after the token log-in, with its 5 s checks run. */
    private Activity mainAfterAutoLogin() throws Exception {
        Activity splash = relaunch();
        // The token log-in goes through the server before the splash moves on, so the test waits
        // for it to finish rather than idling a fixed time.
        waitUntil(splash::isFinishing);
        Activity main = next(splash);
        idleFor(5);
        return main;
    }

    @Test
    public void guideOnFirstLaunchAutoLoginLater() throws Exception {
        Activity first = launch();
        // The first launch sets the used-app flag at once, before any timer runs.
        assertTrue(SharedPreferencesUtil.getInstance(app).getBoolean("is_used_app"));
        idleFor(1);
        // First launch: nothing at 1 s and the guide by 2 s, while the later launch below reaches
        // MainActivity after only 1 s.
        assertNull(nextClass(first));
        idleFor(1);
        assertEquals(GuidePageActivity.class.getName(), nextClass(first));

        Activity later = launch();
        idleFor(1);
        assertEquals(MainActivity.class.getName(), nextClass(later));
    }

    @Test
    public void guidePagesSkipAndLastPageGoesOn() throws Exception {
        Activity guide = start(GuidePageActivity.class, null);
        guide.findViewById(R.id.tv_skip).performClick();
        assertEquals(MainActivity.class.getName(), nextClass(guide));
        assertTrue(guide.isFinishing());

        Activity guide2 = start(GuidePageActivity.class, null);
        ViewPager pager = guide2.findViewById(R.id.vp_guide);
        assertEquals(3, pager.getAdapter().getCount());
        // Jumping to the last of the three pages starts a timer: nothing at 2 s, MainActivity at 3
        // s.
        pager.setCurrentItem(2);
        idleFor(2);
        assertNull(nextClass(guide2));
        idleFor(1);
        assertEquals(MainActivity.class.getName(), nextClass(guide2));
    }

    @Test
    public void autoLoginWithSavedToken() throws Exception {
        login("13800138001");
        api("/stub/release", "version_number=9.9");
        Activity splash = relaunch();
        waitUntil(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), nextClass(splash));
        // The version the stub release returns ends up in the stored login info after the
        // auto-login.
        assertEquals("9.9", LoginManager.getInstance().getLoginInfo(app).getVersion().getVersion_number());
    }

    @Test
    public void couponPopUpAfterStart() throws Exception {
        String mobile = login("13800138002");
        String id = LoginManager.getInstance().getLoginInfo(app).getId();
        Activity main = start(MainActivity.class, null);
        idleFor(4);
        // Nothing at 4 s and the pop-up by 5 s, so it appears only after the fifth second.
        assertNull(popUp());
        idleFor(1);
        waitUntil(() -> popUp() != null);
        // The stub holds two coupons for this user once the pop-up has shown.
        assertEquals(2, JSON.parseArray(api("/coupon/user", "user_id=" + id)).size());
        popUp().findViewById(R.id.iv_close).performClick();
        // Lets the close run before checking that the window is gone while the main screen stays
        // open.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(popUp());
        assertFalse(main.isFinishing());
        assertEquals(mobile, LoginManager.getInstance().getLoginInfo(app).getMobile());
    }

    /** The activity pop-up's window, if one is showing. */
    private static View popUp() {
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            // Scans every window root the window manager holds; the attachment check keeps a
            // closed pop-up's view from counting.
            if (v.findViewById(R.id.iv_act) != null && v.isAttachedToWindow()) return v;
        }
        return null;
    }

    @Test
    public void versionUpdatePopUp() throws Exception {
        login("13800138003");
        // Version 1.1 brings up the update dialog, whereas 1.0 in the next test does not.
        api("/stub/release", "version_number=1.1&update_content=Fixes");
        mainAfterAutoLogin();
        Dialog pop = ShadowDialog.getLatestDialog();
        assertTrue(pop.isShowing());
        assertEquals("Fixes", text(pop.findViewById(R.id.baseutils_upgrade_content)));
        pop.findViewById(R.id.baseutils_upgrade_later).performClick();
        assertFalse(pop.isShowing());
    }

    @Test
    public void noPopUpForSameVersionOrLoggedOut() throws Exception {
        api("/stub/release", "version_number=9.0");
        // Logged out, the main screen's checks show no update dialog even though the stub offers a
        // new version.
        start(MainActivity.class, null);
        idleFor(5);
        login("13800138004");
        api("/stub/release", "version_number=1.0");
        mainAfterAutoLogin();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void hotPatchDownloadAndRules() throws Exception {
        // Patch version 2 is downloaded into the patch folder under the external files dir.
        api("/stub/release", "patch_version=2&patch_url=/static/patch2.apatch");
        Activity main = start(MainActivity.class, null);
        File patch = new File(new File(main.getExternalFilesDir(null), "patch"), "patch2.apatch");
        idleFor(5);
        waitUntil(patch::isFile);

        // A lower patch version then makes the app delete the downloaded patch file.
        api("/stub/release", "patch_version=1&patch_url=/static/patch1.apatch");
        start(MainActivity.class, null);
        idleFor(5);
        waitUntil(() -> !patch.exists());

        // A patch version that is not a whole number gives the version-code error toast.
        api("/stub/release", "patch_version=1.2&patch_url=/static/patch3.apatch");
        start(MainActivity.class, null);
        idleFor(5);
        waitForToast(app.getString(R.string.patch_vesion_code_error));
    }

    @Test
    public void expiredSessionClearsLogin() throws Exception {
        login("13800138005");
        // The stub marks this user's session as expired, so the splash's token log-in is refused.
        api("/stub/expire", "user_id=" + LoginManager.getInstance().getLoginInfo(app).getId());
        Activity splash = relaunch();
        waitForToast(app.getString(R.string.load_dealine));
        assertNull(LoginManager.getInstance().getLoginInfo(app));
        // and goes on to the main screen, logged out
        waitUntil(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), nextClass(splash));
    }
}
