/*
 * OkHttp callback for requests whose reply only matters as success or failure. A reply that passes
 * the OkHttpUtils check runs updateUi on the activity's UI thread, and anything else runs onFail
 * and shows a message. Subclasses may override the empty onFail and onError hooks, which are
 * called directly from onResponse or onFailure and are not posted to the UI thread.
 */
package com.peltanor.dingdong.mkinterface;

import android.app.Activity;
import android.app.Dialog;

import com.nz.baseutils.LogUtil;
import com.nz.baseutils.OkHttpUtils;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.manager.LoginManager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class HttpNoObjectCallBack implements Callback {
    public Activity activity;
    public Class responseType = Object.class;
    private Dialog mLoadingDialog;
    public HttpNoObjectCallBack(Activity activity){
        this.activity = activity;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        LogUtil.e("onFailure", "message=" + e.getMessage());
        // onFail runs before the message is shown, for network failures as well as server errors.
        onFail();
        OkHttpUtils.getInstance().onMsgShow(activity, e.getMessage(), mLoadingDialog);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String result = response.body().string();
        LogUtil.e("onResponse", "result=" + result);
        try {
            if (OkHttpUtils.getInstance().checkResponsIsOk(result)){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateUi();
                    }
                });
            }else{
                // onFail runs for every non-success reply, code 202 included; onError gets the
                // server message only when the code is not 202.
                onFail();
                if (OkHttpUtils.getInstance().getErrorCode(result) != 202){
                    String errorMsg = OkHttpUtils.getInstance().getErrorMsg(result);
                    onError(errorMsg);
                    OkHttpUtils.getInstance().onMsgShow(activity, errorMsg, mLoadingDialog);
                }else{
                    try {
                        OkHttpUtils.getInstance().onMsgShow(activity,  activity.getString(R.string.load_dealine));
                        LoginManager.getInstance().setClear(activity);
                    }catch (Exception ex){
                    }
                }
            }
        } catch (Exception ex){
            // A parse or helper failure shows service_data_error without calling onFail.
            LogUtil.e("ex","ex="+ex.getMessage());
            OkHttpUtils.getInstance().onMsgShow(activity,activity.getString(R.string.service_data_error), mLoadingDialog);
        }
    }

    public void onFail() {}
    public void onError(String errorMsg) {}
    public abstract void updateUi();

}
