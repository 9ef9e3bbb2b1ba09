/*
 * Lays out a flat list of strings as a table filled row by row, with rowSum cells per row. The
 * first rowSum strings are header cells with the title background and black 14sp text. Later cells
 * alternate row backgrounds and use grey 12sp text. Type 1 widens rows from 3 to 4 columns and
 * paints the third column of body rows red. Views are recycled through a ViewHolder tag, so each
 * branch of getView resets the colours and sizes the other branch may have left.
 */
package com.peltanor.dingdong.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nz.baseutils.SystemUtil;
import com.peltanor.dingdong.R;

import java.util.ArrayList;

public class ServiceIntroducePriceAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<String> tableInfos = new ArrayList<>();
    private int selectIndex;
    /**
     * Decides which positions form the header row and which column a cell falls in: 3 by default,
     * 4 when type is 1.
     */
    private int rowSum = 3;  //每行列数
    private int titleSize;
    private int contentSize;
    /**
     * 0 from the two-argument constructor; only the value 1 changes columns or colours.
     */
    private int type;


    public ServiceIntroducePriceAdapter(Context context, ArrayList<String> tableInfos) {
        this(context, tableInfos, 0);
    }

    public ServiceIntroducePriceAdapter(Context context, ArrayList<String> tableInfos, int type) {
        this.type = type;
        if (type == 1)
            rowSum = 4;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        this.tableInfos = tableInfos;
        this.titleSize = SystemUtil.dip2px(context, 14);
        this.contentSize = SystemUtil.dip2px(context, 12);
    }

    public void update(ArrayList<String> tableInfos) {
        this.tableInfos = tableInfos;
        notifyDataSetChanged();
    }

    /**
     * Only refreshes, for callers that changed the list they passed in.
     */
    public void addData() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tableInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the string at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.service_price_item, null);
            holder.item_bg = (RelativeLayout) convertView.findViewById(R.id.rl_bg);
            holder.mk_tv_txt = (TextView) convertView.findViewById(R.id.tv_name_price_unit);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        if (position < rowSum) {
            holder.item_bg.setBackgroundResource(R.color.table_title);
            // The one-argument setTextSize takes sp units.
            holder.mk_tv_txt.setTextSize(14);
            // A recycled body cell may carry its grey or red text.
            holder.mk_tv_txt.setTextColor(context.getResources().getColor(R.color.text_black));
            holder.mk_tv_txt.setText(tableInfos.get(position));
        } else {
            // Stripes body rows by row index position / rowSum. With 3 columns, positions 3–5 are
            // row 1, and (1+1)%2 == 0 gives them hot_service_bg. Positions 6–8 are row 2 and get
            // white.
            if ((position / rowSum + 1) % 2 == 0) {
                holder.item_bg.setBackgroundResource(R.color.hot_service_bg);
            } else {
                holder.item_bg.setBackgroundResource(R.color.bg_white);
            }
            holder.mk_tv_txt.setTextSize(12);
            holder.mk_tv_txt.setText(tableInfos.get(position));
            // Grey is set before the red check, so a recycled cell loses red unless it is in the
            // red column.
            holder.mk_tv_txt.setTextColor(context.getResources().getColor(R.color.text_grey_2));
            // position % rowSum is the column. With type 1, column 2 (the third of four) turns
            // red, for example at positions 6, 10 and 14.
            if(type == 1 && position % rowSum == 2)
            {
                holder.mk_tv_txt.setTextColor(context.getResources().getColor(R.color.red_error));
            }
        }
        return convertView;
    }

    static class ViewHolder {
        public RelativeLayout item_bg;
        public TextView mk_tv_txt;
    }


}
