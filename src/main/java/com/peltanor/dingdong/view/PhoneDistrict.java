/*
 * Shows a dialing-code prefix such as +86 and lets the user change it from a bottom options
 * picker. The layout, the three choice labels and the starting code are set up in init. A click
 * anywhere on the view opens the picker. The chosen label is written back to the text view as '+'
 * and the digits after the label's '+'. getSelectDistrict() later reads the digits back out of
 * that text.
 */
package com.peltanor.dingdong.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.nz.baseutils.SharedPreferencesUtil;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.manager.LoginManager;
import com.peltanor.dingdong.mode.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 电话区号选择
 */

public class PhoneDistrict extends LinearLayout{

    private Context context;
    private View view;
    private LayoutInflater layoutInflater;
    private TextView tv_phone_district;
    private List<String> list;

    public PhoneDistrict(Context context) {
        super(context);
    }

    public PhoneDistrict(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context,attrs);
    }

    public PhoneDistrict(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs){
        this.context=context;
        layoutInflater=LayoutInflater.from(context);
        view=layoutInflater.inflate(R.layout.phone_district,this,true);
        tv_phone_district=(TextView)view.findViewById(R.id.tv_phone_district);
        list=new ArrayList<>();
        list.add(context.getResources().getString(R.string.phone_district_china_native));
        list.add(context.getResources().getString(R.string.phone_district_china_hk));
        list.add(context.getResources().getString(R.string.phone_district_china_maco));

        // Only a logged-in user gets a code from the stored city_id: 396 gives +853, 395 gives
        // +852 and any other value gives +86; with no login it is always +86.
        UserInfo info = LoginManager.getInstance().getLoginInfo(context);
        int city =SharedPreferencesUtil.getInstance(context).getInt("city_id", 0);
        if(null!=info){
            if(city == 396){
                tv_phone_district.setText("+853");
            }else{
                if(city == 395){
                    tv_phone_district.setText("+852");
                }else{
                    tv_phone_district.setText("+86");
                }
            }
        }else{
            tv_phone_district.setText("+86");
        }

        // inflate with attachToRoot true returns this layout, so the whole view is clickable.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showBottomMenu();
            }
        });
    }

    private void showBottomMenu() {
        OptionsPickerView pickerView = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 indexes list; the other option levels are not used by this single-list
                // picker.
                tv_phone_district.setText("+"+getSelectDistrict(list.get(options1)));
            }
        }).build();

        pickerView.setPicker(list);
        pickerView.show();
    }

    /**
     * Returns the part after the first '+', so the string must contain one. Example: "+852" splits
     * into "" and "852", giving "852".
     */
    public String getSelectDistrict(String str) {
        String[]s=str.split("\\+");
        return s[1];
    }

    public String getSelectDistrict() {
        String s[]=tv_phone_district.getText().toString().split("\\+");
        return s[1];
    }

    /**
     * Checks run in the order 86, 852, 853, and a later match overwrites an earlier one; this
     * writes the full label into the text view, not '+digits'.
     */
    public void setSelectDistrict(String s){
        if(s.contains("86"))
            tv_phone_district.setText(context.getResources().getString(R.string.phone_district_china_native));
        if(s.contains("852"))
            tv_phone_district.setText(context.getResources().getString(R.string.phone_district_china_hk));
        if(s.contains("853"))
            tv_phone_district.setText(context.getResources().getString(R.string.phone_district_china_maco));
    }

    public void setSelectDistrictNumber(String num){
        tv_phone_district.setText("+"+num);
    }

}
