/*
 * Shows price strings in a RecyclerView as single-choice options: the item at clickPos is fully
 * opaque and every other item is drawn at 0.4 alpha. A tap moves clickPos to that item, rebinds
 * all items so the old choice fades, then reports the position to an optional OnItemClick.
 * setSelect moves the choice from code, and getSelectPos reads it.
 */
package com.peltanor.dingdong.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltanor.dingdong.R;

import java.util.ArrayList;

public class VipCardMealAdapter extends RecyclerView.Adapter<VipCardMealAdapter.ViewHolder> {
    private Activity context;
    ArrayList<String> prices = new ArrayList<>();
    private LayoutInflater layoutInflater;
    //设置点击事件
    private OnItemClick onItemClick;
    private int clickPos = 0;  //默认第一个


    public interface OnItemClick {
        void onItemClickPos(int pos);
    }


    public VipCardMealAdapter(Activity context, ArrayList<String> prices) {
        this.context = context;
        this.prices = prices;
        layoutInflater = LayoutInflater.from(context);
    }

    /**
     * clickPos is not reset, so the same index stays selected across a new list.
     */
    public void update(ArrayList<String> prices) {
        this.prices = prices;
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 实例化viewHolder
        View view = layoutInflater.inflate(R.layout.vip_card_meal_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // 绑定数据
        holder.tv_price.setText(prices.get(position));
        // Both branches set alpha because holders are reused; otherwise a recycled holder would
        // keep an earlier item's opacity.
        if (clickPos == position) {
            holder.tv_price.setAlpha(1f);
        } else {
            holder.tv_price.setAlpha(0.4f);
        }

        // 设置点击事件，设置了回调时通知回调
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickPos = position;
                // Rebinds everything so the previously chosen item is drawn at 0.4 alpha.
                notifyDataSetChanged();
                if (onItemClick != null)
                    onItemClick.onItemClickPos(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return prices.size();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_price;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
        }
    }


    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    /**
     * Does not call OnItemClick; only a tap does.
     */
    public void setSelect(int pos) {
        this.clickPos = pos;
        notifyDataSetChanged();
    }

    public int getSelectPos() {
        return clickPos;
    }

}
