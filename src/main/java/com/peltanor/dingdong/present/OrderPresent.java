/*
 * Runs an order-list screen with five status tabs (0, 1, 2, 4, 5) that all share one list view and
 * one adapter, loading pages of orders from a remote endpoint. The constructor wires the
 * listeners: tab clicks and pull-down reset the list view's paging and then call getOrderList,
 * while pull-up and updateData keep the current page. getOrderList records the requested status in
 * currentOrderStatus, restyles the tabs and sends an async request. Its callback drops replies for
 * a status that is no longer current, then either replaces or appends to that status's cached list
 * and hands it to the adapter. Paging state lives in the list view, which this class reads and
 * sets through getPage and setTotalPageCount.
 */
package com.peltanor.dingdong.present;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.nz.baseutils.OkHttpUtils;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.adapter.OrderListAdapter;
import com.peltanor.dingdong.layoutview.OrderLayoutView;
import com.peltanor.dingdong.manager.LoginManager;
import com.peltanor.dingdong.mkinterface.HttpArrayObjectCallBack;
import com.peltanor.dingdong.mode.OrderInfo;
import com.peltanor.dingdong.util.Contanst;
import com.peltanor.dingdong.view.MyPullToRefreshListView;
import com.peltanor.dingdong.wxapi.WXLoadActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderPresent {

    private OrderLayoutView layoutView;

    private Activity activity;
    private OrderListAdapter orderAdatper;

    /**
     * Status of the tab being shown; it starts at 0, so updateData before any tab click loads
     * status 0. The callbacks compare against it to discard stale replies.
     */
    private int currentOrderStatus;

    /**
     * One cache per status, so each tab keeps its own accumulated pages. Page 1 replaces a cache
     * by reassigning the field, and later pages append to it, so the adapter must be handed the
     * current field after every change.
     */
    private ArrayList<OrderInfo> mAllOrder = new ArrayList<>();
    private ArrayList<OrderInfo> mDzf = new ArrayList<>();
    private ArrayList<OrderInfo> mDqr = new ArrayList<>();
    private ArrayList<OrderInfo> mWxz = new ArrayList<>();
    private ArrayList<OrderInfo> mYwc = new ArrayList<>();

    /**
     * Passed straight into the adapter; this class never calls it.
     */
    private OrderListAdapter.JustPay justPay;

    /**
     * initData must run before initEvent so the adapter exists before any tab can trigger a load.
     * Nothing is fetched here; the first request waits for a tab click, a pull or updateData.
     */
    public OrderPresent(Activity activity, OrderLayoutView layoutView, OrderListAdapter.JustPay justPay) {
        this.activity = activity;
        this.layoutView = layoutView;
        this.justPay = justPay;
        initData();
        initEvent();
    }

    protected void initData() {

        layoutView.getTv_just_load().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(activity, WXLoadActivity.class));
            }
        });

        // The adapter starts on the status-0 cache, but every successful load swaps in the list of
        // whichever status replied.
        orderAdatper = new OrderListAdapter(activity, mAllOrder, justPay);
        layoutView.getLv_order().setAdapter(orderAdatper);
        // Pull-up requests the list view's current page for the same status. Pull-down first
        // resets paging, so the reply lands on page 1 and replaces the cache instead of appending.
        layoutView.getLv_order().setPullRefreshHandle(new MyPullToRefreshListView.PullRefresh() {
            @Override
            public void pullUpfresh() {
                getOrderList(currentOrderStatus);
            }

            @Override
            public void pullDownfresh() {
                layoutView.getLv_order().initPageAndTotalPage();
                getOrderList(currentOrderStatus);
            }
        });
    }

    protected void initEvent() {
        // Every tab resets paging before loading. Without the reset, a page number left over from
        // another tab would make the first reply append to a stale cache.
        layoutView.getTv_all_order().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutView.getLv_order().initPageAndTotalPage();
                getOrderList(0);
            }
        });

        layoutView.getTv_dzf_order().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutView.getLv_order().initPageAndTotalPage();
                getOrderList(1);
            }
        });

        layoutView.getTv_dqr_order().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutView.getLv_order().initPageAndTotalPage();
                getOrderList(2);
            }
        });

        layoutView.getTv_fixing_order().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutView.getLv_order().initPageAndTotalPage();
                getOrderList(4);
            }
        });

        layoutView.getTv_finish_order().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutView.getLv_order().initPageAndTotalPage();
                getOrderList(5);
            }
        });
    }

    /**
     * Reloads the current status at whatever page the list view holds without resetting paging. If
     * that page is above 1, the reply is appended to the cache rather than replacing it.
     */
    public void updateData() {
        getOrderList(currentOrderStatus);
    }

    private void getOrderList(final int order_status) {
        // When no login info is present, the list is hidden and the not-logged-in panel is shown.
        // The method then returns before currentOrderStatus, the tab styling or any request is
        // touched.
        if (LoginManager.getInstance().getLoginInfo(activity) == null) {
            layoutView.getLv_order().setVisibility(View.GONE);
            layoutView.getRl_no_load().setVisibility(View.VISIBLE);
            return;
        }
        layoutView.getRl_no_load().setVisibility(View.GONE);
        /**
         * order_status	0：全部<br/>
         * 1：待支付<br/>
         * 2：待确认<br/>
         * 4：维修中 <br/>
         * 5：已完成
         */

        currentOrderStatus = order_status;
        // Runs after currentOrderStatus is set because it styles the tabs from that field.
        setShowPageList();

        // All parameters are sent as strings. The page size is fixed at 10, and the page number
        // comes from the list view's paging state.
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", LoginManager.getInstance().getLoginInfo(activity).getId() + "");
        map.put("limit", 10 + "");
        map.put("page", layoutView.getLv_order().getPage() + "");
        map.put("order_status", order_status + "");

        // The callback parses the reply as a list of OrderInfo, and the headers from
        // Contanst.getHeads are passed as the last argument.
        OkHttpUtils.getInstance().
                getAsync("https://orders.example/order/list", map, new HttpArrayObjectCallBack<OrderInfo>(activity, OrderInfo.class) {


                    @Override
                    public void updateUi(ArrayList<OrderInfo> responses) {
                        // Called before the stale-reply check so the pull spinner stops even when
                        // the reply is discarded.
                        layoutView.getLv_order().onRefreshComplete();
                        // A late reply for a tab the user has already left is dropped.
                        if (order_status != currentOrderStatus) {
                            return;
                        }
                        if (responses != null && responses.size() > 0) {
                            layoutView.getRl_no_data().setVisibility(View.GONE);
                            layoutView.getLv_order().setVisibility(View.VISIBLE);
                            // Only 0, 1, 2, 4 and 5 have cases. Any other status skips the adapter
                            // update, but the page count below is still set.
                            switch (order_status) {
                                case 0:
                                    // Page above 1 means pull-up paging, so the new rows are
                                    // appended. Page 1 means a fresh tab or pull-down, so the
                                    // cache is replaced by the reply list itself.
                                    if (layoutView.getLv_order().getPage() > 1) {
                                        mAllOrder.addAll(responses);
                                    }else
                                        mAllOrder=responses;
                                    orderAdatper.update(mAllOrder);
                                    break;
                                case 1:
                                    if (layoutView.getLv_order().getPage() > 1) {
                                        mDzf.addAll(responses);
                                    }else
                                        mDzf=responses;
                                    orderAdatper.update(mDzf);
                                    break;
                                case 2:
                                    if (layoutView.getLv_order().getPage() > 1) {
                                        mDqr.addAll(responses);
                                    }else
                                        mDqr=responses;
                                    orderAdatper.update(mDqr);
                                    break;
                                case 4:
                                    if (layoutView.getLv_order().getPage() > 1) {
                                        mWxz.addAll(responses);
                                    }else
                                        mWxz=responses;
                                    orderAdatper.update(mWxz);
                                    break;
                                case 5:
                                    if (layoutView.getLv_order().getPage() > 1) {
                                        mYwc.addAll(responses);
                                    }else
                                        mYwc=responses;
                                    orderAdatper.update(mYwc);
                                    break;
                            }
                            // Any non-empty page, even one shorter than 10 rows, allows one more
                            // page. For example, page 2 with 10 rows sets the total to 3, and if
                            // page 3 then comes back empty, the total is set to 3, equal to the
                            // page.
                            layoutView.getLv_order().setTotalPageCount(layoutView.getLv_order().getPage() + 1);
                        } else {
                            // An empty page sets the total equal to the current page, which marks
                            // the end for the list view's paging.
                            layoutView.getLv_order().setTotalPageCount(layoutView.getLv_order().getPage());
                            // An empty first page shows the no-data panel. An empty later page
                            // keeps the list visible so rows already loaded stay on screen.
                            if (layoutView.getLv_order().getPage() == 1) {
                                layoutView.getLv_order().setVisibility(View.GONE);
                                layoutView.getRl_no_data().setVisibility(View.VISIBLE);
                            }else{
                                layoutView.getLv_order().setVisibility(View.VISIBLE);
                                layoutView.getRl_no_data().setVisibility(View.GONE);
                            }
                        }
                    }

                    @Override
                    public void updateUiNoData() {
                        // Handles the no-data reply the same way as the empty branch of updateUi.
                        // The spinner stops first, stale replies are ignored, the total page is
                        // capped at the current page, and the no-data panel appears only on page
                        // 1.
                        layoutView.getLv_order().onRefreshComplete();
                        if (order_status != currentOrderStatus) {
                            return;
                        }
                        layoutView.getLv_order().setTotalPageCount(layoutView.getLv_order().getPage());
                        if (layoutView.getLv_order().getPage() == 1) {
                            layoutView.getLv_order().setVisibility(View.GONE);
                            layoutView.getRl_no_data().setVisibility(View.VISIBLE);
                        }else{
                            layoutView.getLv_order().setVisibility(View.VISIBLE);
                            layoutView.getRl_no_data().setVisibility(View.GONE);
                        }
                    }
                }, Contanst.getHeads(activity));
    }



    /**
     * Highlights the tab for currentOrderStatus with white text and the blue background. The other
     * four get black text, and setBackgroundResource(0) clears their background. A status outside
     * the five cases leaves the tab styles as they were.
     */
    private void setShowPageList() {
        switch (currentOrderStatus) {
            case 0:
                layoutView.getTv_all_order().setTextColor(activity.getResources().getColor(R.color.white));
                layoutView.getTv_dzf_order().setTextColor(activity.getResources().getColor(R.color.text_black));
                layoutView.getTv_dqr_order().setTextColor(activity.getResources().getColor(R.color.text_black));
                layoutView.getTv_fixing_order().setTextColor(activity.getResources().getColor(R.color.text_black));
                layoutView.getTv_finish_order().setTextColor(activity.getResources().getColor(R.color.text_black));
                layoutView.getTv_all_order().setBackgroundResource(R.drawable.blue_rectang_btn_5r);
                layoutView.getTv_dzf_order().setBackgroundResource(0);
                layoutView.getTv_dqr_order().setBackgroundResource(0);
                layoutView.getTv_fixing_order().setBackgroundResource(0);
                layoutView.getTv_finish_order().setBackgroundResource(0);
                break;
            case 1:
                layoutView.getTv_all_order().setTextColor(activity.getResources().getColor(R.color.text_black));
                layoutView.getTv_dzf_order().setTextColor(activity.getResources().getColor(R.color.white));
                layoutView.getTv_dqr_order().setTextColor(activity.getResources().getColor(R.color.text_black));
                layoutView.getTv_fixing_order().setTextColor(activity.getResources().getColor(R.color.text_black));
                layoutView.getTv_finish_order().setTextColor(activity.getResources().getColor(R.color.text_black));
                layoutView.getTv_all_order().setBackgroundResource(0);
                layoutView.getTv_dzf_order().setBackgroundResource(R.drawable.blue_rectang_btn_5r);
                layoutView.getTv_dqr_order().setBackgroundResource(0);
                layoutView.getTv_fixing_order().setBackgroundResource(0);
                layoutView.getTv_finish_order().setBackgroundResource(0);
                break;
            case 2:
                layoutView.getTv_all_order().setTextColor(activity.getResources().getColor(R.color.text_black));
                layoutView.getTv_dzf_order().setTextColor(activity.getResources().getColor(R.color.text_black));
                layoutView.getTv_dqr_order().setTextColor(activity.getResources().getColor(R.color.white));
                layoutView.getTv_fixing_order().setTextColor(activity.getResources().getColor(R.color.text_black));
                layoutView.getTv_finish_order().setTextColor(activity.getResources().getColor(R.color.text_black));
                layoutView.getTv_all_order().setBackgroundResource(0);
                layoutView.getTv_dzf_order().setBackgroundResource(0);
                layoutView.getTv_dqr_order().setBackgroundResource(R.drawable.blue_rectang_btn_5r);
                layoutView.getTv_fixing_order().setBackgroundResource(0);
                layoutView.getTv_finish_order().setBackgroundResource(0);
                break;
            case 4:
                layoutView.getTv_all_order().setTextColor(activity.getResources().getColor(R.color.text_black));
                layoutView.getTv_dzf_order().setTextColor(activity.getResources().getColor(R.color.text_black));
                layoutView.getTv_dqr_order().setTextColor(activity.getResources().getColor(R.color.text_black));
                layoutView.getTv_fixing_order().setTextColor(activity.getResources().getColor(R.color.white));
                layoutView.getTv_finish_order().setTextColor(activity.getResources().getColor(R.color.text_black));
                layoutView.getTv_all_order().setBackgroundResource(0);
                layoutView.getTv_dzf_order().setBackgroundResource(0);
                layoutView.getTv_dqr_order().setBackgroundResource(0);
                layoutView.getTv_fixing_order().setBackgroundResource(R.drawable.blue_rectang_btn_5r);
                layoutView.getTv_finish_order().setBackgroundResource(0);
                break;
            case 5:
                layoutView.getTv_all_order().setTextColor(activity.getResources().getColor(R.color.text_black));
                layoutView.getTv_dzf_order().setTextColor(activity.getResources().getColor(R.color.text_black));
                layoutView.getTv_dqr_order().setTextColor(activity.getResources().getColor(R.color.text_black));
                layoutView.getTv_fixing_order().setTextColor(activity.getResources().getColor(R.color.text_black));
                layoutView.getTv_finish_order().setTextColor(activity.getResources().getColor(R.color.white));
                layoutView.getTv_all_order().setBackgroundResource(0);
                layoutView.getTv_dzf_order().setBackgroundResource(0);
                layoutView.getTv_dqr_order().setBackgroundResource(0);
                layoutView.getTv_fixing_order().setBackgroundResource(0);
                layoutView.getTv_finish_order().setBackgroundResource(R.drawable.blue_rectang_btn_5r);
                break;
        }
    }
}
