/*
 * Lists the user's coupons. getData fetches them and either fills the adapter or shows the empty
 * layout. When started with a "money" extra the screen is a picker: tapping a coupon returns it
 * under result code 500 and finishes; otherwise taps are ignored.
 */
package com.peltanor.dingdong.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nz.baseutils.OkHttpUtils;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.adapter.MkDiscountCouponsAdapter;
import com.peltanor.dingdong.manager.LoginManager;
import com.peltanor.dingdong.mkinterface.HttpArrayObjectCallBack;
import com.peltanor.dingdong.mode.DiscountCouponsInfo;
import com.peltanor.dingdong.util.Contanst;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DiscountCouponsActivity extends BaseActivity {
    private ListView mk_cy_lv;
    private ArrayList<DiscountCouponsInfo> mData = new ArrayList<>();
    private MkDiscountCouponsAdapter mkDiscountCouponsAdapter;
    private TextView mk_tv_use;
    private TextView mk_go_back;
    private String money;
    private String city_id;
    private LinearLayout rl_has_no_data;

    @Override
    protected int getResLayoutId() {
        return R.layout.mk_my_discount_coupons;
    }

    @Override
    protected View getResLayoutView() {
        return null;
    }

    @Override
    protected void initData() {
        // Views are looked up here because getResLayoutView returns null, so BaseActivity has
        // already set the layout from getResLayoutId.
        mk_cy_lv = (ListView) findViewById(R.id.mk_cy_lv);
        mk_tv_use = (TextView) findViewById(R.id.mk_tv_use);
        mk_go_back = (TextView) findViewById(R.id.mk_go_back);
        rl_has_no_data = (LinearLayout) findViewById(R.id.rl_has_no_data);

        money = getIntent().getStringExtra("money");
        city_id = getIntent().getStringExtra("city_id");

        mkDiscountCouponsAdapter = new MkDiscountCouponsAdapter(this, mData);
        mk_cy_lv.setAdapter(mkDiscountCouponsAdapter);
        // In picker mode the use button starts hidden; updateUi shows it again once coupons
        // arrive.
        if (!TextUtils.isEmpty(money)) {
            mk_tv_use.setVisibility(View.GONE);
        }

        mk_cy_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (TextUtils.isEmpty(money)) {
                    return;
                }
                // Reads from mData, which updateUi replaces with each received list.
                DiscountCouponsInfo couponsInfo = mData.get(position);
                Intent intent = new Intent();
                intent.putExtra("couponsinfo", couponsInfo);
                // Callers must check for result code 500, not RESULT_OK, and read the coupon from
                // the "couponsinfo" extra.
                setResult(500, intent);
                finish();
            }
        });

        getData();

        mk_tv_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The use button opens ClassfyActivity.
                startActivity(new Intent(DiscountCouponsActivity.this, ClassfyActivity.class));
            }
        });
        mk_go_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    public void getData() {
        Map<String, String> params = new HashMap<String, String>();
        // User id and city id come from the stored login info; money is sent only in picker mode.
        params.put("user_id", LoginManager.getInstance().getLoginInfo(this).getId());
        if (!TextUtils.isEmpty(money)) {
            params.put("money", money);
        }
        params.put("city_id", LoginManager.getInstance().getLoginInfo(this).getCity_id() + "");
        OkHttpUtils.getInstance().getAsync("https://app.example/coupon/user",
                params,
                new HttpArrayObjectCallBack<DiscountCouponsInfo>(this, DiscountCouponsInfo.class) {
                    @Override
                    public void updateUi(ArrayList<DiscountCouponsInfo> arrayList) {
                        mData = arrayList;
                        mkDiscountCouponsAdapter.updateData(mData);
                        rl_has_no_data.setVisibility(View.GONE);
                        mk_cy_lv.setVisibility(View.VISIBLE);
                        mk_tv_use.setVisibility(View.VISIBLE);
                        mk_go_back.setVisibility(View.GONE);
                    }

                    @Override
                    public void updateUiNoData() {
                        // Without coupons the visibility is reversed: empty layout and back button
                        // shown, list and use button hidden.
                        rl_has_no_data.setVisibility(View.VISIBLE);
                        mk_cy_lv.setVisibility(View.GONE);
                        mk_tv_use.setVisibility(View.GONE);
                        mk_go_back.setVisibility(View.VISIBLE);
                    }
                }, Contanst.getHeads(DiscountCouponsActivity.this));
    }
}
