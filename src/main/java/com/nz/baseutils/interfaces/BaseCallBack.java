package com.nz.baseutils.interfaces;

/**
 * Button callbacks of NoticeDialogUtil; each runs before the dialog is dismissed.
 */
public interface BaseCallBack {
    void onOk();
    void onCancel();
}
