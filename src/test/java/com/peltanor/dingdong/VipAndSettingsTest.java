/*
 * Walks the my tab's VIP card flow, the language switch, the customer-service sheet and the About
 * and agreement web pages, driving real screens against the stub server. myTab opens the main
 * screen on the my tab, vipPlans taps the card there and waits for the plans, and payScreen goes
 * on to the purchase form; each test chains these in that order. addAddress fills the add-address
 * form and its region picker so the purchase form has an address to offer. Orders are read back
 * from the stub's state under that state's lock, the same lock the first test holds to delay the
 * server's replies. Payments are never made by the app: the tests mark an order paid themselves
 * and then play WeChat's callback.
 */
package com.peltanor.dingdong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.nz.baseutils.SharedPreferencesUtil;
import com.peltanor.dingdong.activity.AddAddressActivity;
import com.peltanor.dingdong.activity.MainActivity;
import com.peltanor.dingdong.activity.MyAddressActivity;
import com.peltanor.dingdong.activity.VipIntroduceActivity;
import com.peltanor.dingdong.activity.WebViewActivity;
import com.peltanor.dingdong.mkpop.SelectPicPopupWindow;
import com.peltanor.dingdong.stub.State;
import com.peltanor.dingdong.util.Contanst;
import com.peltanor.dingdong.wxapi.PayVipCardActivity;
import com.peltanor.dingdong.wxapi.WXLoadActivity;
import com.peltanor.dingdong.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;


/** VIP card plans and purchase, language switch, customer service, About and agreement pages. */
public class VipAndSettingsTest extends JobTestBase {

    // ------------------------------------------------------------------ VIP cards

    @Test
    public void browseVipCardPlans() throws Exception {
        login("13800000065");
        // The book button tapped before the plans have arrived (the server holds its answers) opens nothing.
        synchronized (server.state()) {
            // This activity is only used for the early tap; once the block ends the server's
            // replies go through again for vipPlans.
            Activity early = start(VipIntroduceActivity.class, null);
            early.findViewById(R.id.bt_yy).performClick();
            assertNull(shadowOf(early).getNextStartedActivity());
        }
        VipIntroduceActivity vip = vipPlans(myTab());
        GridView grid = vip.findViewById(R.id.gv_jg_class);
        RecyclerView cards = vip.findViewById(R.id.rv_card);
        // Two plan cards come back, each showing its name and price.
        assertEquals("年度会员卡￥365", text(cards.getChildAt(0)));
        assertEquals("半年会员卡￥198", text(cards.getChildAt(1)));
        // The grid holds eight cells; cell 0 is a header and cells 4 and 5 are the home-visit fee
        // label and its amount for the first plan.
        assertEquals(app.getString(R.string.service_name), cell(grid, 0));
        assertEquals("上门费", cell(grid, 4));
        assertEquals("50", cell(grid, 5));
        assertEquals(8, grid.getAdapter().getCount());
        assertEquals(View.GONE, vip.findViewById(R.id.buy_address).getVisibility());

        // Picking the second card swaps the fee label in the grid while the cell count stays at
        // eight.
        cards.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("半年卡上门费", cell(grid, 4));
        assertEquals(8, grid.getAdapter().getCount());

        vip.findViewById(R.id.bt_yy).performClick();
        Intent buy = shadowOf(vip).getNextStartedActivity();
        assertEquals(PayVipCardActivity.class.getName(), buy.getComponent().getClassName());
        // The buy screen gets the chosen plan's id, its name and its price as strings, the price
        // without the currency sign.
        assertEquals("2", buy.getStringExtra("meal_id"));
        assertEquals("半年会员卡", buy.getStringExtra("yearname"));
        assertEquals("198", buy.getStringExtra("yearmoney"));
    }

