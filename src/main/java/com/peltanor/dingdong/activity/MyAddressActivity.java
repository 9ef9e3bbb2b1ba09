/*
 * Shows the logged-in user's saved addresses and, depending on a mode from the Intent, lets a tap
 * return the chosen address to the caller. initData binds the list to an adapter over
 * addressInfos. onResume refetches the list each time the screen comes forward, so an address
 * added in AddAddressActivity appears on return. Results go back with result code 400 and the
 * address under the "address" extra.
 */
package com.peltanor.dingdong.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.nz.baseutils.OkHttpUtils;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.adapter.AddressAdapter;
import com.peltanor.dingdong.manager.LoginManager;
import com.peltanor.dingdong.mkinterface.HttpArrayObjectCallBack;
import com.peltanor.dingdong.mode.AddressInfo;
import com.peltanor.dingdong.util.Contanst;
import com.peltanor.dingdong.wxapi.WXPayActivity;

import java.util.ArrayList;

public class MyAddressActivity extends BaseActivity
{


    /**
     * Mode 0 only browses, mode 1 returns any tapped address, and mode 2 returns only addresses
     * that pass the city and door-fee checks.
     */
    private int type = 0;
    private LinearLayout no_data;
    private ListView mk_lv_address_record;
    private AddressAdapter addressAdapter;
    /**
     * Starts empty and is replaced by the fetched list, so item positions and the adapter refer to
     * the same data.
     */
    private ArrayList<AddressInfo> addressInfos = new ArrayList<>();
    private Button mk_add_address;

    @Override
    protected void initData()
    {
        type = getIntent().getIntExtra("type", 0);
        no_data = (LinearLayout) findViewById(R.id.no_data);
        mk_lv_address_record = (ListView) findViewById(R.id.mk_lv_address_record);
        mk_add_address = (Button) findViewById(R.id.mk_add_address);
        addressAdapter = new AddressAdapter(this, addressInfos);
        mk_lv_address_record.setAdapter(addressAdapter);
        mk_add_address.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(MyAddressActivity.this, AddAddressActivity.class));
            }
        });
        mk_lv_address_record.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (type == 1)
                {
                    // The Intent only carries the result. setResult delivers it to the activity
                    // that started this one for a result, and finish returns there.
                    Intent resultIntent = new Intent(MyAddressActivity.this, WXPayActivity.class);
                    resultIntent.putExtra("address", addressInfos.get(position));
                    setResult(400, resultIntent);
                    finish();
                }
                else if (type == 2)
                {
                    // In mode 2 the address must share the logged-in user's current city id, and
                    // an address whose door fee is 0 is answered with a message instead of being
                    // returned.
                    if (addressInfos.get(position).getCity_id() != LoginManager.getInstance().getLoginInfo(MyAddressActivity.this).getCity_id())
                    {
                        Toast.makeText(MyAddressActivity.this, R.string.select_address_error, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (addressInfos.get(position).getDoor_fee() == 0)
                    {
                        Toast.makeText(MyAddressActivity.this, R.string.address_has_buy, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Intent resultIntent = new Intent(MyAddressActivity.this, WXPayActivity.class);
                    resultIntent.putExtra("address", addressInfos.get(position));
                    setResult(400, resultIntent);
                    finish();
                }
            }
        });

    }

    /**
     * Fetches addresses filtered by the user id and current city id from the stored login, then
     * either swaps in the new list or shows the empty view.
     */
    private void getAddressList()
    {
        String url = "https://api.example/address/list" + "?user_id=" + LoginManager.getInstance().getLoginInfo(MyAddressActivity.this).getId() + "&city_id=" + LoginManager.getInstance().getLoginInfo(MyAddressActivity.this).getCity_id();

        OkHttpUtils.getInstance().getAsync(url, new HttpArrayObjectCallBack<AddressInfo>(this, AddressInfo.class)
        {
            @Override
            public void updateUi(ArrayList<AddressInfo> t)
            {
                // A null or empty list and a response without data both show the empty view.
                // Neither branch clears addressInfos.
                if (t != null && t.size() > 0)
                {
                    no_data.setVisibility(View.GONE);
                    mk_lv_address_record.setVisibility(View.VISIBLE);
                    addressInfos = t;
                    addressAdapter.update(addressInfos);
                }
                else
                {
                    no_data.setVisibility(View.VISIBLE);
                    mk_lv_address_record.setVisibility(View.GONE);
                }
            }

            @Override
            public void updateUiNoData()
            {
                no_data.setVisibility(View.VISIBLE);
                mk_lv_address_record.setVisibility(View.GONE);
            }
        }, Contanst.getHeads(this));
    }

    @Override
    protected int getResLayoutId()
    {
        return R.layout.my_address;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Fetching here instead of in initData also covers the first display, since onResume
        // follows creation.
        getAddressList();
    }

    @Override
    protected View getResLayoutView()
    {
        return null;
    }
}
