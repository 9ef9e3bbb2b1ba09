/*
 * Profile screen: onResume fetches the user's info, fills the rows and stores the result for the
 * click handlers. Each row opens a popup or another activity, for avatar, nickname, gender, phone,
 * account deletion, password, logout and WeChat binding. An avatar change runs from the photo
 * picker into onActivityResult, then setPhoto compresses the image, upPhoto uploads the file, and
 * updatePhoto saves the returned url. WeChat binding starts with sendAutoWx; the token and openid
 * come back as a broadcast to BindWx, which passes them to bindWxAccount.
 */
package com.peltanor.dingdong.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.nz.baseutils.BitmapUtils;
import com.nz.baseutils.NoticeDialogUtil;
import com.nz.baseutils.OkHttpUtils;
import com.nz.baseutils.PicassUtil;
import com.nz.baseutils.SystemUtil;
import com.nz.baseutils.interfaces.BaseCallBack;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.layoutview.PersonLayoutView;
import com.peltanor.dingdong.manager.LoginManager;
import com.peltanor.dingdong.mkinterface.HttpNoObjectCallBack;
import com.peltanor.dingdong.mkinterface.HttpObjectCallBack;
import com.peltanor.dingdong.mkpop.SelectPicPopupWindow;
import com.peltanor.dingdong.mode.UserInfo;
import com.peltanor.dingdong.util.Contanst;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Profile screen. Most click handlers read loadedUserInfo, which is only set once the user info
 * request in getUserInfo has answered; until then they do nothing.
 */
public class PersonActivity extends BaseActivity implements IWXAPIEventHandler {

    /**
     * Created in getResLayoutView. initData and every response callback dereference it, so it must
     * be set before they run.
     */
    PersonLayoutView layoutView;
    UserInfo loadedUserInfo;
    /**
     * Kept in a field so that onDestroy unregisters the same receiver object that initData
     * registered.
     */
    private BindWx bindWx;
    /**
     * regToWx reassigns this, so sendAutoWx uses the instance it created.
     */
    private IWXAPI iwxapi;   //第一步：声明一个IWXAPI对象

