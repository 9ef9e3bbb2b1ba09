/*
 * Feeds a category list where each row shows an icon above a name and one row is drawn as
 * selected. The selected row gets a gradient background, white text and the entry's choice image.
 * The other rows get a transparent background, black text and the normal image. setSelectPos moves
 * the highlight, update swaps the list, and addData only redraws.
 */
package com.peltanor.dingdong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nz.baseutils.PicassUtil;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.mode.ClassfyPageLeftInfo;

import java.util.ArrayList;

public class ClassfyLeftAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;

    private ArrayList<ClassfyPageLeftInfo> classfyPageLeftInfos;

    /**
     * Position of the highlighted row. It starts at 0, so the first row shows as selected until
     * setSelectPos is called. A value outside the list highlights no row.
     */
    private int selectIndex;

    public ClassfyLeftAdapter(Context context, ArrayList<ClassfyPageLeftInfo> classfyPageLeftInfos) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.classfyPageLeftInfos = classfyPageLeftInfos;
    }

    public void update(ArrayList<ClassfyPageLeftInfo> classfyPageLeftInfos) {
        this.classfyPageLeftInfos = classfyPageLeftInfos;
        notifyDataSetChanged();
    }


    /**
     * Only redraws, for when the caller has changed the same list in place.
     */
    public void addData(){
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return classfyPageLeftInfos.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, not the ClassfyPageLeftInfo, so callers that need the entry
        // must index their own list.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.icon_top_text_bottom, null);
            viewHolder = new ViewHolder();
            viewHolder.ll_item_bg = (LinearLayout) view.findViewById(R.id.ll_item_bg);
            viewHolder.mk_iv_pic = (ImageView) view.findViewById(R.id.mk_iv_pic);
            viewHolder.mk_tv_txt = (TextView) view.findViewById(R.id.mk_tv_txt);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();

        }


        // Each branch sets background, text colour and image, so a recycled row never keeps the
        // look of the position it showed before.
        if (selectIndex == i) {
            viewHolder.ll_item_bg.setBackgroundResource(R.drawable.blue_top_bototom_gradient_r5);
            viewHolder.mk_tv_txt.setTextColor(context.getResources().getColor(R.color.white));
            PicassUtil.loadImg(context, classfyPageLeftInfos.get(i).getChoice_image_url(), viewHolder.mk_iv_pic);

        } else {
            viewHolder.ll_item_bg.setBackgroundResource(R.color.transparent);
            viewHolder.mk_tv_txt.setTextColor(context.getResources().getColor(R.color.text_black));
            PicassUtil.loadImg(context, classfyPageLeftInfos.get(i).getImage_url(), viewHolder.mk_iv_pic);
        }

        viewHolder.mk_tv_txt.setText(classfyPageLeftInfos.get(i).getClass_name());
        return view;
    }

    /**
     * Redraws every row so the previous highlight is cleared.
     */
    public void setSelectPos(int pos){
        selectIndex =pos;
        notifyDataSetChanged();
    }
    static class ViewHolder {
        public LinearLayout ll_item_bg;
        public ImageView mk_iv_pic;
        public TextView mk_tv_txt;
    }
}
