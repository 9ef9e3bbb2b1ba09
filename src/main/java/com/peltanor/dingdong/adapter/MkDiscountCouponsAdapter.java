/*
 * Renders a list of discount coupons as rows, reusing each row's child views through a ViewHold
 * stored in the row's tag. updateData replaces the whole list and triggers a redraw. getView fills
 * the coupon's name, reduced amount, validity range, threshold and type, then shows a disabled
 * label and overlay for coupons whose status is 2 or 3.
 */
package com.peltanor.dingdong.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltanor.dingdong.R;
import com.peltanor.dingdong.mode.DiscountCouponsInfo;

import java.util.ArrayList;

public class MkDiscountCouponsAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Backing list. The constructor and updateData store the caller's list reference here, so
     * later changes the caller makes to that list appear on the next redraw.
     */
    ArrayList<DiscountCouponsInfo> discountCouponsInfos = new ArrayList<>();

    public MkDiscountCouponsAdapter(Activity context, ArrayList<DiscountCouponsInfo> discountCouponsInfos) {
        this.discountCouponsInfos = discountCouponsInfos;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * Swaps in a new list and asks attached views to redraw, so getCount reports the new size from
     * then on.
     */
    public void updateData(ArrayList<DiscountCouponsInfo> discountCouponsInfos) {
        this.discountCouponsInfos = discountCouponsInfos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return discountCouponsInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return discountCouponsInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an id names a different coupon after updateData reorders
        // or replaces the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHold viewHold;
        // Child views are looked up only when a row is inflated. Recycled rows take the holder
        // from their tag, which avoids repeated findViewById calls.
        if (convertView == null) {
            viewHold = new ViewHold();
            convertView = layoutInflater.inflate(R.layout.discount_coupons_item, null);
            viewHold.rl_coupons = (RelativeLayout) convertView.findViewById(R.id.rl_coupons);
            viewHold.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            viewHold.tv_full_money = (TextView) convertView.findViewById(R.id.tv_full_money);
            viewHold.tv_coupons_introduce = (TextView) convertView.findViewById(R.id.tv_coupons_introduce);
            viewHold.tv_deadline = (TextView) convertView.findViewById(R.id.tv_deadline);
            viewHold.tv_coupons_disable = (TextView) convertView.findViewById(R.id.tv_coupons_disable);
            viewHold.disable_zz = (TextView) convertView.findViewById(R.id.disable_zz);
            viewHold.tv_cut_money = (TextView) convertView.findViewById(R.id.tv_cut_money);
            convertView.setTag(viewHold);
        } else {
            viewHold = (ViewHold) convertView.getTag();
        }

        DiscountCouponsInfo discountCouponsInfo = discountCouponsInfos.get(position);
        viewHold.tv_money.setText(discountCouponsInfo.getName());
        // The amount is shown after a fixed one-character label, e.g. money 10 displays as that
        // label followed by 10.
        viewHold.tv_cut_money.setText("减" + discountCouponsInfo.getMoney());
        String time = context.getString(R.string.coupons_dead_time);
        // The string resource is a format pattern. The start and end dates are joined with a wide
        // tilde into its placeholder, e.g. start A and end B fill it with "A ～ B".
        time = String.format(time, discountCouponsInfo.getStart_date() + " ～ " + discountCouponsInfo.getEnd_date());
        viewHold.tv_deadline.setText(time);
        viewHold.tv_full_money.setText(discountCouponsInfo.getFull_money() + discountCouponsInfo.getSymbol());
        viewHold.tv_coupons_introduce.setText(discountCouponsInfo.getCoupon_type());

        // Both disabled views are hidden first because a recycled row may still show them from an
        // earlier coupon with status 2 or 3. Without this reset an active coupon could look
        // disabled.
        viewHold.tv_coupons_disable.setVisibility(View.GONE);
        viewHold.disable_zz.setVisibility(View.GONE);

        // Status 1 and any value other than 2 or 3 keep the reset state from above. Statuses 2 and
        // 3 both show the label and the overlay.
        if (discountCouponsInfo.getCoupon_status() == 1) {

        } else if (discountCouponsInfo.getCoupon_status() == 2) {
            viewHold.tv_coupons_disable.setVisibility(View.VISIBLE);
            viewHold.disable_zz.setVisibility(View.VISIBLE);
        } else if (discountCouponsInfo.getCoupon_status() == 3) {
            viewHold.tv_coupons_disable.setVisibility(View.VISIBLE);
            viewHold.disable_zz.setVisibility(View.VISIBLE);
        }
        return convertView;
    }


    /**
     * Caches one row's child views. rl_coupons is looked up, but getView never writes to it.
     */
    public static class ViewHold {
        public RelativeLayout rl_coupons;
        public TextView tv_coupons_introduce;
        public TextView tv_money;
        public TextView tv_full_money;
        public TextView tv_deadline;
        public TextView tv_coupons_disable;
        public TextView disable_zz;
        public TextView tv_cut_money;
    }


}
