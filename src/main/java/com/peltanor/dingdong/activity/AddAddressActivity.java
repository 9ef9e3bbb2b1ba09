/*
 * Lets the user create a new address, or edit one passed in through the intent, then posts the
 * form to the add or update endpoint and closes the screen on success. The three-level
 * province/city/area picker is fed by a region list fetched asynchronously. initData wires the
 * views and listeners, getEnableDistrict replaces options1Items, and initJsonData derives the city
 * and area levels that showPickerView hands to the picker. The picked ids live in province_id,
 * city_id and area_id and are sent with the form. In edit mode setData seeds them from the saved
 * address, so a region left untouched is resubmitted unchanged.
 */
package com.peltanor.dingdong.activity;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.nz.baseutils.OkHttpUtils;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.manager.LoginManager;
import com.peltanor.dingdong.mkinterface.HttpArrayObjectCallBack;
import com.peltanor.dingdong.mkinterface.HttpNoObjectCallBack;
import com.peltanor.dingdong.mode.AddressInfo;
import com.peltanor.dingdong.mode.AreaInfo;
import com.peltanor.dingdong.mode.CityBean;
import com.peltanor.dingdong.mode.ProvinceInfo;
import com.peltanor.dingdong.util.Contanst;
import com.peltanor.dingdong.view.PhoneDistrict;
import com.peltanor.dingdong.view.TitleBarView;

import java.util.ArrayList;
import java.util.HashMap;

public class AddAddressActivity extends BaseActivity {

    /**
     * Address being edited, read from the "addressinfo" extra. Null means the screen adds a new
     * address; this decides the button label, the title and which endpoint is called.
     */
    private AddressInfo addressInfo;
    private TitleBarView titleBarView;

    private TextView tv_location_icon;
    private EditText mk_et_user_name;
    private EditText mk_et_phone;
    private TextView mk_et_address;
    private EditText mk_door_number;
    private ImageView iv_setmr;
    private Button tv_add_address;
    /**
     * Sent as "is_default". 1 shows the open switch image; any other value counts as off and
     * becomes 1 on the next tap.
     */
    private int isDefault;
    /**
     * The three picker levels are kept index-aligned: options2Items.get(p) holds the cities of
     * province p, and options3Items.get(p).get(c) holds the areas of city c. A selection (p, c, a)
     * can therefore be looked up in all three lists.
     */
    private ArrayList<ProvinceInfo> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<CityBean>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<AreaInfo>>> options3Items = new ArrayList<>();
    /**
     * Region ids sent with the form; they stay 0 until a picker selection or setData fills them.
     */
    private int province_id;
    private int city_id;
    private int area_id;
    private PhoneDistrict phone_district;

    @Override
    protected int getResLayoutId() {
        return R.layout.add_new_address;
    }


