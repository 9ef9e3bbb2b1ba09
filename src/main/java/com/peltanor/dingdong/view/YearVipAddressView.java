/*
 * Two-line view inflated from year_car_address that shows an address and a line built from a time
 * and a people value.
 */
package com.peltanor.dingdong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltanor.dingdong.R;

public class YearVipAddressView extends LinearLayout {

    private Context context;
    private View view;
    private LayoutInflater layoutInflater;

    private TextView tvAddress;
    private TextView tvPeople;

    public YearVipAddressView(Context context) {
        super(context);

        init(context);
    }

    public YearVipAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public YearVipAddressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        this.context = context;

        layoutInflater=LayoutInflater.from(this.context);
        view=layoutInflater.inflate(R.layout.year_car_address,this,true);

        tvAddress=(TextView)view.findViewById(R.id.tv_address);
        tvPeople=(TextView)view.findViewById(R.id.tv_people);
    }

    /**
     * context and the text views are set by init, which every constructor calls.
     */
    public void setText(String address, String time, String people) {
        tvAddress.setText(address);

        // address_end_time is filled in order with time, a three-space gap and people;
        // String.format throws if the format asks for more than these three arguments.
        String strback=String.format(context.getString(R.string.address_end_time),time,"   ",people);
        tvPeople.setText(strback);
    }
}
