/*
 * Drives the account pages under Robolectric and checks both what the screens show and what the
 * test server recorded in server.state(). Each test logs in under its own number, then moves
 * through activities with clicks, typed text and picker dialogs. The helpers build on one another:
 * addressesWith adds addresses through the real form, becomeAgent submits the agent form, and
 * getCampaignCoupons lets the main screen's delayed check grant coupons. Results between
 * activities are handed back with receiveResult. Actions are followed by settle() before any
 * assertion reads the UI or the state.
 */
package com.peltanor.dingdong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import androidx.test.platform.app.InstrumentationRegistry;

import com.peltanor.dingdong.activity.AddAddressActivity;
import com.peltanor.dingdong.activity.ApplyAgentActivity;
import com.peltanor.dingdong.activity.ClassfyActivity;
import com.peltanor.dingdong.activity.DiscountCouponsActivity;
import com.peltanor.dingdong.activity.DrawCashActivity;
import com.peltanor.dingdong.activity.MainActivity;
import com.peltanor.dingdong.activity.MyAddressActivity;
import com.peltanor.dingdong.activity.MyAgentActivity;
import com.peltanor.dingdong.activity.WalletActivity;
import com.peltanor.dingdong.manager.LoginManager;
import com.peltanor.dingdong.stub.State;
import com.peltanor.dingdong.activity.PushOrderPayActivity;
import com.peltanor.dingdong.mode.DiscountCouponsInfo;
import com.peltanor.dingdong.wxapi.PayVipCardActivity;
import com.peltanor.dingdong.wxapi.WXPayActivity;
import com.peltanor.dingdong.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Addresses, coupons, wallet and withdrawal, the agent programme. */
public class AccountPagesTest extends JobTestBase {

    // ------------------------------------------------------------------ helpers

    private State.User me() {
        // Reads the login info on every call and uses it to look up that user's record in the
        // server state.
        return server.state().users.get(LoginManager.getInstance().getLoginInfo(app).getId());
    }

    private List<State.Address> myAddresses() {
        List<State.Address> list = new ArrayList<>();
        // The state map holds every user's addresses, so this filters them by owner. Tests index
        // into the result only when the user has a single address.
        for (State.Address a : server.state().addresses.values()) if (a.userId.equals(me().id)) list.add(a);
        return list;
    }

