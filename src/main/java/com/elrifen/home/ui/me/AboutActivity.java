/*
 * Sets up the About screen: it inflates the layout, installs the toolbar as the action bar with an
 * up arrow and its own title view in place of the built-in title, then wires the mail, agreement
 * and privacy rows to click listeners that each receive this activity.
 */
package com.elrifen.home.ui.me;

import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elrifen.home.R;
import com.elrifen.home.widget.TallLabelView;
import com.elrifen.jni.async.BaseActivity;
import com.elrifen.jni.listener.AgreementClickListener;
import com.elrifen.jni.listener.OurMailClickListener;
import com.elrifen.jni.listener.PrivacyClickListener;

public class AboutActivity extends BaseActivity {
    @Override
    public final void initViews() {
        this.setContentView(R.layout.activity_about);
        this.setSupportActionBar((Toolbar)this.findViewById(R.id.toolbar_main));
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView)this.findViewById(R.id.toolbar_title)).setText(R.string.me_about);
        TallLabelView mailLabel = this.findViewById(R.id.label_about_our_mail);
        // the layout cannot carry the row's description attribute (see README), so the address is set here
        mailLabel.setDescription(R.string.me_about_our_mail_address);
        // The mail listener goes on the row's description view, not on the whole row as with the
        // two rows below.
        mailLabel.getDescription().setOnClickListener(new OurMailClickListener(this));
        ((TallLabelView)this.findViewById(R.id.label_about_agreement)).setOnClickListener(new AgreementClickListener(this));
        ((TallLabelView)this.findViewById(R.id.label_about_privacy)).setOnClickListener(new PrivacyClickListener(this));
    }
}
