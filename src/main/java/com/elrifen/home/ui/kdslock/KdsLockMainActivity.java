package com.elrifen.home.ui.kdslock;

import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elrifen.home.R;
import com.elrifen.home.model.AlfredError;
import com.elrifen.home.model.KdsLock;
import com.elrifen.jni.kdslock.BaseLockActivity;
import com.elrifen.jni.kdslock.KdsLockFragment;

/**
 * Lock screen of one lock ("LockID"); the body is KdsLockFragment, which gets the connection
 * events of this activity.
 */
public class KdsLockMainActivity extends BaseLockActivity {
    public KdsLockFragment fragment;

    @Override
    public final void initViews() {
        KdsLock lock = getCurrentLock();
        if (lock == null) {
            finish();
            throw new IllegalArgumentException("Missing input argument LockID!");
        }
        setContentView(R.layout.activity_kds_lock_main);
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // A guest sees the alias of the shared key.
        TextView title = findViewById(R.id.toolbar_title);
        title.setText(lock.isShared() ? lock.getExt().getSharedKey().getAlias() : lock.getExt().getName());

        fragment = new KdsLockFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.lyt_lock_main, fragment).commit();
    }

    @Override
    public final void onLockError(KdsLock lock, AlfredError error) {
        fragment.onLockFailed(lock, error);
    }

    @Override
    public final void onLockReady(KdsLock lock) {
        fragment.onLockChanged(lock);
    }

    @Override
    public final void onLockUpdated(KdsLock lock) {
        fragment.onLockUpdated(lock);
    }

    @Override
    public final void onLockStatus(KdsLock lock) {
        fragment.onLockRefreshed(lock);
    }

    @Override
    public final void onBackPressed() {
        if (!fragment.interceptBackPress()) {
            super.onBackPressed();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
