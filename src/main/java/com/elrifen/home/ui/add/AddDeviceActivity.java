/*
 * Shows the list of add-device options in a vertical RecyclerView under a toolbar that has the
 * binding title and an up button.
 */
package com.elrifen.home.ui.add;

import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elrifen.home.R;
import com.elrifen.jni.async.BaseActivity;
import com.elrifen.jni.binding.AddDeviceAdapter;
import com.elrifen.jni.helpers.ApiHolder;

public class AddDeviceActivity extends BaseActivity {

    @Override public final void initViews() {
        setContentView(R.layout.activity_add_device);

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        ((TextView)findViewById(R.id.toolbar_title)).setText(R.string.binding_device_title);

        // The list shows whatever ApiHolder.addDeviceBindings holds when the activity is built; later
        // changes are not observed here.
        final RecyclerView recyclerView = findViewById(R.id.view_add_device_list);
        // A linear manager gives a single vertical list, and the default animator animates item
        // adds, removes and moves.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(new AddDeviceAdapter(this, ApiHolder.addDeviceBindings));
    }
}
