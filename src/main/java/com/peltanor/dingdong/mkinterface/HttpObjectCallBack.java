/*
 * onResponse closes the optional loading dialog, checks the body with OkHttpUtils and, on success,
 * posts a MyRunnable that chooses between the two abstract methods on the UI thread. Error replies
 * are read for errorCode and errorMsg, which are passed to the overridable hooks. These hooks are
 * called straight from the callback methods and are not posted to the UI thread. Code 202 shows
 * load_dealine and clears the stored login.
 */
package com.peltanor.dingdong.mkinterface;

import android.app.Activity;
import android.app.Dialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nz.baseutils.LoadingDialogUtils;
import com.nz.baseutils.LogUtil;
import com.nz.baseutils.OkHttpUtils;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.manager.LoginManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Parses the result payload as one object of class responseType and hands it to updateUi or updateUiNoData on
 * the UI thread.
 */
public abstract class HttpObjectCallBack<T> implements Callback {
    public Activity activity;
    public Class responseType = Object.class;
    private Dialog mLoadingDialog;
    /**
     * When true, server errors other than 202 show no message and skip the no-argument onFailData;
     * getErrorMsg still receives the text.
     */
    public boolean isHideErrorMsg;

    public HttpObjectCallBack(Activity activity,Class responseType,boolean isHideErrorMsg) {
        this.activity = activity;
        this.responseType = responseType;
        this.isHideErrorMsg =isHideErrorMsg;
    }
    public HttpObjectCallBack(Activity activity,Class responseType) {
        this.activity = activity;
        this.responseType = responseType;
    }

    /**
     * Only the constructor that takes this flag first sets it; when true, that constructor builds
     * mLoadingDialog at construction time.
     */
    private boolean isShowDialog;

    public HttpObjectCallBack(Activity activity, boolean isShowDialog,Class responseType) {
        this.activity = activity;
        this.responseType = responseType;
        this.isShowDialog = isShowDialog;

        if (isShowDialog) {
            mLoadingDialog = LoadingDialogUtils.createLoadingDialog(activity, activity.getString(R.string.loading));
        }
    }
    @Override
    public void onFailure(Call call, IOException e) {
        LogUtil.e("onFailure", "onFailure=" + e.getMessage());
        if (mLoadingDialog != null) {
            LoadingDialogUtils.closeDialog(mLoadingDialog);
        }
        OkHttpUtils.getInstance().onMsgShow(activity, e.getMessage());
        onFailData();

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String result = response.body().string();
        // The dialog is closed before parsing, so it goes away even when the reply is an error or
        // fails to parse.
        if (mLoadingDialog != null) {
            LoadingDialogUtils.closeDialog(mLoadingDialog);
        }
        LogUtil.e("response", responseType.toString() + ".result=" + result);
        try {
            if (OkHttpUtils.getInstance().checkResponsIsOk(result)){
                T data = (T) JSON.parseObject(OkHttpUtils.getInstance().getReuslt(result), responseType);

                activity.runOnUiThread(new MyRunnable<T>(data,this));
            }else{
                // The raw body is parsed again here to read errorCode. If the body lacks that
                // field, getInteger returns null and the unboxing throws, so the catch below shows
                // service_data_error.
                JSONObject json= JSON.parseObject(result);
                int errorcode=json.getInteger("errorCode");
                // onFailData(int) runs for every error code, 202 included, before the branch.
                onFailData(errorcode);
                if (errorcode != 202){
                    getErrorMsg(json.getString("errorMsg"));
                    if (!isHideErrorMsg){
                        OkHttpUtils.getInstance().onMsgShow(activity, OkHttpUtils.getInstance().getErrorMsg(result));
                        // With code 500 and isHideErrorMsg false, the order is onFailData(500),
                        // getErrorMsg, the message, then onFailData(). With isHideErrorMsg true,
                        // the message and onFailData() are skipped.
                        onFailData();
                    }
                }else{
                    OkHttpUtils.getInstance().onMsgShow(activity,  activity.getString(R.string.load_dealine));
                    LoginManager.getInstance().setClear(activity);
                }
            }
        } catch (Exception ex){
            LogUtil.e("response", responseType.toString() + "_error.data=" + ex.getMessage());
            OkHttpUtils.getInstance().onMsgShow(activity,activity.getString(R.string.service_data_error));
            onFailData();
        }
    }
    public void onFailData(){}
    public void onFailData(int errorcode){}
    public void getErrorMsg(String errorMsg) {
    }

    public abstract void updateUi(T t);
    public abstract void updateUiNoData();

    private static class MyRunnable<T> implements Runnable{
        T data;
        HttpObjectCallBack<T> callBack;

        public MyRunnable(T data, HttpObjectCallBack<T> callBack){
            this.data = data;
            this.callBack = callBack;
        }
        @Override
        public void run() {
            // A payload that parses to null, or is absent, goes to updateUiNoData rather than
            // updateUi.
            if (data == null){
                callBack.updateUiNoData();
            }else{
                callBack.updateUi(data);
            }
        }

    }
}
