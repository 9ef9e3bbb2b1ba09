/*
 * Hosts the home screen as a lazily loaded fragment. HomeLayoutView and HomePresent are created in
 * onCreate. The layout view becomes the content when lazy view creation runs, and the presenter
 * refreshes its data each time the lazy start fires. The fragment also gives access to the
 * presenter and view and passes title-colour requests to the presenter.
 */
package com.peltanor.dingdong.activity;

import android.app.Activity;
import android.os.Bundle;

import com.peltanor.dingdong.layoutview.HomeLayoutView;
import com.peltanor.dingdong.present.HomePresent;

public class HomeFragment extends LazyFragment {
   /**
    * Bundle key under which newInstance stores the page index.
    */
   public static final String INTENT_INT_INDEX="index";
    private Activity activity;
   private HomePresent homePresent;
    private HomeLayoutView homeLayoutView;
    private HomePresent.StatusBarInter statusBarInter;
    /**
     * The index and lazy-load flag go in the arguments bundle, but statusBarInter is kept only in
     * a field on the new fragment.
     */
    public HomeFragment newInstance(int index, boolean lazyLoad,HomePresent.StatusBarInter statusBarInter){
        Bundle bundle = new Bundle();
        bundle.putInt(INTENT_INT_INDEX,index);
        bundle.putBoolean("intent_boolean_lazyLoad",lazyLoad);
        HomeFragment fragment = new HomeFragment();
        fragment.setArguments(bundle);
        fragment.statusBarInter=statusBarInter;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both are built here so they exist before onCreateViewLazy and onFragmentStartLazy use
        // them.
        homeLayoutView=new HomeLayoutView(getActivity());
        homePresent =new HomePresent(getActivity(),homeLayoutView);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);

        // The status bar listener reaches the presenter before the layout is set as content.
        homePresent.setStatusBarInter(statusBarInter);
        setContentView(homeLayoutView.getLayoutView());
    }

    @Override
    protected void onFragmentStartLazy() {
        super.onFragmentStartLazy();
        // Data is requested again on every lazy start, not just the first.
        homePresent.updateData();
    }

    public HomePresent getHomePresent() {
        return homePresent;
    }

    public HomeLayoutView getHomeLayoutView() {
        return homeLayoutView;
    }

    public void setWhiteTitle(){
        // The title is switched only while the presenter's hasScrollTop flag is false; otherwise
        // this call does nothing.
        if(!homePresent.hasScrollTop){
            homePresent.setTranslateTitle();
        }
    }
}
