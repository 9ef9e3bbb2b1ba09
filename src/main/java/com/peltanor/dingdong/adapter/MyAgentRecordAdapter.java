/*
 * Lists agent money records, each row showing a formatted creation time and a signed amount
 * coloured by direction. Rows reuse a ViewHolder kept in the view's tag. update replaces the list.
 * addData only redraws, so it shows changes made to the list the adapter already holds.
 */
package com.peltanor.dingdong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nz.baseutils.TimeUtils;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.mode.MyAgentRecordInfo;

import java.util.ArrayList;

public class MyAgentRecordAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Holds the caller's list reference as given to the constructor or update.
     */
    private ArrayList<MyAgentRecordInfo> myAgentRecordInfos = new ArrayList<>();

    public MyAgentRecordAdapter(Context context, ArrayList<MyAgentRecordInfo> myAgentRecordInfos) {
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.myAgentRecordInfos = myAgentRecordInfos;
    }

    /**
     * Replaces the list and redraws, so getCount returns the new list's size.
     */
    public void update(ArrayList<MyAgentRecordInfo> myAgentRecordInfos) {
        this.myAgentRecordInfos = myAgentRecordInfos;
        notifyDataSetChanged();
    }

    public void addData() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return myAgentRecordInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private int selectIndex;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.my_agent_record_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The creation time is converted to text by string concatenation and then handed to
        // TimeUtils for display formatting.
        viewHolder.tv_time.setText(TimeUtils.timeToDataString(myAgentRecordInfos.get(position).getCreate_at() + ""));
        // Only the type "inc" counts as income: money 50 then shows "+50" in the red_error colour.
        // Any other type shows "-50" in blue_button.
        if (myAgentRecordInfos.get(position).getType().equals("inc")) {
            viewHolder.tv_money.setText("+" + myAgentRecordInfos.get(position).getMoney());
            viewHolder.tv_money.setTextColor(context.getResources().getColor(R.color.red_error));
        } else {
            viewHolder.tv_money.setText("-" + myAgentRecordInfos.get(position).getMoney());
            viewHolder.tv_money.setTextColor(context.getResources().getColor(R.color.blue_button));
        }
        return convertView;
    }

    /**
     * Stores a selected position and then redraws every visible row.
     */
    public void setSelectPos(int pos) {
        this.selectIndex = pos;
        notifyDataSetChanged();
    }

    static class ViewHolder {
        public TextView tv_time;
        public TextView tv_money;
    }
}
