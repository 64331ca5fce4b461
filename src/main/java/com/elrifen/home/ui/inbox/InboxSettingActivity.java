/*
 * Inbox settings screen with a single push-notification switch. initViews keeps the root content
 * view and shows the switch with the account's stored push flag. It then attaches a
 * PushSwitchListener, which reads pushSwitch and contentView back from this activity.
 */
package com.elrifen.home.ui.inbox;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.home.widget.SwitchTallLabelView;
import com.elrifen.jni.account.AccountManager;

public class InboxSettingActivity extends BaseTaskActivity {
    public static final int DEFAULT_CODE;
    static {
        DEFAULT_CODE = 0;
    }

    public SwitchTallLabelView pushSwitch;
    public View contentView;

    @Override
    public final void initViews() {
        setContentView(R.layout.activity_inbox_setting);
        // The first child of the content frame is the root of the inflated layout, and
        // PushSwitchListener anchors its failure snackbar to it.
        contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().m(true);
        getSupportActionBar().o();

        TextView title = findViewById(R.id.toolbar_title);
        title.setText(R.string.common_setting);

        pushSwitch = findViewById(R.id.view_inbox_setting_push);
        // The stored flag is applied before the listener is attached, so this first value never
        // reaches PushSwitchListener.
        pushSwitch.setChecked(AccountManager.getInstance().isPushEnabled());
        pushSwitch.setOnCheckedChangeListener(new PushSwitchListener(this));
    }

}
