/*
 * Shows the user's balance, passed in as the "money_mop" extra, above a pull-to-refresh list of
 * income records loaded from the server. initData binds the views and adapter, prints the balance,
 * then requests the list page the view currently reports. Each response ends the refresh and sets
 * the total page count from whether that page had records.
 */
package com.peltanor.dingdong.activity;

import android.view.View;
import android.widget.TextView;

import com.nz.baseutils.OkHttpUtils;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.adapter.WalletDetailListAdapter;
import com.peltanor.dingdong.manager.LoginManager;
import com.peltanor.dingdong.mkinterface.HttpObjectCallBack;
import com.peltanor.dingdong.mode.DetailInfo;
import com.peltanor.dingdong.mode.WalletDetailItemInfo;
import com.peltanor.dingdong.util.Contanst;
import com.peltanor.dingdong.view.MyPullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 钱包界面；
 */
public class WalletActivity extends BaseActivity {

  private TextView tv_money;
  private MyPullToRefreshListView detail_list;
  private WalletDetailListAdapter walletDetailListAdapter;
  private ArrayList<WalletDetailItemInfo> mDatas =new ArrayList<>();
  /**
   * Shown exactly as received. If the extra is missing, string concatenation prints "null" before
   * "MOP$".
   */
  private String money_mop;

  @Override
  protected int getResLayoutId() {
    return R.layout.activity_wallet;
  }

  @Override
  protected View getResLayoutView() {
    return null;
  }

  @Override
  protected void initData() {
    money_mop = getIntent().getStringExtra("money_mop");
    tv_money= (TextView)findViewById(R.id.tv_money);
    detail_list=(MyPullToRefreshListView)findViewById(R.id.detail_list);

    tv_money.setText(getString(R.string.yuer)+money_mop+"MOP$");

    walletDetailListAdapter =new WalletDetailListAdapter(this,mDatas);
    detail_list.setAdapter(walletDetailListAdapter);

    getWalletData();
  }

  private void getWalletData() {
    HashMap<String, String> map = new HashMap<>();
    map.put("user_id", LoginManager.getInstance().getLoginInfo(this).getId());
    // The city is always sent as 0 here, not the login city. Each request asks for 10 records of
    // the list's current page.
    map.put("city_id", 0 + "");
    map.put("limit", "10");
    map.put("page", detail_list.getPage() + "");
    OkHttpUtils.getInstance().getAsync("https://api.example/user/income", map, new HttpObjectCallBack<DetailInfo>(this, DetailInfo.class) {
      @Override
      public void updateUi(DetailInfo detailInfo) {
        detail_list.onRefreshComplete();
        if(detailInfo.getList() != null && detailInfo.getList().size()>0) {
          // The page's records replace mDatas rather than being appended to it.
          mDatas = detailInfo.getList();
          walletDetailListAdapter.update(mDatas);
          // A page with records reports one more page than the current one, so page 2 with items
          // gives a total of 3. An empty page reports the current page as the total.
          detail_list.setTotalPageCount(detail_list.getPage()+1);
        } else {
          detail_list.setTotalPageCount(detail_list.getPage());
        }
      }

      @Override
      public void updateUiNoData() {
        // Handled like an empty page: the refresh ends and the total stays at the current page.
        detail_list.onRefreshComplete();
        detail_list.setTotalPageCount(detail_list.getPage());
      }
    }, Contanst.getHeads(this));

  }
}