    @Override
    protected void initData() {

        //第二步：初始化一个IWXAPI对象
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        //第三步：将应用Id注册到微信
        iwxapi.registerApp("YOUR_WX_APP_ID");
        //第四步：处理返回消息的结果
        iwxapi.handleIntent(getIntent(), this);


        // The first popup option picks from the gallery and the second opens the camera with
        // cropping. Both results come back through onActivityResult.
        layoutView.getRl_photo().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SelectPicPopupWindow(PersonActivity.this, getString(R.string.photo), getString(R.string.camera), new SelectPicPopupWindow.SelectPos() {
                    @Override
                    public void clickfirst() {
                        selectPhoto();
                    }

                    @Override
                    public void clickTwo() {
                        takePhoto();
                    }
                });
            }
        });

        layoutView.getRl_nick().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonActivity.this, UpdatePersonMsgActivity.class);
                intent.putExtra("type", 1);
                // The nickname comes from the stored login info, not loadedUserInfo, so this row
                // works before the user info request has answered. The edited value is returned
                // with result code 400.
                intent.putExtra("nick", LoginManager.getInstance().getLoginInfo(PersonActivity.this).getNickname());
                startActivityForResult(intent, 300);
            }
        });

        layoutView.getRl_sex().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new SelectPicPopupWindow(PersonActivity.this, getString(R.string.sex_male), getString(R.string.sex_female),
                        new SelectPicPopupWindow.SelectPos() {
                            @Override
                            public void clickfirst() {
                                // The label is changed at once, before the server answers the
                                // gender update.
                                layoutView.getTv_sex().setText(R.string.sex_male);
                                updateSex(1);//1:男2：女
                            }

                            @Override
                            public void clickTwo() {
                                layoutView.getTv_sex().setText(R.string.sex_female);
                                updateSex(2);
                            }
                        });
            }
        });


        layoutView.getRl_phone().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadedUserInfo == null) {
                    return;
                }
                // With no bound phone, type 2 opens the binding form. Otherwise changing the
                // number goes through code verification on the current number and its area code.
                if (TextUtils.isEmpty(loadedUserInfo.getMobile())) {//没有绑定手机号
                    Intent intent = new Intent(PersonActivity.this, UpdatePersonMsgActivity.class);
                    intent.putExtra("type", 2);
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(PersonActivity.this, UpdatePhoneSendCodeActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("phone", loadedUserInfo.getMobile());
                    intent.putExtra("area_code", loadedUserInfo.getMobile_fix());
                    startActivity(intent);

                }
            }
        });

        layoutView.getRl_delete_account().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadedUserInfo == null) {
                    return;
                }
                // Account deletion is only offered once a phone is bound. The phone and area code
                // are passed on for the deletion form.
                if (TextUtils.isEmpty(loadedUserInfo.getMobile())) {//没有绑定手机号
                    Toast.makeText(PersonActivity.this, R.string.please_bind_phone, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(PersonActivity.this, UpdatePersonMsgActivity.class);
                    intent.putExtra("type", 3);
                    intent.putExtra("phone", loadedUserInfo.getMobile());
                    intent.putExtra("area_code", loadedUserInfo.getMobile_fix());
                    startActivity(intent);

                }
            }
        });

        layoutView.getRl_password().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadedUserInfo == null) {
                    return;
                }
                // A password change needs a bound phone. Type 5 sends a verification code to it
                // first.
                if (TextUtils.isEmpty(loadedUserInfo.getMobile())) {//没有绑定手机号
                    Toast.makeText(PersonActivity.this, R.string.please_bind_phone, Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(PersonActivity.this, UpdatePhoneSendCodeActivity.class);
                    intent.putExtra("type", 5);
                    intent.putExtra("phone", loadedUserInfo.getMobile());
                    intent.putExtra("area_code", loadedUserInfo.getMobile_fix());
                    startActivity(intent);

                }
            }
        });


        layoutView.getRl_exit().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                NoticeDialogUtil.showNoticeDialog(PersonActivity.this, getString(R.string.exit_load_notice), new BaseCallBack() {
                    @Override
                    public void onOk() {


                        // The login state is cleared before the broadcast and finish(). Whatever
                        // receives "close_service" therefore already sees the user as logged out.
                        LoginManager.getInstance().setClear(PersonActivity.this);
                        sendBroadcast(new Intent("close_service"));
                        finish();
                    }

                    @Override
                    public void onCancel() {

                    }
                });

            }
        });
        regToWx();

        // On API 33 and above the receiver is registered as not exported, so only broadcasts from
        // this app reach it; below, only senders holding the app's signature permission reach it.
        // It is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter(Contanst.BIND_WX_ACTION);
        bindWx = new BindWx();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(bindWx, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(bindWx, filter, Contanst.WX_BROADCAST_PERMISSION, null);
        }

        layoutView.getRl_bind_wx().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A value of 1 means already bound, so authorisation is only started when it is
                // not 1. Nothing happens before the user info has arrived.
                if (loadedUserInfo == null) {
                    return;
                }
                if (loadedUserInfo.getWechat_bind() == 1) {
                    Toast.makeText(PersonActivity.this, R.string.bind_wx_ok_no_again, Toast.LENGTH_LONG).show();
                } else {
                    sendAutoWx();
                }


            }
        });
    }

    /**
     * Returns without a request when no one is logged in. Otherwise it sends the user id and city
     * id, and on an answer it stores the UserInfo and fills every row from it.
     */
    private void getUserInfo() {

        if (LoginManager.getInstance().getLoginInfo(this) == null) {
            return;
        }
        HashMap<String, String> parmes = new HashMap<String, String>();
        parmes.put("user_id", LoginManager.getInstance().getLoginInfo(this).getId());
        // The city id is turned into a string by concatenating it with "".
        parmes.put("city_id", LoginManager.getInstance().getLoginInfo(this).getCity_id() + "");

        OkHttpUtils.getInstance().getAsync("https://api.app.example/user/info", parmes, new HttpObjectCallBack<UserInfo>(this, UserInfo.class) {
            @Override
            public void updateUi(UserInfo userInfo) {
                loadedUserInfo = userInfo;
                // An empty avatar url skips loading, so the image view keeps whatever it already
                // shows.
                if (!TextUtils.isEmpty(userInfo.getAvatar())) {
                    PicassUtil.loadImg(PersonActivity.this, userInfo.getAvatar(), layoutView.getIv_photo());
                }

                layoutView.getTv_nick().setText(userInfo.getNickname());
                // Only a gender of 1 shows male; any other value, including 0, shows female.
                if (userInfo.getGender() == 1) {
                    layoutView.getTv_sex().setText(R.string.sex_male);
                } else {
                    layoutView.getTv_sex().setText(R.string.sex_female);
                }

                if (!TextUtils.isEmpty(userInfo.getMobile())) {

                    // Characters at indices 3 to 6 are masked. For example, "13812345678" becomes
                    // "138****5678".
                    StringBuilder builder = new StringBuilder(userInfo.getMobile());
                    builder.replace(3, 7, "****");
                    layoutView.getTv_phone().setText(builder.toString());

                } else {
                    layoutView.getTv_phone().setText(R.string.no_bind_phone);


                }


                if (userInfo.getWechat_bind() == 1) {
                    layoutView.getTv_bind_wx().setText(R.string.bind_wx_ok);

                } else {
                    layoutView.getTv_bind_wx().setText(R.string.no_bind_wx);

                }
            }

            // With no data, loadedUserInfo and the rows keep their previous values.
            @Override
            public void updateUiNoData() {

            }
        }, Contanst.getHeads(this));

    }

    /**
     * The request runs on every resume, so returning from an edit screen shows the server's
     * current values.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //获取用户信息

        getUserInfo();


    }

    /**
     * 上传头像
     */
    private void updatePhoto(String url) {
        // Uses the same endpoint as updateSex; each call sends only user_id and the one field it
        // changes.
        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("user_id", LoginManager.getInstance().getLoginInfo(this).getId());
        parms.put("avatar", url);
        OkHttpUtils.getInstance().postAsyncForFormParms("https://api.app.example/user/personal/info", parms, new HttpNoObjectCallBack(this) {
            @Override
            public void updateUi() {
                Toast.makeText(PersonActivity.this, R.string.update_success, Toast.LENGTH_LONG).show();
            }
        }, Contanst.getHeads(this));
    }

    /**
     * 1:男2：女
     */
    private void updateSex(int gneder) {
        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("user_id", LoginManager.getInstance().getLoginInfo(this).getId());
        parms.put("gender", gneder + "");
        OkHttpUtils.getInstance().postAsyncForFormParms("https://api.app.example/user/personal/info", parms, new HttpNoObjectCallBack(this) {
            @Override
            public void updateUi() {
                Toast.makeText(PersonActivity.this, R.string.update_success, Toast.LENGTH_LONG).show();
            }
        }, Contanst.getHeads(this));

    }


    private void selectPhoto() {

        // Limited to one photo, because onActivityResult only uses the first element of the
        // returned list.
        PhotoPicker.builder().setPhotoCount(1).setShowCamera(true).setPreviewEnabled(true).start(this);
    }

    private void takePhoto() {

        // The cropped camera result arrives with CROP_CODE, and its path is under the
        // "CAMEAR_PATH" extra.
        PhotoPicker.builder().setOpenCamera(true).setCrop(true).start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 666 is handled the same way as the picker's own code: the first selected
        // path becomes the new avatar.
        if (resultCode == RESULT_OK && (requestCode == PhotoPicker.REQUEST_CODE || requestCode == 666)) {
            List<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            if (photos != null) {
                setPhoto(photos.get(0));
            }

        }
        if (resultCode == RESULT_OK && (requestCode == PhotoPicker.CROP_CODE)) {
            String picPath = data.getStringExtra("CAMEAR_PATH");

            setPhoto(picPath);

        }
        // This branch checks only the result code and does not look at the request code.
        if (resultCode == 400 && data != null) {
            String nick = data.getStringExtra("nickname");
            layoutView.getTv_nick().setText(nick);
        }


    }


    private void setPhoto(String picPath) {
        // The image is compressed first. The compressed file is shown as a 30dp preview and that
        // same file is uploaded.
        File file = BitmapUtils.zipFileToSize(picPath, 50);
        PicassUtil.loadImg(this, file, layoutView.getIv_photo(), R.dimen.dp30, R.dimen.dp30);
        upPhoto(file);

    }

    private void upPhoto(final File file) {
        String filename = SystemUtil.getPathFileName(file.getAbsolutePath());
        OkHttpUtils.getInstance().upFile("https://api.app.example/upload/file", "file", filename, file, new HttpObjectCallBack<String>(this, String.class) {
            @Override
            public void updateUi(String url) {
                // The compressed file is deleted only here, once the upload has answered with
                // data.
                if (file != null) {
                    file.delete();
                }

                try {
                    // The response is parsed as JSON and its "url" field is saved as the avatar.
                    // If parsing fails, the error is only printed and no avatar update is sent.
                    JSONObject jsonObject = new JSONObject(url);
                    String uploadUrl = jsonObject.getString("url");
                    updatePhoto(uploadUrl);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void updateUiNoData() {

            }
        }, Contanst.getHeads(PersonActivity.this));


    }

    /**
     * 绑定微信
     */
    private void bindWxAccount(String accessToken, String openid) {
        // Sends the token and openid from the authorisation broadcast together with the current
        // user id and the client type.
        HashMap<String, String> parms = new HashMap<String, String>();
        parms.put("accessToken", accessToken);
        parms.put("openid", openid);
        parms.put("user_id", LoginManager.getInstance().getLoginInfo(this).getId() + "");
        parms.put("client_type", "android");
        OkHttpUtils.getInstance().postAsyncForFormParms("https://api.app.example/wechat/appUserInfo", parms, new HttpNoObjectCallBack(this) {

            @Override
            public void updateUi() {
                Toast.makeText(PersonActivity.this, "微信绑定成功！", Toast.LENGTH_LONG).show();

            }
        }, Contanst.getHeads(PersonActivity.this));
    }

    /**
     * 注册到微信
     */
    private void regToWx() {


        //通过WXAPIFactory工厂，获取IWXAPI的实例
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        //将应用的appId注册到微信
        iwxapi.registerApp("YOUR_WX_APP_ID");

        //处理返回消息的结果
        iwxapi.handleIntent(getIntent(), this);
    }

    /**
     * 开启微信授权
     */
    public void sendAutoWx() {
        // The "snsapi_userinfo" scope asks for the user's profile. The state is a fixed value that
        // the SDK sends back with the response.
        SendAuth.Req req = new SendAuth.Req();
        //snsapi_userinfo：用于获取用户信息
        req.scope = "snsapi_userinfo";
        req.state = "456";
        iwxapi.sendReq(req);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initData. Without it the receiver would stay registered
        // after this activity is gone.
        unregisterReceiver(bindWx);
    }

    @Override
    protected View getResLayoutView() {
        layoutView = new PersonLayoutView(this);

        return layoutView.getLayoutView();

    }

    @Override
    protected int getResLayoutId() {
        // Returns 0 because the content view is supplied by getResLayoutView instead.
        return 0;
    }

    /**
     * Left empty; incoming requests from the SDK are not handled here.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    /**
     * Left empty; the binding data instead reaches this screen as a broadcast handled by BindWx.
     */
    @Override
    public void onResp(BaseResp baseResp) {

    }

    /**
     * Inner receiver, so it can call bindWxAccount on the activity that registered it.
     */
    public class BindWx extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The action is checked again before the extras are read.
            if (intent.getAction().equals(Contanst.BIND_WX_ACTION)) {

                String openId = intent.getStringExtra("openid");
                String wx_token = intent.getStringExtra("wx_token");
                // bindWxAccount takes the token first and the openid second, the reverse of the
                // order they are read above.
                bindWxAccount(wx_token, openId);

            }

        }
    }
}
