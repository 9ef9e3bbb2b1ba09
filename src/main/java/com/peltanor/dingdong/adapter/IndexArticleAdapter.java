/*
 * Lists article tips, each row showing a picture, a title, a subtitle and a read-count line. Rows
 * reuse views through a ViewHolder kept in the view's tag. Every bind reloads the image and resets
 * all three texts for the current position. update replaces the list and redraws.
 */
package com.peltanor.dingdong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nz.baseutils.PicassUtil;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.mode.JxTips;

import java.util.ArrayList;

public class IndexArticleAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;

    private ArrayList<JxTips> jxTips;

    public IndexArticleAdapter(Context context, ArrayList<JxTips> jxTips) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);

        this.jxTips = jxTips;
    }

    public void update(ArrayList<JxTips> jxTips) {
        this.jxTips = jxTips;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return jxTips.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position rather than the JxTips entry.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // A new row inflates tips_item and caches its four views in the tag, and a recycled row
        // reads them back.
        if (view == null) {
            view = layoutInflater.inflate(R.layout.tips_item, null);
            viewHolder = new ViewHolder();
            viewHolder.iv_item = (ImageView) view.findViewById(R.id.iv_item);
            viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
            viewHolder.tv_content = (TextView) view.findViewById(R.id.tv_content);
            viewHolder.tv_read_sum = (TextView) view.findViewById(R.id.tv_read_sum);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();

        }



        // The image is reloaded on every bind so a recycled row does not keep another article's
        // picture.
        PicassUtil.loadImg(context, jxTips.get(i).getImage_url(), viewHolder.iv_item);
        viewHolder.tv_title.setText(jxTips.get(i).getTitle());
        viewHolder.tv_content.setText(jxTips.get(i).getSub_title());
        // The read_count label is followed directly by the entry's getView value, a JxTips method
        // and not the adapter's: label L with value 120 shows "L120".
        viewHolder.tv_read_sum.setText(context.getResources().getString(R.string.read_count) + jxTips.get(i).getView());


        return view;
    }

    static class ViewHolder {
        public ImageView iv_item;
        public TextView tv_title;
        public TextView tv_content;
        public TextView tv_read_sum;
    }
}
