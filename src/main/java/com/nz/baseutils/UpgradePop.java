/*
 * Builds a title-less update dialog that shows updateContent, and whose update button downloads
 * updateUri through DownloadUtil into the app's external Downloads directory, reporting the saved
 * path or a failure in a toast. A forcedUpdate of 1 hides the later button, blocks Back and keeps
 * the dialog open after the update press; any other value lets Back, the later button or the
 * update press close it. The constructor builds everything up front, so showPop can be called
 * again and again and shows the dialog only when it is not already on screen.
 */
package com.nz.baseutils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.peltanor.dingdong.R;

import java.io.File;

/**
 * Update notice: the update button downloads updateUri into the app's download folder. A forced
 * update (forcedUpdate == 1) has no later button and cannot be dismissed.
 */
public class UpgradePop {
    private Activity activity;
    private String updateUri;
    private Dialog dialog;
    private Button btnUpdate;

    public UpgradePop(Activity activity, String updateContent, String updateUri, int forcedUpdate) {
        this.activity = activity;
        this.updateUri = updateUri;
        // Only exactly 1 counts as forced; 0, 2 or -1 all give a dialog the user can dismiss.
        final boolean forced = forcedUpdate == 1;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.baseutils_upgrade_pop);
        dialog.setCancelable(!forced);
        // Touches outside never close the dialog, even when it is not forced, so it closes only
        // through Back, the later button or the update press.
        dialog.setCanceledOnTouchOutside(false);
        ((TextView) dialog.findViewById(R.id.baseutils_upgrade_content)).setText(updateContent);
        View btnLater = dialog.findViewById(R.id.baseutils_upgrade_later);
        btnLater.setVisibility(forced ? View.GONE : View.VISIBLE);
        btnLater.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Kept as a field because download() and its listener callbacks change its enabled state
        // and text.
        btnUpdate = dialog.findViewById(R.id.baseutils_upgrade_ok);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
                // A forced dialog stays up, so the button can show the downloading text and be
                // pressed again once a failure re-enables it.
                if (!forced) {
                    dialog.dismiss();
                }
            }
        });
    }

    public void showPop() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    private void download() {
        // The button stays disabled until DownloadUtil reports success or failure, so repeated
        // taps cannot start overlapping downloads.
        btnUpdate.setEnabled(false);
        btnUpdate.setText(R.string.baseutils_upgrade_downloading);
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        DownloadUtil.getInstance().download(activity, updateUri, dir.getAbsolutePath(), new DownloadUtil.OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File file) {
                // Both outcomes restore the button's text and enabled state, so another attempt is
                // possible.
                btnUpdate.setEnabled(true);
                btnUpdate.setText(R.string.baseutils_upgrade_now);
                Toast.makeText(activity, activity.getString(R.string.baseutils_upgrade_done, file.getAbsolutePath()), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onDownloadFailed() {
                btnUpdate.setEnabled(true);
                btnUpdate.setText(R.string.baseutils_upgrade_now);
                Toast.makeText(activity, R.string.baseutils_upgrade_failed, Toast.LENGTH_LONG).show();
            }
        });
    }
}
