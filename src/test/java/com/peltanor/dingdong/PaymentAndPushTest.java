/*
 * Tests the payment sheet of a billed order, its payment methods and the order push dialogs,
 * against a local server whose records the tests inspect. user() logs in and saves an address, and
 * book() books service 101 paying with a chosen icon. billed() then takes the order through
 * accept, arrive and bill to status 70. sheet() opens the payment sheet, pay() chooses a method
 * and pays, and wechatAnswers() hands a result code straight to the payment entry activity. The
 * push tests bind the socket service, wait until it is open, and then let each master step push a
 * message whose dialog pushed() waits for.
 */
package com.peltanor.dingdong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.peltanor.dingdong.activity.AddAddressActivity;
import com.peltanor.dingdong.activity.DiscountCouponsActivity;
import com.peltanor.dingdong.activity.MainActivity;
import com.peltanor.dingdong.activity.OrderDetailActivity;
import com.peltanor.dingdong.activity.PushOrderPayActivity;
import com.peltanor.dingdong.manager.LoginManager;
import com.peltanor.dingdong.service.JWebSocketClientService;
import com.peltanor.dingdong.stub.State;
import com.peltanor.dingdong.wxapi.WXPayActivity;
import com.peltanor.dingdong.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;

/** The payment sheet of an order and its ways to pay, and order pushes. */
public class PaymentAndPushTest extends JobTestBase {

    // ------------------------------------------------------------------ the user's way there

    /** Logs in and adds an address (first province and city, door fee 30) through the address screen. */
    private void user() throws Exception {
        // Every test here starts with this login and address, so the door fee and balance amounts
        // asserted below all rely on it.
        login("66001234");
        AddAddressActivity add = start(AddAddressActivity.class, null);
        settle();
        ((EditText) add.findViewById(R.id.mk_et_user_name)).setText("Chan");
        ((EditText) add.findViewById(R.id.mk_et_phone)).setText("13800001234");
        ((EditText) add.findViewById(R.id.mk_door_number)).setText("Rua 1");
        add.findViewById(R.id.mk_et_address).performClick();
        // Accepts the address dialog's default choice.
        tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        add.findViewById(R.id.tv_add_address).performClick();
        settle();
        // The toast text becomes the failure message, so a refused address shows the server's
        // reason.
        assertTrue(ShadowToast.getTextOfLatestToast(), add.isFinishing());
    }

    /** Books service 101 on the booking screen, paying with the given icon; returns the order. */
    private State.Order book(int payIcon) throws Exception {
        WXPayActivity w = start(WXPayActivity.class, new Intent(app, WXPayActivity.class)
                .putExtra("serverName", "Pipes").putExtra("service_id", "101"));
        settle();
        // The picker opens as an AlertDialog with NumberPicker wheels.
        w.findViewById(R.id.rl_select_service_time).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The first NumberPicker found depth-first is set to 1 (tomorrow); find returns null when
        // none exists.
        find(picker.getWindow().getDecorView(), NumberPicker.class).setValue(1); // tomorrow
        tap(picker, DialogInterface.BUTTON_POSITIVE);
        w.findViewById(payIcon).performClick();
        w.findViewById(R.id.tv_commit_order).performClick();
        // The commit opens a confirmation; tap settles, so the booking's answer is handled before
        // the orders are read.
        tap(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        State.Order last = null;
        // Takes the last order in iteration order as the one just booked; null if the server has
        // none.
        for (State.Order o : server.state().orders.values()) last = o;
        return last;
    }

    /** A booked order paid from the balance, taken by a master, billed: status 70, the sheet owes material + labor. */
    private State.Order billed(String material, String labor) throws Exception {
        // The balance pays the door fee at booking: the sheet later shows 70.00 left from the 100
        // that a refund restores.
        State.Order o = book(R.id.iv_yuer);
        master("accept", o);
        master("arrive", o);
        master("bill?material=" + material + "&labor=" + labor, o);
        return o;
    }

    /** The master's step on the order; action may carry its own query ("bill?material=20"). */
    private void master(String action, State.Order o) throws Exception {
        // The action is split at "?". For example, "bill?material=20&labor=30" posts
        // order_id=N&material=20&labor=30 to /stub/master/bill, and an action with no "?" gives a
        // one-element array and no extra parameters.
        String[] a = action.split("\\?");
        api("/stub/master/" + a[0], "order_id=" + o.id + (a.length > 1 ? "&" + a[1] : ""));
    }

    /** Opens the payment sheet as the order list's pay button does. */
    private PushOrderPayActivity sheet(State.Order o) throws Exception {
        // The same extras the order list passes; the city id decides which payment rows are
        // offered.
        PushOrderPayActivity s = start(PushOrderPayActivity.class, new Intent(app, PushOrderPayActivity.class)
                .putExtra("order_id", o.id).putExtra("order_status", o.status).putExtra("order_city_id", o.cityId));
        settle();
        return s;
    }

    private void pay(Activity sheet, int icon) throws Exception {
        sheet.findViewById(icon).performClick();
        // tv_ljzf sends the payment with the method selected by the icon tap just before it.
        sheet.findViewById(R.id.tv_ljzf).performClick();
        settle();
    }

    /** WeChat's part: the payment ends with errCode, handed to the pay entry activity. */
    private void wechatAnswers(int errCode) throws Exception {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        // The entry activity's onResp is called directly. Below, 0 leads to the success toast with
        // the sheet closed, and -2 to the cancel toast with the sheet left open.
        start(WXPayEntryActivity.class, null).onResp(resp);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        // The loop condition tests for a ViewGroup on each pass, so a plain view ends the search
        // at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), cls);
            if (t != null) return t;
        }
        return null;
    }

