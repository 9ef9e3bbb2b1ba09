/*
 * Lists sub-categories, each row showing a class name, an en_name and a grid of that entry's
 * services. Every bind creates a ClassfyRightSubAdapter over the entry's getList() and sets it on
 * the row's MyGridView, so that adapter handles the grid's images and clicks. update swaps the
 * list, and addData only redraws.
 */
package com.peltanor.dingdong.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltanor.dingdong.R;
import com.peltanor.dingdong.mode.ClassfyPageRightInfo;
import com.peltanor.dingdong.view.MyGridView;

import java.util.ArrayList;

public class ClassfyRightAdapter extends BaseAdapter {
    private Activity context;
    private LayoutInflater layoutInflater;

    private ArrayList<ClassfyPageRightInfo> rightInfos;

    private int selectIndex;

    public ClassfyRightAdapter(Activity context, ArrayList<ClassfyPageRightInfo> rightInfos) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.rightInfos = rightInfos;
    }

    public void update(ArrayList<ClassfyPageRightInfo> rightInfos) {
        this.rightInfos = rightInfos;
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
        return rightInfos.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position rather than the ClassfyPageRightInfo.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row caches its views in a ViewHolder stored as the tag, and a recycled row reads
        // them back.
        ViewHolder viewHolder = null;
        if (view == null) {
            view = layoutInflater.inflate(R.layout.service_sub_class_item, null);
            viewHolder = new ViewHolder();
            viewHolder.ll_item_bg = (LinearLayout) view.findViewById(R.id.ll_item_bg);
            viewHolder.gv_sub_chass = (MyGridView) view.findViewById(R.id.gv_sub_chass);
            viewHolder.tv_sub_name = (TextView) view.findViewById(R.id.tv_sub_name);
            viewHolder.tv_sub_name_en  = (TextView) view.findViewById(R.id.tv_sub_name_en);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();

        }

        viewHolder.tv_sub_name.setText(rightInfos.get(i).getClass_name());
        viewHolder.tv_sub_name_en.setText(rightInfos.get(i).getEn_name());

        // A fresh sub-adapter is built on every bind, recycled rows included, so the grid always
        // shows this position's list rather than an earlier one.
        ClassfyRightSubAdapter classfyRightSubAdapter = new ClassfyRightSubAdapter(context, rightInfos.get(i).getList());
        viewHolder.gv_sub_chass.setAdapter(classfyRightSubAdapter);

        return view;
    }

    static class ViewHolder {
        public LinearLayout ll_item_bg;
        public MyGridView gv_sub_chass;
        public TextView tv_sub_name;
        public TextView tv_sub_name_en;
    }
}
