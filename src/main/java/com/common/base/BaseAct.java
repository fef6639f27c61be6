/*
 * Base activity that inflates the layout from getLayoutId, binds ButterKnife views, stores the
 * support FragmentManager and then calls setUp, so subclasses can use bound views and navigation
 * inside setUp. Fragment navigation always targets the container returned by getReplaceId:
 * replaceFmt swaps fragments without history, replaceFmtWithBackStack records history, and
 * addFragmentToTop clears the back stack first.
 */
package com.common.base;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

public abstract class BaseAct extends AppCompatActivity {

    public FragmentManager fragmentManager = null;

    private Context            mContext;
    protected Unbinder         unbinder;

    static
    {// 启用支持矢量图形
        // Runs once when the class loads, before any activity instance exists.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mContext = this;

        setContentView(getLayoutId());

        unbinder = ButterKnife.bind(this);

        fragmentManager = getSupportFragmentManager();
        setUp();

    }

    protected abstract void setUp();

    protected abstract int getLayoutId();



    public void addFragmentToTop(BaseFmt mFragment) {
        // Popping with a null name and the inclusive flag removes every back-stack entry, so the
        // new fragment becomes the only one in the container.
        if (fragmentManager.getBackStackEntryCount() > 0)
            for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
                try {
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        replaceFmt(mFragment);
    }

    public void replaceFmt(BaseFmt fragment) {
        // Skips the swap when the container already shows a fragment of the same class, so a new
        // instance of that class never replaces the current one here.
        if (getCurrentFmt() != null && getCurrentFmt().getClass().toString().equals(fragment.getClass().toString()))
            return;
        try {
            // commitAllowingStateLoss lets the commit run even after the activity state was saved,
            // at the cost of that change possibly not being restored.
            fragmentManager.beginTransaction().replace(getReplaceId(), fragment).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void replaceFmtWithBackStack(BaseFmt fragment) {
        fragmentManager.beginTransaction().replace(getReplaceId(), fragment).addToBackStack(null).commitAllowingStateLoss();

    }

    public BaseFmt getCurrentFmt() {
        // Throws ClassCastException if the container holds a fragment that is not a BaseFmt.
        return (BaseFmt) fragmentManager.findFragmentById(getReplaceId());
    }

    public abstract int getReplaceId();

    @Override
    public void onDestroy()
    {
        // Unbinds before super.onDestroy so bound views are released while the activity is being
        // torn down.
        if (unbinder != null)
            unbinder.unbind();
        super.onDestroy();
    }
}
