/*
 * One row of a three-column service price table (name, price, unit), inflated from
 * service_price_row. setText fills the columns and styles the row from its index. The first row
 * gets header styling and the rows below it get alternating backgrounds.
 */
package com.peltanor.dingdong.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltanor.dingdong.R;

public class ServicePriceRowView extends LinearLayout {

    private Context context;
    private View view;
    private LayoutInflater layoutInflater;

    private TextView tv_name;
    private TextView tv_price;
    private TextView tv_unit;

    /**
     * Only the (Context, int) constructor sets this; the other constructors leave it 0. Value 1
     * colors the unit red_error on non-header rows.
     */
    private int type ;

    public ServicePriceRowView(Context context, int type) {
        super(context);

        this.type = type;

        init(context);
    }

    public ServicePriceRowView(Context context) {
        super(context);

        init(context);
    }

    public ServicePriceRowView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public ServicePriceRowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        this.context = context;

        layoutInflater=LayoutInflater.from(this.context);
        view=layoutInflater.inflate(R.layout.service_price_row,this,true);

        tv_name=(TextView)view.findViewById(R.id.tv_name);
        tv_price=(TextView)view.findViewById(R.id.tv_price);
        tv_unit=(TextView)view.findViewById(R.id.tv_unit);

    }

    /**
     * index is the row's zero-based position in the table; the three strings go to the columns
     * unchanged.
     */
    public void setText(String name, String price, String unit, int index) {
        tv_name.setText(name);
        tv_price.setText(price);
        tv_unit.setText(unit);

        // index + 1 == 1 means index 0, the header row: 14sp text on the table_title background.
        if(index + 1 == 1) {
            tv_name.setTextSize(14);
            tv_price.setTextSize(14);
            tv_unit.setTextSize(14);
            tv_name.setBackgroundColor(context.getResources().getColor(R.color.table_title));
            tv_price.setBackgroundColor(context.getResources().getColor(R.color.table_title));
            tv_unit.setBackgroundColor(context.getResources().getColor(R.color.table_title));
        } else {
            if(type==1) {
                tv_unit.setTextColor(context.getResources().getColor(R.color.red_error));
            }

            // Rows alternate: index 1, 3, 5 get bg_white and index 2, 4 get hot_service_bg.
            // Example: index 2 gives 3, which is odd, so hot_service_bg.
            if((index+1)%2==0) {
                tv_name.setBackgroundColor(context.getResources().getColor(R.color.bg_white));
                tv_price.setBackgroundColor(context.getResources().getColor(R.color.bg_white));
                tv_unit.setBackgroundColor(context.getResources().getColor(R.color.bg_white));
            } else {
                tv_name.setBackgroundColor(context.getResources().getColor(R.color.hot_service_bg));
                tv_price.setBackgroundColor(context.getResources().getColor(R.color.hot_service_bg));
                tv_unit.setBackgroundColor(context.getResources().getColor(R.color.hot_service_bg));
            }
        }

    }
}
