/*
 * Static helpers for GPS state, file names, package versions, grid sizing and screen metrics.
 * getPathFileName supplies DownloadUtil's file names. The two version getters share
 * getPackageInfo, which returns null for a missing package, giving "0" and 0. isNeedUpdate
 * compares dotted version strings, reducing each field to its digits.
 */
package com.nz.baseutils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

public class SystemUtil {

    public static boolean gpsIsOpen(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getSystemService can return null, which counts as GPS off.
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * The text after the last '/'.
     */
    public static String getPathFileName(String path) {
        // Without '/', lastIndexOf gives -1, so the whole string is returned; a trailing '/' gives
        // "".
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "0" : info.versionName;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * True when the server version is newer, comparing the dotted numbers field by field
     * ("1.10" is newer than "1.9").
     */
    public static boolean isNeedUpdate(String current, String server) {
        String[] cur = current.split("\\.");
        String[] srv = server.split("\\.");
        // The shorter version is padded with zeros: "1.2" against "1.2.0" is equal, so false. For
        // "1.9" against "1.10", index 1 compares 9 with 10, giving true.
        for (int i = 0; i < Math.max(cur.length, srv.length); i++) {
            int c = i < cur.length ? toInt(cur[i]) : 0;
            int s = i < srv.length ? toInt(srv[i]) : 0;
            if (c != s) {
                return s > c;
            }
        }
        return false;
    }

    private static int toInt(String part) {
        // Non-digits are stripped: "2-beta" gives 2, "rc" gives 0. A digit run beyond int range
        // makes parseInt throw NumberFormatException.
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /**
     * Sets the grid's height to fit all of its rows, so that it shows whole inside a scroll view.
     */
    public static void setGridViewMatchParent(GridView gridView, int numColumns) {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Items are measured at the column width once the grid has been laid out.
        int columnWidth = (gridView.getWidth() - gridView.getPaddingLeft() - gridView.getPaddingRight()) / numColumns;
        int widthSpec = columnWidth > 0 ? View.MeasureSpec.makeMeasureSpec(columnWidth, View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.UNSPECIFIED;
        int height = 0;
        int rows = 0;
        // Steps one row at a time: 7 items in 3 columns gives rows {0-2}, {3-5}, {6}, so rows = 3.
        for (int i = 0; i < adapter.getCount(); i += numColumns) {
            int rowHeight = 0;
            for (int j = i; j < Math.min(i + numColumns, adapter.getCount()); j++) {
                // A null convertView makes the adapter build a fresh view for each item.
                View item = adapter.getView(j, null, gridView);
                item.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
                rowHeight = Math.max(rowHeight, item.getMeasuredHeight());
            }
            height += rowHeight;
            rows++;
        }
        // Spacing falls only between rows: 3 rows add 2 spacings.
        if (rows > 1) {
            height += gridView.getVerticalSpacing() * (rows - 1);
        }
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // The grid's own top and bottom padding are added. getLayoutParams must be non-null, so
        // the grid needs to be attached to a parent.
        params.height = height + gridView.getPaddingTop() + gridView.getPaddingBottom();
        gridView.setLayoutParams(params);
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
        // 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static DisplayMetrics getScreenWith(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // Fills dm from the default display; widthPixels holds the width.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }
}
