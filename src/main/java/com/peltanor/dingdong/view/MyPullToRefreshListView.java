/*
 * Wraps the pull-to-refresh list with page tracking for paged loading in both directions.
 * Pull-down and pull-up gestures go to a PullRefresh callback set by the caller. Pull-up first
 * checks page against totalPageCount and advances page before asking the callback to load more.
 * When there is no callback or no further page, a delayed handler message ends the refresh
 * animation and shows a no-more-data toast. The caller keeps page and totalPageCount current
 * through the setters and calls onDestroy to drop pending messages.
 */
package com.peltanor.dingdong.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.LoadingLayoutProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nz.baseutils.LogUtil;
import com.peltanor.dingdong.R;

public class MyPullToRefreshListView extends PullToRefreshListView {

    /**
     * Current page number, starting at 1; only the pull-up listener increments it.
     */
    private int page = 1;
    private int totalPageCount = 1; // 默认有一页数据

    /**
     * Loading callback; while it is null, both gestures just end after a second with the
     * no-more-data toast.
     */
    private PullRefresh pullRefresh;
    private Handler handler;

    private LoadingLayoutProxy llProxy;
    private ListView lvProduct;

    public MyPullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public MyPullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(final Context context) {

        // 初始化下拉部分
        llProxy = (LoadingLayoutProxy) getLoadingLayoutProxy(true, false);
        // These labels reach only the pull-down header, because the proxy was taken for the start
        // layout and not the end one.
        llProxy.setPullLabel(context.getString(R.string.go_on_pull));
        llProxy.setReleaseLabel(context.getString(R.string.refresh_fk));
        llProxy.setRefreshingLabel(context.getString(R.string.refreshhing));

        // 设置下拉刷新监听
        setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                LogUtil.e("onPullDownToRefresh", "onPullUpToRefresh=" + page);
                if (pullRefresh != null) {
                    pullRefresh.pullDownfresh();
                } else {
                    handler.sendEmptyMessageDelayed(2, 1000);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                LogUtil.e("onPullUpToRefresh",
                        "onPullUpToRefresh=" + page + "_totalPageCount=" + totalPageCount);
                // Example: with totalPageCount 3, pulls from page 1 and page 2 advance to 2 and 3
                // and load; at page 3 the pull ends with the toast.
                if (page >= totalPageCount) {
                    handler.sendEmptyMessageDelayed(2, 1000);
                } else {
                    if (pullRefresh != null) {
                        // page is raised before the callback, so pullUpfresh can read the page to
                        // load through getPage().
                        page++;
                        pullRefresh.pullUpfresh();
                    } else {
                        handler.sendEmptyMessageDelayed(2, 1000);
                    }
                }
            }
        });

        setMode(Mode.BOTH);// 设置可以下拉和上拉
        setScrollingWhileRefreshingEnabled(true);// 设置在下拉刷新的时候可以滚动，不设置成true时，在下拉刷新的时候是不能滚动的

        // Message what 2 ends the refresh and toasts no more data; what 3 ends it silently.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 2) {
                    onRefreshComplete();
                    Toast.makeText(context,
                            context.getString(R.string.no_more_data),
                            Toast.LENGTH_LONG).show();
                }
                if (msg.what == 3) {
                    onRefreshComplete();
                }
            };
        };

        getRefreshableView().setDivider(null);
        getRefreshableView().setVerticalScrollBarEnabled(false);
    }

    public ListView getContentListView() {
        return this.getRefreshableView();
    }

    public void setPullRefreshHandle(PullRefresh h) {
        pullRefresh = h;
    }

    public void setTotalPageCount(int totalPageCount) {
        this.totalPageCount = totalPageCount;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public void initPageAndTotalPage() {
        this.page = 1;
        this.totalPageCount = 1;
    }

    public void setAdapter(BaseAdapter adapter){
        getRefreshableView().setAdapter(adapter);
    }

    public void onDestroy(){
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }

    public interface PullRefresh {
        void pullDownfresh();

        void pullUpfresh();
    }

}
