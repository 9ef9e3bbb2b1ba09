/*
 * Collects a contact name, phone number and region for an agent application and posts them. On
 * success the screen switches to a confirmation panel, and the submit button becomes a way back.
 * The region picker is built in initData from a bundled "district.json" asset: initJsonData parses
 * provinces, derives the city and area levels and builds pvOptions. Its selection fills
 * province_id, city_id and area_id for the request. A separate single-level picker of open cities
 * is built once the open-city request returns, and its choice is recorded in cityInfo.
 */
package com.peltanor.dingdong.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.nz.baseutils.OkHttpUtils;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.manager.LoginManager;
import com.peltanor.dingdong.mkinterface.HttpArrayObjectCallBack;
import com.peltanor.dingdong.mkinterface.HttpNoObjectCallBack;
import com.peltanor.dingdong.mode.AreaInfo;
import com.peltanor.dingdong.mode.CityBean;
import com.peltanor.dingdong.mode.CityInfo;
import com.peltanor.dingdong.mode.ProvinceInfo;
import com.peltanor.dingdong.util.Contanst;
import com.peltanor.dingdong.util.GetJsonDataUtil;
import com.peltanor.dingdong.view.PhoneDistrict;
import com.peltanor.dingdong.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;

public class ApplyAgentActivity extends BaseActivity {

    TitleBarView title_bar;
    RelativeLayout rl_apply_info;
    EditText et_contacts;
    EditText et_phone_number;
    EditText et_certiface_number;
    TextView et_districts;
    PhoneDistrict district;
    LinearLayout rl_apply_commit_ok;
    Button load_just_now;
    /**
     * Last city chosen in the open-city picker.
     */
    CityInfo cityInfo;
    OptionsPickerView selectCity;
    /**
     * Cities returned by the open-city request, also the data shown by selectCity.
     */
    ArrayList<CityInfo> openCity;

    /**
     * The three region levels are kept index-aligned: options2Items.get(p) holds the cities of
     * province p, and options3Items.get(p).get(c) holds the areas of city c.
     */
    private ArrayList<ProvinceInfo> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<CityBean>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<AreaInfo>>> options3Items = new ArrayList<>();

    @Override
    protected int getResLayoutId() {
        return R.layout.apply_agent;
    }

    @Override
    protected View getResLayoutView() {
        return null;
    }

