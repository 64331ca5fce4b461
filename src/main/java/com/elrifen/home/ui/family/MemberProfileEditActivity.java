/*
 * Lets the user rename a family member or start removing them. The member is loaded by the
 * PersonID extra, and the name field is filled with the current name. Focus and text listeners on
 * that field, together with updateConfirmState, control the error text and whether the confirm
 * button is enabled. The remove dialog is built once in initViews and opened later through
 * MemberProfileDialogListener.
 */
package com.elrifen.home.ui.family;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elrifen.home.R;
import com.elrifen.home.model.FamilyMember;
import com.elrifen.home.widget.ShortLabelView;
import com.elrifen.jni.async.BaseActivity;
import com.elrifen.jni.dialog.BottomAlertDialog;
import com.elrifen.jni.family.MemberProfileDeleteListener;
import com.elrifen.jni.family.MemberProfileDialogListener;
import com.elrifen.jni.family.MemberProfileNameFocusListener;
import com.elrifen.jni.family.MemberProfileNameWatcher;
import com.elrifen.jni.family.MemberProfileSaveListener;
import com.elrifen.jni.data.DeviceManagerFacade;
import com.elrifen.jni.util.AppUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class MemberProfileEditActivity extends BaseActivity {

    public static final int DEFAULT_CODE = 0;

    public View rootView;
    public Button confirmButton;
    public TextInputLayout nameLayout;
    public TextInputEditText nameInput;

    public BottomAlertDialog removeDialog;

    public FamilyMember member;

    /**
     * Static and given the activity, so outside listeners can use it. A null or empty name shows
     * the error and disables confirm; any other text, even spaces only, clears the error and
     * enables it.
     */
    public static void updateConfirmState(final MemberProfileEditActivity activity, final String name) {
        final boolean isEnabled;
        if (TextUtils.isEmpty(name)) {
            activity.nameLayout.setError(AppUtils.getString((R.string.family_member_create_name_error)));
            isEnabled = false;
        } else {
            activity.nameLayout.setError(null);
            isEnabled = true;
        }

        activity.confirmButton.setEnabled(isEnabled);
    }

    @Override
    public final void initViews() {
        // As in MemberProfileActivity, an unknown PersonID throws before the layout is set.
        final String personId = getIntent().getStringExtra("PersonID");

        this.member = DeviceManagerFacade.getInstance().getFamilyMember(personId);
        if (member == null) throw new IllegalArgumentException("No such member \"" + personId + "\"!");

        setContentView(R.layout.activity_member_profile_edit);
        this.rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        final TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(R.string.family_member_edit_title);

        confirmButton = (Button) findViewById(R.id.btn_member_profile_edit_confirm);
        confirmButton.setOnClickListener(new MemberProfileSaveListener(this));

        final ShortLabelView removeView = (ShortLabelView) findViewById(R.id.view_member_remove);
        removeView.setOnClickListener(new MemberProfileDialogListener(this));

        nameLayout = (TextInputLayout) findViewById(R.id.lyt_input_family_member_name);
        nameInput = (TextInputEditText) findViewById(R.id.input_family_member_name);

        // The listeners are attached before the current name is set, so the text watcher is also
        // told about that first text.
        nameInput.setOnFocusChangeListener(new MemberProfileNameFocusListener(this));
        nameInput.addTextChangedListener(new MemberProfileNameWatcher(this));

        nameInput.setText(member.getName());

        // Built once here and reused each time the remove view is tapped; the delete listener gets
        // this activity to act on.
        removeDialog = new BottomAlertDialog(this,
                AppUtils.getString(R.string.family_member_remove_title),
                AppUtils.getString(R.string.family_member_remove_tips),
                new MemberProfileDeleteListener(this),
                null
        );
    }

}
