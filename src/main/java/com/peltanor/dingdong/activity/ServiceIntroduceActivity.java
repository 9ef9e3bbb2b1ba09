/*
 * Shows the details of one service. Setup reads the service id from the launching intent, attaches
 * an empty banner adapter and calls getData. getData asks the server for that service, adding a
 * city id when one is known. The response callback sets the title, builds the price table row by
 * row and fills the poster banner. The booking button opens WXPayActivity with the service name
 * and id, but only when a login record exists, and serverName stays null until the response has
 * arrived.
 */
package com.peltanor.dingdong.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nz.baseutils.OkHttpUtils;
import com.nz.baseutils.SharedPreferencesUtil;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.adapter.WebBannerAdapter;
import com.peltanor.dingdong.banner.BannerLayout;
import com.peltanor.dingdong.manager.LoginManager;
import com.peltanor.dingdong.mkinterface.HttpObjectCallBack;
import com.peltanor.dingdong.mode.ServiceIntroduceInfo;
import com.peltanor.dingdong.util.Contanst;
import com.peltanor.dingdong.view.ServicePriceRowView;
import com.peltanor.dingdong.view.TitleBarView;
import com.peltanor.dingdong.wxapi.WXPayActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ServiceIntroduceActivity extends BaseActivity {
    private TitleBarView title_bar;
    private LinearLayout ll_price_table;
    private Button bt_yy;

    private BannerLayout vp_banner;

    private LinearLayoutManager linearLayoutManager;
    /**
     * Flattened copy of the table cells, three entries per row: the header captions first, then
     * descriptor, unit price and unit for each price item.
     */
    private ArrayList<String> tableInfos = new ArrayList<>();
    /**
     * Poster image URLs. The same list is handed to the adapter when it is built and again to
     * update() once the response has filled it.
     */
    private ArrayList<String> pics = new ArrayList<>();
    WebBannerAdapter webBannerAdapter;
    private String serverName;
    private String serviceId;
    private TextView tv_ck_tag;

    @Override
    protected int getResLayoutId() {
        return R.layout.service_introduce;
    }

    @Override
    protected View getResLayoutView() {
        return null;
    }

    @Override
    protected void initData() {
        // The adapter is built over pics while the list is still empty; the banner shows nothing
        // until updateUi calls update().
        webBannerAdapter = new WebBannerAdapter(ServiceIntroduceActivity.this,pics);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        title_bar = (TitleBarView) findViewById(R.id.title_bar);
        ll_price_table = (LinearLayout) findViewById(R.id.ll_price_table);
        bt_yy = (Button) findViewById(R.id.bt_yy);
        vp_banner = (BannerLayout) findViewById(R.id.recycler);
        // If the extra is absent, serviceId is null, and getData then sends the text "null" as the
        // service id.
        serviceId = getIntent().getStringExtra("service_id");

        // The adapter is attached before getData starts the request, so the later update()
        // refreshes a banner that is already bound.
        vp_banner.setAdapter(webBannerAdapter);
        getData();
        bt_yy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null login record is treated as not logged in: the user sees a toast and stays
                // on this screen.
                if(LoginManager.getInstance().getLoginInfo(ServiceIntroduceActivity.this)==null){
                    Toast.makeText(ServiceIntroduceActivity.this, R.string.please_load,Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(ServiceIntroduceActivity.this, WXPayActivity.class);
                intent.putExtra("serverName", serverName);
                intent.putExtra("service_id", serviceId);
                startActivity(intent);
            }
        });
        tv_ck_tag = (TextView) findViewById(R.id.tv_ck_tag);
        // The label joins the price caption with the saved city name in brackets, e.g. caption
        // "Price" and city "X" give "Price(X)".
        tv_ck_tag.setText(getString(R.string.service_ck_price)+"("+
                SharedPreferencesUtil.getInstance(this).getString("city_name")+")");
    }


    private void getData() {
        HashMap<String, String> map = new HashMap<>();
        // A saved city id of 0 (the default) counts as unset, so the logged-in user's city is used
        // instead; with neither, no city is sent.
        int cityId = SharedPreferencesUtil.getInstance(this).getInt("city_id",0);
        if(cityId >0){
            map.put("city_id",""+cityId);
        }else if(LoginManager.getInstance().getLoginInfo(this) != null){

            map.put("city_id",""+LoginManager.getInstance().getLoginInfo(this).getCity_id());
        }
        map.put("service_id",""+serviceId);
        // Asynchronous request sent with the headers from Contanst.getHeads; the callback parses
        // the reply into a ServiceIntroduceInfo before calling updateUi.
        OkHttpUtils.getInstance().getAsync("https://api.example/class/info", map, new HttpObjectCallBack<ServiceIntroduceInfo>(ServiceIntroduceActivity.this, ServiceIntroduceInfo.class) {
            @Override
            public void updateUi(ServiceIntroduceInfo serviceIntroduceTableInfo) {
                serverName = serviceIntroduceTableInfo.getService_name();
                title_bar.setTitle(serverName);
                tableInfos.add(getString(R.string.good_name));
                tableInfos.add(getString(R.string.good_price));
                tableInfos.add(getString(R.string.unit_count));
                // The last argument is 0 for the header row and i + 1 for each price row, so a
                // service with two prices gets rows 0, 1 and 2.
                ServicePriceRowView servicePriceRowView = new ServicePriceRowView(ServiceIntroduceActivity.this);
                servicePriceRowView.setText(getString(R.string.good_name), getString(R.string.good_price), getString(R.string.unit_count),0);
                ll_price_table.addView(servicePriceRowView);
                // Rows and list entries are appended to what is already there, not replaced, so
                // each call of updateUi adds a full new set.
                for (int i = 0; i < serviceIntroduceTableInfo.getPrice_list().size(); i++) {
                    tableInfos.add("" + serviceIntroduceTableInfo.getPrice_list().get(i).getDescriptor());
                    tableInfos.add("" + serviceIntroduceTableInfo.getPrice_list().get(i).getUnit_price());
                    tableInfos.add("" + serviceIntroduceTableInfo.getPrice_list().get(i).getUnit());

                    ServicePriceRowView serviceIntroduceTableView = new ServicePriceRowView(ServiceIntroduceActivity.this);
                    // Descriptor and price go through "" +, so a null value shows as "null"; the
                    // unit is passed unchanged.
                    serviceIntroduceTableView.setText(
                            "" + serviceIntroduceTableInfo.getPrice_list().get(i).getDescriptor(),
                            "" + serviceIntroduceTableInfo.getPrice_list().get(i).getUnit_price(),
                            serviceIntroduceTableInfo.getPrice_list().get(i).getUnit(), i + 1
                    );
                    ll_price_table.addView(serviceIntroduceTableView);
                }

                for (int i = 0; i < serviceIntroduceTableInfo.getPoster().size(); i++) {
                    pics.add(serviceIntroduceTableInfo.getPoster().get(i).getImage_url());
                }

                // Called once, after every poster URL has been added, so the banner redraws a
                // single time.
                webBannerAdapter.update(pics);
            }

            @Override
            public void updateUiNoData() {

            }


        }, Contanst.getHeads(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
