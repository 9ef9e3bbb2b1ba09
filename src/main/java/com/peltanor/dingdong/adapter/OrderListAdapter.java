/*
 * Shows a user's orders as list rows and drives each row's actions from its numeric order status.
 * getView fills the row, then uses the status to choose the left button's label (tv_cancel) and
 * whether the right button (tv_status) shows and with which text. It then binds three Click
 * listeners: type 0 for the left button, 1 for the right button and 2 for the whole row.
 * Click.onClick rereads the status when tapped and then posts a request, asks for confirmation
 * first, dials the service provider, or opens another activity. The request methods post the
 * logged-in user's id and the order id as form fields. On success they write a new status into the
 * same OrderInfo and redraw, so the row's buttons change without reloading the list.
 */
package com.peltanor.dingdong.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nz.baseutils.LogUtil;
import com.nz.baseutils.NoticeDialogUtil;
import com.nz.baseutils.OkHttpUtils;
import com.nz.baseutils.PhoneUtils;
import com.nz.baseutils.PicassUtil;
import com.nz.baseutils.interfaces.BaseCallBack;
import com.nz.baseutils.view.RoundImageView;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.activity.OrderDetailActivity;
import com.peltanor.dingdong.activity.PushOrderPayActivity;
import com.peltanor.dingdong.activity.RePublishOrderActivity;
import com.peltanor.dingdong.manager.LoginManager;
import com.peltanor.dingdong.mkinterface.HttpNoObjectCallBack;
import com.peltanor.dingdong.mode.OrderInfo;
import com.peltanor.dingdong.util.Contanst;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderListAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private Activity context;
    private ArrayList<OrderInfo> orderInfos = new ArrayList<>();
    private JustPay justPay;

    public OrderListAdapter(Activity context, ArrayList<OrderInfo> orderInfos, JustPay justPay) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.orderInfos = orderInfos;
        this.justPay = justPay;
    }

    /**
     * Replaces the list with the caller's reference and redraws. Click listeners index into
     * whichever list is current when they fire.
     */
    public void update(ArrayList<OrderInfo> orderInfos) {
        this.orderInfos = orderInfos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orderInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.order_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.rl_order_item = (RelativeLayout) convertView.findViewById(R.id.rl_order_item);
            viewHolder.tv_service_pic = (RoundImageView) convertView.findViewById(R.id.tv_service_pic);
            viewHolder.order_text_status = (TextView) convertView.findViewById(R.id.order_text_status);
            viewHolder.tv_service_name = (TextView) convertView.findViewById(R.id.tv_service_name);
            viewHolder.tv_service_time = (TextView) convertView.findViewById(R.id.tv_service_time);
            viewHolder.tv_order_no = (TextView) convertView.findViewById(R.id.tv_order_no);
            viewHolder.tv_total_money = (TextView) convertView.findViewById(R.id.tv_total_money);
            viewHolder.tv_cancel = (TextView) convertView.findViewById(R.id.tv_cancel);
            viewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Loads the service image through PicassUtil into the round image view.
        PicassUtil.loadImg(context, orderInfos.get(position).getService_image(), viewHolder.tv_service_pic);
        viewHolder.order_text_status.setText(orderInfos.get(position).getOrder_status_text());
        viewHolder.tv_service_name.setText(orderInfos.get(position).getService_name());
        viewHolder.tv_service_time.setText(context.getResources().getString(R.string.appoint_time) + orderInfos.get(position).getAppointment_time());
        viewHolder.tv_order_no.setText(context.getResources().getString(R.string.order_number) + orderInfos.get(position).getOrder_no());
        // Each text is a string resource label followed by the value. The total is label, then
        // symbol, then fee, e.g. symbol "¥" and fee 99 give the label followed by "¥99".
        viewHolder.tv_total_money.setText(context.getResources().getString(R.string.total_money) + orderInfos.get(position).getSymbol() + orderInfos.get(position).getTotal_fee());
        viewHolder.tv_cancel.setOnClickListener(new Click(0, position));
        int order_status = orderInfos.get(position).getOrder_status();
        // Visibility is reset before the status switch because a recycled row may still carry the
        // previous order's button state.
        viewHolder.tv_cancel.setVisibility(View.VISIBLE);
        viewHolder.tv_status.setVisibility(View.GONE);
        // Status 10 shows close_order on the left and order_detail_apply_just on the right. In
        // onClick, type 0 then closes the order and type 1 opens PushOrderPayActivity.
        if (order_status == 10) {
            viewHolder.tv_cancel.setVisibility(View.VISIBLE);
            viewHolder.tv_cancel.setText(R.string.close_order);
            viewHolder.tv_status.setVisibility(View.VISIBLE);
            viewHolder.tv_status.setText(R.string.order_detail_apply_just);
        } else if (order_status == 20 || order_status == 30) {
            viewHolder.tv_cancel.setVisibility(View.VISIBLE);
            viewHolder.tv_cancel.setText(R.string.order_cancel);
            viewHolder.tv_status.setVisibility(View.GONE);
        } else if (order_status == 25) {
            viewHolder.tv_cancel.setVisibility(View.VISIBLE);
            viewHolder.tv_cancel.setText(R.string.order_cancel);
            viewHolder.tv_status.setVisibility(View.VISIBLE);
            viewHolder.tv_status.setText(R.string.re_fabu_order);
        } else if (order_status == 60 || order_status == 100) {
            viewHolder.tv_cancel.setVisibility(View.VISIBLE);
            viewHolder.tv_cancel.setText(R.string.service);
            viewHolder.tv_status.setVisibility(View.VISIBLE);
            viewHolder.tv_status.setText(R.string.qr_service_end_order);
        } else if (order_status == 70 || order_status == 80) {
            viewHolder.tv_cancel.setVisibility(View.VISIBLE);
            viewHolder.tv_cancel.setText(R.string.service);
            viewHolder.tv_status.setVisibility(View.VISIBLE);
            viewHolder.tv_status.setText(R.string.order_detail_apply_just);
        } else if (order_status == 85) {
            viewHolder.tv_cancel.setVisibility(View.VISIBLE);
            viewHolder.tv_cancel.setText(R.string.service);
            viewHolder.tv_status.setVisibility(View.GONE);
        } else {
            viewHolder.tv_cancel.setVisibility(View.GONE);
            viewHolder.tv_status.setVisibility(View.GONE);
        }
        // Listeners are rebound on every call with the current position, so a recycled row doesn't
        // keep the Click of the position it showed before.
        viewHolder.tv_cancel.setOnClickListener(new Click(0, position));
        viewHolder.tv_status.setOnClickListener(new Click(1, position));
        viewHolder.rl_order_item.setOnClickListener(new Click(2, position));

        return convertView;
    }

    /**
     * The endpoint depends on the status: 100 posts to order/cancelConfirm and becomes 200
     * locally. Any other status, in practice 60 from the dialog, posts to order/endServiceConfirm
     * and becomes 90.
     */
    private void confirmOrder(final OrderInfo orderInfo) {
        HashMap<String, String> values = new HashMap<>();
        values.put("user_id", LoginManager.getInstance().getLoginInfo(context).getId());
        values.put("order_id", orderInfo.getId() + "");
        String url = "https://shop.example/";
        if (orderInfo.getOrder_status() == 100) {
            url += "order/cancelConfirm";
        } else {
            url += "order/endServiceConfirm";
        }
        // The local status changes only inside updateUi, so the row keeps its old buttons until
        // the callback calls it.
        OkHttpUtils.getInstance().postAsyncForFormParms(url, values, new HttpNoObjectCallBack(context) {
            @Override
            public void updateUi() {
                if (orderInfo.getOrder_status() == 100) {
                    orderInfo.setOrder_status(200);
                } else {
                    orderInfo.setOrder_status(90);
                }
                notifyDataSetChanged();
            }
        }, Contanst.getHeads(context));
    }

    /**
     * Used for status 10. It posts to order/cancel with order_source "order", shows a toast and
     * sets status 200, which hides both buttons on redraw.
     */
    private void closeOrder(final OrderInfo orderInfo) {
        HashMap<String, String> values = new HashMap<>();
        values.put("user_id", LoginManager.getInstance().getLoginInfo(context).getId());
        values.put("order_id", orderInfo.getId() + "");
        values.put("order_source", "order");
        String url = "https://shop.example/" + "order/cancel";
        OkHttpUtils.getInstance().postAsyncForFormParms(url, values, new HttpNoObjectCallBack(context) {
            @Override
            public void updateUi() {
                Toast.makeText(context, R.string.cancel_order, Toast.LENGTH_LONG).show();
                orderInfo.setOrder_status(200);
                notifyDataSetChanged();
            }
        }, Contanst.getHeads(context));
    }

    /**
     * Used for statuses 20, 25 and 30 after confirmation. It posts to order/refund and sets status
     * 120, which also hides both buttons.
     */
    private void cancelOrder(final OrderInfo orderInfo) {
        HashMap<String, String> values = new HashMap<>();
        values.put("user_id", LoginManager.getInstance().getLoginInfo(context).getId());
        values.put("order_id", orderInfo.getId() + "");
        values.put("order_source", "order");
        String url = "https://shop.example/" + "order/refund";
        OkHttpUtils.getInstance().postAsyncForFormParms(url, values, new HttpNoObjectCallBack(context) {
            @Override
            public void updateUi() {
                Toast.makeText(context, R.string.cancel_order, Toast.LENGTH_LONG).show();
                orderInfo.setOrder_status(120);
                notifyDataSetChanged();
            }
        }, Contanst.getHeads(context));
    }

    static class ViewHolder {
        public RelativeLayout rl_order_item;
        public RoundImageView tv_service_pic;
        public TextView order_text_status;
        public TextView tv_service_name;
        public TextView tv_service_time;
        public TextView tv_order_no;
        public TextView tv_total_money;
        public TextView tv_cancel;
        public TextView tv_status;
    }

    /**
     * One listener per button per bind. type selects the action and pos indexes orderInfos when
     * the tap happens, so after update it reads the item at that position in the new list.
     */
    class Click implements View.OnClickListener {
        private int type;
        public int pos;

        public Click(int type, int pos) {
            this.pos = pos;
            this.type = type;
        }

        @Override
        public void onClick(View view) {
            // The status is read at tap time rather than bind time, so a status already changed by
            // a finished request decides the action.
            int order_status = orderInfos.get(pos).getOrder_status();
            if (type == 0) {
                if (order_status == 10) {
                    closeOrder(orderInfos.get(pos));
                } else if (order_status == 20 || order_status == 25 || order_status == 30) {
                    // The refund request is sent only when the dialog is confirmed. Cancelling the
                    // dialog does nothing.
                    NoticeDialogUtil.showNoticeDialog(context, context.getString(R.string.cancel_order_confirm), new BaseCallBack() {

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onOk() {
                            cancelOrder(orderInfos.get(pos));
                        }
                    });
                } else if (order_status == 60 || order_status == 70 || order_status == 80 || order_status == 100 || order_status == 85) {
                    /**
                     * 拨打电话
                     */
                    PhoneUtils.skipToDial(context, orderInfos.get(pos).getService_mobile());
                }
            } else if (type == 1) {
                // This check and the next one use disjoint statuses, so at most one activity
                // starts per tap.
                if (order_status == 10 || order_status == 70 || order_status == 80) {
                    Intent mIntent = new Intent(context, PushOrderPayActivity.class);
                    mIntent.putExtra("order_id", orderInfos.get(pos).getId());
                    mIntent.putExtra("order_status", order_status);
                    mIntent.putExtra("order_city_id", orderInfos.get(pos).getOrder_city_id());
                    context.startActivity(mIntent);
                }
                if (order_status == 25) {
                    Intent mIntent = new Intent(context, RePublishOrderActivity.class);
                    mIntent.putExtra("order_id", orderInfos.get(pos).getId());
                    mIntent.putExtra("order_status", order_status);
                    mIntent.putExtra("service_id", orderInfos.get(pos).getService_id());
                    mIntent.putExtra("order_city_id", orderInfos.get(pos).getOrder_city_id());
                    context.startActivity(mIntent);
                } else if (order_status == 60 || order_status == 100) {
                    // For status 100 the dialog has two labelled buttons: OK confirms through
                    // confirmOrder and the other button dials the provider. For status 60 only OK
                    // acts.
                    if (order_status == 100) {
                        NoticeDialogUtil.showNoticeDialog(context, context.getString(R.string.order_has_cancel), context.getString(R.string.service), context.getString(R.string.picture_confirm), new BaseCallBack() {
                            @Override
                            public void onOk() {
                                confirmOrder(orderInfos.get(pos));
                            }

                            @Override
                            public void onCancel() {
                                PhoneUtils.skipToDial(context, orderInfos.get(pos).getService_mobile());
                            }
                        });
                    } else {
                        NoticeDialogUtil.showNoticeDialog(context, context.getString(R.string.order_confirm_end), context.getString(R.string.picture_confirm), new BaseCallBack() {
                            @Override
                            public void onOk() {
                                confirmOrder(orderInfos.get(pos));
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                }
            } else if (type == 2) {
                // A row tap opens OrderDetailActivity for any status, passing the id, status and
                // service id. The intent's URI form is logged first.
                Intent mIntent = new Intent(context, OrderDetailActivity.class);
                mIntent.putExtra("order_id", orderInfos.get(pos).getId());
                mIntent.putExtra("order_status", order_status);
                mIntent.putExtra("service_id", orderInfos.get(pos).getService_id());
                LogUtil.e("intenturi", "uri=" + mIntent.toUri(Intent.URI_INTENT_SCHEME));
                context.startActivity(mIntent);
            }
        }
    }

    /**
     * Payment callbacks that take a payment URL and a member number. The caller supplies them
     * through the constructor.
     */
    public interface JustPay {
        public void WxPay(String payurl,String memberNo);

        public void ZfbPay(String payurl,String memberNo);
    }
}
