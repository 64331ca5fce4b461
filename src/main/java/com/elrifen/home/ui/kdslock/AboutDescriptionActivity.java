/*
 * Generic help screen: launch packs a title string resource and a content layout resource into the
 * intent. initViews shows that title, or R.string.me_about if none was given, and inflates the
 * layout into the description container.
 */
package com.elrifen.home.ui.kdslock;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elrifen.home.R;
import com.elrifen.home.base.BaseTaskActivity;

public class AboutDescriptionActivity extends BaseTaskActivity {
    /**
     * Both arguments are resource ids. The "Descrption" key must match, spelling included, the key
     * read in initViews, or the content is silently left empty.
     */
    public static void launch(Context context, int titleRes, int contentRes) {
        Intent intent = new Intent(context, AboutDescriptionActivity.class);
        intent.putExtra("Title", titleRes);
        intent.putExtra("Descrption", contentRes);
        context.startActivity(intent);
    }

    @Override
    public final void initViews() {
        setContentView(R.layout.activity_kds_lock_about);
        Toolbar toolbar = findViewById(R.id.toolbar_main);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView title = findViewById(R.id.toolbar_title);
        title.setText(getIntent().getIntExtra("Title", R.string.me_about));
        int contentRes = getIntent().getIntExtra("Descrption", 0);
        // A value of 0 means no layout was given, so the container stays empty. Otherwise the
        // layout is inflated and attached as a child of the container.
        if (contentRes != 0) {
            ConstraintLayout parent = findViewById(R.id.view_about_description);
            LayoutInflater.from(this).inflate(contentRes, parent);
        }
    }
}
