/*
 * Shows one sub-category's services as grid cells, each with a picture and a name. Each bound cell
 * gets an OnItemClick for its position. On click the listener checks LoginManager and either shows
 * a toast asking the user to log in or opens ServiceIntroduceActivity with the service id. The
 * adapter keeps the list it was given, and update and addData only redraw it.
 */
package com.peltanor.dingdong.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nz.baseutils.PicassUtil;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.activity.ServiceIntroduceActivity;
import com.peltanor.dingdong.manager.LoginManager;
import com.peltanor.dingdong.mode.ClassfyPageRightSubInfo;

import java.util.ArrayList;

public class ClassfyRightSubAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater layoutInflater;

    private ArrayList<ClassfyPageRightSubInfo> classfyPageRightSubInfos;

    private int selectIndex;

    public ClassfyRightSubAdapter(Activity activity, ArrayList<ClassfyPageRightSubInfo> classfyPageRightSubInfos) {
        this.activity = activity;
        layoutInflater = LayoutInflater.from(activity);
        this.classfyPageRightSubInfos = classfyPageRightSubInfos;
    }

    /**
     * Takes no list and just redraws over the same list reference, so changes must be made to that
     * list first.
     */
    public void update() {
        notifyDataSetChanged();
    }


    public void addData(){
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return classfyPageRightSubInfos.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position rather than the ClassfyPageRightSubInfo.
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
            view = layoutInflater.inflate(R.layout.service_sub_sub_class_item, null);
            viewHolder = new ViewHolder();
            viewHolder.rl_service = (RelativeLayout) view.findViewById(R.id.rl_service);
            viewHolder.iv_sub = (ImageView) view.findViewById(R.id.iv_sub);
            viewHolder.tv_sub_name = (TextView) view.findViewById(R.id.tv_sub_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();

        }
        // The image and name are set on every bind, so a recycled cell shows this position's
        // service.
        PicassUtil.loadImg(activity,classfyPageRightSubInfos.get(i).getImage_url(),viewHolder.iv_sub);
        viewHolder.tv_sub_name.setText(classfyPageRightSubInfos.get(i).getService_name());
        // A new listener is attached on every bind because the cell may have been recycled from
        // another position.
        viewHolder.rl_service.setOnClickListener(new OnItemClick(i));

        return view;
    }

    static class ViewHolder {
        public RelativeLayout rl_service;
        public ImageView iv_sub;
        public TextView tv_sub_name;

    }

    class OnItemClick implements View.OnClickListener{
        private int pos;

        public OnItemClick(int pos){
            this.pos = pos;
        }


        @Override
        public void onClick(View view) {

            // Null login info means no one is logged in. The method stops here, before any intent
            // is built.
            if(LoginManager.getInstance().getLoginInfo(activity) ==null){
                Toast.makeText(activity, R.string.please_load, Toast.LENGTH_LONG).show();
                return;
            }

            // The id is sent as a String: id 42 becomes "42" under "service_id", so the receiver
            // must read it as a String extra.
            int id = classfyPageRightSubInfos.get(pos).getId();
            Intent intent  =  new Intent(activity, ServiceIntroduceActivity.class);
            intent.putExtra("service_id",""+id);
            activity.startActivity(intent);


        }
    }
}
