/*
 * Shows a full-screen, three-page pager of guide images with dots that mark the current page.
 * Reaching the last page starts a STAY_TIME delay, after which the handler opens MainActivity and
 * closes this screen. The skip label does the same at once. onDestroy drops any pending delay and
 * recycles the page bitmaps.
 */
package com.peltanor.dingdong.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltanor.dingdong.R;
import com.peltanor.dingdong.adapter.MyViewPageAdapter;

import java.util.ArrayList;

/**
 * 引导页面
 */
public class GuidePageActivity extends Activity {
    private static final int PAGE_COUNT = 3;// 页面个数
    //停留时间
    private static final int STAY_TIME = 3000;
    private ViewPager viewPager;
    private ArrayList<ImageView> imageViews;
    private ArrayList<Bitmap> bpPages;// 界面背景图
    private TextView tv_skip;
    /**
     * One drawable per page. initGuideImage indexes this from 0 to PAGE_COUNT - 1, so its length
     * must not be less than PAGE_COUNT.
     */
    private int[] bitmaResId = {R.drawable.guid1, R.drawable.guid2, R.drawable.guid3};
    /**
     * Dot views filled by id in onCreate; index i marks pager position i.
     */
    private ImageView[] ivPointS;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, which follows the flag
        // setup.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.guide_page_layout);
        imageViews = new ArrayList<>();
        bpPages = new ArrayList<>();
        ivPointS = new ImageView[PAGE_COUNT];
        // The handler must exist before the page listener can post to it. The images must be built
        // before the adapter takes the imageViews list.
        initHandler();
        initGuideImage();
        viewPager = (ViewPager) findViewById(R.id.vp_guide);
        tv_skip = (TextView) findViewById(R.id.tv_skip);
        ivPointS[0] = (ImageView) findViewById(R.id.iv_point1);
        ivPointS[1] = (ImageView) findViewById(R.id.iv_point2);
        ivPointS[2] = (ImageView) findViewById(R.id.iv_point3);
        // 设置适配器
        MyViewPageAdapter<ImageView> myViewPageAdapter = new MyViewPageAdapter<>(imageViews);
        viewPager.setAdapter(myViewPageAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setSelectPoint(position);
                // With three pages, the last index is 3 - 1 = 2.
                if (position == imageViews.size() - 1) {
                    // A second visit to the last page restarts the wait instead of queueing more.
                    handler.removeMessages(1);
                    handler.sendEmptyMessageDelayed(1, STAY_TIME);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tv_skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GuidePageActivity.this, MainActivity.class));
                // Finishing removes the guide from the back stack, so Back from MainActivity does
                // not return here.
                finish();
            }
        });

    }

    private void initHandler() {
        // Every message that reaches this handler opens MainActivity; the only one sent is what =
        // 1 from the last-page listener.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                startActivity(new Intent(GuidePageActivity.this, MainActivity.class));
                finish();
            }
        };

    }

    /**
     * 初始化引导图
     */
    private void initGuideImage() {
        for (int i = 0; i < PAGE_COUNT; i++) {
            ImageView iv = new ImageView(this);
            iv.setBackgroundResource(bitmaResId[i]);
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageViews.add(iv);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing pending messages stops a delayed message from starting MainActivity after this
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        for (int i = 0; i < imageViews.size(); i++) {
            // Each background is read as a BitmapDrawable and detached from its view, and its
            // bitmap is recycled unless that has already happened.
            BitmapDrawable bd = (BitmapDrawable) imageViews.get(i).getBackground();
            imageViews.get(i).setBackgroundResource(0);
            bd.setCallback(null);
            if (!bd.getBitmap().isRecycled()) {
                bd.getBitmap().recycle();
            }
        }
    }

    /**
     * 设置选中的tip的背景
     */
    private void setSelectPoint(int selectItems) {
        // Example: selectItems = 1 gives dot 1 xyd_s and dots 0 and 2 xyd_no_s.
        for (int i = 0; i < ivPointS.length; i++) {
            if (i == selectItems) {
                ivPointS[selectItems].setBackgroundResource(R.drawable.xyd_s);
            } else {
                ivPointS[i].setBackgroundResource(R.drawable.xyd_no_s);
            }
        }
    }
}
