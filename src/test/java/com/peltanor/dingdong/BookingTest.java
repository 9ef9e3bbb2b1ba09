package com.peltanor.dingdong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.alibaba.fastjson.JSON;
import com.peltanor.dingdong.activity.AddAddressActivity;
import com.peltanor.dingdong.activity.DiscountCouponsActivity;
import com.peltanor.dingdong.activity.MyAddressActivity;
import com.peltanor.dingdong.manager.LoginManager;
import com.peltanor.dingdong.stub.State;
import com.peltanor.dingdong.wxapi.WXPayActivity;
import com.peltanor.dingdong.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/** Write a repair order and book it with each way of paying. */
public class BookingTest extends JobTestBase {
    private static final int MACAU = 2, HONG_KONG = 1;   // province rows of the region picker
    private final TimeZone zone = TimeZone.getDefault();
    private String userId;

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Turns the pickers of the latest picker dialog as a user would, then confirms. */
    private void pick(final View trigger, final int... rows) throws Exception {
        waitUntil(() -> {
            trigger.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d == null || !d.isShowing() || !(shadowOf(d).getView() instanceof LinearLayout)) return false;
            LinearLayout row = (LinearLayout) shadowOf(d).getView();
            if (((NumberPicker) row.getChildAt(0)).getMaxValue() < rows[0]) {
                d.dismiss();
                return false;
            }
            Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
            turn.setAccessible(true);
            for (int i = 0; i < rows.length; i++) turn.invoke(row.getChildAt(i), rows[i], true);
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            return true;
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in and adds an address in the given province's first city through the app's address form. */
    private void loginWithAddress(String mobile, int province) throws Exception {
        login(mobile);
        userId = LoginManager.getInstance().getLoginInfo(app).getId();
        final AddAddressActivity a = start(AddAddressActivity.class, null);
        ((EditText) a.findViewById(R.id.mk_et_user_name)).setText("Chan");
        ((EditText) a.findViewById(R.id.mk_et_phone)).setText("13800001111");
        ((EditText) a.findViewById(R.id.mk_door_number)).setText("Rua 1");
        pick(a.findViewById(R.id.mk_et_address), province, 0, 0);
        a.findViewById(R.id.tv_add_address).performClick();
        waitUntil(a::isFinishing);
    }

    /** Opens the write-order screen of service 101 as the service page does, and waits for its data. */
    private WXPayActivity openBooking(boolean withAddress) throws Exception {
        Intent in = new Intent(app, WXPayActivity.class).putExtra("serverName", "水管维修").putExtra("service_id", "101");
        final WXPayActivity b = start(WXPayActivity.class, in);
        waitUntil(() -> text(b.findViewById(R.id.tv_yy_money)).length() > 0
                && (!withAddress || text(b.findViewById(R.id.tv_yuer_money)).startsWith("(可用")));
        return b;
    }

    /** Picks date row, hour row, minute row in the service time picker. */
    private void time(WXPayActivity b, int date, int hour) throws Exception {
        pick(b.findViewById(R.id.rl_select_service_time), date, hour, 1);
    }

    private void submit(WXPayActivity b) throws Exception {
        b.findViewById(R.id.tv_commit_order).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.commit_order_notice), shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private State.Order lastOrder() {
        State.Order last = null;
        for (State.Order o : server.state().orders.values()) last = o;
        return last;
    }

    private static String photo(String name) throws Exception {
        return picture(new File(System.getProperty("java.io.tmpdir"), name)).getAbsolutePath();
    }

    /** Taps the photo grid and the given row of the photo/camera sheet; returns what it started. */
    private Intent photoSheet(WXPayActivity b, int row) {
        GridView grid = b.findViewById(R.id.gv_up_pic);
        grid.performItemClick(null, 0, 0);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(row).performClick();
        return shadowOf(b).getNextStartedActivity();
    }

    @Test
    public void writeAndSubmitRepairOrder() throws Exception {
        loginWithAddress("85366000017", MACAU);
        WXPayActivity b = openBooking(true);
        assertEquals("水管维修", text(b.findViewById(R.id.tv_fix_name)));
        assertEquals("澳门特别行政区澳门澳门半岛Rua 1", text(b.findViewById(R.id.tv_location)));
        // the address: picked from the address book
        b.findViewById(R.id.rl_location).performClick();
        Intent ask = shadowOf(b).getNextStartedActivity();
        final MyAddressActivity list = start(MyAddressActivity.class, ask);
        final android.widget.ListView rows = list.findViewById(R.id.mk_lv_address_record);
        waitUntil(() -> rows.getAdapter().getCount() == 1);
        rows.performItemClick(null, 0, 0);
        assertTrue(list.isFinishing());
        shadowOf(b).receiveResult(ask, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // the coupon list is offered for the door fee
        b.findViewById(R.id.rl_coupons).performClick();
        Intent coupons = shadowOf(b).getNextStartedActivity();
        assertEquals(DiscountCouponsActivity.class.getName(), coupons.getComponent().getClassName());
        assertEquals("50", coupons.getStringExtra("money"));
        // the time, the remark and two photos from the gallery plus one camera shot
        time(b, 1, 2);
        String when = text(b.findViewById(R.id.tv_service_time));
        assertTrue(when, when.endsWith(" 10:30"));
        ((EditText) b.findViewById(R.id.et_bz)).setText("Tap leaks");
        Intent gallery = photoSheet(b, R.id.tv_one);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo("cd1.jpg"));
        picked.add(photo("cd2.jpg"));
        shadowOf(b).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", picked));
        Intent camera = photoSheet(b, R.id.tv_two);
        shadowOf(b).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("CAMEAR_PATH", photo("cd3.jpg")));
        assertEquals(4, ((GridView) b.findViewById(R.id.gv_up_pic)).getAdapter().getCount());

        // WeChat is preselected; the order waits for its payment
        submit(b);
        waitUntil(() -> lastOrder() != null);
        State.Order o = lastOrder();
        assertEquals(101, o.serviceId);
        assertEquals(when, o.appointmentTime);
        assertEquals("Tap leaks", o.remark);
        assertEquals(3, o.images.size());
        assertEquals(10, o.status);
        assertEquals("wechat", o.pendingPay);
    }

    @Test
    public void payBookingWithWeChat() throws Exception {
        loginWithAddress("85366000018", MACAU);
        final WXPayActivity b = openBooking(true);
        time(b, 1, 2);
        submit(b);
        waitUntil(() -> lastOrder() != null);
        // the WeChat app pays and answers
        paymentArrives(lastOrder());
        WXPayEntryActivity entry = start(WXPayEntryActivity.class, null);
        PayResp resp = new PayResp();
        resp.errCode = 0;
        entry.onResp(resp);
        waitForToast(app.getString(R.string.pay_success));
        waitUntil(b::isFinishing);
        assertEquals(20, lastOrder().status);
    }

    @Test
    public void payBookingWithAlipay() throws Exception {
        loginWithAddress("85366000019", MACAU);
        final WXPayActivity b = openBooking(true);
        b.findViewById(R.id.iv_zfb).performClick();
        time(b, 1, 2);
        submit(b);
        waitForToast(app.getString(R.string.pay_fail));
        assertFalse(b.isFinishing());
        assertEquals("alipay", lastOrder().pendingPay);
        assertEquals(10, lastOrder().status);
    }

    @Test
    public void bookPayingCashOrBalance() throws Exception {
        loginWithAddress("85366000020", MACAU);
        final WXPayActivity b = openBooking(true);
        assertEquals(View.VISIBLE, b.findViewById(R.id.rl_cash_pay).getVisibility());
        b.findViewById(R.id.iv_cash).performClick();
        time(b, 1, 2);
        submit(b);
        waitForToast(app.getString(R.string.yy_ok));
        assertTrue(b.isFinishing());
        assertEquals("cash", lastOrder().payType);
        assertTrue(lastOrder().cashPending);

        ShadowToast.reset();
        final WXPayActivity c = openBooking(true);
        assertEquals("(可用：100.00MOP$)", text(c.findViewById(R.id.tv_yuer_money)));
        c.findViewById(R.id.iv_yuer).performClick();
        time(c, 1, 2);
        submit(c);
        waitForToast(app.getString(R.string.yy_ok));
        assertTrue(c.isFinishing());
        assertEquals("balance", lastOrder().payType);
        assertEquals(20, lastOrder().status);
        assertEquals("50.00", server.state().users.get(userId).balance.setScale(2).toPlainString());
    }

    @Test
    public void bookWithVipCard() throws Exception {
        loginWithAddress("85366000021", MACAU);
        // the test's own setup: a VIP card on that address, paid
        int addressId = server.state().addresses.keySet().iterator().next();
        String card = api("/meal/order", "user_id=" + userId + "&meal_id=1&address_id=" + addressId + "&pay_type=wechat");
        paymentArrives(JSON.parseObject(card).getIntValue("order_id"));
        final WXPayActivity b = openBooking(true);
        assertEquals(View.GONE, b.findViewById(R.id.cl_pay_type).getVisibility());
        time(b, 1, 2);
        submit(b);
        waitForToast(app.getString(R.string.yy_ok));
        assertTrue(b.isFinishing());
        assertEquals("writeoff", lastOrder().payType);
        assertEquals(0, lastOrder().advance.signum());
        assertEquals(20, lastOrder().status);
    }

    /** Submit needs an address and a time; today's hours start at now+1. */
    @Test
    public void submitNeedsAddressAndTime_firstDayHourAfterNow() throws Exception {
        // a zone where it is now 12 o'clock, so the first day's 08:00 is past and 18:00 is open
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = ((12 - utc) % 24 + 24) % 24;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset > 12 ? offset - 24 : offset)));
        login("85366000022");
        WXPayActivity b = openBooking(false);
        assertEquals(app.getString(R.string.no_write_address), text(b.findViewById(R.id.tv_location)));
        b.findViewById(R.id.tv_commit_order).performClick();
        assertEquals(app.getString(R.string.please_select_address), ShadowToast.getTextOfLatestToast());
        b.finish();

        loginWithAddress("85366000022", MACAU);
        b = openBooking(true);
        b.findViewById(R.id.tv_commit_order).performClick();
        assertEquals(app.getString(R.string.please_select_time), ShadowToast.getTextOfLatestToast());
        time(b, 0, 0);
        assertEquals(app.getString(R.string.no_able_apptiontime), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(b.findViewById(R.id.tv_service_time)));
        time(b, 0, 10);
        assertTrue(text(b.findViewById(R.id.tv_service_time)).endsWith(" 18:30"));
        assertTrue(server.state().orders.isEmpty());
    }

    /** Nine photos at most: the camera is refused at nine, the gallery offers only what is left. */
    @Test
    public void ninthPhotoLimit() throws Exception {
        login("85366000023");
        WXPayActivity b = openBooking(false);
        Intent camera = photoSheet(b, R.id.tv_two);
        shadowOf(b).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("CAMEAR_PATH", photo("cd9.jpg")));
        Intent gallery = photoSheet(b, R.id.tv_one);
        assertEquals(8, gallery.getIntExtra("PHOTO_COUNT", 0));
        ArrayList<String> picked = new ArrayList<>();
        for (int i = 0; i < 8; i++) picked.add(photo("cd9" + i + ".jpg"));
        shadowOf(b).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", picked));
        assertNull(photoSheet(b, R.id.tv_two));
        assertEquals(app.getString(R.string.max_pic_sum), ShadowToast.getTextOfLatestToast());
    }

    /** A balance payment larger than the balance: the server's error is shown and the screen stays. */
    @Test
    public void balanceLargerThanBalance_showsServerError() throws Exception {
        loginWithAddress("85366000024", HONG_KONG);   // door fee 60 of a balance of 100
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            WXPayActivity b = openBooking(true);
            b.findViewById(R.id.iv_yuer).performClick();
            time(b, 1, 2);
            submit(b);
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(i == 0 ? app.getString(R.string.yy_ok) : "Insufficient balance", ShadowToast.getTextOfLatestToast());
            assertEquals(i == 0, b.isFinishing());
        }
        assertEquals(1, server.state().orders.size());
        assertEquals("40.00", server.state().users.get(userId).balance.setScale(2).toPlainString());

        // refused with two photos, the user drops the first and pays with WeChat: one photo goes
        WXPayActivity b = openBooking(true);
        Intent gallery = photoSheet(b, R.id.tv_one);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo("cd41.jpg"));
        picked.add(photo("cd42.jpg"));
        shadowOf(b).receiveResult(gallery, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", picked));
        b.findViewById(R.id.iv_yuer).performClick();
        time(b, 1, 2);
        ShadowToast.reset();
        submit(b);
        waitUntil(() -> "Insufficient balance".equals(ShadowToast.getTextOfLatestToast()));
        GridView grid = b.findViewById(R.id.gv_up_pic);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_close).performClick();
        b.findViewById(R.id.iv_wx).performClick();
        submit(b);
        waitUntil(() -> server.state().orders.size() == 2);
        assertEquals(1, lastOrder().images.size());
    }
}
