/*
 * Collects the name for a new family member and enables the next button only while the name is
 * non-empty. initViews attaches focus and text listeners to the input and a submit listener to the
 * button. It then shows the keyboard with the input focused. validateName keeps the field error
 * and the button's enabled state in step.
 */
package com.elrifen.home.ui.family;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elrifen.home.R;
import com.elrifen.jni.async.BaseActivity;
import com.elrifen.jni.family.MemberCreateNameFocusListener;
import com.elrifen.jni.family.MemberCreateNameWatcher;
import com.elrifen.jni.family.MemberCreateSubmitListener;
import com.elrifen.jni.util.AppUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public class MemberCreateActivity extends BaseActivity {

	public static final int DEFAULT_CODE = 0;

	public View rootView;

	public TextInputLayout nameLayout;

	public TextInputEditText nameInput;

	public Button nextButton;

	@Override
	public final void initViews() {
		setContentView(R.layout.activity_member_create);

		// 获取跟视图
		rootView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

		// 设置Toolbar
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar_main));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		((TextView) findViewById(R.id.toolbar_title)).setText(R.string.family_member_create_title);

		// 获取界面组件的引用
		nameLayout = findViewById(R.id.lyt_input_family_member_name);     // 名称输入的父容器
		nameInput = findViewById(R.id.input_family_member_name);          // 名称输入框
		// The focus and text listeners receive this activity, so they can reach nameLayout and
		// nextButton through its public fields.
		nameInput.setOnFocusChangeListener(new MemberCreateNameFocusListener(this));
		nameInput.addTextChangedListener(new MemberCreateNameWatcher(this));
		nextButton = findViewById(R.id.btn_input_family_member_next);    // 下一步按钮
		nextButton.setOnClickListener(new MemberCreateSubmitListener(this));

		// 初始时不允许进入下一步
		nextButton.setEnabled(false);

		// 让输入框获得焦点
		nameInput.setFocusable(true);
		nameInput.setFocusableInTouchMode(true);
		// The field is made focusable in touch mode first, because requestFocus has no effect on a
		// view that cannot take focus.
		nameInput.requestFocus();

		// 始终弹出软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * A null or empty name shows the error and disables next. Any other string, even one made only
	 * of spaces, clears the error and enables next, since TextUtils.isEmpty does not trim.
	 */
	public static void validateName(MemberCreateActivity activity, String name) {
		// 判断名称是否合法
		if (TextUtils.isEmpty(name)) {
			activity.nameLayout.setError(AppUtils.getString(R.string.family_member_create_name_error));
			activity.nextButton.setEnabled(false);
		} else {
			activity.nameLayout.setError(null);
			activity.nextButton.setEnabled(true);
		}
	}
}
