/*
 * onResponse reads the body once and checks it with OkHttpUtils. On success it posts a MyRunnable
 * that picks updateUi or updateUiNoData by the list's size. Server errors, parse failures and
 * network failures only show a message through OkHttpUtils and never reach the abstract methods.
 * Error code 202 also clears the stored login through LoginManager.
 */
package com.peltanor.dingdong.mkinterface;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.nz.baseutils.LogUtil;
import com.nz.baseutils.OkHttpUtils;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.manager.LoginManager;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * OkHttp callback that parses the result payload as a JSON array of responseType and delivers it on the UI
 * thread of activity.
 */
public abstract class HttpArrayObjectCallBack<T> implements Callback {
    public Activity activity;
    public Class responseType = Object.class;
    public HttpArrayObjectCallBack(Activity activity, Class responseType) {
        this.activity = activity;
        this.responseType = responseType;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        OkHttpUtils.getInstance().onMsgShow(activity, e.getMessage());
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body can be read only once, so this one string is used for logging, checking and
        // parsing.
        String result = response.body().string();
        LogUtil.e("onResponse", responseType.getSimpleName() + "=" + result);
        try {
            if (OkHttpUtils.getInstance().checkResponsIsOk(result)){
                // Only the payload from getReuslt is parsed, with responseType as the element class.
                ArrayList<T> list  = (ArrayList<T>) JSON.parseArray(OkHttpUtils.getInstance().getReuslt(result), responseType);
                activity.runOnUiThread(new HttpArrayObjectCallBack.MyRunnable<T>(list,this));
            }else{
                // Any code other than 202 shows the server's own error message; 202 shows the
                // load_dealine string and clears the stored login info instead.
                if (OkHttpUtils.getInstance().getErrorCode(result) != 202){
                    OkHttpUtils.getInstance().onMsgShow(activity, OkHttpUtils.getInstance().getErrorMsg(result));
                }else{
                    // Exceptions here are dropped, so they do not fall through to the outer catch
                    // and its generic message.
                    try {
                        OkHttpUtils.getInstance().onMsgShow(activity,  activity.getString(R.string.load_dealine));
                        LoginManager.getInstance().setClear(activity);
                    }catch (Exception ex){
                    }
                }
            }
        } catch (Exception ex){
            // Catches parse failures and errors from the helper calls, then shows
            // service_data_error; neither abstract method is called.
            LogUtil.e("ex","ex="+ex.getMessage());
            OkHttpUtils.getInstance().onMsgShow(activity,activity.getString(R.string.service_data_error));
        }
    }
    private static class MyRunnable<T> implements Runnable{
        ArrayList<T> list;
        HttpArrayObjectCallBack<T> callBack;
        public MyRunnable(ArrayList<T> list, HttpArrayObjectCallBack<T> callBack){
            this.list = list;
            this.callBack = callBack;
        }
        @Override
        public void run() {
            // A payload of [] gives a list of size 0, and a null list is handled the same way;
            // both go to updateUiNoData.
            if (list == null || list.size() == 0){
                callBack.updateUiNoData();
            }else{
                callBack.updateUi(list);
            }
        }
    }
    public abstract void updateUi(ArrayList<T> list);
    public abstract void updateUiNoData();
}
