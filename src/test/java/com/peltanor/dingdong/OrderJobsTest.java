/*
 * Tests the order tab, the order detail screen and the user's actions on an order, using
 * Robolectric screens against a local server whose state the tests read and change directly.
 * book() logs in, saves an address and books one order, then returns the server's newest order.
 * Each test then moves that order through the master's steps with master(), opens the order tab or
 * the detail screen, and checks rows, statuses, dialogs, toasts, dialed numbers and the server's
 * records. The dialog helpers idle the main looper after each tap so that posted work runs before
 * the checks. settle() follows each tap that reaches the server, so that its answer is handled
 * before the next step.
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.nz.baseutils.OkHttpUtils;
import com.peltanor.dingdong.activity.AddAddressActivity;
import com.peltanor.dingdong.activity.MainActivity;
import com.peltanor.dingdong.activity.OrderDetailActivity;
import com.peltanor.dingdong.activity.RePublishOrderActivity;
import com.peltanor.dingdong.adapter.OrderListAdapter;
import com.peltanor.dingdong.stub.State;
import com.peltanor.dingdong.view.MyPullToRefreshListView;
import com.peltanor.dingdong.wxapi.WXLoadActivity;
import com.peltanor.dingdong.wxapi.WXPayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The order tab, an order's detail and the user's actions on an order. */
public class OrderJobsTest extends JobTestBase {

    /**
     * The number that the list row's service button, the detail's contact row and the
     * master-cancel dialog's negative button are all expected to dial.
     */
    private static final String SERVICE_MOBILE = "85328000000";

    // ------------------------------------------------------------------ helpers

