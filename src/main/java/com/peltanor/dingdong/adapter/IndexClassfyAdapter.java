/*
 * Fills a grid of top-level categories, each cell showing a picture and a name. When a category's
 * home image URL is null or empty, as TextUtils.isEmpty judges it, the cell gets a grey background
 * and no picture. Otherwise PicassUtil loads the image. update replaces the list and redraws.
 */
package com.peltanor.dingdong.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nz.baseutils.PicassUtil;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.mode.IndexClassInfo;

import java.util.ArrayList;

public class IndexClassfyAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;

    private ArrayList<IndexClassInfo> bigClassInfos;

    public IndexClassfyAdapter(Context context, ArrayList<IndexClassInfo> bigClassInfos) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);

        this.bigClassInfos = bigClassInfos;
    }

    public void update(ArrayList<IndexClassInfo> bigClassInfos) {
        this.bigClassInfos = bigClassInfos;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return bigClassInfos.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position rather than the IndexClassInfo.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // A new cell inflates class_index_item and keeps its two views in a ViewHolder tag for
        // reuse.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.class_index_item, null);
            viewHolder = new ViewHolder();
            viewHolder.mk_iv_pic = (ImageView) view.findViewById(R.id.mk_iv_pic);
            viewHolder.mk_tv_txt = (TextView) view.findViewById(R.id.mk_tv_txt);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();

        }


        // isEmpty treats null and "" alike, so a missing URL never reaches PicassUtil.
        if (TextUtils.isEmpty(bigClassInfos.get(i).getHome_image_url())){
            viewHolder.mk_iv_pic.setBackgroundResource(R.drawable.deep_grey_solid);
            // A recycled cell may still show another category's picture.
            viewHolder.mk_iv_pic.setImageDrawable(null);
        }else {
            PicassUtil.loadImg(context,bigClassInfos.get(i).getHome_image_url(),viewHolder.mk_iv_pic);
        }

        // The name is set on every bind, so a recycled cell shows this position's category.
        viewHolder.mk_tv_txt.setText(bigClassInfos.get(i).getClass_name());

        return view;
    }

    static class ViewHolder {
        public ImageView mk_iv_pic;
        public TextView mk_tv_txt;
    }
}
