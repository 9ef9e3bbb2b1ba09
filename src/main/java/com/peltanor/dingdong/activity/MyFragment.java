/*
 * Lazy fragment for the personal page. It builds a MyLayoutView and a MyPresent when the lazy view
 * is created, then asks the presenter to refresh and load the user's info each time the lazy start
 * callback fires.
 */
package com.peltanor.dingdong.activity;

import android.app.Activity;
import android.os.Bundle;

import com.peltanor.dingdong.layoutview.MyLayoutView;
import com.peltanor.dingdong.present.MyPresent;

public class MyFragment extends LazyFragment
{
    public static final String INTENT_INT_INDEX = "index";
    private MyLayoutView myLayoutView;
    public MyFragment()
    {
    }

    /**
     * The language-switch callback travels in a field rather than in the arguments bundle, and it
     * is set on both this instance and the returned fragment. The index and the lazy-load flag go
     * in the bundle.
     */
    public MyFragment newInstance(int index, boolean lazyLoad, MyPresent.SwitchLanguageInter switchLanguageInter)
    {
        this.switchLanguageInter = switchLanguageInter;
        Bundle bundle = new Bundle();
        bundle.putInt(INTENT_INT_INDEX, index);
        bundle.putBoolean("intent_boolean_lazyLoad", lazyLoad);
        MyFragment fragment = new MyFragment();
        fragment.setArguments(bundle);
        fragment.switchLanguageInter = switchLanguageInter;
        return fragment;
    }

    private MyPresent myPresent;
    private MyPresent.SwitchLanguageInter switchLanguageInter;
    private Activity activity;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState)
    {
        super.onCreateViewLazy(savedInstanceState);
        myLayoutView= new MyLayoutView(getActivity());
        myPresent = new MyPresent(getActivity(), myLayoutView, switchLanguageInter);

        setContentView(myLayoutView.getLayoutView());
    }

    @Override
    protected void onFragmentStartLazy()
    {
        super.onFragmentStartLazy();

        // Both calls repeat on every lazy start, not only the first.
        myPresent.update();
        myPresent.getUserInfo();
    }

}
