/*
 * Hosts a map screen whose view and MapPresent are created only when the lazy base class builds
 * the content, then forwards lifecycle events to that presenter. Each forward checks for null,
 * because the presenter does not exist until onCreateViewLazy has run.
 */
package com.peltanor.dingdong.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.peltanor.dingdong.R;
import com.peltanor.dingdong.present.MapPresent;
import com.peltanor.dingdong.present.MyPresent;

public class MapFragment extends LazyFragment
{
    public static final String INTENT_INT_INDEX = "index";

    public MapFragment()
    {
    }

    /**
     * Builds a separate fragment whose arguments carry the index and the lazy-load flag. The
     * instance it is called on is left unchanged.
     */
    public MapFragment newInstance(int index, boolean lazyLoad)
    {
        Bundle bundle = new Bundle();
        bundle.putInt(INTENT_INT_INDEX, index);
        bundle.putBoolean("intent_boolean_lazyLoad", lazyLoad);
        MapFragment fragment = new MapFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private MapPresent mapPresent;
    private MyPresent.SwitchLanguageInter switchLanguageInter;
    private Activity activity;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState)
    {
        super.onCreateViewLazy(savedInstanceState);
        View view = getActivity().getLayoutInflater().inflate(R.layout.periphery_map, null);
        // The presenter receives the inflated view together with savedInstanceState, and it drives
        // that view from then on.
        mapPresent = new MapPresent(getActivity(), view, savedInstanceState);
        setContentView(view);
    }

    @Override
    protected void onFragmentStartLazy()
    {
        super.onFragmentStartLazy();

    }

    @Override
    protected void onDestroyViewLazy()
    {
        super.onDestroyViewLazy();
        if (null != mapPresent)
        {
            mapPresent.onDestroy();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (null != mapPresent)
        {
            mapPresent.onDestroy();
        }
    }

    @Override
    protected void onResumeLazy()
    {
        super.onResumeLazy();
        if (null != mapPresent)
        {
            mapPresent.onResume();
        }
    }

    /**
     * This is not a lifecycle override, so the map is paused only when outside code calls it.
     */
    public void onPausePresent()
    {
        if (null != mapPresent)
        {
            mapPresent.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        if (null != mapPresent)
        {
            mapPresent.onSaveInstanceState(outState);
        }
    }
}
