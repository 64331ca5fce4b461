/*
 * Lets the user pick between two level cards, family and guest, with description rows under them,
 * starting from the InputLevel extra or FAMILY when it is absent. applyLevel is the one place in
 * this class that syncs the two checkboxes and the four description rows to a level code. The card
 * and confirm listeners are given this activity, and the checkboxes and description rows are
 * public fields, so the selection shown on screen lives in those views.
 */
package com.elrifen.home.ui.sharedkey;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskActivity;
import com.elrifen.home.model.SharedKey;
import com.elrifen.jni.sharedkeys.FamilyLevelClickListener;
import com.elrifen.jni.sharedkeys.GuestLevelClickListener;
import com.elrifen.jni.sharedkeys.LevelConfirmClickListener;

public class PermissionLevelActivity extends BaseTaskActivity {

    public ImageView familyCheckbox;
    public ImageView guestCheckbox;

    public ConstraintLayout settingsDescription;
    public ConstraintLayout onetouchDescription;
    public ConstraintLayout keysDescription;
    public ConstraintLayout activitiesDescription;

    @Override
    public final void initViews() {
        setContentView(R.layout.activity_permission_level);

        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        TextView title = findViewById(R.id.toolbar_title);
        title.setText(R.string.shared_key_level_title);

        ConstraintLayout familyCard = findViewById(R.id.lyt_permission_1_card);
        familyCard.setOnClickListener(new FamilyLevelClickListener(this));
        familyCheckbox = findViewById(R.id.checkbox_permission_1);

        ConstraintLayout guestCard = findViewById(R.id.lyt_permission_0_card);
        guestCard.setOnClickListener(new GuestLevelClickListener(this));
        guestCheckbox = findViewById(R.id.checkbox_permission_0);

        settingsDescription = findViewById(R.id.lyt_permission_description_settings);
        onetouchDescription = findViewById(R.id.lyt_permission_description_onetouch);
        keysDescription = findViewById(R.id.lyt_permission_description_keys);
        activitiesDescription = findViewById(R.id.lyt_permission_description_activities);

        Button confirmButton = findViewById(R.id.btn_permission_confirm);
        confirmButton.setOnClickListener(new LevelConfirmClickListener(this));

        Intent intent = getIntent();
        // With no InputLevel extra the screen opens on FAMILY, the same default the calling
        // activities use when reading OutputLevel.
        int level = intent.getIntExtra("InputLevel", SharedKey.Level.FAMILY.toCode());
        applyLevel(level);
    }

    /**
     * Any code other than FAMILY takes the second branch, not only GUEST. For example, an unknown
     * code such as 7 activates the guest checkbox.
     */
    public final void applyLevel(int level) {
        if (level == SharedKey.Level.FAMILY.toCode()) {
            familyCheckbox.setActivated(true);
            guestCheckbox.setActivated(false);

            settingsDescription.setVisibility(View.VISIBLE);
            onetouchDescription.setVisibility(View.VISIBLE);
            // keysDescription is set to GONE in both branches, so no level shows it.
            keysDescription.setVisibility(View.GONE);
            activitiesDescription.setVisibility(View.VISIBLE);
        } else {
            familyCheckbox.setActivated(false);
            guestCheckbox.setActivated(true);

            // The guest branch hides all four description rows.
            settingsDescription.setVisibility(View.GONE);
            onetouchDescription.setVisibility(View.GONE);
            keysDescription.setVisibility(View.GONE);
            activitiesDescription.setVisibility(View.GONE);
        }
    }

}
