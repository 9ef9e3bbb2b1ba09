/*
 * Drives a two-list category screen, with big categories on the left and sub-category groups on
 * the right, both filled from one asynchronous GET. Tapping a left item highlights it and jumps
 * the right list to the same index. When the right list stops scrolling, the left list follows its
 * first visible row, so the two lists stay aligned by index. The "service_id" intent extra picks
 * which category is selected first.
 */
package com.peltanor.dingdong.present;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.nz.baseutils.OkHttpUtils;
import com.peltanor.dingdong.adapter.ClassfyLeftAdapter;
import com.peltanor.dingdong.adapter.ClassfyRightAdapter;
import com.peltanor.dingdong.layoutview.ClassfyLayoutView;
import com.peltanor.dingdong.mkinterface.HttpArrayObjectCallBack;
import com.peltanor.dingdong.mode.ClassfyPageLeftInfo;
import com.peltanor.dingdong.mode.ClassfyPageRightInfo;
import com.peltanor.dingdong.util.Contanst;

import java.util.ArrayList;

public class ClassfyPresent {

    private ClassfyLayoutView layoutView;
    private Activity activity;
    private String serviceId;

    /**
     * serviceId is read before initData starts the request whose callback matches against it.
     */
    public ClassfyPresent(Activity activity, ClassfyLayoutView layoutView) {
        this.layoutView = layoutView;
        this.activity = activity;
        this.serviceId = activity.getIntent().getStringExtra("service_id");
        initData();
    }

    /**
     * Instance initializers run before the constructor body, so these lists already exist when
     * initData builds the adapters on them.
     */
    private ArrayList<ClassfyPageRightInfo> rightInfos = new ArrayList<>();
    private ArrayList<ClassfyPageLeftInfo> leftInfos = new ArrayList<>();
    /**
     * True only while the user is dragging the right list; idle and fling both reset it.
     */
    private boolean scrollFlag = false;
    ClassfyLeftAdapter leftAdapter;
    ClassfyRightAdapter rightAdapter;
    private ArrayList<ClassfyPageLeftInfo> data = new ArrayList<>();

    protected void initData() {
        leftAdapter = new ClassfyLeftAdapter(activity, leftInfos);
        layoutView.getMk_big_class().setAdapter(leftAdapter);

        rightAdapter = new ClassfyRightAdapter(activity, rightInfos);
        layoutView.getMk_all_sub_class().setAdapter(rightAdapter);

        layoutView.getMk_all_sub_class().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_TOUCH_SCROLL:
                        scrollFlag = true;
                        break;
                    // For example, if the right list settles with row 3 at the top, the left list
                    // scrolls to and highlights item 3. This works because both lists come from
                    // the same response.
                    case SCROLL_STATE_IDLE:
                        scrollFlag = false;

                        layoutView.getMk_big_class().smoothScrollToPosition(layoutView.getMk_all_sub_class().getFirstVisiblePosition());
                        leftAdapter.setSelectPos(layoutView.getMk_all_sub_class().getFirstVisiblePosition());
                        break;
                    case SCROLL_STATE_FLING:
                        scrollFlag = false;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // The left position is used directly as the right list index.
        layoutView.getMk_big_class().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                leftAdapter.setSelectPos(position);
                layoutView.getMk_all_sub_class().setSelection(position);
            }
        });
        getPage();
    }

    public void getPage() {
        // The request carries the headers built by Contanst.getHeads, and the callback is given
        // ClassfyPageRightInfo.class as its element type.
        OkHttpUtils.getInstance().getAsync("https://shop.example/index/class", new HttpArrayObjectCallBack<ClassfyPageRightInfo>(activity, ClassfyPageRightInfo.class) {
            @Override
            public void updateUi(ArrayList<ClassfyPageRightInfo> classInfos) {
                // The right side takes the response list itself, while each element is appended to
                // the existing list that the left adapter was built with.
                rightInfos = classInfos;
                for (int i = 0; i < classInfos.size(); i++) {
                    leftInfos.add(classInfos.get(i));
                }
                leftAdapter.update(leftInfos);
                // select the category passed in via "service_id", or the first one
                int position = 0;
                // Matching compares string forms, so serviceId "12" selects the item whose id is
                // 12. An empty or absent extra matches nothing and leaves the first item selected.
                for (int i = 0; i < leftInfos.size(); i++){
                    if (!TextUtils.isEmpty(serviceId)){
                        if (serviceId.equals(leftInfos.get(i).getId()+"")){
                            position = i;
                            break;
                        }
                    }
                }
                layoutView.getMk_big_class().smoothScrollToPosition(position);
                leftAdapter.setSelectPos(position);
                // The right adapter gets its data before setSelection, so the right list can jump
                // to the matched category.
                rightAdapter.update(rightInfos);
                layoutView.getMk_all_sub_class().setSelection(position);
            }

            @Override
            public void updateUiNoData() {

            }

        }, Contanst.getHeads(activity));
    }

}
