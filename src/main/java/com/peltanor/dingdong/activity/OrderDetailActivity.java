/*
 * Shows one repair order's details to the customer and offers the actions that fit the order's
 * current status. initData reads the order id, service id and status from the launching intent.
 * getData then fetches the order, and setData fills the text views, picture strip, cost block and
 * the two bottom buttons from the response. The bottom buttons' click handlers pick their action
 * by comparing the button's current text with string resources, so the labels setData assigns
 * decide what a tap does. While the order status is 40, a handler polls the master's location
 * every ten seconds, and drawMaster keeps one marker on the embedded map, whose lifecycle calls
 * the activity forwards.
 */
package com.peltanor.dingdong.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.nz.baseutils.NoticeDialogUtil;
import com.nz.baseutils.OkHttpUtils;
import com.nz.baseutils.PhoneUtils;
import com.nz.baseutils.PicassUtil;
import com.nz.baseutils.SystemUtil;
import com.nz.baseutils.interfaces.BaseCallBack;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.adapter.HorGrallyAdapter;
import com.peltanor.dingdong.manager.LoginManager;
import com.peltanor.dingdong.mkinterface.HttpNoObjectCallBack;
import com.peltanor.dingdong.mkinterface.HttpObjectCallBack;
import com.peltanor.dingdong.mkpop.ShowBigPop;
import com.peltanor.dingdong.mode.AddressInfo;
import com.peltanor.dingdong.mode.CostDetailInfo;
import com.peltanor.dingdong.mode.OrderDetailInfo;
import com.peltanor.dingdong.mode.OrderMasterLocation;
import com.peltanor.dingdong.mode.OrderMasterLocationResult;
import com.peltanor.dingdong.mode.OrderPicInfo;
import com.peltanor.dingdong.mode.RepairInfo;
import com.peltanor.dingdong.util.Contanst;
import com.peltanor.dingdong.view.MapContainer;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderDetailActivity extends BaseActivity {
    @Override
    protected int getResLayoutId() {
        return R.layout.order_detail;
    }

    @Override
    protected View getResLayoutView() {
        return null;
    }

    private TextView tv_status;
    private TextView tv_order_time;
    private TextView tv_status_notice;
    private TextView tv_address;
    private TextView tv_user_name_phone;
    private TextView tv_yy_time;
    private TextView tv_fix_name;
    private TextView tv_fix_time;
    private TextView tv_fix_order_number;
    private TextView tv_fix_bz;
    private TextView tv_sm_money;
    private TextView tv_cl_money;
    private TextView tv_rg_money;
    private TextView tv_fix_worker;
    private TextView tv_total_money;
    private TextView tv_gift_money;
    private TextView tv_dj_money;
    private TextView tv_sqsh;
    private TextView tv_ljzf;
    private TextView tv_cl_cj_money;
    /**
     * Read from the intent with a default of 0 when the extra is absent; every request in this
     * class sends it as "order_id".
     */
    private int order_id;
    /**
     * Only forwarded to the republish screen; nothing here displays it.
     */
    private int service_id;
    private RecyclerView rv_fix_pic;
    private RelativeLayout rl_money_msg;
    private ScrollView scrollView;
    private LinearLayout ll_contacts;
    private View bottomLine;
    private HorGrallyAdapter horGrallyAdapter;
    LinearLayoutManager picLayoutManager;
    /**
     * Shared by the adapter and the picture click handler; setData replaces it with the server's
     * list so both look at the same items.
     */
    private ArrayList<OrderPicInfo> pics = new ArrayList<>();
    /**
     * Last order returned by getData; setData renders it and the click handlers read the service
     * phone, master and status from it.
     */
    private OrderDetailInfo orderDetail;
    /**
     * Status as passed in the launching intent, only forwarded to the payment screen; the buttons
     * and map follow orderDetail's status instead.
     */
    private int orderStatus;
    /**
     * 师傅位置相关map::mapview
     */
    private MapView master_location_map;
    MapContainer map_container;
    AMap aMap;
    /**
     * At most one master marker exists at a time because drawMaster removes this one before adding
     * the next.
     */
    Marker masterMarker;
    ImageView marstericon;
    /**
     * Message code that the handler treats as "fetch the master location and schedule the next
     * fetch".
     */
    private static final int UPDATE_MASTER_LOCATION_FLAG = 3;
    /**
     * 1 * 10 * 1000 = 10,000 ms, so the master position refreshes every ten seconds while polling
     * is on.
     */
    private static final int UPDATE_MASTER_LOCATION_INTERVAL = 1 * 10 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map is set up here because MapView.onCreate needs the saved-state Bundle, which
        // initData does not receive.
        initMap(savedInstanceState);
    }

    private void findView() {
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_order_time = (TextView) findViewById(R.id.tv_order_time);
        tv_status_notice = (TextView) findViewById(R.id.tv_status_notice);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_user_name_phone = (TextView) findViewById(R.id.tv_user_name_phone);
        tv_yy_time = (TextView) findViewById(R.id.tv_yy_time);
        tv_fix_name = (TextView) findViewById(R.id.tv_fix_name);
        tv_fix_time = (TextView) findViewById(R.id.tv_fix_time);
        tv_fix_order_number = (TextView) findViewById(R.id.tv_fix_order_number);
        tv_fix_bz = (TextView) findViewById(R.id.tv_fix_bz);
        tv_sm_money = (TextView) findViewById(R.id.tv_sm_money);
        tv_cl_money = (TextView) findViewById(R.id.tv_cl_money);
        tv_rg_money = (TextView) findViewById(R.id.tv_rg_money);
        tv_cl_money = (TextView) findViewById(R.id.tv_cl_money);
        tv_total_money = (TextView) findViewById(R.id.tv_total_money);
        tv_gift_money = (TextView) findViewById(R.id.tv_gift_money);
        tv_dj_money = (TextView) findViewById(R.id.tv_dj_money);
        tv_sqsh = (TextView) findViewById(R.id.tv_sqsh);
        tv_ljzf = (TextView) findViewById(R.id.tv_ljzf);
        rv_fix_pic = (RecyclerView) findViewById(R.id.rv_fix_pic);
        ll_contacts = (LinearLayout) findViewById(R.id.ll_contacts);
        tv_fix_worker = (TextView) findViewById(R.id.tv_fix_worker);
        bottomLine = findViewById(R.id.order_status_fgx10);
        rl_money_msg = (RelativeLayout) findViewById(R.id.rl_money_msg);
        tv_cl_cj_money = (TextView) findViewById(R.id.tv_cl_cj_money);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        map_container = (MapContainer) findViewById(R.id.map_container);
        map_container.setScrollView(scrollView);
    }

    @Override
    protected void initData() {
        // order_id, service_id and orderStatus all fall back to 0 if the caller did not put the
        // extra.
        order_id = getIntent().getIntExtra("order_id", 0);
        service_id = getIntent().getIntExtra("service_id", 0);
        orderStatus = getIntent().getIntExtra("order_status", 0);
        findView();
        // Horizontal list so the order photos scroll sideways in one row.
        picLayoutManager = new LinearLayoutManager(this);
        picLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_fix_pic.setLayoutManager(picLayoutManager);
        horGrallyAdapter = new HorGrallyAdapter(this, pics);
        rv_fix_pic.setAdapter(horGrallyAdapter);
        // Looks up pics at click time, so after setData swaps in the server list the popup shows
        // the tapped item's URL from that new list; the popup's own item callback does nothing.
        horGrallyAdapter.setOnItemClick(new HorGrallyAdapter.OnItemClick() {
            @Override
            public void onItemClickPos(int pos) {
                new ShowBigPop(OrderDetailActivity.this, new ShowBigPop.OnClickItem() {
                    @Override
                    public void click(int position) {

                    }
                }, pics.get(pos).getImage_url()).showPop();
            }
        });
        // Listeners are attached after findView because they are set on the views it looks up.
        initEvent();
    }

    /**
     * "order_id": "int",  //订单id
     * "user_id":"int" //用户id
     */
    private void getData() {
        // Sends the order id and the logged-in user's id; HttpObjectCallBack parses the reply into
        // OrderDetailInfo and hands it to updateUi, while an empty reply leaves the screen as it
        // was.
        HashMap<String, String> params = new HashMap<>();
        params.put("order_id", order_id + "");
        params.put("user_id", LoginManager.getInstance().getLoginInfo(OrderDetailActivity.this).getId());
        OkHttpUtils.getInstance().getAsync("https://service.example/order/detail", params, new HttpObjectCallBack<OrderDetailInfo>(OrderDetailActivity.this, OrderDetailInfo.class) {

            @Override
            public void updateUi(OrderDetailInfo orderDetailInfo) {
                // Stored before rendering because setData and the later click handlers read the
                // field rather than the callback argument.
                orderDetail = orderDetailInfo;
                setData();
            }

            @Override
            public void updateUiNoData() {

            }
        }, Contanst.getHeads(OrderDetailActivity.this));
    }

    /**
     * 维修状态(10--待支付,20--已支付待抢单,30--已抢单待上门,40--等待确认,50--维修中,60--等待验收,70--等待附件费用支付,
     * 80--等待确认附加费用支付,85--等待二次维修,90--已评价,95--申请关闭订单,100--申请退款,25.重新发单)
     * 维修状态：
     * 1.待确认
     * 2.待上门
     * 3.等待验收：
     * <p>
     * (一)确认检测费用支付
     * (二)发起附加费用支付，化验配件单子
     * 4.等待附加费用支付：
     * 提醒预约费用超时以及没确认费用
     * <p>
     * (1)师傅自己出发0元上门，点击完成或者确认已上门
     * 4.维修中：
     * （1）申请关闭订单
     * 5.申请售后
     */
    private void setData() {
        tv_status.setText(orderDetail.getOrder_status_text());
        tv_order_time.setText(orderDetail.getOrder_update_time());
        tv_status_notice.setText(orderDetail.getOrder_status_describe());
        AddressInfo addressInfo = orderDetail.getAddressInfo();
        // Parts are joined with no separator, so province "P", city "C", area "A" and street "S"
        // display as "PCAS".
        String address = addressInfo.getProvince_name() + addressInfo.getCity_name() + addressInfo.getArea_name() + addressInfo.getAddress();
        tv_address.setText(address);
        tv_user_name_phone.setText(addressInfo.getName() + " " + addressInfo.getPhone());
        // The appointment time is formatted into a resource string that may carry HTML, hence
        // Html.fromHtml.
        String yy_time = getString(R.string.order_detail_yy_time, orderDetail.getAppointment_time());
        tv_yy_time.setText(Html.fromHtml(yy_time));
        RepairInfo repairInfo = orderDetail.getRepairInfo();
        String html;
        // When the order has no repair info, the worker, service, time, number, remark and picture
        // views keep whatever they showed before.
        if (repairInfo != null) {
            html = repairInfo.getMasterWorker();
            // An empty master name is replaced by the master_null text so the worker line still
            // renders.
            if (TextUtils.isEmpty(html)) {
                html = getString(R.string.master_null);
            }
            html = String.format(getString(R.string.order_fix_worker), html);
            tv_fix_worker.setText(Html.fromHtml(html));
            html = String.format(getString(R.string.order_fix_msg_product_name), repairInfo.getService_name());
            tv_fix_name.setText(Html.fromHtml(html));
            html = String.format(getString(R.string.order_fix_msg_xd_time), repairInfo.getOrder_time());
            tv_fix_time.setText(Html.fromHtml(html));
            html = String.format(getString(R.string.order_fix_msg_order_number), repairInfo.getOrder_no());
            tv_fix_order_number.setText(Html.fromHtml(html));
            html = String.format(getString(R.string.order_fix_msg_bz), repairInfo.getOrder_remark());
            tv_fix_bz.setText(Html.fromHtml(html));
            // A null or empty image list hides the strip; otherwise pics is replaced, so the
            // adapter and the click handler use the same list.
            if (repairInfo.getOrder_images() != null && repairInfo.getOrder_images().size() > 0) {
                pics = repairInfo.getOrder_images();
                rv_fix_pic.setVisibility(View.VISIBLE);
                horGrallyAdapter.update(pics);

            } else {
                rv_fix_pic.setVisibility(View.GONE);

            }
        }
        CostDetailInfo costDetail = orderDetail.getCost_detail();
        // Without a cost detail the whole money block is hidden and none of the amount views are
        // touched.
        if (costDetail == null) {
            rl_money_msg.setVisibility(View.GONE);
        } else {
            rl_money_msg.setVisibility(View.VISIBLE);
            // Only the value 0 shows the appointment fee as unpaid; any other value shows it as
            // paid.
            if (orderDetail.getIs_appointment_cost() == 0)//未支付
            {
                // Every amount line prefixes the order's currency symbol to the raw value, e.g.
                // symbol "$" and cost "30" give "$30" in the resource text.
                html = String.format(getString(R.string.order_detial_sm_money), orderDetail.getSymbol() + costDetail.getAppointment_cost(), getString(R.string.no_pay));
            } else//已支付
            {
                html = String.format(getString(R.string.order_detial_sm_money), orderDetail.getSymbol() + costDetail.getAppointment_cost(), getString(R.string.pay_ok));
            }
            tv_sm_money.setText(Html.fromHtml(html));
            html = String.format(getString(R.string.order_detial_cl_money), orderDetail.getSymbol() + costDetail.getMaterial_cost());
            tv_cl_money.setText(Html.fromHtml(html));
            html = String.format(getString(R.string.order_detial_rg_money), orderDetail.getSymbol() + costDetail.getLabor_cost());
            tv_rg_money.setText(Html.fromHtml(html));
            html = String.format(getString(R.string.order_detial_total_money), orderDetail.getSymbol() + costDetail.getTotal_fee());
            tv_total_money.setText(Html.fromHtml(html));
            html = String.format(getString(R.string.order_detial_lj_money), orderDetail.getSymbol() + costDetail.getCoupon_fee());
            tv_gift_money.setText(Html.fromHtml(html));
            html = String.format(getString(R.string.order_detial_dj_money), orderDetail.getSymbol() + costDetail.getPaid_fee());
            tv_dj_money.setText(Html.fromHtml(html));
            // Empty hides the material difference line, "+" shows it as an extra charge, "-" shows
            // it as a discount; any other value leaves its visibility and text unchanged.
            if (TextUtils.isEmpty(costDetail.getType_differences())) {
                tv_cl_cj_money.setVisibility(View.GONE);
            } else if (costDetail.getType_differences().equals("+"))//+
            {
                tv_cl_cj_money.setVisibility(View.VISIBLE);
                html = String.format(getString(R.string.order_detial_material_other), orderDetail.getSymbol() + costDetail.getPrice_differences());
                tv_cl_cj_money.setText(Html.fromHtml(html));
            } else if (costDetail.getType_differences().equals("-"))//-
            {
                tv_cl_cj_money.setVisibility(View.VISIBLE);
                html = String.format(getString(R.string.order_detial_material_yh), orderDetail.getSymbol() + costDetail.getPrice_differences());
                tv_cl_cj_money.setText(Html.fromHtml(html));
            }
        }
        /**
         * 订单状态(0--删除订单,10--待支付,20--已支付待抢单,40--等待确认,60--等待验收,70--等待费用支付,
         * 80--等待确认费用支付,85--等待再次维修,90--已评价,95--等待关闭订单确认,100--等待退款确认)
         * 维修状态(10--待支付,20--已支付待抢单,30--已抢单待上门,40--等待确认,50--维修中,60--等待验收,70--等待附件费用支付,
         * 80--等待确认附加费用支付,85--等待二次维修,90--已评价,95--申请关闭订单,100--申请退款,25.重新发单)
         */
        bottomLine.setVisibility(View.VISIBLE);
        // The status-to-button mapping works as follows. 10 gives close and pay. 20 and 30 give
        // cancel only. 25 gives cancel and republish. 60 and 100 give service and confirm. 70 and
        // 80 give service and pay. 85 gives service only. Any other status hides both buttons and
        // the divider. initEvent maps these labels back to actions.
        if (orderDetail.getOrder_status() == 10) //待支付
        {
            tv_sqsh.setText(R.string.close_order);
            tv_sqsh.setVisibility(View.VISIBLE);

            tv_ljzf.setText(R.string.order_detail_apply_just);
            tv_ljzf.setVisibility(View.VISIBLE);
        } else if (orderDetail.getOrder_status() == 20 || orderDetail.getOrder_status() == 30) {
            tv_sqsh.setVisibility(View.VISIBLE);
            tv_sqsh.setText(R.string.order_cancel);
            tv_ljzf.setVisibility(View.GONE);
        } else if (orderDetail.getOrder_status() == 25) {
            tv_sqsh.setVisibility(View.VISIBLE);
            tv_sqsh.setText(R.string.order_cancel);
            tv_ljzf.setVisibility(View.VISIBLE);
            tv_ljzf.setText(R.string.re_fabu_order);
        } else if (orderDetail.getOrder_status() == 60 || orderDetail.getOrder_status() == 100) {
            tv_sqsh.setVisibility(View.VISIBLE);
            tv_ljzf.setVisibility(View.VISIBLE);
            tv_sqsh.setText(R.string.service);
            tv_ljzf.setText(R.string.qr_service_end_order);
        } else if (orderDetail.getOrder_status() == 70 || orderDetail.getOrder_status() == 80) {
            tv_sqsh.setVisibility(View.VISIBLE);
            tv_ljzf.setVisibility(View.VISIBLE);
            tv_sqsh.setText(R.string.service);
            tv_ljzf.setText(R.string.order_detail_apply_just);
        } else if (orderDetail.getOrder_status() == 85) {
            tv_sqsh.setVisibility(View.VISIBLE);
            tv_sqsh.setText(R.string.service);
            tv_ljzf.setVisibility(View.GONE);
        } else {

            tv_sqsh.setVisibility(View.GONE);
            tv_ljzf.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);
        }

        // Only status 40 shows the map and starts location polling; every other status turns
        // polling off.
        if (orderDetail.getOrder_status() == 40) {
            // hasNoticeOpenGps limits the GPS prompt to once per activity instance, although
            // setData runs on every resume and refresh.
            if (!SystemUtil.gpsIsOpen(this)&&!hasNoticeOpenGps) {
                hasNoticeOpenGps = true;
                NoticeDialogUtil.showNoticeDialog(this, getString(R.string.please_open_gps), getString(R.string.cancel), getString(R.string.notice_ok), new BaseCallBack() {
                    @Override
                    public void onOk() {
                        // Opens the system location settings screen so the user can switch GPS on.
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 887);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }

            map_container.setVisibility(View.VISIBLE);
            // Set before the message is sent because the handler only fetches and reschedules
            // while this flag is true.
            masterComeIn = true;
            // 避免重复刷新时叠加多个轮询
            mHandler.removeMessages(UPDATE_MASTER_LOCATION_FLAG);
            mHandler.sendEmptyMessage(UPDATE_MASTER_LOCATION_FLAG);
        } else {
            // Clearing the flag stops polling lazily: the next queued message fails the handler's
            // check and schedules no further message.
            masterComeIn = false;
            if (aMap != null) {
                map_container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Used when the left button shows close_order (status 10). Posts to the cancel endpoint with
     * order_source "order"; on success it toasts and refetches so the buttons follow the new
     * status.
     */
    private void closeOrder() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoginManager.getInstance().getLoginInfo(OrderDetailActivity.this).getId());
        params.put("order_id", order_id + "");
        params.put("order_source", "order");
        OkHttpUtils.getInstance().postAsyncForFormParms("https://service.example/order/cancel", params, new HttpNoObjectCallBack(this) {

            @Override
            public void updateUi() {
                Toast.makeText(OrderDetailActivity.this, R.string.cancel_order, Toast.LENGTH_LONG).show();
                getData();
            }
        }, Contanst.getHeads(OrderDetailActivity.this));
    }

    /**
     * Used when the left button shows order_cancel (statuses 20, 25 and 30). Posts to the refund
     * endpoint and, on success, shows the same toast as closeOrder and refetches.
     */
    private void cancelOrder() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoginManager.getInstance().getLoginInfo(OrderDetailActivity.this).getId());
        params.put("order_id", order_id + "");
        params.put("order_source", "order");
        OkHttpUtils.getInstance().postAsyncForFormParms("https://service.example/order/refund", params, new HttpNoObjectCallBack(this) {

            @Override
            public void updateUi() {
                Toast.makeText(OrderDetailActivity.this, R.string.cancel_order, Toast.LENGTH_LONG).show();
                getData();
            }
        }, Contanst.getHeads(OrderDetailActivity.this));
    }

    private void initEvent() {
        tv_sqsh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order_cancel label is checked first, so if two resources had identical text
                // the cancel action would win.
                if (tv_sqsh.getText().toString().equals(getString(R.string.order_cancel))) {
                    cancelOrder();
                } else if (tv_sqsh.getText().toString().equals(getString(R.string.close_order))) {
                    closeOrder();
                } else {
                    // Any other label, in practice the service label, dials the service phone from
                    // the loaded order.
                    PhoneUtils.skipToDial(OrderDetailActivity.this, orderDetail.getService_mobile());
                }
            }
        });
        // The contacts row always dials the same service number as the left button's fallback.
        ll_contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhoneUtils.skipToDial(OrderDetailActivity.this, orderDetail.getService_mobile());
            }
        });
        tv_ljzf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Republish passes both ids to RePublishOrderActivity, pay opens
                // PushOrderPayActivity, and confirm posts to the server; any other label does
                // nothing.
                if (tv_ljzf.getText().toString().equals(getString(R.string.re_fabu_order))) {
                    Intent intent = new Intent(OrderDetailActivity.this, RePublishOrderActivity.class);
                    intent.putExtra("order_id", order_id);
                    intent.putExtra("service_id", service_id);
                    startActivity(intent);
                } else if (tv_ljzf.getText().toString().equals(getString(R.string.order_detail_apply_just))) {
                    Intent intent = new Intent(OrderDetailActivity.this, PushOrderPayActivity.class);
                    intent.putExtra("order_id", order_id);
                    // Sends the status from the launching intent, which can differ from the status
                    // just fetched into orderDetail.
                    intent.putExtra("order_status", orderStatus);
                    startActivity(intent);
                } else if (tv_ljzf.getText().toString().equals(getString(R.string.qr_service_end_order))) {
                    // Passes the fetched status, so 100 confirms the refund and 60 confirms the
                    // end of service.
                    confirmOrder(orderDetail.getOrder_status());
                }
            }
        });
        tv_fix_worker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No order or no master yet: there is no one to call.
                if (orderDetail == null || orderDetail.getRepairInfo() == null) {
                    return;
                }
                final String masterWorker = orderDetail.getRepairInfo().getMasterWorker();
                if (TextUtils.isEmpty(masterWorker)) {
                    return;
                }
                // The phone is the second dash-separated piece of the master string, e.g. "A-B-C"
                // yields "B".
                final String phone = masterWorker.split("-")[1];
                // Asks for confirmation before opening the dialer with that number.
                NoticeDialogUtil.showNoticeDialog(OrderDetailActivity.this, getString(R.string.link_worker), new BaseCallBack() {
                    @Override
                    public void onOk() {
                        PhoneUtils.skipToDial(OrderDetailActivity.this, phone);
                    }

                    @Override
                    public void onCancel() {

                    }
                });

            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return the newest intent; the order extras themselves are
        // read in initData.
        setIntent(intent);
    }

    /**
     * 订单状态为100时确认退款，否则确认服务结束
     *
     * @param order_status 订单状态
     */
    private void confirmOrder(int order_status) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoginManager.getInstance().getLoginInfo(OrderDetailActivity.this).getId());
        params.put("order_id", order_id + "");
        String yjfs_url = null;

        // Only 100 selects cancelConfirm; any other status, such as 60, posts to
        // endServiceConfirm.
        if (order_status == 100)//退款申请
        {
            yjfs_url = "cancelConfirm";
        } else {
            yjfs_url = "endServiceConfirm";
        }
        OkHttpUtils.getInstance().postAsyncForFormParms("https://service.example/order/" + yjfs_url, params, new HttpNoObjectCallBack(this) {

            @Override
            public void updateUi() {
                // Refetch so the status text and buttons reflect the confirmed state.
                getData();
            }
        }, Contanst.getHeads(OrderDetailActivity.this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetching on every resume refreshes the status after returning from the pay, republish
        // or settings screens.
        getData();
        master_location_map.onResume();
    }

    @Override
    public void updatePage() {
        // Refresh requests from BaseActivity also reload the order through getData.
        super.updatePage();
        getData();
    }


    private void initMap(Bundle bundle) {
        master_location_map = (MapView) findViewById(R.id.master_location_map);
        master_location_map.onCreate(bundle);// 此方法必须重写
        // aMap is taken once here; getMyLocation and drawMaster both draw on it.
        aMap = master_location_map.getMap();
        getMyLocation();
    }

    /**
     * 显示定位层，隐藏精度圈、定位按钮和缩放控件
     */
    private void getMyLocation() {
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();
        // Follows the user's position without recentering the camera, so the view stays wherever
        // drawMaster moves it.
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW_NO_CENTER);
        // Location updates every 5,000 ms.
        myLocationStyle.interval(5 * 1000);
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);//设置是否显示zoom缩放控件
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        // Starts at zoom level 18; the later changeLatLng moves keep this zoom.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
    }

    /**
     * 在地图上绘制师傅位置标记并将视角移到该位置
     */
    private void drawMaster(OrderMasterLocation location) {
        // Removing the previous marker first keeps a single master marker as polling repeats.
        if (masterMarker != null) {
            masterMarker.remove();
        }
        // LatLng takes latitude first, then longitude.
        LatLng homePos = new LatLng(Double.valueOf(location.getLat()), Double.valueOf(location.getLon()));
        // Inflated with the map as parent for layout params but not attached; the view only serves
        // as the source of the marker bitmap.
        View viewMaker = LayoutInflater.from(this).inflate(R.layout.master_mark_icon, master_location_map, false);
        marstericon = (ImageView) viewMaker.findViewById(R.id.master_icon);
        PicassUtil.loadImg(this, location.getAvatar(), marstericon);
        masterMarker = aMap.addMarker(new MarkerOptions().position(homePos)
                .icon(BitmapDescriptorFactory.fromView(viewMaker)).draggable(true));
        // changeLatLng recenters on the master without changing the zoom.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(homePos));
    }

    private void getMasterLocation() {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoginManager.getInstance().getLoginInfo(OrderDetailActivity.this).getId());
        params.put("order_id", order_id + "");
        // Called on each poll tick; an empty reply leaves the existing marker where it was.
        OkHttpUtils.getInstance().getAsync("https://service.example/order/map", params, new HttpObjectCallBack<OrderMasterLocationResult>(OrderDetailActivity.this, OrderMasterLocationResult.class) {
            @Override
            public void updateUi(OrderMasterLocationResult result) {
                OrderMasterLocation location = result.getWorker();
                drawMaster(location);
            }

            @Override
            public void updateUiNoData() {

            }
        }, Contanst.getHeads(OrderDetailActivity.this));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The MapView needs the activity's pause, resume, save and destroy calls forwarded to it.
        master_location_map.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        master_location_map.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending message, including the next scheduled poll, so no location request
        // starts after the activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        master_location_map.onDestroy();
    }


    /**
     * Set by setData: true only while the order status is 40, and the handler checks it on each
     * tick.
     */
    private boolean masterComeIn = false;
    /**
     * Created on the main thread with the activity, so ticks run there. Each tick fetches the
     * location and schedules the next tick in ten seconds.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if ((UPDATE_MASTER_LOCATION_FLAG == msg.what && masterComeIn)) {
                getMasterLocation();
                sendEmptyMessageDelayed(UPDATE_MASTER_LOCATION_FLAG, UPDATE_MASTER_LOCATION_INTERVAL);
            }
        }
    };
    /**
     * Becomes true after the first GPS prompt and is never reset while this activity instance
     * lives.
     */
    private boolean hasNoticeOpenGps=false;

}
