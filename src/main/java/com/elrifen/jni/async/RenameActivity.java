/*
 * Shared rename screen. initViews inflates the layout and sets up the toolbar. It then fills the
 * input from getInitialName and getHintText, attaches the two error-clearing listeners, focuses
 * the field and wires the confirm button. Subclasses supply the hint, the initial name and the
 * onConfirm action; RenameConfirmClickListener calls onConfirm only when the text is non-empty.
 */
package com.elrifen.jni.async;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elrifen.home.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public abstract class RenameActivity extends BaseActivity {
    public TextInputEditText nameInput;
    public TextInputLayout nameLayout;

    /**
     * Runs before setContentView, so nameInput and nameLayout are still unassigned at this point.
     */
    public void onPreSetup() {
    }

    public abstract String getHintText();

    public abstract String getInitialName();

    public abstract void onConfirm();

    /**
     * Maps a null Editable to "", so callers always get a non-null string.
     */
    public final String getNameText() {
        return nameInput.getText() == null ? "" : nameInput.getText().toString();
    }

    @Override
    public final void initViews() {
        onPreSetup();
        setContentView(R.layout.activity_rename);
        ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        setSupportActionBar(findViewById(R.id.toolbar_main));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.common_rename);
        nameLayout = findViewById(R.id.lyt_name);
        // The hint is set on both the layout and the input.
        nameLayout.setHint(getHintText());
        nameInput = findViewById(R.id.input_name);
        nameInput.setText(getInitialName());
        nameInput.setHint(getHintText());
        // Both listeners clear errors set by the confirm listener: one on focus gain, the other on
        // any edit.
        nameInput.setOnFocusChangeListener(new ClearErrorOnFocusListener(this));
        nameInput.addTextChangedListener(new ClearErrorTextWatcher(this));
        nameInput.setFocusable(true);
        nameInput.setFocusableInTouchMode(true);
        nameInput.requestFocus();
        getWindow().setSoftInputMode(5);
        ((Button) findViewById(R.id.btn_rename_confirm)).setOnClickListener(new RenameConfirmClickListener(this));
    }
}
