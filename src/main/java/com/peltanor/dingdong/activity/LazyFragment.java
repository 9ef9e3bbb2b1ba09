/*
 * Defers building a fragment's content until it first becomes visible, and adds Lazy lifecycle
 * hooks for subclasses to override. onCreateView returns a new FrameLayout root; onCreateViewLazy
 * fills it through setContentView, either at once (lazy loading off, or already visible) or later
 * from setUserVisibleHint. isInit marks that the content was built and gates every hook. isStart
 * keeps onFragmentStartLazy and onFragmentStopLazy alternating, whether visibility hints or
 * onStart and onStop drive them. onDestroyView clears both flags, so a recreated view goes through
 * lazy creation again.
 */
package com.peltanor.dingdong.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base of the main tabs. With the argument "intent_boolean_lazyLoad" true, the content is built
 * (onCreateViewLazy) only when the tab first becomes visible; ViewPagerAdapter reports visibility
 * through setUserVisibleHint. The *Lazy hooks run only once the content is built.
 */
public class LazyFragment extends Fragment {
    private FrameLayout root;
    private Bundle savedState;
    private boolean isInit;
    private boolean isStart;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        root = new FrameLayout(getActivity());
        savedState = savedInstanceState;
        // Lazy loading is the default: missing arguments and a missing key both count as true.
        boolean lazyLoad = getArguments() == null || getArguments().getBoolean("intent_boolean_lazyLoad", true);
        if (!lazyLoad || getUserVisibleHint()) {
            isInit = true;
            onCreateViewLazy(savedInstanceState);
        }
        return root;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint can arrive before onCreateView or after onDestroyView; with no root there is
        // nothing to build, and onCreateView reads the hint itself later.
        if (root == null) {
            return;
        }
        if (isVisibleToUser && !isInit) {
            isInit = true;
            onCreateViewLazy(savedState);
            // The fragment may already be resumed when it first turns visible, so onResumeLazy is
            // called here to pair with the later onPauseLazy.
            onResumeLazy();
        }
        if (isInit && isVisibleToUser && !isStart) {
            isStart = true;
            onFragmentStartLazy();
        } else if (isInit && !isVisibleToUser && isStart) {
            isStart = false;
            onFragmentStopLazy();
        }
    }

    /**
     * Shows the given view as the fragment's content.
     */
    public void setContentView(View view) {
        // A view still attached to another parent would make addView throw, so it is detached
        // first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        root.removeAllViews();
        root.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Covers a tab that was already visible when it stopped and is now started again, such as
        // when the user returns from another screen.
        if (isInit && !isStart && getUserVisibleHint()) {
            isStart = true;
            onFragmentStartLazy();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (isInit && isStart) {
            isStart = false;
            onFragmentStopLazy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isInit) {
            onResumeLazy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isInit) {
            onPauseLazy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isInit) {
            onDestroyViewLazy();
        }
        isInit = false;
        isStart = false;
        // Dropping root makes setUserVisibleHint ignore hints until a new view is created.
        root = null;
    }

    protected void onCreateViewLazy(Bundle savedInstanceState) {
    }

    protected void onFragmentStartLazy() {
    }

    protected void onFragmentStopLazy() {
    }

    protected void onResumeLazy() {
    }

    protected void onPauseLazy() {
    }

    protected void onDestroyViewLazy() {
    }
}
