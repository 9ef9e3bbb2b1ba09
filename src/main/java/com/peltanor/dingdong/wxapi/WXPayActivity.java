/*
 * Runs a service order form in which the user picks an address, an appointment time, an optional
 * coupon, photos, a remark and a payment method, and then submits the order. Two pre-order
 * requests fill in the address, coupon count, currency symbol and balance, and the appointment
 * request builds the time picker. On commit, a background thread compresses the photos and posts
 * ZIP_CODE to the main-thread handler, which calls the submit method for the selected `type`. Each
 * submit method fills the shared `orderParms` map and uploads it to the order-create endpoint. The
 * WeChat path sends a `PayReq` and finishes when a WX_PAY_ACTION broadcast arrives, while the
 * Alipay path runs `PayTask` on a thread and posts the result back as SDK_PAY_FLAG.
 */
package com.peltanor.dingdong.wxapi;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.nz.baseutils.BitmapUtils;
import com.nz.baseutils.LoadingDialogUtils;
import com.nz.baseutils.LogUtil;
import com.nz.baseutils.NoticeDialogUtil;
import com.nz.baseutils.OkHttpUtils;
import com.nz.baseutils.SystemUtil;
import com.nz.baseutils.interfaces.BaseCallBack;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.peltanor.dingdong.AuthResult;
import com.peltanor.dingdong.PayResult;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.activity.BaseActivity;
import com.peltanor.dingdong.activity.DiscountCouponsActivity;
import com.peltanor.dingdong.activity.MyAddressActivity;
import com.peltanor.dingdong.adapter.WriteOrderPicAdapter;
import com.peltanor.dingdong.manager.LoginManager;
import com.peltanor.dingdong.mkinterface.HttpNoObjectCallBack;
import com.peltanor.dingdong.mkinterface.HttpObjectCallBack;
import com.peltanor.dingdong.mkpop.SelectPicPopupWindow;
import com.peltanor.dingdong.mode.AddressInfo;
import com.peltanor.dingdong.mode.AppointmentTime;
import com.peltanor.dingdong.mode.DefaultOrderInfo;
import com.peltanor.dingdong.mode.DiscountCouponsInfo;
import com.peltanor.dingdong.mode.UpPhotoInfo;
import com.peltanor.dingdong.mode.WXPayInfo;
import com.peltanor.dingdong.util.Contanst;
import com.peltanor.dingdong.util.MD5Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.iwf.photopicker.PhotoPicker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs `addressInfo`, `type` and `orderParms` to be set before the ZIP_CODE message is handled,
 * because the submit methods read all three.
 */
public class WXPayActivity extends BaseActivity {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    /**
     * Created and registered in `initData`, used by `getWXpayOrderInfo` to send the payment
     * request, and unregistered and detached in `onDestroy`.
     */
    private IWXAPI api;
    private TextView tv_fix_name;
    private TextView tv_location;
    private TextView tv_contacts;
    private TextView tv_location_arrows;
    private TextView tv_service_time;
    private TextView tv_time_arrows;
    private RelativeLayout rl_location;
    private RelativeLayout rl_select_service_time;


    private RelativeLayout rl_coupons;
    private TextView tv_select_coupons;
    private TextView tv_coupons_arrows;
    private TextView tv_coupons_msg;


    private TextView tv_bz_input_sum;
    private EditText et_bz;
    private GridView gv_up_pic;
    private TextView tv_yy_money;
    private ImageView iv_wx;
    private ImageView iv_zfb;
    private ImageView iv_cash;
    private RelativeLayout rl_cash_pay;
    private TextView tv_commit_order;
    private LinearLayout cl_pay_type;


    private RelativeLayout rl_yuer_pay;
    private RelativeLayout rl_wx_pay;


    /**
     * Index 0 always holds a placeholder entry of type -1 with an empty path, so every loop over
     * real photos starts at 1. Gallery picks are stored with type 0 and camera shots with type 1.
     */
    private ArrayList<UpPhotoInfo> mPics = new ArrayList<UpPhotoInfo>();
    WriteOrderPicAdapter writeOrderPicAdapter;
    /**
     * Holds the compressed copies made by `zipUpPic`. They are deleted once the WeChat or Alipay
     * order-create call succeeds.
     */
    private ArrayList<File> upFilePic = new ArrayList<File>();
    /**
     * Shared by the photo adapter, the compression thread (which adds the "imagesN" paths) and
     * `setCommitOrderParms`, then uploaded as a whole by `upFile`.
     */
    private HashMap<String, String> orderParms = new HashMap<String, String>();
    public static final int REQUEST_CODE_DISCOUNT = 200;

    /**
     * `zipUpPic` posts this on the handler when compression is done, which moves control back to
     * the main thread for submission.
     */
    private static final int ZIP_CODE=900;
    private static final int SDK_PAY_FLAG = 1;

    private static final int SDK_AUTH_FLAG = 2;
    private AddressInfo addressInfo;

