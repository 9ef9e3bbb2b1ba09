/*
 * Turns a list of WalletDetailItemInfo records into rows showing an avatar, a title, a time and a
 * signed amount, recycling inflated rows through a ViewHold tag. The title is the
 * detail_money_from string resource formatted with the record's data type text. The amount gets a
 * plus sign for type "inc" and a minus sign for every other type.
 */
package com.peltanor.dingdong.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nz.baseutils.PicassUtil;
import com.nz.baseutils.view.RoundImageView;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.mode.WalletDetailItemInfo;

import java.util.ArrayList;

public class WalletDetailListAdapter extends BaseAdapter {
    ArrayList<WalletDetailItemInfo> datas = new ArrayList<>();
    Activity activity;

    public WalletDetailListAdapter(Activity context, ArrayList<WalletDetailItemInfo> data) {
        activity = context;
        this.datas = data;
    }

    /**
     * Keeps the caller's list reference rather than a copy and redraws.
     */
    public void update(ArrayList<WalletDetailItemInfo> data) {
        this.datas = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the record at that position.
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHold hold;
        View view;

        if (convertView == null) {
            hold = new ViewHold();
            // Inflated against parent without attaching it, so the row's layout parameters from
            // the XML take effect.
            view = LayoutInflater.from(activity).inflate(R.layout.item_detail, parent, false);
            hold.item_detail_header = (RoundImageView) view.findViewById(R.id.item_detail_header);
            hold.item_detail_title = (TextView) view.findViewById(R.id.item_detail_title);
            hold.item_detail_time = (TextView) view.findViewById(R.id.item_detail_time);
            hold.item_detail_money = (TextView) view.findViewById(R.id.item_detail_money);
            view.setTag(hold);

        } else {
            hold = (ViewHold) convertView.getTag();
            view = convertView;
        }

        WalletDetailItemInfo info = datas.get(position);
        // TextUtils.isEmpty covers both null and "", and either case shows the normal_photo
        // drawable instead of loading a URL.
        if (TextUtils.isEmpty(info.getAvatar())) {
            hold.item_detail_header.setImageResource(R.drawable.normal_photo);
        } else {
            PicassUtil.loadImg(activity,info.getAvatar(), hold.item_detail_header);
        }
        String title = String.format(activity.getString(R.string.detail_money_from), info.getData_type_text());
        hold.item_detail_title.setText(title);
        hold.item_detail_time.setText(info.getDate_time());

        // With money 50, type "inc" shows "+50" and any other type shows "-50".
        if (info.getType().equals("inc")) {
            hold.item_detail_money.setText("+" + info.getMoney());
        } else {
            hold.item_detail_money.setText("-" + info.getMoney());
        }

        return view;
    }


    public static class ViewHold {
        private RoundImageView item_detail_header;
        private TextView item_detail_money;
        private TextView item_detail_time;
        private TextView item_detail_title;
    }


}
