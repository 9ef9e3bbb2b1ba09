/*
 * Lazily builds an order list screen and keeps it refreshed. When the lazy view is created it
 * makes an OrderLayoutView and an OrderPresent that shares that view and the pay callback. It then
 * reloads the data on every lazy resume and whenever update() is called from outside.
 */
package com.peltanor.dingdong.activity;

import android.app.Activity;
import android.os.Bundle;

import com.peltanor.dingdong.adapter.OrderListAdapter;
import com.peltanor.dingdong.layoutview.OrderLayoutView;
import com.peltanor.dingdong.present.OrderPresent;

public class OrderFragment extends LazyFragment {

    private Activity activity;
    public static final String INTENT_INT_INDEX = "index";

    private OrderLayoutView layoutView;
    private OrderPresent orderPresent;
    private OrderListAdapter.JustPay justPay;

    /**
     * Puts the index and the lazy-load flag into the arguments bundle. The JustPay callback is
     * kept only in fields, on both this object and the new fragment, not in the bundle.
     */
    public OrderFragment newInstance(int index, boolean isLazyLoad, OrderListAdapter.JustPay justPay) {
        this.justPay = justPay;

        Bundle bundle = new Bundle();
        bundle.putInt(INTENT_INT_INDEX, index);
        bundle.putBoolean("intent_boolean_lazyLoad", isLazyLoad);

        OrderFragment fragment = new OrderFragment();

        fragment.setArguments(bundle);
        fragment.justPay = justPay;
        return fragment;
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);

        layoutView = new OrderLayoutView(getActivity());
        // The presenter must exist before onResumeLazy runs, because that method calls updateData
        // on it unconditionally.
        orderPresent = new OrderPresent(getActivity(), layoutView, justPay);
        setContentView(layoutView.getLayoutView());
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        orderPresent.updateData();
    }

    public void update() {

        // The null check lets update() be called before onCreateViewLazy has built the presenter;
        // in that case it does nothing.
        if (orderPresent != null){
            orderPresent.updateData();

        }
    }


}