    private IntentFilter wxPayOkFilter;
    /**
     * Registered in `initData` and unregistered in `onDestroy`, so the two calls stay paired for
     * the activity's lifetime.
     */
    private WXPayOkReceiver wxPayOk;
    private String serverName;
    private TextView tv_yuer_money;
    private ImageView iv_yuer;
    private RelativeLayout rl_zfb_pay;

    @Override
    protected int getResLayoutId() {
        return R.layout.write_order;
    }

    @Override
    protected View getResLayoutView() {
        return null;
    }

    @Override
    protected void initData() {
        // `now` is the reference hour for same-day appointment checks; each pick takes it again.
        now = Calendar.getInstance();
        // `service_id` is sent with every pre-order and order-create request, so it must be set
        // before `getDefaultMsg` runs below.
        serverName = getIntent().getStringExtra("serverName");
        service_id = getIntent().getStringExtra("service_id");
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        // `findView` must run before `initNormalOrder`, because `initNormalOrder` uses
        // `gv_up_pic`, which `findView` assigns.
        findView();
        initNormalOrder();
        tv_fix_name.setText(serverName);
        // The two requests run concurrently. The time picker stays null until the appointment
        // response arrives.
        getAppointTime();
        getDefaultMsg();
        wxPayOk = new WXPayOkReceiver();
        wxPayOkFilter = new IntentFilter(WXPayEntryActivity.WX_PAY_ACTION);
        registerReceiver(wxPayOk, wxPayOkFilter);

    }


