/*
 * Fetches VIP meal plans for the logged-in user's city and shows them as a horizontal row of
 * cards. Picking a card redraws the top section from that plan: a background image, a four-column
 * price grid and a list of purchase addresses. initData binds the views and adapters and then
 * starts the request. When the response arrives, updateUi fills vipIntroduceInfos and the card
 * labels and shows the first plan. The card-click handler, the response callback and the booking
 * button all read vipIntroduceInfos by card position, so its order must match the labels' order.
 */
package com.peltanor.dingdong.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nz.baseutils.OkHttpUtils;
import com.nz.baseutils.PicassUtil;
import com.nz.baseutils.SystemUtil;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.adapter.ServiceIntroducePriceAdapter;
import com.peltanor.dingdong.adapter.VipCardMealAdapter;
import com.peltanor.dingdong.manager.LoginManager;
import com.peltanor.dingdong.mkinterface.HttpArrayObjectCallBack;
import com.peltanor.dingdong.mode.AddressInfo;
import com.peltanor.dingdong.mode.VipIntroduceInfo;
import com.peltanor.dingdong.util.Contanst;
import com.peltanor.dingdong.view.YearVipAddressView;
import com.peltanor.dingdong.wxapi.PayVipCardActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class VipIntroduceActivity extends BaseActivity {
  /**
   * Replaced by the server's list in getMealList. Index i here belongs to card i in mealPrice and
   * vipCardMealAdapter.
   */
  private ArrayList<VipIntroduceInfo> vipIntroduceInfos = new ArrayList<>();

  private ImageView iv_car;
  private RecyclerView rv_card;
  private TextView tv_card_introduce;
  private GridView gv_jg_class;
  private Button bt_yy;
  private LinearLayout ll_buy_address;
  private RelativeLayout buy_address;

  private VipCardMealAdapter vipCardMealAdapter;
  private ServiceIntroducePriceAdapter priceAdapter;
  /**
   * Flat cell list for the price grid: four header strings, then the four values of the chosen
   * plan. setData rebuilds it on every card switch.
   */
  private ArrayList<String> tables =new ArrayList<>();
  /**
   * One label per plan in server order, built as name + "￥" + price, for example "Gold￥300".
   */
  private ArrayList<String> mealPrice =new ArrayList<>();
  LinearLayoutManager mealVipCardLM;
  private int meai_id;

  @Override
  protected int getResLayoutId() {
    return R.layout.vip_introduce;
  }

  @Override
  protected View getResLayoutView() {
    return null;
  }

  @Override
  protected void initData() {
    meai_id =getIntent().getIntExtra("meai_id",0);

    mealVipCardLM =new LinearLayoutManager(this);
    mealVipCardLM.setOrientation(LinearLayoutManager.HORIZONTAL);

    iv_car = (ImageView) findViewById(R.id.iv_car);
    rv_card = (RecyclerView) findViewById(R.id.rv_card);
    tv_card_introduce = (TextView) findViewById(R.id.tv_card_introduce);
    gv_jg_class = (GridView) findViewById(R.id.gv_jg_class);
    bt_yy = (Button) findViewById(R.id.bt_yy);
    ll_buy_address = (LinearLayout) findViewById(R.id.ll_buy_address);
    buy_address = (RelativeLayout) findViewById(R.id.buy_address);

    priceAdapter =new ServiceIntroducePriceAdapter(this,tables,1);
    vipCardMealAdapter =new VipCardMealAdapter(this,mealPrice);
    // A tapped card shows the plan at the same index. This works because the labels and
    // vipIntroduceInfos are built in the same order.
    vipCardMealAdapter.setOnItemClick(new VipCardMealAdapter.OnItemClick() {
      @Override
      public void onItemClickPos(int pos) {
        setData(vipIntroduceInfos.get(pos));
      }
    });
    rv_card.setLayoutManager(mealVipCardLM);
    rv_card.setAdapter(vipCardMealAdapter);

    // Called after both adapters are attached, because the response callback updates them.
    getData();

    bt_yy.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Until the response arrives vipIntroduceInfos is empty, so any selected position, even 0,
        // fails the check below and the tap does nothing.
        int position =  vipCardMealAdapter.getSelectPos();
        // Nothing to book before the plans have arrived.
        if (position >= vipIntroduceInfos.size()) {
          return;
        }
        Intent intent =new Intent(VipIntroduceActivity.this, PayVipCardActivity.class);
        intent.putExtra("yearmoney",vipIntroduceInfos.get(position).getPrice());
        intent.putExtra("yearname",vipIntroduceInfos.get(position).getName());
        // The id is concatenated with "" so it is passed as a String extra.
        intent.putExtra("meal_id",vipIntroduceInfos.get(position).getId()+"");
        startActivity(intent);
      }
    });

    // swallow move events so the grid doesn't scroll
    gv_jg_class.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Only moves are swallowed; downs and ups still return false so taps reach the grid.
        if(MotionEvent.ACTION_MOVE == event.getAction()){
          return true;
        }
        return false;
      }
    });
  }

  /**
   * Both query values come from the stored login info. city_id is turned into a string by
   * concatenation.
   */
  private void getData() {
    HashMap<String, String> map = new HashMap<>();
    map.put("user_id", LoginManager.getInstance().getLoginInfo(this).getId());
    map.put("city_id",LoginManager.getInstance().getLoginInfo(this).getCity_id()+"");
    getMealList(map);
  }

  //设置上部分展示，依赖于卡的切换；
  private void setData(VipIntroduceInfo vipIntroduceInfo) {
    // Clearing first keeps the grid at exactly eight cells (two rows of four). Without it, each
    // card switch would append another row of values.
    tables.clear();
    // 设置图片
    PicassUtil.loadImg(this,vipIntroduceInfo.getBack_img(),iv_car);
    tables.add(getString(R.string.service_name));
    tables.add(getString(R.string.service_price1));
    tables.add(getString(R.string.vip_price1));
    tables.add(getString(R.string.service_unit));
    tables.add(vipIntroduceInfo.getItem_details().getName());
    tables.add(vipIntroduceInfo.getItem_details().getDoor_fee()+"");
    tables.add(vipIntroduceInfo.getItem_details().getVip_door_fee()+"");
    tables.add(vipIntroduceInfo.getItem_details().getUnit());


    // The adapter is reset after each update. The column count 4 passed to setGridViewMatchParent
    // matches the four header cells per row.
    priceAdapter.update(tables);
    gv_jg_class.setAdapter(priceAdapter);
    SystemUtil.setGridViewMatchParent(gv_jg_class,4);

    // The address section is shown only when the plan has at least one address. A null or empty
    // list hides it.
    if(vipIntroduceInfo.getAddress_list() != null && vipIntroduceInfo.getAddress_list().size() > 0){
      buy_address.setVisibility(View.VISIBLE);
      // Removes the previous plan's address views so they don't pile up when cards are switched.
      ll_buy_address.removeAllViews();
      for (int i = 0; i < vipIntroduceInfo.getAddress_list().size(); i++) {
        AddressInfo addressInfo = vipIntroduceInfo.getAddress_list().get(i);
        YearVipAddressView addressView = new YearVipAddressView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Province, city, area and street are joined with no separator. The contact name and end
        // limit date are passed as separate values.
        addressView.setText(addressInfo.getProvince_name()+
            addressInfo.getCity_name()+addressInfo.getArea_name()+addressInfo.getAddress(),addressInfo.getName(),addressInfo.getEnd_limit_date());

        // The first address uses the default layout params. Each later one gets a 10dp top margin,
        // so three addresses get margins of 0, 10 and 10 dp.
        if (i > 0) {
          params.topMargin = SystemUtil.dip2px(this, 10);
          ll_buy_address.addView(addressView, params);
        } else {
          ll_buy_address.addView(addressView);
        }
      }
    }else{
      buy_address.setVisibility(View.GONE);
    }
  }

  /**
   * Sends an asynchronous GET with the headers from Contanst.getHeads. The callback receives the
   * response as a list of VipIntroduceInfo.
   */
  private void getMealList(HashMap<String, String> map) {
    OkHttpUtils.getInstance().getAsync("https://api.example/meal/info", map, new HttpArrayObjectCallBack<VipIntroduceInfo>(this,VipIntroduceInfo.class) {
      @Override
      public void updateUi(ArrayList<VipIntroduceInfo> datas) {
        vipIntroduceInfos = datas;
        for (int i =0;i< datas.size();i++){
          mealPrice.add(vipIntroduceInfos.get(i).getName()+"￥"+vipIntroduceInfos.get(i).getPrice());
        }

        vipCardMealAdapter.update(mealPrice);

        // Shows the first plan until the user taps another card.
        setData(vipIntroduceInfos.get(0));
      }

      @Override
      public void updateUiNoData() {

      }
    }, Contanst.getHeads(this));
  }

}