    /** Logs in and books one order of service 101 through the address and booking screens. */
    private State.Order book(boolean balance, String photo) throws Exception {
        // A login is needed first, because the address and booking screens below act for a
        // logged-in user.
        login("66001234");
        AddAddressActivity add = start(AddAddressActivity.class, null);
        settle();
        ((EditText) add.findViewById(R.id.mk_et_user_name)).setText("Chan");
        ((EditText) add.findViewById(R.id.mk_et_phone)).setText("13800001111");
        ((EditText) add.findViewById(R.id.mk_door_number)).setText("Rua 1");
        // Tapping the address field opens a chooser dialog; the positive button accepts whatever
        // entry that dialog shows by default.
        add.findViewById(R.id.mk_et_address).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        add.findViewById(R.id.tv_add_address).performClick();
        settle();
        // A screen that is still open means the address was not saved, so the helper stops here
        // rather than booking without an address.
        assertTrue(add.isFinishing());

        // The two extras give the service name shown on the booking screen and the service id sent
        // with the order (101).
        WXPayActivity pay = start(WXPayActivity.class, new Intent(app, WXPayActivity.class)
                .putExtra("serverName", "水管维修").putExtra("service_id", "101"));
        settle();
        // For a photo, the first grid cell opens a chooser. Its tv_one entry starts a picker for a
        // result, and the path is fed back as the SELECTED_PHOTOS extra so the booking screen
        // attaches it.
        if (photo != null) {
            ((GridView) pay.findViewById(R.id.gv_up_pic)).performItemClick(null, 0, 0);
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_one).performClick();
            Intent pick = shadowOf(pay).getNextStartedActivityForResult().intent;
            ArrayList<String> paths = new ArrayList<>();
            paths.add(photo);
            shadowOf(pay).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("SELECTED_PHOTOS", paths));
        }
        // Tapping the balance icon pays the booking from the wallet; without that tap the order is
        // left unpaid.
        if (balance) {
            pay.findViewById(R.id.iv_yuer).performClick();
        }
        pickSecondDate(pay.findViewById(R.id.rl_select_service_time));
        // The commit is answered asynchronously, so the order count taken before the commit is
        // what the wait below compares against to see the new order arrive.
        int before = server.state().orders.size();
        pay.findViewById(R.id.tv_commit_order).performClick();
        // The commit asks for confirmation first; the positive button sends the booking.
        button(DialogInterface.BUTTON_POSITIVE);
        waitUntil(() -> server.state().orders.size() > before);
        settle();
        pay.finish();
        // reduce((a, b) -> b) keeps the last order the map iterates, which the helper takes as the
        // one just booked. get() throws if the map is empty.
        State.Order o = server.state().orders.values().stream().reduce((a, b) -> b).get();
        // A booking paid from the balance lands at status 20, and an unpaid one at 10. Any other
        // value fails the helper before a test depends on it.
        assertEquals(balance ? 20 : 10, o.status);
        return o;
    }

    /** Opens the time picker and takes tomorrow at the first hour. */
    private void pickSecondDate(View opener) {
        opener.performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        // The wheels are found by walking the dialog's view tree, since they are looked up by type
        // rather than by id.
        collect(picker.getWindow().getDecorView(), wheels);
        // Index 0 is the first wheel in layout order; value 1 is the day after the first one the
        // wheel offers.
        wheels.get(0).setValue(1);
        button(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Collects depth-first in child order, so the list order matches the order of the wheels in
     * the layout.
     */
    private static void collect(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) {
            out.add((NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Taps a button of the dialog on top; its answer runs through the main looper. */
    private static void button(int which) {
        // Uses the most recently shown AlertDialog, so call it right after the tap that opened the
        // dialog.
        button(ShadowAlertDialog.getLatestAlertDialog(), which);
    }

    private static void button(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // Idling runs the handler work the click posted, such as a dismissal or a request whose
        // reply is handled on the main thread, before the caller checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The dialog with this message: the one on top when a tap just opened it, else the one a reply
     * opens (order pushes may open dialogs of their own meanwhile).
     */
    private AlertDialog dialog(int message) throws Exception {
        // A one-element array, so that the lambda below can replace the candidate; it starts from
        // the dialog on top.
        AlertDialog[] found = {ShadowAlertDialog.getLatestAlertDialog()};
        waitUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                // Once the candidate carries the message it is kept. Otherwise any shown
                // AlertDialog with the message is adopted, and failing that the old candidate
                // stays.
                found[0] = has(found[0], message) ? found[0] : d instanceof AlertDialog && has((AlertDialog) d, message) ? (AlertDialog) d : found[0];
            }
            // The predicate is evaluated again on each poll by waitUntil, so a dialog opened by a
            // late reply is found too.
            return has(found[0], message);
        });
        return found[0];
    }

    private boolean has(AlertDialog d, int message) {
        // A dialog must be showing and have exactly this message. String.valueOf turns a null
        // message into "null", so a dialog with no message never matches.
        return d != null && d.isShowing() && app.getString(message).equals(String.valueOf(shadowOf(d).getMessage()));
    }

    private String master(String action, int orderId, String more) throws Exception {
        // A non-empty more must start with "&". For example, master("arrive", 7,
        // "&lat=22.2000&lon=113.5500") posts order_id=7&lat=22.2000&lon=113.5500 to
        // /stub/master/arrive.
        return api("/stub/master/" + action, "order_id=" + orderId + more);
    }

    /** The main screen on its order tab, with its first page loaded. */
    private MainActivity orderTab() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.item_order);
        settle();
        return main;
    }

    private static OrderListAdapter rows(Activity main) {
        ListAdapter a = ((MyPullToRefreshListView) main.findViewById(R.id.lv_order)).getContentListView().getAdapter();
        // The list view can wrap its adapter in a HeaderViewListAdapter once headers or footers
        // exist, so the wrapper is unwrapped to reach the OrderListAdapter.
        return (OrderListAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
    }

    private static View row(Activity main, int pos) {
        // With no convertView a fresh row is built from the adapter's current data, so calling
        // this again after a change shows the new state. Taps on it run the adapter's own
        // listeners.
        return rows(main).getView(pos, null, null);
    }

    /** Opens the detail of an order as its list row does. */
    private OrderDetailActivity detail(State.Order o) throws Exception {
        // The same three extras a list row passes: order id, status and service id.
        OrderDetailActivity d = start(OrderDetailActivity.class, new Intent(app, OrderDetailActivity.class)
                .putExtra("order_id", o.id).putExtra("order_status", o.status).putExtra("service_id", o.serviceId));
        settle();
        return d;
    }

    private void assertDialed(Activity from, String number) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // started activity; this must be the next one after the tap.
        Intent dial = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + number, dial.getData().toString());
    }

    private void pull(Activity main, boolean up) throws Exception {
        MyPullToRefreshListView lv = main.findViewById(R.id.lv_order);
        // The library's refresh listener is a private field, so reflection reaches it and its
        // callbacks are called directly without simulating a drag gesture.
        Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        f.setAccessible(true);
        @SuppressWarnings("unchecked")
        PullToRefreshBase.OnRefreshListener2<ListView> l = (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(lv);
        if (up) {
            l.onPullUpToRefresh(lv);
        } else {
            l.onPullDownToRefresh(lv);
        }
        settle();
    }

    // ------------------------------------------------------------------ the order tab, an order's detail and actions

    @Test
    public void orderListTabsRefreshAndMore() throws Exception {
        State.Order o = book(false, null);
        MainActivity main = orderTab();
        assertEquals(1, rows(main).getCount());
        assertEquals("水管维修", text(row(main, 0).findViewById(R.id.tv_service_name)));
        assertEquals(o.orderNo, text(row(main, 0).findViewById(R.id.tv_order_no)).replace(app.getString(R.string.order_number), ""));

        main.findViewById(R.id.tv_finish_order).performClick();
        settle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_no_data).getVisibility());
        // a late answer for a tab the user has already left changes nothing
        main.findViewById(R.id.tv_dzf_order).performClick();
        // Polls up to 500 times at 10 ms (about 5 seconds) until OkHttp has no running or queued
        // calls. At that point the reply to the tab switch has come back but has not yet been
        // handled on the main looper.
        okhttp3.Dispatcher calls = OkHttpUtils.getInstance().getClient().dispatcher();
        for (int i = 0; i < 500 && calls.runningCallsCount() + calls.queuedCallsCount() > 0; i++) {
            Thread.sleep(10);   // answered: the reply waits on the main looper
        }
        // Holding the server state's lock keeps the server from answering the request for the
        // finished tab. Idling then handles only the stale reply for tv_dzf, and the empty panel
        // must still show.
        synchronized (server.state()) {
            main.findViewById(R.id.tv_finish_order).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.VISIBLE, main.findViewById(R.id.rl_no_data).getVisibility());
        }
        settle();
        main.findViewById(R.id.tv_dzf_order).performClick();
        settle();
        assertEquals(View.GONE, main.findViewById(R.id.rl_no_data).getVisibility());
        assertEquals(1, rows(main).getCount());

        // Pulling down reloads page 1, which still holds the one order.
        pull(main, false);
        assertEquals(1, rows(main).getCount());
        pull(main, true);   // page 2 is empty: the rows stay, paging ends
        assertEquals(1, rows(main).getCount());
        ShadowToast.reset();
        // A second pull after paging ended answers with a toast instead of a request. Advancing
        // the clock by a second lets any delayed work that posts it run.
        pull(main, true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(app.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());

        // paid in cash, then cancelled by the master: the order waits under "to confirm"
        api("/order/cashOrder", "user_id=" + o.userId + "&order_id=" + o.id);
        master("cancel", o.id, "");
        main.findViewById(R.id.tv_dqr_order).performClick();
        settle();
        assertEquals(View.GONE, main.findViewById(R.id.rl_no_data).getVisibility());
        assertEquals(1, rows(main).getCount());
        assertEquals(app.getString(R.string.qr_service_end_order), text(row(main, 0).findViewById(R.id.tv_status)));
    }

    @Test
    public void loggedOutShowsLogInPanel() throws Exception {
        MainActivity main = orderTab();
        // Without a login the tab shows the log-in panel instead of a list; its button opens the
        // login screen.
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_no_load).getVisibility());
        main.findViewById(R.id.tv_just_load).performClick();
        assertEquals(WXLoadActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void orderDetail() throws Exception {
        State.Order o = book(true, null);
        MainActivity main = orderTab();
        row(main, 0).findViewById(R.id.rl_order_item).performClick();
        // The row's tap starts the detail screen with the row's extras.
        Activity d = next(main);
        settle();
        assertTrue(d instanceof OrderDetailActivity);
        assertEquals("Waiting for a master", text(d.findViewById(R.id.tv_status)));
        assertTrue(text(d.findViewById(R.id.tv_address)).endsWith("Rua 1"));
        assertEquals("Chan 13800001111", text(d.findViewById(R.id.tv_user_name_phone)));
        assertTrue(text(d.findViewById(R.id.tv_fix_order_number)).contains(o.orderNo));
        assertEquals(app.getString(R.string.order_cancel), text(d.findViewById(R.id.tv_sqsh)));
        // A balance-paid order waiting for a master has nothing to pay, so the pay button is
        // hidden and only cancel is offered.
        assertEquals(View.GONE, d.findViewById(R.id.tv_ljzf).getVisibility());
    }

    @Test
    public void enlargeOrderPhoto() throws Exception {
        // One attached photo must reach the server's order record before its detail screen can
        // show it.
        State.Order o = book(true, picture(new File(app.getFilesDir(), "leak.jpg")).getAbsolutePath());
        assertEquals(1, o.images.size());
        OrderDetailActivity d = detail(o);
        RecyclerView strip = d.findViewById(R.id.rv_fix_pic);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // A RecyclerView creates children only after measure and layout; without these calls
        // getChildAt(0) returns null.
        strip.measure(0, 0);
        strip.layout(0, 0, 1000, 200);
        strip.getChildAt(0).performClick();
        // A thumbnail tap opens a popup with the large picture, and a tap on that picture closes
        // it.
        PopupWindow big = shadowOf(app).getLatestPopupWindow();
        assertTrue(big.isShowing());
        big.getContentView().findViewById(R.id.iv_big_pic).performClick();
        assertFalse(big.isShowing());
    }

    @Test
    public void trackMasterOnMap() throws Exception {
        State.Order o = book(true, null);
        master("accept", o.id, "");
        // The activity is built step by step so that GPS can be switched off after create and
        // before start.
        ActivityController<OrderDetailActivity> c = Robolectric.buildActivity(
                OrderDetailActivity.class, new Intent(app, OrderDetailActivity.class).putExtra("order_id", o.id)).create();
        OrderDetailActivity d = c.get();
        LocationManager lm = (LocationManager) d.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);   // GPS is off: the app asks to turn it on
        c.start().postCreate(null).resume().visible();
        settle();
        // accepted, the master not yet on the way: no map; back on the screen once he is
        assertEquals(View.GONE, d.findViewById(R.id.map_container).getVisibility());
        master("arrive", o.id, "&lat=22.2000&lon=113.5500");
        c.pause().resume();
        settle();
        // With GPS off, the screen asks to turn it on; the positive button starts the location
        // settings for a result.
        button(dialog(R.string.please_open_gps), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(d).getNextStartedActivityForResult().intent.getAction());

        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.19);
        fix.setLongitude(113.54);
        // The phone's own fix is close to the master's but differs. The camera check below expects
        // the master's position, 22.2, not the phone's 22.19.
        shadowOf(lm).simulateLocation(fix);
        MapView map = d.findViewById(R.id.master_location_map);
        assertEquals(View.VISIBLE, d.findViewById(R.id.map_container).getVisibility());
        waitUntil(() -> Math.abs(map.getMap().getCameraPosition().target.latitude - 22.2) < 1e-4);

        // The master's new position only reaches the map after ten seconds of main-looper time
        // have passed, letting the screen's delayed or repeating work fetch it.
        master("arrive", o.id, "&lat=22.2100&lon=113.5600");   // the master moves on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        settle();
        LatLng at = map.getMap().getCameraPosition().target;
        assertEquals(22.21, at.latitude, 1e-4);
        assertEquals(113.56, at.longitude, 1e-4);
    }

    @Test
    public void callMaster() throws Exception {
        State.Order o = book(true, null);
        OrderDetailActivity d = detail(o);
        // Reset so that the null check sees only dialogs opened by the tap below.
        ShadowAlertDialog.reset();
        d.findViewById(R.id.tv_fix_worker).performClick();   // no master yet: nothing to call
        // Before any master has accepted, the call button opens no dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        master("accept", o.id, "&worker_id=501");
        // updatePage reloads the order, so the accepting worker's number becomes available to the
        // call button.
        d.updatePage();
        settle();
        d.findViewById(R.id.tv_fix_worker).performClick();
        button(dialog(R.string.link_worker), DialogInterface.BUTTON_POSITIVE);
        // 85366110001 is the number the server gives for worker 501.
        assertDialed(d, "85366110001");
    }

    @Test
    public void callServiceFromListAndDetail() throws Exception {
        State.Order o = book(true, null);
        master("accept", o.id, "");
        master("arrive", o.id, "");
        master("bill", o.id, "&material=20&labor=30");
        MainActivity main = orderTab();
        View r = row(main, 0);
        // Once billed, the row's left button becomes a service button that dials at once, without
        // a dialog.
        assertEquals(app.getString(R.string.service), text(r.findViewById(R.id.tv_cancel)));
        r.findViewById(R.id.tv_cancel).performClick();
        assertDialed(main, SERVICE_MOBILE);
        // The detail opens with the order as the server now holds it, since the steps above
        // changed its status.
        OrderDetailActivity d = detail(server.state().orders.get(o.id));
        d.findViewById(R.id.ll_contacts).performClick();
        assertDialed(d, SERVICE_MOBILE);
    }

    @Test
    public void closeUnpaidOrder() throws Exception {
        State.Order o = book(false, null);
        MainActivity main = orderTab();
        View r = row(main, 0);
        assertEquals(app.getString(R.string.close_order), text(r.findViewById(R.id.tv_cancel)));
        // Closing an unpaid order from the list needs no confirmation. The order goes to 200, and
        // the rebuilt row hides both buttons.
        r.findViewById(R.id.tv_cancel).performClick();
        settle();
        assertEquals(app.getString(R.string.cancel_order), ShadowToast.getTextOfLatestToast());
        assertEquals(200, o.status);
        r = row(main, 0);
        assertEquals(View.GONE, r.findViewById(R.id.tv_cancel).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.tv_status).getVisibility());
    }

    @Test
    public void cancelPaidOrderInDetail() throws Exception {
        State.Order o = book(true, null);
        OrderDetailActivity d = detail(o);
        // Here the request is sent at once, unlike the list, which asks first.
        d.findViewById(R.id.tv_sqsh).performClick();   // no confirmation on this screen
        settle();
        assertEquals(app.getString(R.string.cancel_order), ShadowToast.getTextOfLatestToast());
        assertEquals(120, o.status);
        // compareTo ignores scale, so 100 and 100.00 are equal; the balance deducted at booking
        // has been returned.
        assertEquals(0, server.state().users.get(o.userId).balance.compareTo(new BigDecimal("100")));   // advance refunded
        assertEquals("Refunded", text(d.findViewById(R.id.tv_status)));
        assertEquals(View.GONE, d.findViewById(R.id.tv_sqsh).getVisibility());
    }

    @Test
    public void cancelRefusedForStatusShowsServerMessage() throws Exception {
        State.Order o = book(true, null);
        master("accept", o.id, "");
        MainActivity main = orderTab();
        View r = row(main, 0);
        // The row was built while the order was accepted, so it still offers cancel. The server
        // refuses because the order has moved on to 40, and its message shows as a toast.
        master("arrive", o.id, "");   // the master is on the way; the list still shows 30
        r.findViewById(R.id.tv_cancel).performClick();
        button(dialog(R.string.cancel_order_confirm), DialogInterface.BUTTON_POSITIVE);
        waitForToast("This order cannot be cancelled now");
        assertEquals(40, o.status);
    }

    @Test
    public void confirmEndOfService() throws Exception {
        State.Order o = book(true, null);
        master("accept", o.id, "");
        master("arrive", o.id, "");
        master("endService", o.id, "");
        OrderDetailActivity d = detail(o);
        // After endService the detail's pay button becomes the end-of-service confirmation;
        // tapping it moves the order to 90.
        assertEquals(app.getString(R.string.qr_service_end_order), text(d.findViewById(R.id.tv_ljzf)));
        d.findViewById(R.id.tv_ljzf).performClick();
        settle();
        assertEquals(90, o.status);
        assertEquals("Finished", text(d.findViewById(R.id.tv_status)));
    }

    @Test
    public void confirmMasterCancel() throws Exception {
        State.Order o = book(true, null);
        master("accept", o.id, "");
        master("cancel", o.id, "");
        MainActivity main = orderTab();
        row(main, 0).findViewById(R.id.tv_status).performClick();
        // The same dialog opens twice: the negative button only dials and leaves the order alone,
        // while the positive one confirms the cancel and moves it to 200.
        button(dialog(R.string.order_has_cancel), DialogInterface.BUTTON_NEGATIVE);   // "service" calls the order's service mobile
        assertDialed(main, SERVICE_MOBILE);
        row(main, 0).findViewById(R.id.tv_status).performClick();
        button(dialog(R.string.order_has_cancel), DialogInterface.BUTTON_POSITIVE);
        settle();
        assertEquals(200, o.status);
        assertEquals(View.GONE, row(main, 0).findViewById(R.id.tv_status).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // real picture decoding: a web address is no file
    public void republishOrder() throws Exception {
        State.Order o = book(true, picture(new File(app.getFilesDir(), "sink.jpg")).getAbsolutePath());
        master("accept", o.id, "");
        master("release", o.id, "");
        MainActivity main = orderTab();
        View r = row(main, 0);
        // After the master releases the order, the row's status button offers to publish it again
        // and opens the republish screen.
        assertEquals(app.getString(R.string.re_fabu_order), text(r.findViewById(R.id.tv_status)));
        r.findViewById(R.id.tv_status).performClick();
        Activity re = next(main);
        settle();
        assertTrue(re instanceof RePublishOrderActivity);
        assertEquals("水管维修", text(re.findViewById(R.id.tv_fix_name)));
        re.findViewById(R.id.tv_commit_order).performClick();
        // Committing before a time is picked only shows a toast and sends nothing.
        assertEquals(app.getString(R.string.please_select_time), ShadowToast.getTextOfLatestToast());

        pickSecondDate(re.findViewById(R.id.tv_time_arrows));
        // The chosen time as the screen shows it is what the server must store as the appointment
        // time.
        String time = text(re.findViewById(R.id.tv_service_time));
        ((EditText) re.findViewById(R.id.et_bz)).setText("Leak under the sink");
        re.findViewById(R.id.tv_commit_order).performClick();
        waitForToast(app.getString(R.string.republish_ok));
        assertTrue(re.isFinishing());
        assertEquals(20, o.status);
        assertEquals(time, o.appointmentTime);
        assertEquals("Leak under the sink", o.remark);
        // the order's photo, fetched from its web address, goes up again as a picture
        assertEquals(1, o.images.size());
        // The server files are keyed by the text after the last '/' of the image address. Decoding
        // the stored bytes shows that the photo went up again as an image.
        byte[] again = server.state().files.get(o.images.get(0).substring(o.images.get(0).lastIndexOf('/') + 1));
        assertTrue(android.graphics.BitmapFactory.decodeByteArray(again, 0, again.length) != null);
    }
}
