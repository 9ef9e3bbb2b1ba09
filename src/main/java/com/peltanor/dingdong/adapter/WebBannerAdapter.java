/*
 * Adapts a list of image URLs to a RecyclerView. Each item is a plain ImageView, made in code,
 * that fills its parent and crops its picture to the frame. Binding hands the URL at that position
 * to PicassUtil.loadImg, and update swaps in a new list and redraws every item.
 */
package com.peltanor.dingdong.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nz.baseutils.PicassUtil;

import java.util.ArrayList;

/**
 * Pictures of a banner, each filling the banner. Keeps the caller's list.
 */
public class WebBannerAdapter extends RecyclerView.Adapter<WebBannerAdapter.ViewHolder> {
    private Context context;
    private ArrayList<String> urls;

    public WebBannerAdapter(Context context, ArrayList<String> urls) {
        this.context = context;
        // Held by reference; changes the caller makes to the list appear only after update or
        // notifyDataSetChanged.
        this.urls = urls;
    }

    public void update(ArrayList<String> urls) {
        this.urls = urls;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // itemView is always the ImageView made in onCreateViewHolder, so this cast holds.
        PicassUtil.loadImg(context, urls.get(position), (ImageView) holder.itemView);
    }

    @Override
    public int getItemCount() {
        return urls.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(ImageView itemView) {
            super(itemView);
        }
    }
}
