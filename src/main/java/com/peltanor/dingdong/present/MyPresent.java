/*
 * Binds the profile screen: the constructor attaches click handlers, shows the cached login info,
 * asks the server for fresh user info, and sets the language switch from Contanst.LANGUAGE_TYPE.
 * Several entries check the LoginManager login info and show a please_load toast when there is
 * none. Others read userInfo, which stays null until the reply from getUserInfo arrives. The
 * language entry flips isFanti, saves the type, tells the host through SwitchLanguageInter, and
 * reloads the labels through updateCurrentPage.
 */
package com.peltanor.dingdong.present;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.nz.baseutils.LanguageUtil;
import com.nz.baseutils.OkHttpUtils;
import com.nz.baseutils.PhoneUtils;
import com.nz.baseutils.PicassUtil;
import com.nz.baseutils.SharedPreferencesUtil;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.activity.ApplyAgentActivity;
import com.peltanor.dingdong.activity.DiscountCouponsActivity;
import com.peltanor.dingdong.activity.MyAddressActivity;
import com.peltanor.dingdong.activity.MyAgentActivity;
import com.peltanor.dingdong.activity.PersonActivity;
import com.peltanor.dingdong.activity.VipIntroduceActivity;
import com.peltanor.dingdong.activity.WalletActivity;
import com.peltanor.dingdong.activity.WebViewActivity;
import com.peltanor.dingdong.layoutview.MyLayoutView;
import com.peltanor.dingdong.manager.LoginManager;
import com.peltanor.dingdong.mkinterface.HttpObjectCallBack;
import com.peltanor.dingdong.mkpop.SelectPicPopupWindow;
import com.peltanor.dingdong.mode.MyYearCard;
import com.peltanor.dingdong.mode.UserInfo;
import com.peltanor.dingdong.util.Contanst;
import com.peltanor.dingdong.wxapi.WXLoadActivity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MyPresent {
    Activity activity;
    MyLayoutView layoutView;
    /**
     * The server's copy of the user, set only by the getUserInfo response. It is null while logged
     * out or until the first reply, so the handlers check it before use.
     */
    UserInfo userInfo;
    /**
     * True while traditional Chinese ("zh_MO") is active; the constructor sets it from
     * Contanst.LANGUAGE_TYPE and the language entry flips it.
     */
    private boolean isFanti=false;
    /**
     * May be null; the language handler checks it before calling.
     */
    public SwitchLanguageInter switchLanguageInter;
   /**
    * Handlers are attached first, then the cached info is shown, then the request starts. The
    * switch background is set last: any language type other than "zh_MO" shows the closed switch.
    */
   public MyPresent(Activity activity, MyLayoutView currentView, SwitchLanguageInter switchLanguageInter) {
        this.activity = activity;
        this.layoutView = currentView;
       this.switchLanguageInter=switchLanguageInter;
        initData();
        update();
        getUserInfo();
        if (Contanst.LANGUAGE_TYPE.equals("zh_MO")){
            isFanti=true;
            layoutView.getTv_language_switch().setBackgroundResource(R.drawable.open_swtich);
        }else {
            layoutView.getTv_language_switch().setBackgroundResource(R.drawable.close_swtich);

        }
    }

    protected void initData() {
        // The reset text, the photo and the name all lead to gotoPersonMsg.
        layoutView.getTv_reset().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoPersonMsg();
            }
        });
        layoutView.getIv_photo().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoPersonMsg();
            }
        });
        layoutView.getTv_name().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoPersonMsg();
            }
        });
        layoutView.getIv_bk().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is checked through LoginManager, but the meal id comes from userInfo. If
                // the reply has not arrived or holds no year card, VipIntroduceActivity opens
                // without the "meai_id" extra.
                if (LoginManager.getInstance().getLoginInfo(activity)!=null){
                    Intent intent=new Intent(activity, VipIntroduceActivity.class);
                    if (userInfo!=null&&userInfo.getYear_card()!=null&&userInfo.getYear_card().size()>0){
                        if (userInfo.getYear_card().get(0).getIs_year_card()!=null)
                            intent.putExtra("meai_id",userInfo.getYear_card().get(0).getIs_year_card().getMeal_id());

                    }

                    activity.startActivity(intent);

                }else {
                    Toast.makeText(activity,R.string.please_load,Toast.LENGTH_LONG).show();
                }
            }
        });

        layoutView.getRl_my_address().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LoginManager.getInstance().getLoginInfo(activity)!=null){
                    activity.startActivity(new Intent(activity, MyAddressActivity.class));

                }else {
                    Toast.makeText(activity,R.string.please_load,Toast.LENGTH_LONG).show();
                }
            }
        });
        layoutView.getRl_applay_dy().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LoginManager.getInstance().getLoginInfo(activity)!=null){
                    // Only a userInfo that has arrived with user_agent 0 opens the application
                    // screen, with request code 500, whose result goes to the activity's
                    // onActivityResult. A null userInfo or any other value opens MyAgentActivity.
                    if (userInfo!=null&&userInfo.getUser_agent()==0){
                        activity.startActivityForResult(new Intent(activity,
                                ApplyAgentActivity.class),500);
                    }else {
                        activity.startActivity(new Intent(activity, MyAgentActivity.class));
                    }
                }else {
                    Toast.makeText(activity,R.string.please_load,Toast.LENGTH_LONG).show();
                }

            }
        });
        layoutView.getRl_my_yhj().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LoginManager.getInstance().getLoginInfo(activity)!=null){
                    activity.startActivity(new Intent(activity, DiscountCouponsActivity.class));
                }else{
                    Toast.makeText(activity,R.string.please_load,Toast.LENGTH_LONG).show();
                }

            }
        });
        layoutView.getRl_my_contacts().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This checks userInfo rather than login because the service number comes from the
                // server reply; the popup's first choice dials that number and the second does
                // nothing.
                if (userInfo!=null){
                    new SelectPicPopupWindow(activity, userInfo.getService_mobile(), activity.getString(R.string.pickerview_cancel), new SelectPicPopupWindow.SelectPos() {
                        @Override
                        public void clickfirst() {
                            PhoneUtils.skipToDial(activity,userInfo.getService_mobile());
                        }

                        @Override
                        public void clickTwo() {

                        }
                    });
                }else {
                    Toast.makeText(activity,R.string.please_load,Toast.LENGTH_LONG).show();
                }
            }
        });
        layoutView.getRl_my_font().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The locale, switch image and LANGUAGE_TYPE change first; then the type is saved
                // under "language" and passed to the listener, and only then is isFanti flipped.
                // From zh_CN (isFanti false), a click sets Locale.TAIWAN and "zh_MO", and isFanti
                // becomes true.
                if (!isFanti){
                    LanguageUtil.initI18(activity,Locale.TAIWAN);
                    layoutView.getTv_language_switch().setBackgroundResource(R.drawable.open_swtich);
                    Contanst.LANGUAGE_TYPE="zh_MO";
                }else {
                    LanguageUtil.initI18(activity,Locale.CHINESE);
                    layoutView.getTv_language_switch().setBackgroundResource(R.drawable.close_swtich);
                    Contanst.LANGUAGE_TYPE="zh_CN";
                }
                SharedPreferencesUtil.getInstance(activity).putString("language",Contanst.LANGUAGE_TYPE);
                if (switchLanguageInter!=null){
                    switchLanguageInter.onSwitch(Contanst.LANGUAGE_TYPE);
                }
                isFanti=!isFanti;
                // Reloads the labels from resources once the locale has changed.
                updateCurrentPage();
            }
        });
        layoutView.getRl_my_about().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(activity, WebViewActivity.class);
                intent.putExtra("webUrl","https://app-server.example/view/privacy");
                // The title extra is stored as an int resource id, not as text.
                intent.putExtra("title",R.string.my_about_dd);
                activity.startActivity(intent);
            }
        });
        layoutView.getRl_my_ys().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(activity, WebViewActivity.class);
                intent.putExtra("webUrl","https://app-server.example/view/agreement");
                intent.putExtra("title",R.string.my_yszc);
                activity.startActivity(intent);
            }
        });
        layoutView.getRl_my_wallet().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LoginManager.getInstance().getLoginInfo(activity)!=null){
                    Intent intent=new Intent(activity, WalletActivity.class);
                    // Without the server reply, the wallet opens with no money_mop extra.
                    if (userInfo!=null){
                        intent.putExtra("money_mop",userInfo.getMoney_mop());
                    }
                   activity.startActivity(intent);

                }else {
                    Toast.makeText(activity,R.string.please_load,Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    /**
     * A logged-in user goes to the profile; anyone else is sent to WXLoadActivity instead of
     * getting a toast.
     */
    private void gotoPersonMsg() {
        if (LoginManager.getInstance().getLoginInfo(activity)!=null){
            activity.startActivity(new Intent(activity, PersonActivity.class));
        }else {
            activity.startActivity(new Intent(activity, WXLoadActivity.class));
        }
    }

    /**
     * Shows the cached login info; getUserInfo shows the server's name and avatar once they
     * arrive.
     */
    public void update(){
        UserInfo loginInfo=LoginManager.getInstance().getLoginInfo(activity);
        if (loginInfo!=null){
            layoutView.getTv_name().setText(loginInfo.getNickname());
            layoutView.getTv_uid().setText(activity.getString(R.string.user_uid)+" "+loginInfo.getId());
            if (!TextUtils.isEmpty(loginInfo.getAvatar()))
                PicassUtil.loadImg(activity,loginInfo.getAvatar(),layoutView.getIv_photo());
        }else {
            // When logged out, the default photo and the no_load and platm_introduce texts replace
            // whatever user was shown before, so calling update after a logout resets the header.
            PicassUtil.loadImg(activity, R.drawable.normal_photo,layoutView.getIv_photo());
            layoutView.getTv_name().setText(R.string.no_load);
            layoutView.getTv_uid().setText(R.string.platm_introduce);

        }
    }
    public void getUserInfo() {
        // Returns early when logged out, leaving userInfo as it was.
        if (LoginManager.getInstance().getLoginInfo(activity)==null){
            return;
        }
        String id = LoginManager.getInstance().getLoginInfo(activity).getId();
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", id);
        // Concatenating with an empty string turns city_id into text, whatever its type.
        params.put("city_id",LoginManager.getInstance().getLoginInfo(activity).getCity_id()+"");
        OkHttpUtils.getInstance().getAsync("https://app-server.example/user/info", params, new HttpObjectCallBack<UserInfo>(activity, UserInfo.class) {
            @Override
            public void updateUi(UserInfo info) {
                // Once stored, userInfo supplies the meal id, service number, agent state and
                // balance to the click handlers.
                userInfo=info;
                layoutView.getTv_name().setText(userInfo.getNickname());
                if (!TextUtils.isEmpty(userInfo.getAvatar()))
                    PicassUtil.loadImg(activity,userInfo.getAvatar(),layoutView.getIv_photo());
                // Only the first year card is used. The card row shows whenever the list is not
                // empty, but the background image and the date text are set only when its
                // is_year_card entry is present. The text is the effect_date string followed by
                // start, a hyphen and end.
                if (userInfo.getYear_card()!=null&&userInfo.getYear_card().size()>0){
                    layoutView.getRl_card_msg().setVisibility(View.VISIBLE);
               MyYearCard cardinfo=userInfo.getYear_card().get(0).getIs_year_card();
               if (cardinfo!=null){
                   PicassUtil.loadImg(activity,cardinfo.getMeal_user_back_img(),layoutView.getIv_bk());
                   layoutView.getTv_card_deal_time().setText(activity.getString(R.string.effect_date)+cardinfo.getStart_limit_date()+"-"+cardinfo.getEnd_limit_date());
               }
                }else {
                    layoutView.getRl_card_msg().setVisibility(View.GONE);
                }
            }

            @Override
            public void updateUiNoData() {

            }
        },Contanst.getHeads(activity));

    }

    /**
     * Runs after a language switch: it sets the static labels from resources again, then redraws
     * the header and fetches the user info again.
     */
    public void updateCurrentPage(){
        layoutView.getTv_yuer_flag().setText(activity.getString(R.string.my_yuer));
        layoutView.getTv_address_flag().setText(activity.getString(R.string.my_address));
        layoutView.getTv_sqdl_flag().setText(activity.getString(R.string.my_apply_dl));
        layoutView.getTv_yhlj_flag().setText(activity.getString(R.string.my_yhj));
        layoutView.getTv_ljkf_flag().setText(activity.getString(R.string.my_contacts));
        layoutView.getTv_zwft_flag().setText(activity.getString(R.string.my_font));
        layoutView.getTv_about_flag().setText(activity.getString(R.string.about));
        layoutView.getTv_yszc_flag().setText(activity.getString(R.string.my_yszc));
        layoutView.getTv_no_more_content().setText(activity.getString(R.string.no_more_content));
        update();
        getUserInfo();
    }
    /**
     * The host implements this to react to a language change; the language handler passes "zh_MO"
     * or "zh_CN".
     */
    public  interface SwitchLanguageInter {
          void onSwitch(String type);
    }
}