    private String money(String m) {
        // Amounts show with this prefix, e.g. money("20.00") gives "MOP$20.00".
        return "MOP$" + m;
    }

    // ------------------------------------------------------------------ the payment sheet and its ways to pay

    @Test
    public void paymentSheetShowsCostsCouponsAndCountdown() throws Exception {
        user();
        State.Order o = billed("20", "30");
        // Taps before the order has arrived (the server holds its answers) do nothing.
        synchronized (server.state()) {
            Activity early = start(PushOrderPayActivity.class, new Intent(app, PushOrderPayActivity.class)
                    .putExtra("order_id", o.id).putExtra("order_status", o.status).putExtra("order_city_id", o.cityId));
            for (int id : new int[]{R.id.ll_contacts, R.id.tv_coupons_msg, R.id.tv_ljzf}) {
                early.findViewById(id).performClick();
            }
            assertNull(shadowOf(early).getNextStartedActivity());
        }
        settle();
        assertEquals(70, o.status);
        PushOrderPayActivity s = sheet(o);
        // Material 20 plus labor 30 plus the door fee of 30 gives 80. The door fee was paid at
        // booking, so 50 is still due, and the balance shows the 70 left.
        assertTrue(text(s.findViewById(R.id.tv_cl_money)).contains(money("20.00")));
        assertTrue(text(s.findViewById(R.id.tv_rg_money)).contains(money("30.00")));
        assertTrue(text(s.findViewById(R.id.tv_total_money)).contains(money("80.00")));
        assertTrue(text(s.findViewById(R.id.tv_dj_money)).contains(money("50.00")));
        assertEquals(app.getString(R.string.enable_used_coupon, "0"), text(s.findViewById(R.id.tv_coupons_msg)));
        assertTrue(text(s.findViewById(R.id.tv_yuer_money)).contains("70.00"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The countdown reads mm:ss, from 30:00 down.
        assertTrue(text(s.findViewById(R.id.tv_pay_count_down_time)).matches("[0-2]\\d:[0-5]\\d|30:00"));
        s.findViewById(R.id.tv_close).performClick();
        assertTrue(s.isFinishing());
    }

    @Test
    public void paymentSheet_nothingDueOffersCashOnlyWhichTheServerRefusesAfterPayment() throws Exception {
        user();
        // With labor 0 and the master's collect step, nothing is due, so only the cash row shows
        // and the server refuses a cash payment.
        State.Order o = billed("20", "0");
        master("collect", o);
        PushOrderPayActivity s = sheet(o);
        assertEquals(View.GONE, s.findViewById(R.id.rl_wx).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.rl_yuer_pay).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.rl_cash_pay).getVisibility());
        s.findViewById(R.id.tv_ljzf).performClick();
        settle();
        assertEquals("This order cannot be paid in cash now", ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());
    }

