/*
 * Abstract host activity for the add-device flow that swaps step fragments into one container,
 * lyt_binding_main. onCreate caches the support FragmentManager, and navigateTo and
 * replaceFragment use it to replace the shown fragment and push each change onto the back stack.
 */
package com.elrifen.jni.binding;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elrifen.home.R;
import com.elrifen.jni.async.SafeFragment;
import com.elrifen.jni.async.StepProcessor;
import com.elrifen.jni.util.AppUtils;

/**
 * 设备添加父Activity
 */
public abstract class BaseHostActivity extends StepProcessor {
    // fragment管理器
    public FragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the field is already set while the superclass's
        // onCreate runs.
        fragmentManager = getSupportFragmentManager();
        super.onCreate(savedInstanceState);
    }

    /**
     * 显示信息
     */
    public final void showMessageFormat(String format, Object... args) {
        showMessage(AppUtils.format(format, args));
    }

    /**
     * 显示信息
     */
    public abstract void showMessage(String message);

    /**
     * 调用下一个子Fragment
     */
    public final void navigateTo(SafeFragment fragment) {
        // Uses the fragment's simple class name as the back-stack tag and passes no arguments, so
        // existing arguments are kept.
        replaceFragment(fragment, fragment.getClass().getSimpleName(), null);
    }

    /**
     * 调用下一个子Fragment
     */
    public final void replaceFragment(SafeFragment fragment, String tag, Bundle bundle) {
        try {
            // A null bundle leaves any arguments already on the fragment untouched.
            if (bundle != null) {
                fragment.setArguments(bundle);
            }

            FragmentManager fragmentManager = this.fragmentManager;
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setReorderingAllowed(true);
            // Subclass hook run after the transaction begins and before the replace is added.
            prepareTransaction();
            transaction.replace(R.id.lyt_binding_main, fragment);
            transaction.addToBackStack(tag);
            // Any exception from setting arguments or committing is caught and dropped below, so a
            // failed navigation leaves the current fragment in place with no error reported.
            transaction.commit();
        } catch (Exception e) {
        }
    }

    public abstract void prepareTransaction();
}