    private void initNormalOrder() {
        // Adds the placeholder that occupies grid position 0. Counts and loops elsewhere depend on
        // it staying first.
        mPics.add(new UpPhotoInfo(-1,""));
        writeOrderPicAdapter = new WriteOrderPicAdapter(this, mPics,orderParms);
        gv_up_pic.setAdapter(writeOrderPicAdapter);
        gv_up_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Any grid cell opens the same two-choice popup. The first button opens the
                // gallery picker and the second opens the camera.
                SelectPicPopupWindow selectPicPopupWindow = new SelectPicPopupWindow(WXPayActivity.this, WXPayActivity.this.getString(R.string.photo), WXPayActivity.this.getString(R.string.camera), new SelectPicPopupWindow.SelectPos() {
                    @Override
                    public void clickfirst() {
                        selectPhoto();
                    }

                    @Override
                    public void clickTwo() {
                        // Because the placeholder is counted, a size of 10 means nine real photos.
                        // A tenth camera shot is refused.
                        if (mPics.size() >= 10) {
                            Toast.makeText(WXPayActivity.this, R.string.max_pic_sum, Toast.LENGTH_LONG).show();
                            return;
                        }
                        takePhoto();
                    }
                });
            }
        });
    }

    private void findView() {
        tv_fix_name = (TextView) findViewById(R.id.tv_fix_name);
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_contacts = (TextView) findViewById(R.id.tv_contacts);
        tv_location_arrows = (TextView) findViewById(R.id.tv_location_arrows);
        tv_service_time = (TextView) findViewById(R.id.tv_service_time);


        tv_select_coupons = (TextView) findViewById(R.id.tv_select_coupons);
        tv_coupons_arrows = (TextView) findViewById(R.id.tv_coupons_arrows);
        tv_coupons_msg = (TextView) findViewById(R.id.tv_coupons_msg);


        tv_yy_money = (TextView) findViewById(R.id.tv_yy_money);
        iv_wx = (ImageView) findViewById(R.id.iv_wx);
        iv_zfb = (ImageView) findViewById(R.id.iv_zfb);
        iv_cash = (ImageView) findViewById(R.id.iv_cash);

        rl_cash_pay = (RelativeLayout) findViewById(R.id.rl_cash_pay);
        cl_pay_type = (LinearLayout) findViewById(R.id.cl_pay_type);
        tv_commit_order = (TextView) findViewById(R.id.tv_commit_order);
        rl_location = (RelativeLayout) findViewById(R.id.rl_location);
        rl_select_service_time = (RelativeLayout) findViewById(R.id.rl_select_service_time);

        rl_coupons = (RelativeLayout) findViewById(R.id.rl_coupons);


        iv_yuer = (ImageView) findViewById(R.id.iv_yuer);
        rl_yuer_pay = (RelativeLayout) findViewById(R.id.rl_yuer_pay);
        tv_yuer_money = (TextView) findViewById(R.id.tv_yuer_money);
        rl_zfb_pay = (RelativeLayout) findViewById(R.id.rl_zfb_pay);
        rl_wx_pay = (RelativeLayout) findViewById(R.id.rl_wx_pay);



        tv_commit_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These guards also protect `setCommitOrderParms`, which dereferences
                // `addressInfo` without a null check, and they keep an empty appointment time from
                // being submitted.
                if (addressInfo == null) {
                    Toast.makeText(WXPayActivity.this, R.string.please_select_address, Toast.LENGTH_LONG).show();
                    return;
                }

                if (TextUtils.isEmpty(tv_service_time.getText().toString())) {
                    Toast.makeText(WXPayActivity.this, R.string.please_select_time, Toast.LENGTH_LONG).show();
                    return;
                }

                // The loading dialog is created here and is dismissed only by the order-create
                // callbacks. A failure before that point leaves it in the field.
                NoticeDialogUtil.showNoticeDialog(WXPayActivity.this, getString(R.string.commit_order_notice), WXPayActivity.this.getString(R.string.ok), new BaseCallBack() {
                    @Override
                    public void onOk() {
                        mLoadingDialog = LoadingDialogUtils.createLoadingDialog(WXPayActivity.this, getString(R.string.up_load));
                        zipUpPic();
                    }

                    @Override
                    public void onCancel() {
                    }
                },3);

            }
        });


        rl_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToSelectAddress();
            }
        });

        rl_coupons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDiscountList();
            }
        });

        iv_wx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pay codes used by `type`: 0 sends "wechat", 1 "alipay", 2 "cash" and 4
                // "balance". Code 3 has no button and is set only by `setAddress`.
                setPayType(0);
            }
        });


        iv_zfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPayType(1);
            }
        });

        iv_cash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPayType(2);
            }
        });

        iv_yuer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPayType(4);
            }
        });

        tv_time_arrows = (TextView) findViewById(R.id.tv_time_arrows);
        tv_bz_input_sum = (TextView) findViewById(R.id.tv_bz_input_sum);
        et_bz = (EditText) findViewById(R.id.et_bz);
        gv_up_pic = (GridView) findViewById(R.id.gv_up_pic);
        rl_select_service_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is null until `getAppointTime` gets its response, so a tap before
                // then does nothing.
                if (serviceTimePicker != null) {
                    serviceTimePicker.show();
                }
            }
        });

        et_bz.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows text only above 190 characters, as 200 minus the length. For
                // example, 195 characters shows 5.
                int length = s.toString().length();
                if (length > 190) {
                    String format = String.format(getString(R.string.sy_count), "" + (200 - length));
                    tv_bz_input_sum.setText(format);
                } else {
                    tv_bz_input_sum.setText("");
                }
            }
        });
    }

    /**
     * Defaults to 0 (WeChat) until `setAddress` or a pay button changes it. The ZIP_CODE handler
     * reads it to choose which submit method to call.
     */
    private int type;

    /**
     * Highlights exactly one of the four circles. Type 3 hides the whole pay-choice row instead,
     * although it still marks the WeChat circle.
     */
    private void setPayType(int type) {
        this.type = type;
        if (this.type == 0) {
            cl_pay_type.setVisibility(View.VISIBLE);
            iv_wx.setBackgroundResource(R.drawable.circle_select);
            iv_zfb.setBackgroundResource(R.drawable.circle_no_select);
            iv_cash.setBackgroundResource(R.drawable.circle_no_select);
            iv_yuer.setBackgroundResource(R.drawable.circle_no_select);

        }
        if (this.type == 1) {
            cl_pay_type.setVisibility(View.VISIBLE);
            iv_wx.setBackgroundResource(R.drawable.circle_no_select);
            iv_zfb.setBackgroundResource(R.drawable.circle_select);
            iv_cash.setBackgroundResource(R.drawable.circle_no_select);
            iv_yuer.setBackgroundResource(R.drawable.circle_no_select);

        }
        if (this.type == 2) {
            cl_pay_type.setVisibility(View.VISIBLE);
            iv_wx.setBackgroundResource(R.drawable.circle_no_select);
            iv_zfb.setBackgroundResource(R.drawable.circle_no_select);
            iv_cash.setBackgroundResource(R.drawable.circle_select);
            iv_yuer.setBackgroundResource(R.drawable.circle_no_select);

        }

        if (this.type == 3) {
            cl_pay_type.setVisibility(View.GONE);
            iv_wx.setBackgroundResource(R.drawable.circle_select);
            iv_zfb.setBackgroundResource(R.drawable.circle_no_select);
            iv_cash.setBackgroundResource(R.drawable.circle_no_select);
            iv_yuer.setBackgroundResource(R.drawable.circle_no_select);

        }

        if (this.type == 4) {
            cl_pay_type.setVisibility(View.VISIBLE);
            iv_wx.setBackgroundResource(R.drawable.circle_no_select);
            iv_zfb.setBackgroundResource(R.drawable.circle_no_select);
            iv_cash.setBackgroundResource(R.drawable.circle_no_select);
            iv_yuer.setBackgroundResource(R.drawable.circle_select);

        }

    }

    /**
     * Built by `getAppointTime` from the server's date, hour and minute lists.
     */
    OptionsPickerView serviceTimePicker;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by `payServerInfo` with the map returned by `payV2`. On success the
                // screen finishes; on any other status it stays open so the user can retry.
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(WXPayActivity.this, getString(R.string.pay_success), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(WXPayActivity.this, getString(R.string.pay_fail), Toast.LENGTH_SHORT).show();
                    }

                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        Toast.makeText(WXPayActivity.this, "授权成功\n" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    } else {
                        // 其他状态值则为授权失败
                        Toast.makeText(WXPayActivity.this, "授权失败" + String.format("authCode:%s", authResult.getAuthCode()), Toast.LENGTH_SHORT).show();

                    }
                    break;
                }
                case ZIP_CODE: {
                    // The compression thread may still send ZIP_CODE after the screen is gone.
                    if (isDestroyed()) {
                        break;
                    }
                    // Type 0 is tested on its own and the remaining codes in the else-if chain.
                    // For codes 0 to 4, exactly one submit method runs.
                    if (type == 0) {
                        wxPay();
                    }

                    if (type == 1) {
                        zfbPay();
                    } else if (type == 2) {
                        cashPay();
                    } else if (type == 3) {
                        yearPay();
                    } else if (type == 4) {
                        yuerPay();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Gallery picks (type 0) go back to the picker as preselected, while other entries (camera
     * shots) reduce its limit. With 3 camera photos and 2 gallery photos, cameraPhotoCount is 3 and
     * the picker allows 9 - 3 = 6, which includes the 2 preselected.
     */
    private void selectPhoto() {
        // Index 0 is skipped because it is the placeholder, not a photo.
        int cameraPhotoCount = 0;
        ArrayList<String> selectedPhotos = new ArrayList<String>();
        for (int i = 1; i < mPics.size(); i++) {
            if (mPics.get(i).getType() == 0) {
                selectedPhotos.add(mPics.get(i).getPath());
            }
            else {
                cameraPhotoCount++;
            }
        }

        PhotoPicker.builder()
                .setPhotoCount(9-cameraPhotoCount)
                .setShowCamera(true)
                .setPreviewEnabled(true)
                .setSelected(selectedPhotos)
                .start(WXPayActivity.this);
    }

    /**
     * The camera result returns with `PhotoPicker.CROP_CODE` and a "CAMEAR_PATH" extra, and is
     * handled in `onActivityResult`.
     */
    private void takePhoto() {
        PhotoPicker.builder()
                .setOpenCamera(true)
                .setCrop(true)
                .start(this);
    }

    private void goToDiscountList() {
        // `setDefaultCouponInfo(null)` writes this exact string, so the list opens only when
        // coupons were reported and an address exists.
        if ((tv_coupons_msg.getText().toString()).equals(getString(R.string.no_coupons))) {
            return;
        }

        if(addressInfo==null){
            return;
        }
        Intent intent = new Intent(this, DiscountCouponsActivity.class);
        // The door fee of the chosen address is passed as the order amount the coupons are matched
        // against.
        intent.putExtra("money", "" + addressInfo.getDoor_fee());
        intent.putExtra("city_id", "" + LoginManager.getInstance().getLoginInfo(this).getCity_id());
        startActivityForResult(intent, REQUEST_CODE_DISCOUNT);
    }

    /**
     * Used for type 3 (set when the address is a meal VIP). `setCommitOrderParms` sends "advance"
     * as "0" for this pay type.
     */
    private void yearPay() {
        setCommitOrderParms("writeoff");
        // `upFile` uploads every entry of `orderParms`, including the "imagesN" file paths added
        // by `zipUpPic`.
        OkHttpUtils.getInstance().upFile( "https://api.example/order/create", orderParms, new HttpNoObjectCallBack(WXPayActivity.this) {
            @Override
            public void updateUi() {
                mLoadingDialog.dismiss();
                Toast.makeText(WXPayActivity.this, R.string.yy_ok, Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onFail() {
                // Failure only closes the loading dialog. `orderParms` keeps its values for the
                // next commit, and those values are overwritten then.
                super.onFail();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                    }
                });

            }
        }, Contanst.getHeads(this));
    }

    private void cashPay() {
        setCommitOrderParms("cash");
        // Success finishes the screen directly, because no third-party payment step follows a cash
        // order.
        OkHttpUtils.getInstance().upFile( "https://api.example/order/create", orderParms, new HttpNoObjectCallBack(WXPayActivity.this) {
            @Override
            public void updateUi() {
                mLoadingDialog.dismiss();
                Toast.makeText(WXPayActivity.this, R.string.yy_ok, Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onFail() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                    }
                });
                super.onFail();
            }
        }, Contanst.getHeads(this));
    }

    private void zfbPay() {
        setCommitOrderParms("alipay");
        // The server answers with a JSON object whose "url" field is passed unchanged to the
        // Alipay SDK as the order string.
        OkHttpUtils.getInstance().upFile( "https://api.example/order/create", orderParms, new HttpObjectCallBack<String>(WXPayActivity.this, String.class) {
            @Override
            public void updateUi(String info) {
                mLoadingDialog.dismiss();
                deleteUpFile();
                // If "url" is missing or the body is not JSON, the exception is only printed. The
                // dialog is already dismissed and the screen stays open.
                try {
                    JSONObject jsonObject = new JSONObject(info);
                    String url = jsonObject.getString("url");
                    LogUtil.e("pay.parms","url="+url);
                    payServerInfo(url);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void updateUiNoData() {

            }

            @Override
            public void onFailData() {
                super.onFailData();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                    }
                });

            }
        }, Contanst.getHeads(this));
    }

    /**
     * Deletes only the compressed copies listed in `upFilePic`. The photos the user picked are
     * untouched.
     */
    private void deleteUpFile() {
        for (int i = 0; i < upFilePic.size(); i++) {
            if (upFilePic.get(i).exists()) {
                upFilePic.get(i).delete();
            }
        }
    }

    private void wxPay() {
        setCommitOrderParms("wechat");
        // The response is parsed into `WXPayInfo`, whose prepay fields are forwarded to the WeChat
        // app by `getWXpayOrderInfo`.
        OkHttpUtils.getInstance().upFile( "https://api.example/order/create", orderParms, new HttpObjectCallBack<WXPayInfo>(WXPayActivity.this, WXPayInfo.class, false) {
            @Override
            public void updateUi(WXPayInfo info) {
                mLoadingDialog.dismiss();
                deleteUpFile();
                getWXpayOrderInfo(info);
            }

            @Override
            public void updateUiNoData() {

            }

            @Override
            public void onFailData() {
                super.onFailData();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                    }
                });

            }
        }, Contanst.getHeads(this));
    }

    /**
     * 用服务器返回的下单信息调起微信支付
     */
    public void getWXpayOrderInfo(WXPayInfo info) {
        PayReq payReq = new PayReq();
        payReq.appId = info.appid;
        payReq.partnerId = info.partnerid;
        // Each field comes from the server's response. Only `packageValue` is fixed in the code.
        payReq.prepayId = info.getPrepayid();
        payReq.nonceStr = info.getNoncestr();
        payReq.timeStamp = info.getTimestamp();
        payReq.packageValue = "Sign=WXPay";
        payReq.sign = info.getSign();

        // Logs a locally computed signature next to the server's for comparison. The request
        // itself always uses the server's `sign`.
        LogUtil.e("sign", "getSign=" + getSign(info.getPrepayid(), info.getNoncestr(), info.getTimestamp())+"__server="+info.getSign());


        // The payment outcome is not returned here. This screen finishes only when
        // `WXPayOkReceiver` gets WX_PAY_ACTION.
        api.sendReq(payReq);
    }

    /**
     * 本地按微信支付参数生成签名
     */
    public String getSign(String prepayId, String Noncestr, String timestamp) {
        String appId="YOUR_WX_APP_ID";
        String appKey="YOUR_WX_API_KEY";
        String partnerId="YOUR_WX_PARTNER_ID";
        String packages="Sign=WXPay";
        // The pairs are appended in ascending key order, with "key" last, then MD5-hashed and
        // upper-cased. For example, the input is
        // "appid=…&noncestr=N&package=Sign=WXPay&partnerid=…&prepayid=P&timestamp=T&key=…".
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("appid=").append(appId);
        stringBuffer.append("&noncestr=").append(Noncestr);
        stringBuffer.append("&package=").append(packages);
        stringBuffer.append("&partnerid=").append(partnerId);
        stringBuffer.append("&prepayid=").append(prepayId);
        stringBuffer.append("&timestamp=").append(timestamp);
        stringBuffer.append("&key=").append(appKey);
       return MD5Utils.md5(stringBuffer.toString()).toUpperCase();
    }

    /**
     * Requires `addressInfo` to be non-null; the commit button's checks ensure this. The "imagesN"
     * keys added by `zipUpPic` stay in the same map alongside these fields.
     */
    public void setCommitOrderParms(String pay_type) {
        orderParms.put("user_id", LoginManager.getInstance().getLoginInfo(this).getId());
        orderParms.put("service_id", service_id);
        orderParms.put("address_id", "" + addressInfo.getId());
        orderParms.put("appointment_time", tv_service_time.getText().toString());
        orderParms.put("pay_type", pay_type);
        orderParms.put("remark", et_bz.getText().toString());
        orderParms.put("advance", "" + addressInfo.getDoor_fee());
        // The "writeoff" (type 3) order sends an advance of "0". Every other pay type sends the
        // address's door fee.
        if (pay_type.equals("writeoff")){
            orderParms.put("advance", "0");
        }else {
            orderParms.put("advance", "" + addressInfo.getDoor_fee());
        }

        orderParms.put("city_id", "" + LoginManager.getInstance().getLoginInfo(this).getCity_id());
        // A coupon is sent only when one was chosen and its id is positive. Otherwise "0" is sent,
        // including after the coupon was reset to null.
        if (sysCouponInfo != null&&sysCouponInfo.getId()>0) {
            orderParms.put("coupon_id", "" + sysCouponInfo.getId());
        } else {
            orderParms.put("coupon_id", "0");
        }

    }


    public void payServerInfo(String orderInfo) {
        final String  orderStr=orderInfo;

        // `payV2` blocks until the Alipay flow ends, so it runs on its own thread. The result map
        // is handed back through `mHandler` as SDK_PAY_FLAG.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(WXPayActivity.this);
                Map<String, String> result = alipay.payV2(orderStr, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private ArrayList<String> selectedPhotos = new ArrayList<>();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Backing out of the coupon list without data leaves the current coupon unchanged.
        if (data != null) {
            if (requestCode == REQUEST_CODE_DISCOUNT) {
                sysCouponInfo = (DiscountCouponsInfo) data.getSerializableExtra("couponsinfo");
                setDefaultCouponInfo(sysCouponInfo);
            }
        }

        // 233：相册选择，666：预览
        if (resultCode == RESULT_OK && (requestCode == PhotoPicker.REQUEST_CODE||requestCode == 666)) {
            List<String> photos=null;
            if (data != null) {
                photos=  data.getStringArrayListExtra("SELECTED_PHOTOS");
            }
            if (photos != null) {
                // The picker returns the full gallery selection, including the preselected
                // entries, so all old type-0 entries are removed and the new list is appended. The
                // placeholder (type -1) and camera entries (type 1) are kept. For example,
                // [placeholder, g1, c1, g2] with result [g1, g3] becomes [placeholder, c1, g1,
                // g3].
                ArrayList<UpPhotoInfo> upPhotoInfos = new ArrayList<>();
                for(int i=0;i<mPics.size();i++){
                    if (mPics.get(i).getType()==0){
                        upPhotoInfos.add(mPics.get(i));
                    }
                }

                if (upPhotoInfos.size()>0&&mPics.size()>0){
                    mPics.removeAll(upPhotoInfos);
                }
                for (int i = 0; i < photos.size(); i++) {
                    UpPhotoInfo upPhotoInfo = new UpPhotoInfo(0,photos.get(i));
                    mPics.add(upPhotoInfo);
                }
                writeOrderPicAdapter.update(mPics);
                SystemUtil.setGridViewMatchParent(gv_up_pic, 5);
            }

        }

        // 101：拍照
        if (resultCode == RESULT_OK && requestCode == PhotoPicker.CROP_CODE){
            if (data!=null){
                if (!TextUtils.isEmpty(data.getStringExtra("CAMEAR_PATH"))){
                    // Each camera shot is stored with type 1, so later gallery picks neither
                    // replace it nor preselect it.
                    UpPhotoInfo upPhotoInfo = new UpPhotoInfo(1,data.getStringExtra("CAMEAR_PATH"));
                    mPics.add(upPhotoInfo);
                    writeOrderPicAdapter.update(mPics);
                    SystemUtil.setGridViewMatchParent(gv_up_pic, 5);
                }
            }
        }

        // The address screen is matched by its result code 400, not by request code. `setAddress`
        // also starts a fresh pre-order request for that address.
        if (resultCode == 400 && data != null) {
            addressInfo = (AddressInfo) data.getSerializableExtra("address");
            setAddress(addressInfo);
        }



    }

    @Override
    protected void onDestroy() {
        // Drops any queued ZIP_CODE or Alipay result before the views go away. A message sent
        // after this point is caught by the `isDestroyed` check.
        mHandler.removeCallbacksAndMessages(null);
        api.unregisterApp();  //解除注册
        api.detach();
        unregisterReceiver(wxPayOk);
        super.onDestroy();
    }

    Calendar now;

    private void getAppointTime() {
        // The returned date, hour and minute lists become the three columns of the picker. Until
        // this call succeeds, the time row does nothing.
        OkHttpUtils.getInstance().getAsync("https://api.example/utils/appointment", new HttpObjectCallBack<AppointmentTime>(WXPayActivity.this, AppointmentTime.class) {
            @Override
            public void updateUi(AppointmentTime appointmentTime) {
                OptionsPickerBuilder optionsPickerBuilder = new OptionsPickerBuilder(WXPayActivity.this, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        //返回的分别是三个级别的选中位置
                        now = Calendar.getInstance();
                        String dateStr = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "" + now.get(Calendar.DAY_OF_MONTH);

                        int hour = now.get(Calendar.HOUR_OF_DAY);

                        // Only the first date (index 0) is checked, against the hour of `now`,
                        // which is taken again at each pick. At 14:xx, hour "14" is rejected and
                        // "15" is accepted. Minutes are not compared, and Integer.valueOf throws
                        // if an hour string is not numeric.
                        if (options1 == 0) {
                            if (Integer.valueOf(appointmentTime.getHours().get(options2)) < hour + 1) {
                                Toast.makeText(WXPayActivity.this, R.string.no_able_apptiontime, Toast.LENGTH_LONG).show();
                                return;
                            }
                        }

                        // Produces text such as "<date> 15:30". `setCommitOrderParms` sends this
                        // text unchanged as appointment_time.
                        tv_service_time.setText(appointmentTime.getDate().get(options1) + " " + appointmentTime.getHours().get(options2) + ":" + appointmentTime.getMinute().get(options3));
                    }
                });
                serviceTimePicker = optionsPickerBuilder.setTitleText(getString(R.string.select_time)).
                        setDividerColor(Color.BLACK)
                        .setTextColorCenter(Color.BLACK)
                        .setContentTextSize(18)
                        .build();

                // `setNPicker` gives three independent columns, so any hour can combine with any
                // date and minute; only the same-day hour check above limits the choice.
                serviceTimePicker.setNPicker(appointmentTime.getDate(), appointmentTime.getHours(), appointmentTime.getMinute());
            }

            @Override
            public void updateUiNoData() {

            }
        }, Contanst.getHeads(this));
    }




    /**
     * Called from both pre-order responses and the address-screen result. A null address clears
     * the address text and hides the contact line and the pay-choice row.
     */
    private void setAddress(AddressInfo addressInfo) {
        this.addressInfo = addressInfo;
        // Sends a second pre-order request with the address id, which refreshes the coupon count
        // and balance text for this address.
        getDefaultMsgfrom(this.addressInfo);
        // Starts with the login's door fee and is replaced by the address's door fee when an
        // address exists. The text uses whatever `symbol` holds at this moment.
        String moneyText = String.format(getString(R.string.order_yy_money), symbol+LoginManager.getInstance().getLoginInfo(this).getDoor_fee());
        if (addressInfo == null) {
            tv_location.setText(R.string.no_write_address);
            tv_contacts.setVisibility(View.GONE);
            cl_pay_type.setVisibility(View.GONE);

        } else {
            tv_location.setText(addressInfo.getProvince_name() + addressInfo.getCity_name() + addressInfo.getArea_name() + addressInfo.getAddress());
            tv_contacts.setText(addressInfo.getName() + "  " + addressInfo.getPhone());
            moneyText = String.format(getString(R.string.order_yy_money), symbol+addressInfo.getDoor_fee());
            // A meal-VIP address hides the pay choices and forces type 3, so submission goes
            // through `yearPay`.
            if (addressInfo.getIs_meal_vip()==1){
                cl_pay_type.setVisibility(View.GONE);
                type = 3;
            }else {
                // With a door fee of 0, WeChat and Alipay are hidden and balance (4) is
                // preselected. Otherwise both are shown and WeChat (0) is preselected.
                if (addressInfo.getDoor_fee() == 0) {
                    rl_zfb_pay.setVisibility(View.GONE);
                    rl_wx_pay.setVisibility(View.GONE);
                    setPayType(4);
                }else {
                    rl_zfb_pay.setVisibility(View.VISIBLE);
                    rl_wx_pay.setVisibility(View.VISIBLE);
                    setPayType(0);
                }
            }
            // The cash row is shown only for city ids 396 and 395.
            if (addressInfo.getCity_id()==396||addressInfo.getCity_id()==395){
                rl_cash_pay.setVisibility(View.VISIBLE);
            }else {
                rl_cash_pay.setVisibility(View.GONE);
            }

        }
        // Parsed with `Html.fromHtml`, so markup in the string resource is rendered.
        tv_yy_money.setText(Html.fromHtml(moneyText));
    }

    private String service_id;
    private DiscountCouponsInfo sysCouponInfo;

    /**
     * Runs the first pre-order request without an address id, using the login's door fee and city.
     * Its response supplies the currency symbol, the default address and the coupon count.
     */
    private void getDefaultMsg() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoginManager.getInstance().getLoginInfo(this).getId());
        params.put("service_id", service_id);
        params.put("advance", "" + LoginManager.getInstance().getLoginInfo(this).getDoor_fee());
        params.put("city_id", "" + LoginManager.getInstance().getLoginInfo(this).getCity_id());
        OkHttpUtils.getInstance().getAsync("https://api.example/order/preOrder", params, new HttpObjectCallBack<DefaultOrderInfo>(WXPayActivity.this, DefaultOrderInfo.class) {
            @Override
            public void updateUi(DefaultOrderInfo defaultOrderInfo) {
                symbol =defaultOrderInfo.getMoney_symbol();
                if (defaultOrderInfo.getAddress_list() != null) {
                    setAddress(defaultOrderInfo.getAddress_list());
                } else {
                    setAddress(null);
                }
                // Coupons are offered only when there is an address with a non-zero door fee and a
                // coupon list. The count is shown, but no coupon is chosen until the user picks
                // one.
                if (addressInfo!=null){
                    if (addressInfo.getDoor_fee() == 0) {
                        setDefaultCouponInfo(null);
                    } else {
                        if (defaultOrderInfo.getCoupon_list()!=null){
                            tv_coupons_arrows.setVisibility(View.VISIBLE);
                            tv_coupons_msg.setText(String.format(getString(R.string.enable_used_coupon), "" +defaultOrderInfo.getCoupon_list().size()));
                        }else {
                            setDefaultCouponInfo(null);
                        }
                    }
                }else {
                    setDefaultCouponInfo(null);
                }

            }

            @Override
            public void updateUiNoData() {

            }
        }, Contanst.getHeads(this));
    }

    /**
     * Set from the pre-order responses and prefixed to the amounts shown in `setAddress`. It
     * starts empty, so amounts shown before a response carry no symbol.
     */
    public  String symbol="";
    /**
     * A null address returns without a request. Otherwise the request includes the address id and
     * door fee, and the reply updates the coupon message and the available-balance text.
     */
    private void getDefaultMsgfrom(AddressInfo addressInfo) {
        if (addressInfo==null){
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoginManager.getInstance().getLoginInfo(this).getId());
        params.put("service_id", service_id);
        params.put("advance", "" + addressInfo.getDoor_fee());
        params.put("city_id", "" + LoginManager.getInstance().getLoginInfo(this).getCity_id());
        params.put("address_id", "" +addressInfo.getId());
        OkHttpUtils.getInstance().getAsync("https://api.example/order/preOrder", params, new HttpObjectCallBack<DefaultOrderInfo>(WXPayActivity.this, DefaultOrderInfo.class) {
            @Override
            public void updateUi(DefaultOrderInfo defaultOrderInfo) {
                symbol= defaultOrderInfo.getSymbol();
                if (addressInfo!=null){
                    if (addressInfo.getDoor_fee() == 0) {
                        setDefaultCouponInfo(null);
                    } else {
                        if (defaultOrderInfo.getCoupon_list()!=null){
                            tv_coupons_arrows.setVisibility(View.VISIBLE);
                           tv_coupons_msg.setText(String.format(getString(R.string.enable_used_coupon), "" +defaultOrderInfo.getCoupon_list().size()));
                        }else {
                            setDefaultCouponInfo(null);
                        }
                    }
                }else {
                    setDefaultCouponInfo(null);
                }
                // Shows the available balance as the amount followed by its currency symbol.
                tv_yuer_money.setText("(可用："+defaultOrderInfo.getMoney()+defaultOrderInfo.getMoney_symbol()+")");
            }

            @Override
            public void updateUiNoData() {

            }
        }, Contanst.getHeads(this));
    }

    /**
     * Stores the chosen coupon for `setCommitOrderParms`. Null also writes the no_coupons text,
     * which `goToDiscountList` checks to block the list.
     */
    private void setDefaultCouponInfo(DiscountCouponsInfo sysCouponInfo) {
        this.sysCouponInfo = sysCouponInfo;
        if (sysCouponInfo != null) {
            // Fills the full-cut format with the coupon's threshold and its discount amount, in
            // that order.
            tv_coupons_msg.setText(String.format(getString(R.string.pay_full_cut), sysCouponInfo.getFull_money(), sysCouponInfo.getMoney()));
            tv_coupons_arrows.setEnabled(true);
            tv_coupons_arrows.setVisibility(View.VISIBLE);
        } else {
            tv_coupons_arrows.setEnabled(false);
            tv_coupons_arrows.setVisibility(View.INVISIBLE);
            tv_coupons_msg.setText(R.string.no_coupons);
        }
    }

    private void zipUpPic() {
        // A size above 1 means at least one real photo. Otherwise ZIP_CODE is posted at once and
        // no file keys are added.
        if (mPics.size() > 1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 1; i < mPics.size(); i++) {
                        // Each photo is compressed with a 720 by 1280 size argument. The key index
                        // equals the `mPics` index, giving "images1" to "imagesN".
                        File bitmapFile = BitmapUtils.zipFileToSize(mPics.get(i).getPath(),720,1280);
                        upFilePic.add(bitmapFile);
                        orderParms.put("images" + i, bitmapFile.getAbsolutePath());
                    }
                    // Posted only after the loop ends, so the submit methods see every image path
                    // in `orderParms`.
                    mHandler.sendEmptyMessage(ZIP_CODE);
                }
            }).start();
        } else {
            mHandler.sendEmptyMessage(ZIP_CODE);
        }
    }

    private void goToSelectAddress() {
        Intent intent = new Intent(this, MyAddressActivity.class);
        // The result is read in `onActivityResult` by result code 400 with an "address" extra.
        intent.putExtra("type", 1);
        startActivityForResult(intent, 400);
    }
    /**
     * Shared by every submit path and dismissed on both success and failure. Failure callbacks
     * dismiss it through `runOnUiThread`.
     */
    Dialog mLoadingDialog;
    private void yuerPay(){
        // Selected when the door fee is 0 or the balance circle is tapped. Success finishes the
        // screen directly, like cash.
        setCommitOrderParms("balance");
        OkHttpUtils.getInstance().upFile( "https://api.example/order/create", orderParms, new HttpNoObjectCallBack(WXPayActivity.this) {
            @Override
            public void updateUi() {
                mLoadingDialog.dismiss();
                Toast.makeText(WXPayActivity.this, R.string.yy_ok, Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onFail() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingDialog.dismiss();
                    }
                });
                super.onFail();
            }
        }, Contanst.getHeads(this));
    }

    /**
     * Registered for WX_PAY_ACTION only, and closes the order screen when that broadcast arrives.
     */
    class WXPayOkReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again, so any other intent that reaches this receiver is
            // ignored.
            if (intent!=null&&intent.getAction().equals(WXPayEntryActivity.WX_PAY_ACTION)){
                finish();
            }
        }
    }


}