    @Test
    public void buyVipCardWithWechat() throws Exception {
        login("13800000066");
        // The address is added first so the purchase form can fill it in on its own.
        addAddress("一号楼101");
        MainActivity main = myTab();
        PayVipCardActivity pay = payScreen(vipPlans(main));
        TextView location = pay.findViewById(R.id.tv_location);
        waitUntil(() -> text(location).endsWith("一号楼101"));
        pay.findViewById(R.id.iv_wx).performClick();
        pay.findViewById(R.id.tv_commit_order).performClick();
        settle();
        // No card was tapped, so the order is for plan 1 with WeChat, and it stays unpaid because
        // no WeChat app handled it.
        State.MealOrder order = onlyMealOrder();
        assertEquals("wechat", order.payType);
        assertEquals(1, order.mealId);
        assertFalse("no WeChat app: nothing paid", order.paid);

        // The WeChat app's part: the test says the payment went through, and WeChat reports back.
        paymentArrives(order.id);
        WXPayEntryActivity entry = start(WXPayEntryActivity.class, null);
        PayResp resp = new PayResp();
        resp.errCode = 0;
        // errCode 0 is WeChat's success code, which makes the entry activity show the pay-success
        // toast.
        entry.onResp(resp);
        assertEquals(app.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast());

        // The my tab now shows the card; the plan page lists the covered address under its plan only.
        MainActivity again = myTab();
        // After the payment the my tab reloads and shows the card block with its effective date.
        waitUntil(() -> again.findViewById(R.id.rl_card_msg).getVisibility() == View.VISIBLE);
        assertTrue(text(again.findViewById(R.id.tv_card_deal_time)).startsWith(app.getString(R.string.effect_date)));
        VipIntroduceActivity vip = vipPlans(again);
        assertEquals(View.VISIBLE, vip.findViewById(R.id.buy_address).getVisibility());
        LinearLayout covered = vip.findViewById(R.id.ll_buy_address);
        // Exactly one covered address is listed under the bought plan.
        assertEquals(1, covered.getChildCount());
        assertTrue(text(covered.getChildAt(0).findViewById(R.id.tv_address)).endsWith("一号楼101"));
        ((RecyclerView) vip.findViewById(R.id.rv_card)).getChildAt(1).performClick();
        assertEquals(View.GONE, vip.findViewById(R.id.buy_address).getVisibility());
    }

    @Test
    public void buyVipCardWithAlipay() throws Exception {
        login("13800000067");
        addAddress("二号楼202");
        PayVipCardActivity pay = payScreen(vipPlans(myTab()));
        waitUntil(() -> text(pay.findViewById(R.id.tv_location)).endsWith("二号楼202"));
        pay.findViewById(R.id.iv_zfb).performClick();
        pay.findViewById(R.id.tv_commit_order).performClick();
        // With Alipay the order is still recorded, but the pay attempt fails and the form stays
        // open.
        waitForToast(app.getString(R.string.pay_fail));
        State.MealOrder order = onlyMealOrder();
        assertEquals("alipay", order.payType);
        assertFalse("the Alipay stand-in never pays", order.paid);
        assertFalse(pay.isFinishing());
    }

