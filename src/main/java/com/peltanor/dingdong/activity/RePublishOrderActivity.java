/*
 * Lets the user send an existing order again, reloading its details and letting them change the
 * appointment time, remark and photos. initData binds the views, seeds the photo grid and starts
 * two async requests: one fills the time picker, the other fills the form from the order detail.
 * On commit, validation runs first and the selected photos are compressed on a worker thread. The
 * worker then posts ZIP_CODE to mHandler, and sendRePublish uploads orderParms. mPics is shared by
 * the grid adapter, the picker callbacks and the compression thread, and index 0 always holds the
 * add-photo placeholder.
 */
package com.peltanor.dingdong.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.nz.baseutils.BitmapUtils;
import com.nz.baseutils.LoadingDialogUtils;
import com.nz.baseutils.OkHttpUtils;
import com.nz.baseutils.SystemUtil;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.adapter.WriteOrderPicAdapter;
import com.peltanor.dingdong.manager.LoginManager;
import com.peltanor.dingdong.mkinterface.HttpNoObjectCallBack;
import com.peltanor.dingdong.mkinterface.HttpObjectCallBack;
import com.peltanor.dingdong.mkpop.SelectPicPopupWindow;
import com.peltanor.dingdong.mode.AddressInfo;
import com.peltanor.dingdong.mode.AppointmentTime;
import com.peltanor.dingdong.mode.OrderDetailInfo;
import com.peltanor.dingdong.mode.OrderPicInfo;
import com.peltanor.dingdong.mode.UpPhotoInfo;
import com.peltanor.dingdong.util.Contanst;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

import okhttp3.Call;

/**
 * @描述 重发单
 */
public class RePublishOrderActivity extends BaseActivity {

    /**
     * Created on each commit click and dismissed by the upload's success or failure callback.
     */
    Dialog mLoadingDialog;

    private TextView tv_fix_name, tv_location, tv_contacts, tv_service_time, tv_commit_order, tv_coupons_msg;

    public RelativeLayout rl_coupons;

    private TextView tv_time_arrows,tv_bz_input_sum;

    private EditText et_bz;

    private GridView gv_up_pic;

    @SuppressLint("HandlerLeak")
    OptionsPickerView serviceTimePicker;

    WriteOrderPicAdapter writeOrderPicAdapter;

    /**
     * Grid entries by type: -1 is the placeholder at index 0, 0 is a gallery pick, 1 is a cropped
     * camera shot, and 2 is an image URL already on the order.
     */
    private ArrayList<UpPhotoInfo> mPics = new ArrayList<>();

    /**
     * Compressed files made for the upload, deleted only after the upload succeeds.
     */
    private ArrayList<File> upFilePic = new ArrayList<>();

    /**
     * Upload form fields, also handed to the grid adapter. It is cleared on each commit and then
     * filled with imagesN paths by the compression thread and scalar fields by sendRePublish.
     */
    private HashMap<String, String> orderParms = new HashMap<>();

    private OrderDetailInfo orderDetail;

    /**
     * 重发单
     */
    private int order_id, service_id;

    private AddressInfo addressInfo;

    public static final int REQUEST_CODE_DISCOUNT = 200;

    private static final int ZIP_CODE = 900;

    @Override
    protected int getResLayoutId() {
        return R.layout.repush_order;
    }

    @Override
    protected View getResLayoutView() {
        return null;
    }

