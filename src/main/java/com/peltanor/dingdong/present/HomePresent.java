/*
 * Drives the home screen through its layout view: initData binds adapters over a new IndexInfo,
 * initEvent wires clicks and scroll handling, and updateData replaces indexInfo with the server's
 * data and refills each section. The city saved in SharedPreferences decides which city_id
 * updateData sends. The constructor either asks for fine location with request code 600 or calls
 * initLoction, which fetches the open cities and saves one when none is stored. saveCity always
 * ends with showCity and updateData, so every city change reloads the page.
 */
package com.peltanor.dingdong.present;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.nz.baseutils.OkHttpUtils;
import com.nz.baseutils.PicassUtil;
import com.nz.baseutils.SharedPreferencesUtil;
import com.peltanor.dingdong.R;
import com.peltanor.dingdong.activity.ClassfyActivity;
import com.peltanor.dingdong.activity.ServiceIntroduceActivity;
import com.peltanor.dingdong.adapter.IndexArticleAdapter;
import com.peltanor.dingdong.adapter.IndexClassfyAdapter;
import com.peltanor.dingdong.adapter.MyViewPageAdapter;
import com.peltanor.dingdong.layoutview.HomeLayoutView;
import com.peltanor.dingdong.manager.LoginManager;
import com.peltanor.dingdong.mkinterface.HttpArrayObjectCallBack;
import com.peltanor.dingdong.mkinterface.HttpObjectCallBack;
import com.peltanor.dingdong.mode.CityInfo;
import com.peltanor.dingdong.mode.IndexInfo;
import com.peltanor.dingdong.mode.RecommendInfo;
import com.peltanor.dingdong.util.Contanst;
import com.peltanor.dingdong.view.MyScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Presenter of the home tab: banner, class grid, three hot services, tips and the city row.
 * The chosen city is saved as "city_id" and "city_name", which the service page reads.
 */
public class HomePresent extends BasePresent<HomeLayoutView> {

    /**
     * True while the page is scrolled to the top (transparent status bar).
     */
    public boolean hasScrollTop;

    // No field initialisers: initData runs inside the super constructor, before they would.
    private StatusBarInter statusBarInter;
    /**
     * Starts as a new IndexInfo whose lists back the class and article adapters until the first
     * response; updateUi then replaces it, so the click handlers index whichever instance is
     * current.
     */
    private IndexInfo indexInfo;
    /**
     * Starts with an empty list of views and is given freshly built ImageViews on every response.
     */
    private MyViewPageAdapter<ImageView> bannerAdapter;
    private IndexClassfyAdapter classfyAdapter;
    private IndexArticleAdapter articleAdapter;