    @Test
    public void payWithWechat() throws Exception {
        user();
        State.Order o = book(R.id.iv_wx);
        assertEquals(10, o.status);
        PushOrderPayActivity s = sheet(o);
        // status 10 outside cities 395/396: no cash on site
        assertEquals(View.GONE, s.findViewById(R.id.rl_cash_pay).getVisibility());
        pay(s, R.id.iv_wx);
        // pendingPay records the method the sheet asked the server to start.
        assertEquals("wechat", o.pendingPay);
        paymentArrives(o);
        wechatAnswers(0);
        assertEquals(app.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast());
        assertTrue(s.isFinishing());
        assertEquals(20, o.status);
    }

    @Test
    public void wechatPayCancelledKeepsSheetAndOrderUnpaid() throws Exception {
        user();
        State.Order o = book(R.id.iv_wx);
        PushOrderPayActivity s = sheet(o);
        pay(s, R.id.iv_wx);
        wechatAnswers(-2);
        assertEquals(app.getString(R.string.pay_cancel), ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());
        assertEquals(10, o.status);
    }

    @Test
    public void payWithAlipayStaysUnpaid() throws Exception {
        user();
        State.Order o = book(R.id.iv_wx);
        PushOrderPayActivity s = sheet(o);
        pay(s, R.id.iv_zfb);
        // This method ends in the failure toast, and the order stays at 10.
        waitForToast(app.getString(R.string.pay_fail));
        assertFalse(s.isFinishing());
        assertEquals("alipay", o.pendingPay);
        assertEquals(10, o.status);
    }

    @Test
    public void declareCashPayment() throws Exception {
        user();
        State.Order o = billed("20", "30");
        PushOrderPayActivity s = sheet(o);
        pay(s, R.id.iv_cash);
        assertEquals(app.getString(R.string.cash_pay_commit), ShadowToast.getTextOfLatestToast());
        assertTrue(s.isFinishing());
        // A cash payment moves the order to 80 and marks it as waiting for cash.
        assertEquals(80, o.status);
        assertTrue(o.cashPending);
    }

    @Test
    public void payFromWalletBalance() throws Exception {
        user();
        State.Order o = billed("20", "30");
        PushOrderPayActivity s = sheet(o);
        pay(s, R.id.iv_yuer);
        assertEquals(app.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast());
        assertTrue(s.isFinishing());
        assertEquals(80, o.status);
        // 70 left after booking, minus 50 due, gives 20.00.
        assertEquals(new BigDecimal("20.00"), server.state().users.get(o.userId).balance.setScale(2));
    }

    @Test
    public void balanceTooLowShowsServerMessage() throws Exception {
        user();
        // 60 + 40 + 30 gives 100 due, more than the 70 balance, so the server refuses and the
        // order stays at 70.
        State.Order o = billed("60", "40");
        pay(sheet(o), R.id.iv_yuer);
        assertEquals("Insufficient balance", ShadowToast.getTextOfLatestToast());
        assertEquals(70, o.status);
    }

    @Test
    public void applyCouponToPayment() throws Exception {
        user();
        start(MainActivity.class, null); // its coupon pop-up hands out the campaign coupons
        // Six seconds of main-looper time let the pop-up's delayed work run; settle then waits for
        // its requests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        settle();
        State.Order o = billed("60", "40");
        PushOrderPayActivity s = sheet(o);
        // Two coupons are usable for this sheet.
        assertEquals(app.getString(R.string.enable_used_coupon, "2"), text(s.findViewById(R.id.tv_coupons_msg)));
        s.findViewById(R.id.tv_coupons_msg).performClick();
        Intent request = shadowOf(s).getNextStartedActivity();
        // The coupon list receives the total of 130.00 (60 + 40 + 30) as money.
        assertEquals("130.00", request.getStringExtra("money"));
        DiscountCouponsActivity list = start(DiscountCouponsActivity.class, request);
        settle();
        ListView rows = list.findViewById(R.id.mk_cy_lv);
        shadowOf(rows).performItemClick(0); // the 20 off from 100 coupon
        // The coupon list's result is fed back to the sheet by hand, since the two screens are
        // started separately.
        shadowOf(s).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals(app.getString(R.string.pay_full_cut, "100.00", "20.00"), text(s.findViewById(R.id.tv_coupons_msg)));
        // The 20 off from 100 coupon lowers the 100 due to 80.
        assertTrue(text(s.findViewById(R.id.tv_dj_money)).contains(money("80.00")));
        pay(s, R.id.iv_wx);
        paymentArrives(o);
        wechatAnswers(0);
        assertTrue(s.isFinishing());
        assertEquals(80, o.status);
        assertEquals(new BigDecimal("20.00"), o.couponFee.setScale(2));
        // The coupon the order used is marked with status 2 once the payment completes.
        assertEquals(2, server.state().coupons.get(o.couponId).status);
    }

