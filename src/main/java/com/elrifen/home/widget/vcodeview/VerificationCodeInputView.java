package com.elrifen.home.widget.vcodeview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrifen.home.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of single-digit boxes fed by one hidden EditText; typed digits are kept in codeList and the
 * listener hears every change and the complete code.
 */
public class VerificationCodeInputView extends FrameLayout {
    public static final int CODE_LENGTH = 6;

    public final List<String> codeList = new ArrayList<>();
    private final TextView[] boxes = new TextView[CODE_LENGTH];
    private final EditText editText;
    private OnInputListener onInputListener;
    private int etBackground = R.drawable.verification_code_input_view_normal;

    public VerificationCodeInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(22);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            lp.setMargins(6, 0, 6, 0);
            row.addView(box, lp);
            boxes[i] = box;
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The transparent EditText lies over the boxes and takes all taps and keys.
        editText = new EditText(context);
        editText.setBackground(null);
        editText.setCursorVisible(false);
        editText.setTextColor(0);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(1)});
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) return;
                if (codeList.size() < CODE_LENGTH) codeList.add(s.toString());
                s.clear();
                refreshViews();
                notifyListener();
            }
        });
        editText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                        && codeList.size() > 0) {
                    codeList.remove(codeList.size() - 1);
                    refreshViews();
                    notifyListener();
                    return true;
                }
                return false;
            }
        });
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        refreshViews();
    }

    public void setOnInputListener(OnInputListener listener) {
        onInputListener = listener;
    }

    /**
     * Redraws the boxes from codeList.
     */
    public void refreshViews() {
        for (int i = 0; i < CODE_LENGTH; i++) {
            boxes[i].setText(i < codeList.size() ? codeList.get(i) : "");
            boxes[i].setBackgroundResource(etBackground);
        }
    }

    /**
     * Puts the focus on the input and opens the soft keyboard.
     */
    public void getEtFocus() {
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void setEtBackground(int resId) {
        etBackground = resId;
        refreshViews();
    }

    private void notifyListener() {
        if (onInputListener == null) return;
        if (codeList.size() == CODE_LENGTH) {
            StringBuilder code = new StringBuilder();
            for (String digit : codeList) code.append(digit);
            onInputListener.onComplete(code.toString());
        } else {
            onInputListener.onInput();
        }
    }

    public interface OnInputListener {
        void onComplete(String code);

        void onInput();
    }
}