    @Override
    protected void initData() {
        // If the extra is absent, the field's current value, 0, is kept as the default.
        order_id=getIntent().getIntExtra("order_id",order_id);
        service_id=getIntent().getIntExtra("service_id",service_id);
        // Must run before initNormalOrder, which uses gv_up_pic, and before getData, whose
        // callback writes to the text views.
        findView();
        initNormalOrder();
        getAppointTime();
        getData();
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The compression thread may still send ZIP_CODE after the activity is gone.
            if (msg.what == ZIP_CODE && !isDestroyed()) {
                sendRePublish();
            }
            }
    };

    private void getAppointTime() {
        OkHttpUtils.getInstance().getAsync("https://api.service.example/utils/appointment", new HttpObjectCallBack<AppointmentTime>(this, AppointmentTime.class) {
            @Override
            public void updateUi(final AppointmentTime appointment) {
                // Built only once the appointment lists arrive, so serviceTimePicker stays null
                // until then and the click handlers check for that.
                serviceTimePicker = new OptionsPickerBuilder(RePublishOrderActivity.this, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        // Each index selects from its own list, so indexes 0, 2, 1 give "date[0]
                        // hours[2]:minute[1]". This text is later sent unchanged as
                        // appointment_time.
                        tv_service_time.setText(appointment.getDate().get(options1) + " " + appointment.getHours().get(option2) + ":" + appointment.getMinute().get(options3));
                    }
                }).setTitleText(getString(R.string.select_time)).setDividerColor(Color.BLACK).setTextColorCenter(Color.BLACK).setContentTextSize(18).build();
                serviceTimePicker.setNPicker(appointment.getDate(), appointment.getHours(), appointment.getMinute());
            }

            @Override
            public void updateUiNoData() {

            }
        }, Contanst.getHeads(this));
    }

    @Override
    protected void onDestroy() {
        // Drops a pending ZIP_CODE; one sent later is ignored by the handler, so sendRePublish
        // cannot run after the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void setAddress(AddressInfo address) {
        addressInfo = address;

        if (addressInfo == null) {
            tv_location.setText(R.string.no_write_address);
            // Only hidden here and never shown again in the code shown, so once a null address
            // arrives the contacts line stays hidden.
            tv_contacts.setVisibility(View.GONE);
        } else {
            // Parts are joined with no separator.
            tv_location.setText(addressInfo.getProvince_name() + addressInfo.getCity_name() + addressInfo.getArea_name() + addressInfo.getAddress());
            tv_contacts.setText(addressInfo.getName() + "  " + addressInfo.getPhone());
        }
    }

    private void initNormalOrder() {
        // Placeholder that every other index-based loop skips by starting at 1.
        mPics.add(new UpPhotoInfo(-1, ""));
        writeOrderPicAdapter = new WriteOrderPicAdapter(this, mPics,orderParms);
        gv_up_pic.setAdapter(writeOrderPicAdapter);

        gv_up_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ten entries means the placeholder plus nine photos. Clicking any cell, not only
                // the placeholder, opens the source chooser.
                if (mPics.size() >= 10) {
                    Toast.makeText(RePublishOrderActivity.this, R.string.max_pic_sum, Toast.LENGTH_LONG).show();
                    return;
                }

                new SelectPicPopupWindow(RePublishOrderActivity.this, getString(R.string.photo), getString(R.string.camera), new SelectPicPopupWindow.SelectPos() {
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
    }

    private void findView() {
        tv_fix_name = (TextView) findViewById(R.id.tv_fix_name);
        tv_location = (TextView) findViewById(R.id.tv_location);
        tv_contacts = (TextView) findViewById(R.id.tv_contacts);
        tv_service_time = (TextView) findViewById(R.id.tv_service_time);
        tv_commit_order = (TextView) findViewById(R.id.tv_commit_order);
        tv_coupons_msg = (TextView) findViewById(R.id.tv_coupons_msg);
        rl_coupons = (RelativeLayout) findViewById(R.id.rl_coupons);
        tv_commit_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // sendRePublish reads addressInfo without a null check, so this guard is what
                // keeps it safe to dereference there.
                if(addressInfo==null){
                    Toast.makeText(RePublishOrderActivity.this,R.string.please_select_address,Toast.LENGTH_LONG).show();
                    return;
                }

                // setData blanks this field, so a new time must always be picked from
                // serviceTimePicker before a commit gets past here.
                if(TextUtils.isEmpty(tv_service_time.getText().toString())){
                    Toast.makeText(RePublishOrderActivity.this,R.string.please_select_time,Toast.LENGTH_LONG).show();
                    return;
                }

                // Clearing drops imagesN keys from an earlier commit, so entries the user has
                // since removed are not resent.
                orderParms.clear();

                mLoadingDialog = LoadingDialogUtils.createLoadingDialog(RePublishOrderActivity.this, getString(R.string.up_load));

                zipUpPic();
            }
        });

        tv_time_arrows = (TextView) findViewById(R.id.tv_time_arrows);
        tv_bz_input_sum= (TextView) findViewById(R.id.tv_bz_input_sum);

        et_bz = (EditText) findViewById(R.id.et_bz);

        gv_up_pic = (GridView) findViewById(R.id.gv_up_pic);
        tv_time_arrows.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (serviceTimePicker != null) {
                    serviceTimePicker.show();
                }
            }
        });

        tv_service_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (serviceTimePicker != null) {
                    serviceTimePicker.show();
                }
            }
        });

        et_bz.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                int msgLength=editable.toString().length();
                // Shows the remaining count only near the limit. For example, 195 characters shows
                // 200 − 195 = 5, and 190 or fewer clears the hint.
                if(msgLength>190){
                    String msg=String.format(RePublishOrderActivity.this.getString(R.string.sy_count),(200-msgLength)+"");
                    tv_bz_input_sum.setText(msg);
                }else{
                    tv_bz_input_sum.setText("");
                }
            }

        });

    }

    private final String FIRST_NORMAL_PIC = "11111";

    private ArrayList<String> selectedPhotos = new ArrayList<>();

    private void selectPhoto() {
        ArrayList<String> selectedPhotos = new ArrayList<>();
        int notSelSum = 0;
        // Index 0 is skipped. Gallery picks are passed back as preselected, and camera shots and
        // server images are counted as taking slots.
        for (int i = 1; i < mPics.size(); i++) {
            if (mPics.get(i).getType() == 0) {
                selectedPhotos.add(mPics.get(i).getPath());
            } else {
                notSelSum++;
            }
        }

        // The picker's limit is nine minus the non-gallery entries. For example, 2 server images
        // and 1 camera shot leave 9 − 3 = 6 gallery slots.
        PhotoPicker.builder().setPhotoCount(9 - notSelSum).setShowCamera(true).setPreviewEnabled(true).setSelected(selectedPhotos).start(this);
    }

    private void takePhoto() {
        PhotoPicker.builder().setOpenCamera(true).setCrop(true).start(this);
    }

    //压缩上传图片
    private void zipUpPic() {
        if (mPics.size() > 1) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Keys start at images1 because i starts at 1, so the Nth photo after the
                    // placeholder becomes imagesN. This loop reads mPics and writes orderParms off
                    // the main thread.
                    for (int i = 1; i < mPics.size(); i++) {
                        File pic = BitmapUtils.zipFileToSize(mPics.get(i).getPath(), 720, 1280);
                        upFilePic.add(pic);
                        orderParms.put("images"+i,pic.getAbsolutePath());
                    }

                    // Sent after the whole loop, so sendRePublish sees every image path. With only
                    // the placeholder present, the else branch skips the thread and sends at once.
                    mHandler.sendEmptyMessage(ZIP_CODE);
                }
            }).start();
        } else {
            mHandler.sendEmptyMessage(ZIP_CODE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 233: photo picker, 666: photo preview
        if (resultCode == RESULT_OK && (requestCode == PhotoPicker.REQUEST_CODE || requestCode == 666)) {
            List<String> photos = null;
            if (data != null) {
                photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }
            if (null != photos) {

                // The picker returns the full gallery selection, so every existing type-0 entry is
                // removed and the returned list is appended. The placeholder, camera shots and
                // server images keep their places ahead of the new picks.
                ArrayList<UpPhotoInfo> willDeletePic = new ArrayList<>();
                for (int i = 0; i < mPics.size(); i++) {
                    if (mPics.get(i).getType() == 0) {
                        willDeletePic.add(mPics.get(i));
                    }
                }

                if (willDeletePic.size() > 0 && mPics.size() > 0) {
                    mPics.removeAll(willDeletePic);
                }

                for (int i = 0; i < photos.size(); i++) {
                    UpPhotoInfo photo = new UpPhotoInfo(0, photos.get(i));
                    mPics.add(photo);
                }

                writeOrderPicAdapter.update(mPics);
                SystemUtil.setGridViewMatchParent(gv_up_pic, 5);
            }
        }

        // A cropped camera shot is appended as type 1, so a later gallery pick neither replaces it
        // nor counts it as preselected.
        if (resultCode == RESULT_OK && requestCode == PhotoPicker.CROP_CODE && data != null) {
            String path = data.getStringExtra("CAMEAR_PATH");
            if (!TextUtils.isEmpty(path)) {
                UpPhotoInfo photo = new UpPhotoInfo(1, path);
                mPics.add(photo);
                writeOrderPicAdapter.update(mPics);
                SystemUtil.setGridViewMatchParent(gv_up_pic, 5);
            }
        }
    }

    private void getData() {
        HashMap<String, String> parms = new HashMap<>();
        parms.put("order_id", order_id + "");
        // Requires a stored login; getId() is called on the result directly.
        parms.put("user_id", LoginManager.getInstance().getLoginInfo(this).getId());
        OkHttpUtils.getInstance().getAsync("https://api.service.example/order/detail", parms, new HttpObjectCallBack<OrderDetailInfo>(this, OrderDetailInfo.class) {
            @Override
            public void updateUi(OrderDetailInfo info) {
                orderDetail = info;
                setData();
            }

            @Override
            public void updateUiNoData() {

            }
        }, Contanst.getHeads(this));
    }

    private void setData() {
        //修复类目
        tv_fix_name.setText(orderDetail.getRepairInfo().getService_name());
        //预约时间
        tv_service_time.setText("");
        //地址
        setAddress(orderDetail.getAddressInfo());
        //备注
        et_bz.setText(orderDetail.getRepairInfo().getOrder_remark());
        // An empty coupon fee shows the no-coupon text; otherwise the text shows the currency
        // symbol followed by the fee.
        if (TextUtils.isEmpty(orderDetail.getCost_detail().getCoupon_fee())) {
            tv_coupons_msg.setText(getString(R.string.no_used_coupon_fee));
        } else {
            tv_coupons_msg.setText(getString(R.string.repush_coupon_fee) + orderDetail.getSymbol() + orderDetail.getCost_detail().getCoupon_fee());
        }

        //订单图片
        ArrayList<OrderPicInfo> images = orderDetail.getRepairInfo().getOrder_images();
        if (images != null) {
            for (int i = 0; i < images.size(); i++) {
                // Existing images are stored as type 2 with their URL as the path, after the
                // placeholder and after any photos added before this response arrived.
                mPics.add(new UpPhotoInfo(2, images.get(i).getImage_url()));
            }

            writeOrderPicAdapter.update(mPics);
        }
    }

    private void sendRePublish() {
        orderParms.put("user_id",  LoginManager.getInstance().getLoginInfo(this).getId());

        orderParms.put("order_id", order_id + "");

        // Uses getId() when positive, otherwise falls back to getAddress_id().
        if(addressInfo.getId()>0) {
            orderParms.put("address_id",  addressInfo.getId() + "");
        }else{
            orderParms.put("address_id",  addressInfo.getAddress_id() + "");
        }

        orderParms.put("appointment_time", tv_service_time.getText().toString());

        orderParms.put("remark",  et_bz.getText().toString());

        // Sends all fields and image paths in orderParms through upFile; success and failure both
        // dismiss the dialog created in the commit click.
        OkHttpUtils.getInstance().upFile("https://api.service.example/order/rePublish", orderParms, new HttpNoObjectCallBack(this) {
                @Override
                public void updateUi() {

                    mLoadingDialog.dismiss();

                    Toast.makeText(RePublishOrderActivity.this, R.string.republish_ok, Toast.LENGTH_LONG).show();

                    // Removes the compressed copies only after success. After a failure they stay
                    // in upFilePic, and the next commit adds new copies.
                    deleteUpFile();

                    finish();
                }

                @Override
                public void onFailure(Call call, IOException e) {
                    super.onFailure(call, e);
                    mLoadingDialog.dismiss();
                }
            },Contanst.getHeads(this));
    }

    private void deleteUpFile() {
        for (int i = 0; i < upFilePic.size(); i++) {
            if (upFilePic.get(i).exists()) {
                upFilePic.get(i).delete();
            }
        }
    }
}