    @Test
    public void vipCard_needsAnAddressWithoutCard() throws Exception {
        login("13800000068");
        MainActivity main = myTab();
        PayVipCardActivity pay = payScreen(vipPlans(main));
        TextView location = pay.findViewById(R.id.tv_location);
        // Without any address the form shows the no-address text, and submitting only shows a
        // toast.
        assertEquals(app.getString(R.string.no_write_address), text(location));
        pay.findViewById(R.id.tv_commit_order).performClick();
        assertEquals(app.getString(R.string.please_select_address), ShadowToast.getTextOfLatestToast());

        // A card bought (and paid by the test) for the default address: that address is not offered again.
        addAddress("三号楼303");
        pay = payScreen(vipPlans(main));
        PayVipCardActivity first = pay;
        waitUntil(() -> text(first.findViewById(R.id.tv_location)).endsWith("三号楼303"));
        pay.findViewById(R.id.iv_zfb).performClick();
        pay.findViewById(R.id.tv_commit_order).performClick();
        waitForToast(app.getString(R.string.pay_fail));
        // The test pays this order itself, so the default address now has a card before a second
        // address is added.
        paymentArrives(onlyMealOrder().id);
        addAddress("四号楼404");

        PayVipCardActivity second = payScreen(vipPlans(main));
        TextView location2 = second.findViewById(R.id.tv_location);
        // The form now shows the already-bought text instead of the default address.
        waitUntil(() -> app.getString(R.string.normal_address_has_buy).equals(text(location2)));
        // The earlier toast had the same text, so clearing the toasts makes the next assertion
        // prove a fresh toast.
        ShadowToast.reset();
        second.findViewById(R.id.tv_commit_order).performClick();
        assertEquals(app.getString(R.string.please_select_address), ShadowToast.getTextOfLatestToast());

        // Choosing another address: the covered one is refused, the other one comes back to the form.
        second.findViewById(R.id.tv_location_arrows).performClick();
        // peek leaves the intent queued for next() and keeps it for receiveResult below.
        Intent ask = shadowOf(second).peekNextStartedActivity();
        MyAddressActivity list = (MyAddressActivity) next(second);
        ListView rows = list.findViewById(R.id.mk_lv_address_record);
        waitUntil(() -> rows.getAdapter().getCount() == 2);
        // Row 0 is the covered address and is refused with a toast; row 1 is taken and closes the
        // list with a result.
        rows.performItemClick(null, 0, 0);
        assertEquals(app.getString(R.string.address_has_buy), ShadowToast.getTextOfLatestToast());
        rows.performItemClick(null, 1, 1);
        assertTrue(list.isFinishing());
        // Results are not delivered back by themselves here, so the list's result code and intent
        // are handed to the form by hand.
        shadowOf(second).receiveResult(ask, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertTrue(text(location2).endsWith("四号楼404"));
    }

    // ------------------------------------------------------------------ settings and help

    @Test
    public void switchLanguage() throws Exception {
        MainActivity main = myTab();
        BottomNavigationView nav = main.findViewById(R.id.bottomNavigationView);
        // A context with the traditional-Chinese locale gives the expected strings to compare
        // against.
        Context tw = app.createConfigurationContext(locale(Locale.TRADITIONAL_CHINESE));
        assertEquals(app.getString(R.string.index_page), nav.getMenu().getItem(0).getTitle().toString());

        // Tapping the font row switches the app to traditional Chinese at once, and the choice is
        // stored as zh_MO.
        main.findViewById(R.id.rl_my_font).performClick();
        assertEquals(tw.getString(R.string.index_page), nav.getMenu().getItem(0).getTitle().toString());
        assertEquals(tw.getString(R.string.order_page), nav.getMenu().getItem(1).getTitle().toString());
        assertEquals(tw.getString(R.string.my_font), text(main.findViewById(R.id.tv_zwft_flag)));
        assertEquals(tw.getString(R.string.my_yuer), text(main.findViewById(R.id.tv_yuer_flag)));
        // The home tab's own labels are checked as well as the navigation titles.
        nav.setSelectedItemId(R.id.item_home);
        assertEquals(tw.getString(R.string.layout_hot_service), text(main.findViewById(R.id.tv_hot_tag)));
        assertEquals("zh_MO", SharedPreferencesUtil.getInstance(app).getString("language"));

        // Restart: the process starts afresh and the application reads the choice back.
        main.finish();
        // Resetting the static language and the resources to the default locale means only
        // app.onCreate reading the stored choice can bring traditional Chinese back.
        Contanst.LANGUAGE_TYPE = "zh_CN";
        app.getResources().updateConfiguration(locale(Locale.getDefault()), app.getResources().getDisplayMetrics());
        app.onCreate();
        MainActivity restarted = start(MainActivity.class, null);
        BottomNavigationView nav2 = restarted.findViewById(R.id.bottomNavigationView);
        assertEquals(tw.getString(R.string.index_page), nav2.getMenu().getItem(0).getTitle().toString());
        assertEquals(tw.getString(R.string.layout_hot_service), text(restarted.findViewById(R.id.tv_hot_tag)));
        nav2.setSelectedItemId(R.id.item_mine);
        assertEquals(tw.getString(R.string.my_address), text(restarted.findViewById(R.id.tv_address_flag)));
        // The switch's background is the open drawable after the restart.
        assertEquals(R.drawable.open_swtich,
                shadowOf(restarted.findViewById(R.id.tv_language_switch).getBackground()).getCreatedFromResId());

        // And back to simplified Chinese.
        restarted.findViewById(R.id.rl_my_font).performClick();
        Context cn = app.createConfigurationContext(locale(Locale.SIMPLIFIED_CHINESE));
        assertEquals(cn.getString(R.string.index_page), nav2.getMenu().getItem(0).getTitle().toString());
        assertEquals(cn.getString(R.string.my_font), text(restarted.findViewById(R.id.tv_zwft_flag)));
        assertEquals("zh_CN", SharedPreferencesUtil.getInstance(app).getString("language"));
    }

    @Test
    public void callCustomerService() throws Exception {
        login("13800000069");
        MainActivity main = myTab();
        // Waits for the user-info reply so the sheet has its number, unlike the next test.
        settle();
        main.findViewById(R.id.rl_my_contacts).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof SelectPicPopupWindow);
        assertTrue(sheet.isShowing());
        TextView number = sheet.findViewById(R.id.tv_one);
        assertEquals("85328000000", text(number));
        assertEquals(app.getString(R.string.pickerview_cancel), text(sheet.findViewById(R.id.tv_two)));
        // Tapping the number starts a dial intent for it and closes the sheet.
        number.performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:85328000000"), dial.getData());
        assertFalse(sheet.isShowing());
    }

