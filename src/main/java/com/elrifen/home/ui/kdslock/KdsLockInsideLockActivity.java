/*
 * Shows one switch for the lock's inside-lock setting and sends changes to the lock. The switch
 * starts from the lock's stored setting and reports changes to InsideLockCheckListener.
 * setLockCallback turns a boolean into a one-byte command sent through lockManager, and
 * statusCallback puts the switch into a given state. A help menu item opens an about page.
 */
package com.elrifen.home.ui.kdslock;

import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import com.elrifen.home.R;
import com.elrifen.home.business.smartlock.LockController;
import com.elrifen.home.model.KdsLock;
import com.elrifen.jni.async.ParamRunnable;
import com.elrifen.jni.kdslock.BaseLockActivity;
import com.elrifen.jni.kdslock.InsideLockCheckListener;
import com.elrifen.jni.kdslock.InsideLockSetSuccessCallback;

public class KdsLockInsideLockActivity extends BaseLockActivity {

	public static final int defaultCode = 0;

	public KdsLock lock;
	public SwitchCompat insideLockSwitch;

	@Override
	public final void initViews(){
		lock = getCurrentLock();
		if(lock == null){
			// finish is called before throwing so the activity is already marked to close when
			// initViews fails.
			finish();
			throw new IllegalArgumentException("Missing input argument LockID!");
		}
		setContentView(R.layout.activity_kds_lock_inside);
		Toolbar toolbar = findViewById(R.id.toolbar_main);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		TextView title = findViewById(R.id.toolbar_title);
		title.setText(R.string.lock_inside);
		insideLockSwitch = findViewById(R.id.switch_lock_inside);
		insideLockSwitch.setChecked(lock.getExt().isInsideLock());
		insideLockSwitch.setOnCheckedChangeListener(new InsideLockCheckListener(this));
	}

	/**
	 * Expects a non-null Boolean, since a null would fail on unboxing. Changing the switch's state
	 * also runs its check listener, as CompoundButton does on any change.
	 */
	public final ParamRunnable statusCallback = new ParamRunnable(){
        @Override
        public void execute(final Object param){
            Boolean success = (Boolean) param;
			insideLockSwitch.setChecked(success);
        }
    };

	/**
	 * Expects a Boolean param: true becomes 1 and false becomes 0. The loading dialog is shown
	 * before the command is sent, and InsideLockSetSuccessCallback receives the requested state as
	 * a boolean.
	 */
	public final ParamRunnable setLockCallback = new ParamRunnable(){
		@Override
		public void execute(final Object param){
			int value = (boolean) param ? 1 : 0;
			loading.show();
			LockController controller = lockManager;
			InsideLockSetSuccessCallback callback =
					new InsideLockSetSuccessCallback(KdsLockInsideLockActivity.this, value != 0);
			controller.debug("Set back lock " + (value != 0));
			// command 5 carries the back-lock flag as a single byte
			controller.sendCommand((byte) 5, new byte[]{(byte) value}, callback);
		}
	};

	@Override
	public final boolean onCreateOptionsMenu(Menu menu){
		getMenuInflater().inflate(R.menu.menu_help, menu);
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item){
		// Only the help item is handled here; every other item goes to the parent.
		if(item.getItemId() == R.id.menu_item_help){
			AboutDescriptionActivity.launch(this,
					R.string.lock_inside_about, R.layout.fragment_kds_lock_inside_lock_about);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
