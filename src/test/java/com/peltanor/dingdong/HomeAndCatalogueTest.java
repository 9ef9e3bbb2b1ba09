package com.peltanor.dingdong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.nz.baseutils.SharedPreferencesUtil;
import com.peltanor.dingdong.activity.ClassfyActivity;
import com.peltanor.dingdong.activity.HomeFragment;
import com.peltanor.dingdong.activity.MainActivity;
import com.peltanor.dingdong.activity.ServiceIntroduceActivity;
import com.peltanor.dingdong.layoutview.HomeLayoutView;
import com.peltanor.dingdong.view.TitleBarView;
import com.peltanor.dingdong.wxapi.WXPayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The home tab, the service categories and a service's introduction. */
public class HomeAndCatalogueTest extends JobTestBase {

    /** Opens the app's main screen with the location permission granted and waits for the home data. */
    private HomeLayoutView home(MainActivity[] out) throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final MainActivity main = start(MainActivity.class, null);
        out[0] = main;
        HomeFragment f = null;
        for (Fragment x : main.getSupportFragmentManager().getFragments()) {
            if (x instanceof HomeFragment) f = (HomeFragment) x;
        }
        final HomeLayoutView v = f.getHomeLayoutView();
        waitUntil(() -> v.getGv_class().getAdapter().getCount() > 0 && !text(v.getTv_location()).equals(app.getString(R.string.select_open_city)));
        return v;
    }

    private static TextView leftName(ListView left, int row) {
        return (TextView) left.getChildAt(row).findViewById(R.id.mk_tv_txt);
    }

    @Test
    public void browseHomePage() throws Exception {
        login("85366000014");
        MainActivity[] m = new MainActivity[1];
        final HomeLayoutView v = home(m);
        // the login's city (Macau) is taken and saved for the service page
        assertEquals("澳门", text(v.getTv_location()));
        assertEquals(396, SharedPreferencesUtil.getInstance(app).getInt("city_id", 0));
        assertEquals(1, v.getVp_banner().getAdapter().getCount());
        assertEquals(2, v.getGv_class().getAdapter().getCount());
        assertEquals(1, v.getLv_tips().getAdapter().getCount());
        assertEquals("水管维修", text(v.getTv_service_name()));
        assertEquals("空调清洗", text(v.getTv_service3_name()));
        assertEquals("80", text(v.getTv_service_money()));

        // a class opens the categories with it preselected, a hot service its introduction
        v.getGv_class().performItemClick(null, 1, 1);
        Intent classes = shadowOf(m[0]).getNextStartedActivity();
        assertEquals(ClassfyActivity.class.getName(), classes.getComponent().getClassName());
        assertEquals("2", classes.getStringExtra("service_id"));
        v.getRl_service2().performClick();
        Intent service = shadowOf(m[0]).getNextStartedActivity();
        assertEquals(ServiceIntroduceActivity.class.getName(), service.getComponent().getClassName());
        assertEquals("102", service.getStringExtra("service_id"));

        // the city row lets the user choose another open city
        v.getTv_location().performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((NumberPicker) ((LinearLayout) shadowOf(picker).getView()).getChildAt(0)).setValue(1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> "香港".equals(text(v.getTv_location())));
        assertEquals(395, SharedPreferencesUtil.getInstance(app).getInt("city_id", 0));
        // each reload replaces the banner pages: the pager keeps only the current ones
        settle();
        assertEquals(v.getVp_banner().getAdapter().getCount(), v.getVp_banner().getChildCount());
    }

    @Test
    public void browseServiceCategories() throws Exception {
        Intent in = new Intent(app, ClassfyActivity.class).putExtra("service_id", "2");
        final ClassfyActivity a = start(ClassfyActivity.class, in);
        final ListView left = a.classfyLayoutView.getMk_big_class();
        final ListView right = a.classfyLayoutView.getMk_all_sub_class();
        waitUntil(() -> right.getAdapter().getCount() == 2 && left.getChildCount() == 2);
        int white = app.getResources().getColor(R.color.white);
        assertEquals("家电维修", text(leftName(left, 1)));
        assertEquals(white, leftName(left, 1).getCurrentTextColor());

        // a left category jumps the right list to it
        left.performItemClick(left.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(white, leftName(left, 0).getCurrentTextColor());
        assertTrue(white != leftName(left, 1).getCurrentTextColor());
        assertEquals(0, right.getSelectedItemPosition());
        left.performItemClick(left.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, right.getSelectedItemPosition());
        assertEquals("家电维修", text(right.getSelectedView().findViewById(R.id.tv_sub_name)));
    }

    @Test
    public void viewServiceIntroduction() throws Exception {
        // opened logged out, with no city saved yet, the page still opens
        assertFalse(start(ServiceIntroduceActivity.class, new Intent(app, ServiceIntroduceActivity.class)
                .putExtra("service_id", "101")).isFinishing());
        login("85366000016");
        SharedPreferencesUtil.getInstance(app).putInt("city_id", 396);
        SharedPreferencesUtil.getInstance(app).putString("city_name", "澳门");
        final ServiceIntroduceActivity a = start(ServiceIntroduceActivity.class,
                new Intent(app, ServiceIntroduceActivity.class).putExtra("service_id", "101"));
        final LinearLayout table = a.findViewById(R.id.ll_price_table);
        waitUntil(() -> table.getChildCount() == 3);
        assertEquals(app.getString(R.string.service_ck_price) + "(澳门)", text(a.findViewById(R.id.tv_ck_tag)));
        TitleBarView title = a.findViewById(R.id.title_bar);
        assertTrue(title.toString(), findText(title, "水管维修"));
        assertTrue(findText(table.getChildAt(1), "更换水龙头") && findText(table.getChildAt(2), "150"));

        a.findViewById(R.id.bt_yy).performClick();
        Intent book = shadowOf(a).getNextStartedActivity();
        assertEquals(WXPayActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("水管维修", book.getStringExtra("serverName"));
        assertEquals("101", book.getStringExtra("service_id"));
    }

    /** Booking needs a log-in: a service cell of the categories and the booking button say please_load. */
    @Test
    public void bookingWithoutLogin_saysPleaseLoad() throws Exception {
        final ClassfyActivity a = start(ClassfyActivity.class, null);
        final ListView right = a.classfyLayoutView.getMk_all_sub_class();
        waitUntil(() -> right.getChildCount() > 0 && ((GridView) right.getChildAt(0).findViewById(R.id.gv_sub_chass)).getChildCount() > 0);
        GridView grid = right.getChildAt(0).findViewById(R.id.gv_sub_chass);
        grid.getChildAt(0).findViewById(R.id.rl_service).performClick();
        assertEquals(app.getString(R.string.please_load), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        MainActivity[] m = new MainActivity[1];
        home(m);   // the home tab saves the first open city for a guest
        ShadowToast.reset();
        ServiceIntroduceActivity s = start(ServiceIntroduceActivity.class,
                new Intent(app, ServiceIntroduceActivity.class).putExtra("service_id", "201"));
        s.findViewById(R.id.bt_yy).performClick();
        assertEquals(app.getString(R.string.please_load), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(s).getNextStartedActivity());
    }

    private static boolean findText(View v, String s) {
        if (v instanceof TextView) return s.equals(text(v));
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (findText(g.getChildAt(i), s)) return true;
        }
        return false;
    }
}
