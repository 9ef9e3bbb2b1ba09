/*
 * Binds a list of image URLs into RecyclerView items, each image forced to one width that the
 * constructor computes from the screen and hands to every ViewHolder. Tapping an item stores its
 * position as the selection, rebinds all items and passes the position to an optional OnItemClick
 * listener. setSelect and getSelectPos set or read that same selection from code.
 */
package com.peltanor.dingdong.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nz.baseutils.PicassUtil;
import com.nz.baseutils.SystemUtil;
import com.peltanor.dingdong.R;

import java.util.ArrayList;

public class ServiceDetailBannerAdapter extends RecyclerView.Adapter<ServiceDetailBannerAdapter.ViewHolder> {
    private Activity context;
    ArrayList<String> images = new ArrayList<>();
    private LayoutInflater layoutInflater;
    //设置点击事件
    private OnItemClick onItemClick;
    /**
     * Selected index, starting at 0. Taps and setSelect change it, and getSelectPos reads it.
     */
    private int clickPos = 0;
    /**
     * Pixel width given to every banner image: the screen width less twice
     * SystemUtil.dip2px(context, 20), which leaves a margin on each side.
     */
    public int width;


    public interface OnItemClick {
        void onItemClickPos(int pos);
    }


    public ServiceDetailBannerAdapter(Activity context, ArrayList<String> images) {
        width = SystemUtil.getScreenWith(context).widthPixels - SystemUtil.dip2px(context, 20) * 2;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.images = images;
    }

    /**
     * Keeps the caller's list reference rather than a copy and leaves clickPos unchanged.
     */
    public void update(ArrayList<String> images) {
        this.images = images;
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 实例化viewHolder
        View view = layoutInflater.inflate(R.layout.service_banner_item, parent, false);
        return new ViewHolder(view, width);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // 绑定数据
        PicassUtil.loadImg(context, images.get(position), holder.iv_service);

        // 设置点击事件，设置了回调时通知回调
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the index this holder was bound at, fixed inside the listener.
                clickPos = position;
                // Rebinds every item whenever the selection changes.
                notifyDataSetChanged();
                if (onItemClick != null) {
                    onItemClick.onItemClickPos(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView iv_service;

        /**
         * Overrides the width from the inflated layout, so every banner image gets the same pixel
         * width whatever the XML says.
         */
        public ViewHolder(View itemView, int width) {
            super(itemView);
            iv_service = (ImageView) itemView.findViewById(R.id.iv_service);
            ViewGroup.LayoutParams layoutParams = iv_service.getLayoutParams();
            layoutParams.width = width;
            iv_service.setLayoutParams(layoutParams);
        }
    }


    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public void setSelect(int pos) {
        this.clickPos = pos;
        notifyDataSetChanged();
    }

    public int getSelectPos() {
        return clickPos;
    }

}
