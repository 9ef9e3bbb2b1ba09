/*
 * Shows an order's pictures as a list in which position 0 is an add-picture button and later
 * positions are photos loaded from a URL or a local file. Each photo's close button removes it
 * from pics and shifts the matching "images" entries in orderParms down by one, so keys keep
 * matching list positions. The list and the map are the caller's objects, kept by reference and
 * changed in place, so the caller sees every removal.
 */
package com.peltanor.dingdong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nz.baseutils.PicassUtil;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.mode.UpPhotoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class WriteOrderPicAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<UpPhotoInfo> pics = new ArrayList<>();
    private int selectIndex;
    /**
     * Parameters shared with the caller, where "images" plus a photo's index in pics is that
     * photo's key.
     */
    private HashMap<String, String> orderParms;

    public WriteOrderPicAdapter(Context context, ArrayList<UpPhotoInfo> pics, HashMap<String, String> orderParms) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.pics = pics;
        this.orderParms = orderParms;
    }

    public void update(ArrayList<UpPhotoInfo> pics) {
        this.pics = pics;
        notifyDataSetChanged();
    }

    /**
     * Only redraws, after the caller adds to the pics list it passed in.
     */
    public void addData() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pics.size();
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
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.write_up_pic_item, null);
            holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            holder.iv_close = (ImageView) convertView.findViewById(R.id.iv_close);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 第一项为添加图片按钮
        if (position == 0) {
            holder.iv_pic.setBackgroundResource(R.drawable.write_order_up_pic);
            // A recycled view may still show a photo over the add-picture background.
            holder.iv_pic.setImageDrawable(null);
            holder.iv_close.setVisibility(View.GONE);
        } else {
            holder.iv_close.setVisibility(View.VISIBLE);
            // Clears the add-button background that a recycled header view may have left.
            holder.iv_pic.setBackgroundResource(0);
            // Paths starting with "http" load as URLs and anything else as a local file, both
            // sized by R.dimen.dp55 for width and height.
            if (pics.get(position).getPath().startsWith("http"))
                PicassUtil.loadImg(context, pics.get(position).getPath(), holder.iv_pic, R.dimen.dp55, R.dimen.dp55);
            else
                PicassUtil.loadImg(context, new File(pics.get(position).getPath()), holder.iv_pic, R.dimen.dp55, R.dimen.dp55);
        }

        // Attached at every position, but position 0 hides iv_close, so only photos can be
        // deleted.
        holder.iv_close.setOnClickListener(new ClickDelete(position));
        return convertView;
    }

    class ClickDelete implements View.OnClickListener {
        int pos;

        public ClickDelete(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            // Removes the picture and its "images" plus position parameter together. Later
            // pictures move down one index afterwards, and so do their parameters.
            pics.remove(pos);
            // Example: with photos at 1–3 keyed images1–images3, deleting 2 leaves size 3. At i=2,
            // images3 moves into images2; at i=3, no images4 exists, so images3 is removed,
            // leaving images1 and images2. The loop runs through size inclusive because the old
            // last key sits at that index after the removal.
            for (int i = pos; i <= pics.size(); i++) {
                String next = orderParms.remove("images" + (i + 1));
                if (next != null) orderParms.put("images" + i, next); else orderParms.remove("images" + i);
            }
            // Rebinds so later photos get new close listeners holding their shifted indices.
            notifyDataSetChanged();
        }
    }


    static class ViewHolder {
        public ImageView iv_pic;
        public ImageView iv_close;
    }


}