    // ------------------------------------------------------------------ order pushes

    private JWebSocketClientService socket;

    /** Waits until the push socket the screen bound is open. */
    private void socketOpen() throws Exception {
        app.bindService(new Intent(app, JWebSocketClientService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder b) {
                socket = ((JWebSocketClientService.JWebSocketClientBinder) b).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // Waits for the bound service's socket to exist and report itself open, so pushes sent
        // afterwards can arrive.
        waitUntil(() -> socket != null && socket.client != null && socket.client.isOpen());
    }

    /** The master's step sends its push; returns the dialog it shows once its message is msgId. */
    private AlertDialog pushed(String action, State.Order o, int msgId) throws Exception {
        master(action, o);
        String msg = app.getString(msgId);
        // Matches on the message of the latest dialog only, so a dialog that opens later replaces
        // an earlier match.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && msg.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** How many dialogs with this message the screen has shown. */
    private int shown(Activity screen, int msgId) {
        // Idling first shows any dialogs still posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c instanceof ContextWrapper && c != screen) c = ((ContextWrapper) c).getBaseContext();
            if (d instanceof AlertDialog && c == screen && app.getString(msgId).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) n++;
        }
        return n;
    }

    private void tap(AlertDialog d, int button) throws Exception {
        d.getButton(button).performClick();
        // settle lets the request started by the button finish before the caller checks the order.
        settle();
    }

    @Test
    public void orderPushesOnMainScreen() throws Exception {
        user();
        State.Order o = book(R.id.iv_yuer);
        State.Order other = book(R.id.iv_yuer);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        c.pause().resume();   // as behind a permission prompt: paused, never stopped
        socketOpen();
        pushed("accept", o, R.string.order_has_accept);
        // Exactly one: a screen that is paused but not stopped shows each push once.
        assertEquals(1, shown(main, R.string.order_has_accept));
        // The arrive push is not awaited; the next wait looks only for the bill dialog.
        master("arrive", o);
        tap(pushed("bill?material=20", o, R.string.order_apply_pay), DialogInterface.BUTTON_POSITIVE);
        // The bill dialog's positive button opens the payment sheet for the pushed order.
        Intent payIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(PushOrderPayActivity.class.getName(), payIntent.getComponent().getClassName());
        assertEquals(o.id, payIntent.getIntExtra("order_id", 0));
        // On the main screen the collect push shows order_pay_ok, while the detail screen below
        // shows order_accept_pay.
        pushed("collect", o, R.string.order_pay_ok);
        tap(pushed("endService", o, R.string.order_confirm_end), DialogInterface.BUTTON_POSITIVE);
        assertEquals(90, o.status);
        // The negative button dials the service number from the login info and leaves the other
        // order at 100.
        tap(pushed("cancel", other, R.string.order_has_cancel), DialogInterface.BUTTON_NEGATIVE);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + LoginManager.getInstance().getLoginInfo(app).getService_mobile(), dial.getDataString());
        assertEquals(100, other.status);
    }

    @Test
    public void orderPushesOnAnOrderScreen() throws Exception {
        user();
        State.Order o = book(R.id.iv_yuer);
        State.Order other = book(R.id.iv_yuer);
        ActivityController<OrderDetailActivity> c = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(app, OrderDetailActivity.class).putExtra("order_id", o.id).putExtra("order_status", o.status)).setup();
        OrderDetailActivity detail = c.get();
        c.pause().resume();
        settle();
        socketOpen();
        pushed("accept", o, R.string.order_has_accept);
        assertEquals(1, shown(detail, R.string.order_has_accept));
        master("arrive", o);
        tap(pushed("bill?material=20", o, R.string.order_apply_pay), DialogInterface.BUTTON_POSITIVE);
        assertEquals(o.id, shadowOf(detail).getNextStartedActivity().getIntExtra("order_id", 0));
        pushed("collect", o, R.string.order_accept_pay);
        tap(pushed("endService", o, R.string.order_confirm_end), DialogInterface.BUTTON_POSITIVE);
        assertEquals(90, o.status);
        // Here the positive button confirms the master's cancel, so the other order moves to 200.
        tap(pushed("cancel", other, R.string.order_has_cancel), DialogInterface.BUTTON_POSITIVE);
        assertEquals(200, other.status);
    }
}