    @Override
    protected void initData() {
        addressInfo = (AddressInfo) getIntent().getSerializableExtra("addressinfo");
        titleBarView = (TitleBarView) findViewById(R.id.mk_add_address_title);

        phone_district = (PhoneDistrict) findViewById(R.id.phone_district);
        tv_location_icon = (TextView) findViewById(R.id.tv_location_icon);
        mk_et_user_name = (EditText) findViewById(R.id.mk_et_user_name);
        mk_et_phone = (EditText) findViewById(R.id.mk_et_phone);
        mk_et_address = (TextView) findViewById(R.id.mk_et_address);
        mk_door_number = (EditText) findViewById(R.id.mk_door_number);
        iv_setmr = (ImageView) findViewById(R.id.iv_setmr);
        tv_add_address = (Button) findViewById(R.id.tv_add_address);
        // Edit mode relabels the screen and prefills the fields before the listeners are attached,
        // so the saved values are already shown.
        if (addressInfo != null) {
            tv_add_address.setText(R.string.update_address);
            titleBarView.setTitle(getString(R.string.update_address));
            setData();
        }
        tv_add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four fields must be non-empty; otherwise one generic toast is shown and
                // nothing is sent.
                if (!TextUtils.isEmpty(mk_et_user_name.getText().toString()) && !TextUtils.isEmpty(mk_et_phone.getText().toString()) && !TextUtils.isEmpty(mk_et_address.getText().toString()) && !TextUtils.isEmpty(mk_door_number.getText().toString())) {
                    // With district "86" the trimmed number must be exactly 11 characters, e.g.
                    // "13800138000". Any other district accepts only 6 or 8 characters, so a
                    // 7-character number is rejected with the same toast.
                    if (phone_district.getSelectDistrict().equals("86")) {
                        if (mk_et_phone.getText().toString().trim().length() != 11) {
                            Toast.makeText(AddAddressActivity.this, R.string.district_phone_error, Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else {
                        if (mk_et_phone.getText().toString().trim().length() != 6 && mk_et_phone.getText().toString().trim().length() != 8) {
                            Toast.makeText(AddAddressActivity.this, R.string.district_phone_error, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    // The presence of the edited address, not any field content, selects update
                    // versus add.
                    if (addressInfo != null) {
                        updateAddress();
                    } else {
                        addAddress();
                    }
                } else {
                    Toast.makeText(AddAddressActivity.this, R.string.write_content_is_null, Toast.LENGTH_LONG).show();
                }
            }
        });

        iv_setmr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the flag and its switch image together, so the image always matches what
                // will be sent.
                if (isDefault == 1) {
                    isDefault = 0;
                    iv_setmr.setBackgroundResource(R.drawable.close_swtich);
                } else {
                    isDefault = 1;
                    iv_setmr.setBackgroundResource(R.drawable.open_swtich);
                }
            }
        });

        // options1Items is still empty at this point, so this call adds nothing; the level lists
        // are filled when the region request succeeds and calls it again.
        initJsonData();
        //选择地址
        mk_et_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickerView();
            }
        });
        getEnableDistrict();
    }

    @Override
    protected View getResLayoutView() {
        return null;
    }

    /**
     * Fetches provinces with their nested cities and areas. On success it replaces options1Items
     * and rebuilds the lower levels. If no data arrives, the picker never opens, because
     * showPickerView returns early on an empty province list.
     */
    protected void getEnableDistrict() {
        OkHttpUtils.getInstance().getAsync("https://api.shop.example/utils/region", new HttpArrayObjectCallBack<ProvinceInfo>(this, ProvinceInfo.class) {
            @Override
            public void updateUi(ArrayList<ProvinceInfo> t) {
                options1Items = t;
                initJsonData();
            }

            @Override
            public void updateUiNoData() {

            }
        }, Contanst.getHeads(this));
    }

    /**
     * Posts the form for the logged-in user, sending the phone prefix and the number as separate
     * fields and the ids and default flag as decimal strings. The screen finishes only from the
     * success callback.
     */
    private void addAddress() {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", LoginManager.getInstance().getLoginInfo(this).getId());
        map.put("name", mk_et_user_name.getText().toString());
        map.put("phone_fix", phone_district.getSelectDistrict());
        map.put("phone", mk_et_phone.getText().toString());
        map.put("province_id", province_id+"");
        map.put("city_id", city_id+"");
        map.put("area_id", area_id+"");
        map.put("address", mk_door_number.getText().toString());
        map.put("is_default", isDefault + "");
        OkHttpUtils.getInstance().postAsyncForFormParms("https://api.shop.example/address/add", map, new HttpNoObjectCallBack(this) {
            @Override
            public void updateUi() {
                finish();
            }
        }, Contanst.getHeads(this));
    }


    /**
     * A fresh picker is built on every tap, so it always reflects the latest region lists. Before
     * the region lists have arrived there is nothing to pick, and no picker is shown.
     */
    private void showPickerView() {// 弹出选择器
        if (options1Items.isEmpty()) {
            return;
        }
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                AreaInfo area = options3Items.get(options1).get(options2).get(options3);
                // When a city had no areas, its only third-level entry is the null placeholder
                // from initJsonData. In that case the text is province plus city, and area_id is
                // reset to 0.
                String tx = options1Items.get(options1).getPickerViewText()
                        + options2Items.get(options1).get(options2).getPickerViewText()
                        + (area != null ? area.getPickerViewText() : "");
                mk_et_address.setText(tx);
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
        pvOptions.show();
    }

    /**
     * Appends one city list and one list of area lists per province to options2Items and
     * options3Items, which are not cleared here.
     */
    private void initJsonData() {//整理选择器数据

        for (int i = 0; i < options1Items.size(); i++) {//遍历省份
            ArrayList<CityBean> cityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<AreaInfo>> province_AreaList = new ArrayList<>();//该省的所有城市的区域列表（第三级）

            for (int c = 0; c < options1Items.get(i).getCity_list().size(); c++) {//遍历该省份的所有城市
                cityList.add(options1Items.get(i).getCity_list().get(c));//添加城市

                ArrayList<AreaInfo> city_AreaList = new ArrayList<>();//该城市的所有地区列表

                //如果无地区数据，添加 null 占位，防止三个选项长度不匹配造成崩溃
                if (options1Items.get(i).getCity_list().get(c).getArea_list() == null
                        || options1Items.get(i).getCity_list().get(c).getArea_list().size() == 0) {
                    // For example, a city with no areas gets the list [null], so index 0 of the
                    // third level resolves to null in the select listener.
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
    }


    /**
     * Sends the same fields as addAddress plus "add_id" from the edited address. The region ids
     * are the ones setData copied, unless the user picked a new region.
     */
    private void updateAddress() {
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", LoginManager.getInstance().getLoginInfo(this).getId());
        map.put("add_id", addressInfo.getId() + "");
        map.put("name", mk_et_user_name.getText().toString());
        map.put("phone_fix", phone_district.getSelectDistrict());
        map.put("phone", mk_et_phone.getText().toString());
        map.put("province_id", province_id+"");
        map.put("city_id", city_id+"");
        map.put("area_id", area_id+"");
        map.put("address", mk_door_number.getText().toString());
        map.put("is_default", isDefault + "");

        OkHttpUtils.getInstance().postAsyncForFormParms("https://api.shop.example/address/update", map, new HttpNoObjectCallBack(this) {
            @Override
            public void updateUi() {
                finish();
            }
        }, Contanst.getHeads(this));
    }

    /**
     * Copies the saved address into the fields and state. The region text is the three saved names
     * concatenated, the same format the picker writes, and the ids are copied so the form can be
     * resubmitted without reopening the picker.
     */
    private void setData() {
        province_id = addressInfo.getProvince_id();
        city_id = addressInfo.getCity_id();
        area_id = addressInfo.getArea_id();
        mk_et_user_name.setText(addressInfo.getName());
        // The district selector is set from phone_fix as a string.
        phone_district.setSelectDistrictNumber(addressInfo.getPhone_fix()+"");
        mk_et_phone.setText(addressInfo.getPhone());
        mk_et_user_name.setText(addressInfo.getName());
        isDefault = addressInfo.is_default;
        if (addressInfo.is_default == 1) {
            iv_setmr.setBackgroundResource(R.drawable.open_swtich);
        } else {
            iv_setmr.setBackgroundResource(R.drawable.close_swtich);
        }
        mk_et_address.setText(addressInfo.getProvince_name() + addressInfo.getCity_name() + addressInfo.getArea_name());
        mk_door_number.setText(addressInfo.getAddress());
    }
}