    public HomePresent(Activity activity, HomeLayoutView layoutView) {
        super(activity, layoutView);
        hasScrollTop = true;
        // On API 23 and up without the grant, only the request is made and no city is chosen here;
        // below 23 the permission is granted at install, so initLoction runs at once.
        if (Build.VERSION.SDK_INT >= 23 && activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // MainActivity calls initLoction when request 600 is granted.
            activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 600);
        } else {
            initLoction();
        }
    }

    @Override
    protected void initData() {
        indexInfo = new IndexInfo();
        bannerAdapter = new MyViewPageAdapter<>(new ArrayList<ImageView>());
        layoutView.getVp_banner().setAdapter(bannerAdapter);
        classfyAdapter = new IndexClassfyAdapter(activity, indexInfo.getClass_list());
        layoutView.getGv_class().setAdapter(classfyAdapter);
        articleAdapter = new IndexArticleAdapter(activity, indexInfo.getArticle());
        layoutView.getLv_tips().setAdapter(articleAdapter);
        // Shows the saved city name, or the prompt when none is saved, before any network reply.
        showCity();
    }

    /**
     * The handlers look up indexInfo when clicked, not when wired, so they follow each updateData.
     */
    @Override
    protected void initEvent() {
        layoutView.getGv_class().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, ClassfyActivity.class);
                // The id becomes a String extra, e.g. 12 becomes "12"; position lines up with
                // indexInfo's class list because updateUi passes that same list to classfyAdapter.
                intent.putExtra("service_id", "" + indexInfo.getClass_list().get(position).getId());
                activity.startActivity(intent);
            }
        });
        // Slots 0, 1 and 2 map to recommend entries 0 to 2, the same order in which updateUi fills
        // them through showHot.
        layoutView.getCl_service1().setOnClickListener(new HotClick(0));
        layoutView.getRl_service2().setOnClickListener(new HotClick(1));
        layoutView.getRl_service3().setOnClickListener(new HotClick(2));
        layoutView.getTv_location().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getOpenCity(true);
            }
        });
        layoutView.getSc_index().setOnScrollListener(new MyScrollView.OnScrollListener() {
            @Override
            public void onScrollStart() {
                // Leaving the top turns the search bar white and, when an interface is set, asks
                // for the white status bar; the public flag records the state for callers.
                hasScrollTop = false;
                setTranslateTitle();
                if (statusBarInter != null) {
                    statusBarInter.setWhiteStatusHome();
                }
            }

            @Override
            public void onScrollTop() {
                // Undoes onScrollStart: the search bar goes back to transparent and the other
                // status style is requested.
                hasScrollTop = true;
                layoutView.getRl_search().setBackgroundColor(Color.TRANSPARENT);
                if (statusBarInter != null) {
                    statusBarInter.setTranslateStatus();
                }
            }
        });
    }

    /**
     * Opens the service page for one hot slot; pos is fixed when wired and indexes indexInfo's
     * recommend list only when clicked.
     */
    class HotClick implements View.OnClickListener {
        private int pos;

        HotClick(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View view) {
            // Without a stored login only a toast is shown and no page opens.
            if (LoginManager.getInstance().getLoginInfo(activity) == null) {
                Toast.makeText(activity, R.string.please_load, Toast.LENGTH_LONG).show();
                return;
            }
            Intent intent = new Intent(activity, ServiceIntroduceActivity.class);
            intent.putExtra("service_id", "" + indexInfo.getRecommend().get(pos).getId());
            activity.startActivity(intent);
        }
    }

    /**
     * Optional; while unset, scrolling only restyles the search bar.
     */
    public void setStatusBarInter(StatusBarInter statusBarInter) {
        this.statusBarInter = statusBarInter;
    }

    /**
     * The title style of the scrolled page: a white search bar under the white status bar.
     */
    public void setTranslateTitle() {
        layoutView.getRl_search().setBackgroundColor(Color.WHITE);
    }

    /**
     * Sends the saved city_id when it is positive, else the login's city_id, else no city_id at
     * all; e.g. a saved 5 sends city_id=5 even if the login's city is 3. The reply is parsed into
     * an IndexInfo and applied in updateUi.
     */
    public void updateData() {
        Map<String, String> params = new HashMap<>();
        int cityId = SharedPreferencesUtil.getInstance(activity).getInt("city_id", 0);
        if (cityId > 0) {
            params.put("city_id", "" + cityId);
        } else if (LoginManager.getInstance().getLoginInfo(activity) != null) {
            params.put("city_id", "" + LoginManager.getInstance().getLoginInfo(activity).getCity_id());
        }
        OkHttpUtils.getInstance().getAsync("https://app-server.example/index/info", params, new HttpObjectCallBack<IndexInfo>(activity, IndexInfo.class) {
            @Override
            public void updateUi(IndexInfo info) {
                // Replaced before the views are refilled so clicks index the same lists the
                // adapters are about to show.
                indexInfo = info;
                // Banner views are rebuilt on each response, one cropped ImageView per banner
                // entry, with images loaded through PicassUtil.
                ArrayList<ImageView> pics = new ArrayList<>();
                for (int i = 0; i < info.getBanner().size(); i++) {
                    ImageView imageView = new ImageView(activity);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    PicassUtil.loadImg(activity, info.getBanner().get(i).getImage_url(), imageView);
                    pics.add(imageView);
                }
                bannerAdapter.updateData(pics);
                classfyAdapter.update(info.getClass_list());
                articleAdapter.update(info.getArticle());
                ArrayList<RecommendInfo> hot = info.getRecommend();
                // The whole hot block hides when recommend is empty; with one or two entries
                // showHot hides just the unused slots.
                layoutView.getLl_hot_service().setVisibility(hot.size() > 0 ? View.VISIBLE : View.GONE);
                showHot(hot, 0, layoutView.getCl_service1(), layoutView.getTv_service_name(), layoutView.getTv_service_money(), layoutView.getIv_hot1());
                showHot(hot, 1, layoutView.getRl_service2(), layoutView.getTv_service2_name(), layoutView.getTv_service2_money(), layoutView.getIv_hot2());
                showHot(hot, 2, layoutView.getRl_service3(), layoutView.getTv_service3_name(), layoutView.getTv_service3_money(), layoutView.getIv_hot3());
            }

            // A reply without data leaves the page as it was.
            @Override
            public void updateUiNoData() {

            }
        }, Contanst.getHeads(activity));
    }

    /**
     * Fills slot pos from hot, or hides it when pos is past the end; e.g. with 2 entries, pos 0
     * and 1 show and pos 2 hides the third slot. Visibility is set again each time, so a slot
     * hidden by an earlier, shorter reply reappears.
     */
    private void showHot(ArrayList<RecommendInfo> hot, int pos, View slot, TextView name, TextView money, ImageView pic) {
        if (pos >= hot.size()) {
            slot.setVisibility(View.GONE);
            return;
        }
        slot.setVisibility(View.VISIBLE);
        name.setText(hot.get(pos).getService_name());
        money.setText("" + hot.get(pos).getPrice());
        PicassUtil.loadImg(activity, hot.get(pos).getImage_url(), pic);
    }

    /**
     * Relabels the static texts after MyPresent switched the language, then reloads the data.
     */
    public void switchLanguage() {
        layoutView.getTv_hot_tag().setText(activity.getString(R.string.layout_hot_service));
        layoutView.getTv_jx_tag().setText(activity.getString(R.string.layout_jx_tips));
        layoutView.getEt_key_word().setHint(activity.getString(R.string.layout_search_hint));
        // showCity runs again because the no-city prompt comes from a string resource in the new
        // language; updateData then fetches the home data again.
        showCity();
        updateData();
    }

    /**
     * Sets the city when none is saved yet. There is no reverse geocoding, so the city is the
     * login's city when it is open, else the first open city.
     */
    public void initLoction() {
        // 0 is getInt's default here and means no city was stored; a city saved in an earlier run
        // is kept and never replaced by this call.
        if (SharedPreferencesUtil.getInstance(activity).getInt("city_id", 0) == 0) {
            getOpenCity(false);
        }
    }

    private void showCity() {
        String cityName = SharedPreferencesUtil.getInstance(activity).getString("city_name");
        // A missing or empty city_name shows the select_open_city prompt.
        layoutView.getTv_location().setText(TextUtils.isEmpty(cityName) ? activity.getString(R.string.select_open_city) : cityName);
    }

    /**
     * The stored id is what the next updateData sends, and the stored picker text is what showCity
     * displays.
     */
    private void saveCity(CityInfo cityInfo) {
        SharedPreferencesUtil.getInstance(activity).putInt("city_id", cityInfo.getId());
        SharedPreferencesUtil.getInstance(activity).putString("city_name", cityInfo.getPickerViewText());
        showCity();
        updateData();
    }

    /**
     * Loads the open cities; with pick, lets the user choose one, otherwise takes the default.
     */
    private void getOpenCity(final boolean pick) {
        OkHttpUtils.getInstance().getAsync("https://api.shop.example/utils/openCity", new HttpArrayObjectCallBack<CityInfo>(activity, CityInfo.class) {
            @Override
            public void updateUi(final ArrayList<CityInfo> cities) {
                // An empty list changes nothing in either mode, so no city is saved.
                if (cities.size() == 0) {
                    return;
                }
                if (pick) {
                    OptionsPickerView picker = new OptionsPickerBuilder(activity, new OnOptionsSelectListener() {
                        @Override
                        public void onOptionsSelect(int options1, int options2, int options3, View v) {
                            saveCity(cities.get(options1));
                        }
                    }).setTitleText(activity.getString(R.string.select_open_city)).build();
                    picker.setPicker(cities);
                    picker.show();
                    return;
                }
                // Defaults to the first open city, replaced by the login's city when its id is in
                // the list; e.g. open ids 1, 4, 9 with login city 4 save 4, with login city 7 save
                // 1.
                CityInfo city = cities.get(0);
                if (LoginManager.getInstance().getLoginInfo(activity) != null) {
                    // The loop does not break, so with duplicate ids the last match wins.
                    for (CityInfo c : cities) {
                        if (c.getId() == LoginManager.getInstance().getLoginInfo(activity).getCity_id()) {
                            city = c;
                        }
                    }
                }
                saveCity(city);
            }

            @Override
            public void updateUiNoData() {

            }
        }, Contanst.getHeads(activity));
    }

    public interface StatusBarInter {
        void setWhiteStatusHome();

        void setTranslateStatus();
    }
}