    @Test
    public void customerService_beforeUserInfoHasLoaded() throws Exception {
        login("13800000070");
        MainActivity main = myTab(); // the user/info reply has not been handled yet
        // The tap comes before the user-info reply is handled, so only a please-wait toast shows
        // and no sheet opens.
        main.findViewById(R.id.rl_my_contacts).performClick();
        assertEquals(app.getString(R.string.please_load), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof SelectPicPopupWindow);
    }

    @Test
    public void readAboutPage() throws Exception {
        MainActivity main = myTab();
        main.findViewById(R.id.rl_my_about).performClick();
        // The About row opens the web page at the server's privacy path.
        checkWebPage(next(main), R.string.my_about_dd, server.url() + "/view/privacy");
    }

    @Test
    public void readAgreementFromMyTabAndLogInPage() throws Exception {
        MainActivity main = myTab();
        main.findViewById(R.id.rl_my_ys).performClick();
        checkWebPage(next(main), R.string.my_yszc, server.url() + "/view/agreement");

        // The log-in screen's agreement link opens the same page as the my tab's row.
        WXLoadActivity login = start(WXLoadActivity.class, null);
        login.findViewById(R.id.tv_agreement).performClick();
        checkWebPage(next(login), R.string.my_yszc, server.url() + "/view/agreement");
    }

    // ------------------------------------------------------------------ helpers

    private void checkWebPage(Activity page, int title, String url) {
        assertTrue(page instanceof WebViewActivity);
        // Checks both the title bar text and the last URL the WebView loaded.
        assertEquals(app.getString(title), text(page.findViewById(R.id.tv_title_bar)));
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /** Opens the main screen on the my tab. */
    private MainActivity myTab() {
        MainActivity main = start(MainActivity.class, null);
        ((BottomNavigationView) main.findViewById(R.id.bottomNavigationView)).setSelectedItemId(R.id.item_mine);
        return main;
    }

    /** Taps the VIP card on the my tab and waits for the plans. */
    private VipIntroduceActivity vipPlans(MainActivity main) throws Exception {
        main.findViewById(R.id.iv_bk).performClick();
        VipIntroduceActivity vip = (VipIntroduceActivity) next(main);
        RecyclerView cards = vip.findViewById(R.id.rv_card);
        // Both the two card rows and the grid's adapter come from server replies, so it waits for
        // both.
        waitUntil(() -> cards.getChildCount() == 2 && ((GridView) vip.findViewById(R.id.gv_jg_class)).getAdapter() != null);
        return vip;
    }

    private PayVipCardActivity payScreen(VipIntroduceActivity vip) throws Exception {
        vip.findViewById(R.id.bt_yy).performClick();
        PayVipCardActivity pay = (PayVipCardActivity) next(vip);
        settle();
        return pay;
    }

    /** Adds an address in Macau through the add-address form (as from the address list). */
    private void addAddress(String door) throws Exception {
        // Name, phone and door number are typed in before the region picker is opened.
        AddAddressActivity add = start(AddAddressActivity.class, null);
        ((EditText) add.findViewById(R.id.mk_et_user_name)).setText("张三");
        ((EditText) add.findViewById(R.id.mk_et_phone)).setText("13800000000");
        ((EditText) add.findViewById(R.id.mk_door_number)).setText(door);
        settle();
        add.findViewById(R.id.mk_et_address).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        List<NumberPicker> wheels = new ArrayList<>();
        collect(picker.getWindow().getDecorView(), wheels);
        // Setting the first wheel to 2 picks the region the doc comment names before confirming.
        wheels.get(0).setValue(2);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        add.findViewById(R.id.tv_add_address).performClick();
        // The form finishes only after the address has been saved.
        waitUntil(add::isFinishing);
    }

    private static void collect(View v, List<NumberPicker> out) {
        // Walks the view tree depth-first, so pickers are collected in layout order and
        // wheels.get(0) is the first wheel.
        if (v instanceof NumberPicker) {
            out.add((NumberPicker) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    private static String cell(GridView grid, int position) {
        // Builds a fresh cell from the adapter, so the text can be read even if the grid has not
        // laid out that position.
        return text(grid.getAdapter().getView(position, null, grid).findViewById(R.id.tv_name_price_unit));
    }

    private static Configuration locale(Locale locale) {
        Configuration c = new Configuration();
        c.setLocale(locale);
        return c;
    }

    private State.MealOrder onlyMealOrder() {
        // Holds the state's lock while reading it, and asserts that exactly one meal order exists
        // before taking it.
        synchronized (server.state()) {
            assertEquals(1, server.state().mealOrders.size());
            State.MealOrder m = server.state().mealOrders.values().iterator().next();
            assertNotNull(m);
            return m;
        }
    }
}