    /** The main screen on the My tab, its user info loaded. */
    private MainActivity myTab() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.item_mine);
        settle();
        return main;
    }

    /** Gives the user the campaign coupons the way the app gets them: the main screen's coupon check. */
    private void getCampaignCoupons() throws Exception {
        MainActivity main = start(MainActivity.class, null);
        // Advancing the main looper clock by 6 seconds lets the main screen's delayed coupon check
        // run. campaignSeen then shows that the server handled the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        settle();
        assertTrue(me().campaignSeen);
        main.finish();
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private void click(Activity a, int id) throws Exception {
        // performClick returns false when no click listener is attached, so the assertion fails on
        // a view that cannot be clicked instead of silently doing nothing.
        assertTrue(a.findViewById(id).performClick());
        settle();
    }

    /** Picks the given index on each level of the latest picker dialog and confirms. */
    private void pick(int... index) throws Exception {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> pickers = new ArrayList<>();
        // Pickers are gathered in view-tree order, so index i sets the i-th level (province, city,
        // district in the region dialog). Fewer indexes leave the later levels unchanged. For
        // example, pick(2, 0, 1) on the region dialog gives Macau, its first city and its second
        // district, shown as 澳门特别行政区澳门氹仔.
        collect(d.getWindow().getDecorView(), pickers);
        for (int i = 0; i < index.length; i++) pickers.get(i).setValue(index[i]);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Only the main looper is idled here, enough for the confirm handler to update the form.
        // Callers that submit afterwards call settle themselves.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void collect(View v, List<NumberPicker> out) {
        // The walk is depth-first. A NumberPicker is taken whole and is not searched further, so
        // its inner views are never collected.
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** A row view of a list as its adapter builds it. */
    private static View row(Activity a, int listId, int position) {
        ListView lv = (ListView) a.findViewById(listId);
        // Adapter positions include header rows, while callers pass data positions. The header
        // count is therefore added: with one header, data row 0 is adapter position 1.
        return lv.getAdapter().getView(position + lv.getHeaderViewsCount(), null, lv);
    }

    private static void tapItem(Activity a, int listId, int position) {
        ListView lv = (ListView) a.findViewById(listId);
        // Unlike row, no header offset is added; the same position is used for the built view, the
        // position and the id.
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
    }

    private void resume(Activity a) throws Exception {
        // Pausing and then resuming runs onResume again. The list screens show server changes made
        // by other activities only after this, as editAnAddress checks for the edited name.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(a);
        settle();
    }

    /** Fills and submits the address form; province index 2 is Macau (the user's city), 0 is Guangdong. */
    private void fillAddress(Activity form, String name, String phone, int province, String door) throws Exception {
        // The form needs its region data before the address picker can open; the early tap in
        // addAnAddressWithTheRegionPicker shows that no picker appears without it.
        settle();
        type(form, R.id.mk_et_user_name, name);
        type(form, R.id.mk_et_phone, phone);
        type(form, R.id.mk_door_number, door);
        click(form, R.id.mk_et_address);
        // The first city and district of the chosen province are picked. For province 2 this
        // stores cityId 396 and areaId 39601; for province 0, cityId 101.
        pick(province, 0, 0);
        click(form, R.id.tv_add_address);
    }

    private MyAddressActivity addressesWith(int... provinces) throws Exception {
        MyAddressActivity list = start(MyAddressActivity.class, null);
        settle();
        for (int p : provinces) {
            click(list, R.id.mk_add_address);
            // The form is started by the list's add button, so it is the list's next started
            // activity.
            Activity form = next(list);
            // Name and door number carry the province index; for example, p = 2 gives "Chan 2" and
            // "Rua 2".
            fillAddress(form, "Chan " + p, "13800138000", p, "Rua " + p);
            // The form finishes only after the server accepts the address, so a rejected
            // submission fails here.
            assertTrue(form.isFinishing());
        }
        // One resume at the end makes the list show all the addresses just added.
        resume(list);
        return list;
    }

    private void becomeAgent() throws Exception {
        ApplyAgentActivity form = start(ApplyAgentActivity.class, null);
        settle();
        type(form, R.id.et_contacts, "Wong");
        type(form, R.id.et_phone_number, "13800138000");
        click(form, R.id.et_districts);
        // pick(2, 0, 1) selects the Macau district that applyToBecomeAnAgent checks as area_id
        // 39602.
        pick(2, 0, 1);
        click(form, R.id.load_just_now);
        // userAgent 1 shows the server granted agent status at once, which the agent-page tests
        // rely on.
        assertEquals(1, me().userAgent);
    }

    // ------------------------------------------------------------------ addresses

    @Test
    public void seeMyAddresses() throws Exception {
        login("61230050");
        MainActivity main = myTab();
        click(main, R.id.rl_my_address);
        Activity list = next(main);
        settle();
        assertTrue(list instanceof MyAddressActivity);
        // A new user has no addresses, so the list shows its empty view.
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_data).getVisibility());
    }

    @Test
    public void addAnAddressWithTheRegionPicker() throws Exception {
        login("61230051");
        // Tapped before the regions have arrived (the server holds its answers): no empty picker.
        synchronized (server.state()) {
            // Everything in this block runs while the test server cannot reply, so the form has no
            // regions yet when its address field is tapped.
            Activity early = start(AddAddressActivity.class, null);
            assertTrue(early.findViewById(R.id.mk_et_address).performClick());
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        // The block has ended, so the server answers again before the real form is filled.
        MyAddressActivity list = addressesWith(2);
        State.Address a = myAddresses().get(0);
        assertEquals(396, a.cityId);
        assertEquals(39601, a.areaId);
        // A user's first address becomes the default without being marked.
        assertEquals(1, a.isDefault);
        assertEquals(View.GONE, list.findViewById(R.id.no_data).getVisibility());
        // The shown address joins province, city, district and door number with no separators.
        assertEquals("澳门特别行政区澳门澳门半岛Rua 2", text(row(list, R.id.mk_lv_address_record, 0).findViewById(R.id.mk_tv_address)));
    }

    @Test
    public void editAnAddress() throws Exception {
        login("61230052");
        MyAddressActivity list = addressesWith(2);
        // Row buttons are reached through the adapter-built view, so the click uses that row's own
        // listener.
        assertTrue(row(list, R.id.mk_lv_address_record, 0).findViewById(R.id.mk_tv_address_edit).performClick());
        Activity form = next(list);
        settle();
        // The form reuses its submit button for editing, which the changed label shows, and it is
        // filled with the stored door number.
        assertEquals(app.getString(R.string.update_address), text(form.findViewById(R.id.tv_add_address)));
        assertEquals("Rua 2", text(form.findViewById(R.id.mk_door_number)));
        type(form, R.id.mk_et_user_name, "Lei");
        click(form, R.id.tv_add_address);
        assertTrue(form.isFinishing());
        assertEquals("Lei", myAddresses().get(0).name);
        // Only the name was typed. cityId stays 396, so the untouched region is sent back as it
        // was.
        assertEquals(396, myAddresses().get(0).cityId);
        resume(list);
        // The list shows the new name only after the resume.
        assertEquals("Lei", text(row(list, R.id.mk_lv_address_record, 0).findViewById(R.id.mk_tv_user_name)));
    }

    @Test
    public void deleteAnAddress() throws Exception {
        login("61230053");
        MyAddressActivity list = addressesWith(2);
        assertTrue(row(list, R.id.mk_lv_address_record, 0).findViewById(R.id.mk_tv_address_delete).performClick());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Deleting first asks for confirmation; nothing is sent until the positive button is
        // pressed.
        assertEquals(app.getString(R.string.is_delete_address), shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(myAddresses().isEmpty());
        // The adapter is empty without a resume, so the list drops the row itself after the delete
        // succeeds.
        assertEquals(0, ((ListView) list.findViewById(R.id.mk_lv_address_record)).getAdapter().getCount());
    }

    @Test
    public void setAnAddressAsDefault() throws Exception {
        login("61230054");
        // Macau is added first and so becomes the default; the province-0 address, cityId 101, is
        // second.
        MyAddressActivity list = addressesWith(2, 0);
        // the first address is the default, listed first; make the other one default
        assertTrue(row(list, R.id.mk_lv_address_record, 1).findViewById(R.id.mk_tv_address_mr).performClick());
        settle();
        // Exactly one address keeps the flag, the one with cityId 101, so setting a new default
        // clears the old one.
        for (State.Address a : myAddresses()) assertEquals(a.cityId == 101 ? 1 : 0, a.isDefault);
    }

    @Test
    public void pickAnAddressForAVipCard() throws Exception {
        login("61230055");
        // Province 0 is added first, so its address is the default and row 0; the Macau address is
        // row 1.
        addressesWith(0, 2);
        Intent intent = new Intent(app, PayVipCardActivity.class).putExtra("yearmoney", "365").putExtra("yearname", "card").putExtra("meal_id", "1");
        PayVipCardActivity form = start(PayVipCardActivity.class, intent);
        settle();
        click(form, R.id.tv_location_arrows);
        Intent ask = shadowOf(form).getNextStartedActivity();
        // The VIP form opens the address list with type 2, which makes a row tap return the
        // address instead of showing the row's edit actions.
        assertEquals(2, ask.getIntExtra("type", 0));
        Activity list = start(MyAddressActivity.class, ask);
        settle();
        // rows: the default (Guangzhou) first, then Macau
        tapItem(list, R.id.mk_lv_address_record, 1);
        assertTrue(list.isFinishing());
        // A picked address finishes the list with result code 400, which the form accepts below.
        assertEquals(400, shadowOf(list).getResultCode());
        shadowOf(form).receiveResult(ask, 400, shadowOf(list).getResultIntent());
        // The form's location text ends with the picked door number, showing the Macau address
        // came back.
        assertTrue(text(form.findViewById(R.id.tv_location)).endsWith("Rua 2"));
    }

    @Test
    public void addressForm_emptyFieldAndPhoneNotFittingItsAreaCode() throws Exception {
        login("61230056");
        AddAddressActivity form = start(AddAddressActivity.class, null);
        settle();
        type(form, R.id.mk_et_user_name, "Chan");
        type(form, R.id.mk_et_phone, "66123456");
        click(form, R.id.tv_add_address);
        // The door number is still empty, so the empty-field check rejects the form before any
        // phone check runs.
        assertEquals(app.getString(R.string.write_content_is_null), ShadowToast.getTextOfLatestToast());
        type(form, R.id.mk_door_number, "Rua 1");
        click(form, R.id.mk_et_address);
        pick(2, 0, 0);
        // +86 wants 11 digits
        click(form, R.id.tv_add_address);
        // The area code defaults to +86 and the 8-digit number fails it, even though the region
        // picked is Macau.
        assertEquals(app.getString(R.string.district_phone_error), ShadowToast.getTextOfLatestToast());
        // +853 wants 6 or 8 digits
        click(form, R.id.phone_district);
        // The area code dialog has a single level, so pick(2) sets only that level, to +853.
        pick(2);
        type(form, R.id.mk_et_phone, "13800138000");
        click(form, R.id.tv_add_address);
        assertEquals(app.getString(R.string.district_phone_error), ShadowToast.getTextOfLatestToast());
        // None of the three submissions reached the server.
        assertTrue(myAddresses().isEmpty());
    }

    @Test
    public void pickingForAVipCard_rejectsAnotherCityAndACoveredAddress() throws Exception {
        login("61230057");
        addressesWith(0, 2);
        // buy a card for the Macau address; the payment stand-in cannot report paid, so the test does
        Intent intent = new Intent(app, PayVipCardActivity.class).putExtra("yearmoney", "365").putExtra("yearname", "card").putExtra("meal_id", "1");
        PayVipCardActivity form = start(PayVipCardActivity.class, intent);
        settle();
        click(form, R.id.tv_location_arrows);
        Intent ask = shadowOf(form).getNextStartedActivity();
        Activity list = start(MyAddressActivity.class, ask);
        settle();
        tapItem(list, R.id.mk_lv_address_record, 1);
        shadowOf(form).receiveResult(ask, 400, shadowOf(list).getResultIntent());
        click(form, R.id.tv_commit_order);
        // This user has only one meal order, so the first key of mealOrders is it.
        int mealOrder = server.state().mealOrders.keySet().iterator().next();
        // After this the Macau address counts as covered by a bought card.
        paymentArrives(mealOrder);

        list = start(MyAddressActivity.class, ask);
        settle();
        tapItem(list, R.id.mk_lv_address_record, 0);
        // Row 0 is the province-0 address, which is rejected with select_address_error because it
        // is outside the city of the covered address.
        assertEquals(app.getString(R.string.select_address_error), ShadowToast.getTextOfLatestToast());
        tapItem(list, R.id.mk_lv_address_record, 1);
        // Row 1 is the covered Macau address and is refused as already bought.
        assertEquals(app.getString(R.string.address_has_buy), ShadowToast.getTextOfLatestToast());
        // Neither refusal finishes the list, so the user can pick again.
        assertTrue(!list.isFinishing());
    }

    // ------------------------------------------------------------------ coupons

    @Test
    public void seeMyCoupons() throws Exception {
        login("61230058");
        DiscountCouponsActivity none = start(DiscountCouponsActivity.class, null);
        settle();
        // A user who has not been through the campaign check has no coupons, so the empty view
        // shows.
        assertEquals(View.VISIBLE, none.findViewById(R.id.rl_has_no_data).getVisibility());
        click(none, R.id.mk_go_back);
        assertTrue(none.isFinishing());

        getCampaignCoupons();
        MainActivity main = myTab();
        click(main, R.id.rl_my_yhj);
        Activity coupons = next(main);
        settle();
        // The campaign gives two coupons, and the list shows the go-use button.
        assertEquals(2, ((ListView) coupons.findViewById(R.id.mk_cy_lv)).getAdapter().getCount());
        assertEquals(View.VISIBLE, coupons.findViewById(R.id.mk_tv_use).getVisibility());
    }

    @Test
    public void goAndUseACoupon() throws Exception {
        login("61230059");
        getCampaignCoupons();
        DiscountCouponsActivity coupons = start(DiscountCouponsActivity.class, null);
        settle();
        click(coupons, R.id.mk_tv_use);
        // Only the started intent is checked; the category page itself is not opened.
        assertEquals(ClassfyActivity.class.getName(), shadowOf(coupons).getNextStartedActivity().getComponent().getClassName());
    }

    /** The order form for service 101, its default address and appointment times loaded. */
    private WXPayActivity orderForm() throws Exception {
        // Both callers add an address first, so the form has a default address to load.
        WXPayActivity form = start(WXPayActivity.class, new Intent(app, WXPayActivity.class).putExtra("serverName", "pipes").putExtra("service_id", "101"));
        settle();
        return form;
    }

    /** Picks tomorrow's first time, the given pay option, submits and confirms. */
    private void submitOrder(WXPayActivity form, int payOption) throws Exception {
        click(form, R.id.rl_select_service_time);
        pick(1, 0, 0);
        click(form, payOption);
        click(form, R.id.tv_commit_order);
        // The order is sent only after the confirm dialog's positive button is pressed; without
        // this click nothing reaches the server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Opens the coupon list the form asks for with the amount, taps the given row, hands the choice back. */
    private DiscountCouponsInfo chooseCoupon(Activity form, int row, String money) throws Exception {
        Intent ask = shadowOf(form).getNextStartedActivity();
        // Each form passes the amount as a string extra, so the expected text differs by caller:
        // "50" from the order form, "365" from the card form, "50.00" from the payment sheet.
        assertEquals(money, ask.getStringExtra("money"));
        Activity coupons = start(DiscountCouponsActivity.class, ask);
        settle();
        tapItem(coupons, R.id.mk_cy_lv, row);
        // A tapped coupon finishes the list with result code 500 and the coupon under
        // "couponsinfo".
        assertEquals(500, shadowOf(coupons).getResultCode());
        shadowOf(form).receiveResult(ask, 500, shadowOf(coupons).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // The coupon is read from the intent handed to the form, so the assertions compare against
        // exactly what the form received.
        return (DiscountCouponsInfo) shadowOf(coupons).getResultIntent().getSerializableExtra("couponsinfo");
    }

    @Test
    public void chooseACouponForTheOrderFormAndTheVipCardForm() throws Exception {
        login("61230060");
        getCampaignCoupons();
        addressesWith(2);
        // order form: the door fee (50) is the amount; row 1 is the 10-off coupon (from 30)
        WXPayActivity order = orderForm();
        click(order, R.id.rl_coupons);
        DiscountCouponsInfo chosen = chooseCoupon(order, 1, "50");
        assertEquals(String.format(app.getString(R.string.pay_full_cut), chosen.getFull_money(), chosen.getMoney()), text(order.findViewById(R.id.tv_coupons_msg)));
        // Paying in cash books the order directly, so the yy_ok toast appears and the order is
        // stored with the chosen coupon.
        submitOrder(order, R.id.iv_cash);
        assertEquals(app.getString(R.string.yy_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(chosen.getId(), server.state().orders.values().iterator().next().couponId);
        // VIP card form: the card price is the amount; row 0 is the 20-off coupon
        Intent intent = new Intent(app, PayVipCardActivity.class).putExtra("yearmoney", "365").putExtra("yearname", "card").putExtra("meal_id", "1");
        PayVipCardActivity card = start(PayVipCardActivity.class, intent);
        settle();
        assertEquals(app.getString(R.string.no_used_coupon_fee), text(card.findViewById(R.id.tv_coupons_msg)));
        click(card, R.id.tv_coupons_msg);
        chosen = chooseCoupon(card, 0, "365");
        assertEquals(String.format(app.getString(R.string.pay_full_cut), chosen.getFull_money(), chosen.getMoney()), text(card.findViewById(R.id.tv_coupons_msg)));
        click(card, R.id.tv_commit_order);
        State.MealOrder m = server.state().mealOrders.values().iterator().next();
        assertEquals(chosen.getId(), m.couponId);
        // The meal order fee is 345, which is 365 minus the 20 taken off by the row-0 coupon.
        assertEquals(0, m.fee.compareTo(new BigDecimal("345")));
    }

    @Test
    public void chooseACouponOnThePaymentSheet() throws Exception {
        login("61230069");
        getCampaignCoupons();
        addressesWith(2);
        // booked with WeChat and left unpaid (the stand-in cannot pay): the order waits for payment
        submitOrder(orderForm(), R.id.iv_wx);
        State.Order o = server.state().orders.values().iterator().next();
        // The order was booked with WeChat and not paid, so it stays in status 10, which the
        // payment sheet accepts by order_id.
        assertEquals(10, o.status);
        Intent intent = new Intent(app, PushOrderPayActivity.class).putExtra("order_id", o.id);
        PushOrderPayActivity sheet = start(PushOrderPayActivity.class, intent);
        settle();
        click(sheet, R.id.tv_coupons_msg);
        // The sheet passes the order amount as "50.00", formatted differently from the order
        // form's "50".
        DiscountCouponsInfo chosen = chooseCoupon(sheet, 1, "50.00");
        assertEquals(String.format(app.getString(R.string.pay_full_cut), chosen.getFull_money(), chosen.getMoney()), text(sheet.findViewById(R.id.tv_coupons_msg)));
        click(sheet, R.id.tv_ljzf);
        // o is the live record in the server state, so the coupon the pay tap applied shows on it
        // without a new lookup.
        assertEquals(chosen.getId(), o.couponId);
    }

    // ------------------------------------------------------------------ wallet

    @Test
    public void seeTheWalletAndItsIncomeList() throws Exception {
        login("61230061");
        DrawCashActivity draw = start(DrawCashActivity.class, null);
        settle();
        click(draw, R.id.mk_rl_cz_zfb);
        type(draw, R.id.et_alipay, "alipay@example.com");
        type(draw, R.id.mk_et_tx_money, "30");
        // Withdrawing 30 of the user's 100 sets up both the balance and the income row checked
        // below.
        click(draw, R.id.mk_tv_tx);
        MainActivity main = myTab();
        click(main, R.id.rl_my_wallet);
        Activity wallet = next(main);
        settle();
        assertTrue(wallet instanceof WalletActivity);
        // The balance reads 70.00 after the 30 withdrawal, with the currency written after the
        // amount.
        assertEquals(app.getString(R.string.yuer) + "70.00MOP$", text(wallet.findViewById(R.id.tv_money)));
        View row = row(wallet, android.R.id.list, 0);
        // The first income row is the withdrawal, titled with the method used.
        assertTrue(text(row.findViewById(R.id.item_detail_title)).endsWith("Withdrawal (alipay)"));
    }

    @Test
    public void withdrawToWechatBindingItFirst() throws Exception {
        login("61230062");
        becomeAgent();
        MyAgentActivity agent = start(MyAgentActivity.class, null);
        settle();
        click(agent, R.id.ll_tx);
        Activity draw = next(agent);
        settle();
        click(draw, R.id.tv_all_tx);
        // The all button fills in the whole withdrawable amount, 100.00.
        assertEquals("100.00", text(draw.findViewById(R.id.mk_et_tx_money)));
        click(draw, R.id.mk_tv_tx);
        // no openid yet: the app asked WeChat to sign in (state 456); the test plays WeChat's part
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        resp.code = "wx-withdraw-code";
        resp.state = "456";
        start(WXEntryActivity.class, null).onResp(resp);
        // The withdrawal finishes after the sign-in answer rather than inside the click, so the
        // test waits for its toast.
        waitForToast(app.getString(R.string.draw_ok));
        settle();
        // The sign-in bound an openid to the user, and the full 100 left the balance.
        assertTrue(!me().openid.isEmpty());
        assertEquals(0, me().balance.signum());
    }

    @Test
    public void withdrawToAlipay() throws Exception {
        login("61230063");
        // Taps before the page data has arrived (the server holds its answers) do nothing.
        synchronized (server.state()) {
            Activity early = start(DrawCashActivity.class, null);
            type(early, R.id.mk_et_tx_money, "5");
            for (int id : new int[]{R.id.mk_rl_cz_zfb, R.id.tv_all_tx, R.id.mk_tv_tx}) {
                // Each click must still be handled, so performClick is asserted; the effect is
                // checked after the block ends.
                assertTrue(early.findViewById(id).performClick());
            }
        }
        settle();
        // None of the early taps froze any money.
        assertEquals(0, me().frozen.signum());
        DrawCashActivity draw = start(DrawCashActivity.class, null);
        settle();
        click(draw, R.id.mk_rl_cz_zfb);
        // Choosing the alipay option shows the account field the withdrawal needs.
        assertEquals(View.VISIBLE, draw.findViewById(R.id.et_alipay).getVisibility());
        type(draw, R.id.et_alipay, "alipay@example.com");
        type(draw, R.id.mk_et_tx_money, "25");
        click(draw, R.id.mk_tv_tx);
        assertEquals(app.getString(R.string.draw_ok), ShadowToast.getTextOfLatestToast());
        assertEquals("alipay@example.com", me().alipayPhone);
        // The entered account is saved as alipayPhone, and the withdrawn 25 is held in frozen.
        assertEquals(0, me().frozen.compareTo(new BigDecimal(25)));
    }

    @Test
    public void withdrawal_emptyAmountAndMoreThanWithdrawable() throws Exception {
        login("61230064");
        DrawCashActivity draw = start(DrawCashActivity.class, null);
        settle();
        click(draw, R.id.mk_rl_cz_zfb);
        type(draw, R.id.et_alipay, "alipay@example.com");
        click(draw, R.id.mk_tv_tx);
        // An empty amount is refused even when the account is filled in.
        assertEquals(app.getString(R.string.draw_cash_no_null), ShadowToast.getTextOfLatestToast());
        type(draw, R.id.mk_et_tx_money, "100.01");
        click(draw, R.id.mk_tv_tx);
        // 100.01, one cent more than the 100 available, is refused with a message that comes from
        // outside the string resources.
        assertEquals("The amount exceeds what can be withdrawn", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt froze any money.
        assertEquals(0, me().frozen.signum());
    }

    // ------------------------------------------------------------------ agents

    @Test
    public void applyToBecomeAnAgent() throws Exception {
        login("61230065");
        MainActivity main = myTab();
        click(main, R.id.rl_applay_dy);
        Intent ask = shadowOf(main).getNextStartedActivity();
        Activity form = start(ApplyAgentActivity.class, ask);
        settle();
        type(form, R.id.et_contacts, "Wong");
        type(form, R.id.et_phone_number, "13800138000");
        click(form, R.id.et_districts);
        pick(2, 0, 1);
        // The district field shows province, city and district joined without separators.
        assertEquals("澳门特别行政区澳门氹仔", text(form.findViewById(R.id.et_districts)));
        click(form, R.id.load_just_now);
        assertEquals(View.VISIBLE, form.findViewById(R.id.rl_apply_commit_ok).getVisibility());
        // After a successful submit the same button is relabelled to lead back to the home page.
        assertEquals(app.getString(R.string.return_index_page), text(form.findViewById(R.id.load_just_now)));
        // The application stored with the server records area_id 39602 for the picked district.
        assertEquals("39602", me().agentApplication.getString("area_id"));
        click(form, R.id.load_just_now);
        // The second tap finishes the form with result code 500.
        assertEquals(500, shadowOf(form).getResultCode());
        shadowOf(main).receiveResult(ask, 500, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The main screen, given that result, switches its pager back to page 0.
        assertEquals(0, ((android.support.v4.view.ViewPager) main.findViewById(R.id.vp)).getCurrentItem());
    }

    @Test
    public void agentForm_emptyNameOrPhone() throws Exception {
        login("61230066");
        ApplyAgentActivity form = start(ApplyAgentActivity.class, null);
        settle();
        type(form, R.id.et_phone_number, "13800138000");
        click(form, R.id.load_just_now);
        // A missing contact name is refused.
        assertEquals(app.getString(R.string.write_content_is_null), ShadowToast.getTextOfLatestToast());
        type(form, R.id.et_phone_number, "");
        type(form, R.id.et_contacts, "Wong");
        // The old toast is cleared so the next assertion cannot pass on the first refusal's toast.
        ShadowToast.reset();
        click(form, R.id.load_just_now);
        assertEquals(app.getString(R.string.write_content_is_null), ShadowToast.getTextOfLatestToast());
        // Neither attempt made the user an agent.
        assertEquals(0, me().userAgent);
    }

    @Test
    public void seeTheAgentPage() throws Exception {
        login("61230067");
        becomeAgent();
        // One invitee registers with the agent's invitation code, so the referral count below
        // reads 1 and the record section shows.
        api("/stub/invite", "code=" + me().invitationCode + "&mobile=61239999");
        MainActivity main = myTab();
        click(main, R.id.rl_applay_dy);
        Activity agent = next(main);
        settle();
        // With agent status, the same My tab row that opens the application form in
        // applyToBecomeAnAgent opens the agent page instead.
        assertTrue(agent instanceof MyAgentActivity);
        // The agent page shows the user's 100 with the currency before the amount, unlike the
        // wallet.
        assertEquals("MOP$100.00", text(agent.findViewById(R.id.tv_my_money)));
        assertEquals("nothing withdrawn yet", "0.00", text(agent.findViewById(R.id.tv_ytx_money)));
        assertEquals("1", text(agent.findViewById(R.id.tv_tj_person_sum)));
        assertEquals(View.VISIBLE, agent.findViewById(R.id.rl_record).getVisibility());
    }

    @Test
    public void shareTheInvitationLink() throws Exception {
        login("61230068");
        becomeAgent();
        MyAgentActivity agent = start(MyAgentActivity.class, null);
        settle();
        click(agent, R.id.ll_share);
        // The share popup is a PopupWindow, so Robolectric records it as the latest one shown.
        android.widget.PopupWindow pop = shadowOf(app).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        assertTrue(pop.getContentView().findViewById(R.id.ll_shared_wx_circle).performClick());
        // Tapping the Moments item closes the popup; the WeChat request itself is not checked.
        assertTrue(!pop.isShowing());
    }
}
