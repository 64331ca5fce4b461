package com.elrifen.jni.binding;

import android.os.Bundle;

import com.elrifen.home.R;
import com.elrifen.jni.async.SafeFragment;
import com.elrifen.jni.async.StepProcessor;
import com.elrifen.jni.fragments.AppFragmentManager;
import com.elrifen.jni.util.AppUtils;

/**
 * 设备添加父Activity
 */
public abstract class BaseHostActivity extends StepProcessor {
    // fragment管理器
    public AppFragmentManager fragmentManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        fragmentManager = getAppFragmentManager();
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
        replaceFragment(fragment, fragment.getClass().getSimpleName(), null);
    }

    /**
     * 调用下一个子Fragment
     */
    public final void replaceFragment(SafeFragment fragment, String tag, Bundle bundle) {
        try {
            if (bundle != null) {
                fragment.setArguments(bundle);
            }

            AppFragmentManager fragmentManager = this.fragmentManager;
            androidx.fragment.app.a transaction = new androidx.fragment.app.a(fragmentManager);
            transaction.f();
            prepareTransaction();
            transaction.e(fragment, R.id.lyt_binding_main);
            transaction.c(tag);
            transaction.h();
        } catch (Exception e) {
        }
    }

    public abstract void prepareTransaction();
}
