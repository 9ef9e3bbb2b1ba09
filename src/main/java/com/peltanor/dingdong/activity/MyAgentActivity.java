/*
 * Shows the agent's earnings page: balances, invite count, a share link and the list of invite
 * records. initData binds views, wires the share and withdraw buttons, attaches the adapter and
 * makes a single request. The response fills the views and is kept in pageInfo, which the share
 * button reads. Nothing reloads the page on resume, so the data is fetched once per creation.
 */
package com.peltanor.dingdong.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nz.baseutils.OkHttpUtils;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.adapter.MyAgentRecordAdapter;
import com.peltanor.dingdong.manager.LoginManager;
import com.peltanor.dingdong.mkinterface.HttpObjectCallBack;
import com.peltanor.dingdong.mode.MyAgentPageInfo;
import com.peltanor.dingdong.mode.MyAgentRecordInfo;
import com.peltanor.dingdong.util.Contanst;
import com.peltanor.dingdong.util.WxSharedUtils;
import com.peltanor.dingdong.view.MyPullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

public class MyAgentActivity extends BaseActivity
{


    private TextView tv_my_money, tv_ytx_money, tv_dj_money, tv_tj_person_sum, tv_ytx_money_tag, tv_dj_money_tag;

    private RelativeLayout rl_record;
    private TextView tv_account_introduce;
    private LinearLayout ll_share, ll_tx;
    private MyPullToRefreshListView lv_record;


    private MyAgentRecordAdapter myAgentRecordAdapter;
    /**
     * Starts empty so the adapter has a list before data arrives. It is replaced by the server's
     * invite list on each response that has invites.
     */
    private ArrayList<MyAgentRecordInfo> data = new ArrayList<>();

    @Override
    protected void initData()
    {

        tv_my_money = (TextView) findViewById(R.id.tv_my_money);
        tv_ytx_money = (TextView) findViewById(R.id.tv_ytx_money);
        tv_dj_money = (TextView) findViewById(R.id.tv_dj_money);
        tv_tj_person_sum = (TextView) findViewById(R.id.tv_tj_person_sum);
        rl_record = (RelativeLayout) findViewById(R.id.rl_record);
        ll_share = (LinearLayout) findViewById(R.id.ll_share);
        ll_tx = (LinearLayout) findViewById(R.id.ll_tx);
        lv_record = (MyPullToRefreshListView) findViewById(R.id.lv_record);
        ll_share.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // page data not loaded yet
                if (pageInfo == null)
                {
                    return;
                }
                String share_url = pageInfo.getShare_url();
                WxSharedUtils wxSharedUtils = new WxSharedUtils();
                wxSharedUtils.showShare(MyAgentActivity.this, share_url);
            }
        });
        ll_tx.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(MyAgentActivity.this, DrawCashActivity.class));
            }
        });
        tv_ytx_money_tag = (TextView) findViewById(R.id.tv_ytx_money_tag);
        tv_dj_money_tag = (TextView) findViewById(R.id.tv_dj_money_tag);

        tv_account_introduce = (TextView) findViewById(R.id.tv_account_introduce);
        myAgentRecordAdapter = new MyAgentRecordAdapter(this, data);
        lv_record.getRefreshableView().setAdapter(myAgentRecordAdapter);
        getData();
    }

    /**
     * Set only in updateUi, so it stays null until the first successful response.
     */
    MyAgentPageInfo pageInfo;

    /**
     * Requests one page of agent data with a page size of 10. The page index sent is the list's
     * page minus one, so a list page of 1 is sent as "0".
     */
    private void getData()
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", LoginManager.getInstance().getLoginInfo(this).getId());

        params.put("city_id", LoginManager.getInstance().getLoginInfo(this).getCity_id() + "");
        params.put("limit", 10 + "");
        params.put("page", lv_record.getPage() - 1 + "");

        OkHttpUtils.getInstance().getAsync("https://api.example/user/agentInfo", params, new HttpObjectCallBack<MyAgentPageInfo>(this, MyAgentPageInfo.class)
        {

            // An empty response changes nothing, so the views keep their current text and pageInfo
            // stays as it was.
            @Override
            public void updateUiNoData()
            {

            }

            @Override
            public void updateUi(MyAgentPageInfo info)
            {
                pageInfo = info;
                // The currency symbol from the response is prefixed to the total balance and
                // placed into the tag strings, so the labels follow the account's currency.
                tv_my_money.setText(info.getSymbol() + info.getAccount_balance());
                tv_ytx_money.setText(info.getWithdraw_balance());
                tv_dj_money.setText(info.getFrozen_balance());
                tv_tj_person_sum.setText(info.getInvite_count() + "");
                tv_ytx_money_tag.setText(String.format(getString(R.string.ytx), info.getSymbol()));
                tv_dj_money_tag.setText(String.format(getString(R.string.djz), info.getSymbol()));
                tv_account_introduce.setText(String.format(getString(R.string.account_record), info.getSymbol()));
                // The record section is made visible only when invites exist; otherwise it keeps
                // whatever visibility the layout gives it.
                if (info.getInvite_list() != null && info.getInvite_list().size() > 0)
                {
                    rl_record.setVisibility(View.VISIBLE);
                    data = info.getInvite_list();
                    // The total passed to the list is the number of records in this response.
                    lv_record.setTotalPageCount(data.size());
                    myAgentRecordAdapter.update(data);
                }
            }
        }, Contanst.getHeads(this));
    }

    @Override
    protected int getResLayoutId()
    {
        return R.layout.my_agent;
    }

    @Override
    protected View getResLayoutView()
    {
        return null;
    }
}