    @Override
    protected void initData() {
        title_bar = (TitleBarView) findViewById(R.id.title_bar);
        rl_apply_info = (RelativeLayout) findViewById(R.id.rl_apply_info);
        et_contacts = (EditText) findViewById(R.id.et_contacts);
        et_phone_number = (EditText) findViewById(R.id.et_phone_number);
        et_certiface_number = (EditText) findViewById(R.id.et_certiface_number);
        et_districts = (TextView) findViewById(R.id.et_districts);
        district = (PhoneDistrict) findViewById(R.id.district);
        rl_apply_commit_ok = (LinearLayout) findViewById(R.id.rl_apply_commit_ok);
        load_just_now = (Button) findViewById(R.id.load_just_now);

        load_just_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button serves as both submit and exit. After a successful apply its text is
                // the return-to-index string, and a tap then finishes with result code 500 instead
                // of sending again.
                if (load_just_now.getText().toString().equals(getString(R.string.return_index_page))) {
                    setResult(500);
                    finish();
                } else {
                    applyAgent();
                }
            }
        });
        et_districts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // pvOptions is built synchronously by initJsonData during initData, so it exists
                // before any tap can reach here.
                pvOptions.show();
            }
        });
        // The region picker comes from the local asset and is ready immediately; the open-city
        // list arrives later and asynchronously.
        initJsonData();
        getOpenCity();
    }

    private void applyAgent() {
        // Only phone and contact name are required. Region ids stay 0 if nothing was picked.
        if (TextUtils.isEmpty(et_phone_number.getText().toString()) || TextUtils.isEmpty(et_contacts.getText().toString())) {
            Toast.makeText(this, getString(R.string.write_content_is_null), Toast.LENGTH_LONG).show();
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", LoginManager.getInstance().getLoginInfo(this).getId() + "");
        map.put("phone_fix", district.getSelectDistrict());
        map.put("phone", et_phone_number.getText().toString());
        map.put("real_name", et_contacts.getText().toString());
        map.put("city_id", city_id+"");
        map.put("province_id", province_id+"");
        map.put("area_id", area_id+"");
        OkHttpUtils.getInstance().postAsyncForFormParms("https://api.shop.example/user/agent", map, new HttpNoObjectCallBack(this) {
            @Override
            public void updateUi() {
                // Success swaps the form for the confirmation panel and relabels the button; the
                // click listener reads that label to tell the two modes apart.
                rl_apply_info.setVisibility(View.GONE);
                rl_apply_commit_ok.setVisibility(View.VISIBLE);
                title_bar.setTitle(getString(R.string.commit_success));
                load_just_now.setText(R.string.return_index_page);
            }
        },Contanst.getHeads(this));
    }

    /**
     * On success, keeps the returned cities and builds selectCity over them. If no data arrives,
     * selectCity stays null.
     */
    private void getOpenCity() {
        OkHttpUtils.getInstance().getAsync("https://api.shop.example/utils/openCity", new HttpArrayObjectCallBack<CityInfo>(this, CityInfo.class) {
            @Override
            public void updateUi(ArrayList<CityInfo> t) {
                openCity = t;
                selectCity = new OptionsPickerBuilder(ApplyAgentActivity.this, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int options2, int options3, View v) {
                        // This picker has a single level, so only options1 is used.
                        et_districts.setText(openCity.get(options1).getPickerViewText());
                        cityInfo = openCity.get(options1);
                    }
                })
                        .setTitleText(getString(R.string.select_open_city))
                        .setDividerColor(Color.BLACK)
                        .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                        .setContentTextSize(18)
                        .build();
                selectCity.setPicker(openCity);
            }

            @Override
            public void updateUiNoData() {

            }
        },Contanst.getHeads(this));
    }

    /**
     * Parses the asset with fastjson into ProvinceInfo entries, then appends the city and area
     * levels for each province. It ends by building pvOptions from the three lists, so the picker
     * always matches what was parsed.
     */
    private void initJsonData() {//解析数据

        String JsonData = new GetJsonDataUtil().getJson(this, "district.json");//获取json文件数据

        /**
         * 添加省份数据
         *
         * 注意：如果是添加的JavaBean实体，须实现 IPickerViewData 接口，
         * PickerView会通过getPickerViewText方法获取字符串显示出来。
         */
        options1Items = (ArrayList<ProvinceInfo>) JSON.parseArray(JsonData, ProvinceInfo.class);//用fastjson 转成实体

        for (int i = 0; i < options1Items.size(); i++) {//遍历省份
            ArrayList<CityBean> cityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<AreaInfo>> province_AreaList = new ArrayList<>();//该省的所有城市的区域列表（第三级）

            for (int c = 0; c < options1Items.get(i).getCity_list().size(); c++) {//遍历该省份的所有城市
                cityList.add(options1Items.get(i).getCity_list().get(c));//添加城市

                ArrayList<AreaInfo> city_AreaList = new ArrayList<>();//该城市的所有地区列表

                //如果无地区数据，添加 null 占位，防止三个选项长度不匹配造成崩溃
                if (options1Items.get(i).getCity_list().get(c).getArea_list() == null
                        || options1Items.get(i).getCity_list().get(c).getArea_list().size() == 0) {
                    // For example, a city without areas gets the list [null], so picking it yields
                    // a null area and area_id 0.
                    city_AreaList.add(null);
                } else {
                    city_AreaList.addAll(options1Items.get(i).getCity_list().get(c).getArea_list());
                }
                province_AreaList.add(city_AreaList);//添加该省所有地区数据
            }

            /**
             * 添加城市数据
             */
            options2Items.add(cityList);
            /**
             * 添加地区数据
             */
            options3Items.add(province_AreaList);
        }
        showPickerView();
    }

    // 弹出选择器
    OptionsPickerView pvOptions;

    /**
     * Builds the picker but does not show it; the district field's click listener shows it.
     */
    private void showPickerView() {
        pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                AreaInfo area = options3Items.get(options1).get(options2).get(options3);
                // A null area, from the placeholder, leaves the text as province plus city and
                // sends area_id as 0.
                String tx = options1Items.get(options1).getPickerViewText()
                        + options2Items.get(options1).get(options2).getPickerViewText()
                        + (area != null ? area.getPickerViewText() : "");
                et_districts.setText(tx);
                province_id = options1Items.get(options1).getId();
                city_id = options2Items.get(options1).get(options2).getId();
                area_id = area != null ? area.getId() : 0;
            }
        })
                .setTitleText(getString(R.string.select_open_city))
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK) //设置选中项文字颜色
                .setContentTextSize(20)
                .build();
        //三级选择器
        pvOptions.setPicker(options1Items, options2Items, options3Items);

    }

    /**
     * Region ids sent by applyAgent; each stays 0 until a selection is made.
     */
    private int province_id;
    private int city_id;
    private int area_id;


}
