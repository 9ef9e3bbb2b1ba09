package com.nz.baseutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

import com.nz.baseutils.interfaces.BaseCallBack;
import com.peltanor.dingdong.R;

/**
 * Message dialogs with one or two buttons. The callback runs before the dialog is dismissed.
 */
public class NoticeDialogUtil {

    /**
     * One button that only closes the dialog.
     */
    public static void showNoticeDialog(Activity activity, String msg, String btn) {
        show(activity, msg, null, btn, null, Gravity.CENTER);
    }

    /**
     * Cancel and confirm buttons with the default labels.
     */
    public static void showNoticeDialog(Activity activity, String msg, BaseCallBack callBack) {
        show(activity, msg, activity.getString(R.string.baseutils_cancel),
                activity.getString(R.string.baseutils_ok), callBack, Gravity.CENTER);
    }

    /**
     * One button, which calls onOk.
     */
    public static void showNoticeDialog(Activity activity, String msg, String okBtn, BaseCallBack callBack) {
        show(activity, msg, null, okBtn, callBack, Gravity.CENTER);
    }

    /**
     * cancelBtn calls onCancel, okBtn calls onOk.
     */
    public static void showNoticeDialog(Activity activity, String msg, String cancelBtn, String okBtn, BaseCallBack callBack) {
        show(activity, msg, cancelBtn, okBtn, callBack, Gravity.CENTER);
    }

    /**
     * One button, which calls onOk; gravity places the message text (e.g. Gravity.LEFT for a long
     * notice).
     */
    public static void showNoticeDialog(Activity activity, String msg, String okBtn, BaseCallBack callBack, int gravity) {
        show(activity, msg, null, okBtn, callBack, gravity);
    }

    private static void show(Activity activity, String msg, String cancelBtn, String okBtn,
                             final BaseCallBack callBack, int gravity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(msg);
        builder.setPositiveButton(okBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callBack != null) {
                    callBack.onOk();
                }
            }
        });
        if (cancelBtn != null) {
            builder.setNegativeButton(cancelBtn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callBack != null) {
                        callBack.onCancel();
                    }
                }
            });
        }
        AlertDialog dialog = builder.show();
        TextView message = dialog.findViewById(android.R.id.message);
        if (message != null) {
            message.setGravity(gravity);
        }
    }
}
