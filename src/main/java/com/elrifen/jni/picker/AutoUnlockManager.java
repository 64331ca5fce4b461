/*
 * Builds a bottom sheet picker with up to three wheels and adds it to the window's decor view
 * through PickerPopup. The constructor inflates and styles the views from PickerOptions;
 * setOptions then fills independent wheels, while setLinkageOptions fills wheels whose lists
 * depend on the wheel to their left. Both setters finish with applyCurrentItems, which moves the
 * wheels to config.option1 through option3. The submit button reports the chosen indices to
 * config.selectListener through submitSelection, and both buttons then dismiss the popup.
 */
package com.elrifen.jni.picker;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrifen.home.R;
import com.elrifen.jni.adapter.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项选择器
 */
public final class AutoUnlockManager<T> extends PickerPopup implements View.OnClickListener {

    /**
     * Holds the three wheels, their data lists, the linkage flag and the change listeners that the
     * option setters and the selection listeners share.
     */
    public WheelOptions<T> wheelHolder;

    public AutoUnlockManager(PickerOptions builder) {
        super(builder.context);

        // Assigned first because every later step reads config, including the decor view fallback
        // below.
        this.config = builder;

        Context context = builder.context;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        final LayoutInflater layoutInflater = LayoutInflater.from(context);

        // b. Set decor view.
        if (config.decorView == null) {
            // Without a given decor view the context must be an Activity, or this cast throws
            // ClassCastException.
            config.decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        }

        // c. Set root layout.
        rootView = (ViewGroup) layoutInflater
                .inflate(R.layout.layout_basepickerview, config.decorView, false);
        // The root fills the whole decor view so that touches outside the sheet reach the outmost
        // container, while the content container keeps lp: full width, wrapped height, anchored to
        // the bottom.
        rootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        //d. Set content view.
        contentContainer = (ViewGroup) rootView.findViewById(R.id.content_container);
        contentContainer.setLayoutParams(lp);

        //catch key
        rootView.setFocusable(true);// 这个很重要
        // Focus in touch mode lets the root receive the back key once show requests focus;
        // keyListener then dismisses the popup.
        rootView.setFocusableInTouchMode(true);
        rootView.setOnKeyListener(keyListener);

        //进出动画 Animations
        inAnimation = AnimationUtils.loadAnimation(context, R.anim.pickerview_slide_in_bottom);
        // The in animation runs on contentContainer in show, the out animation in dismiss.
        outAnimation = AnimationUtils.loadAnimation(context, R.anim.pickerview_slide_out_bottom);

        // e. Set buttons.
        if (config.customListener == null) {
            // Default path: config.layoutRes must contain tvTitle, rv_topbar, btnSubmit and
            // btnCancel, or the lookups below return null and the setters throw.
            layoutInflater.inflate(config.layoutRes, contentContainer);
            TextView tvTitle = (TextView) contentContainer.findViewById(R.id.tvTitle);
            RelativeLayout rv_topbar = (RelativeLayout) contentContainer.findViewById(R.id.rv_topbar);
            Button btnSubmit = (Button) contentContainer.findViewById(R.id.btnSubmit);
            Button btnCancel = (Button) contentContainer.findViewById(R.id.btnCancel);
            // onClick compares against these tags to tell submit from cancel.
            btnSubmit.setTag("submit");
            btnCancel.setTag("cancel");
            btnSubmit.setOnClickListener(this);
            btnCancel.setOnClickListener(this);
            // TextUtils.isEmpty(null) is true, so the buttons always get the resource strings and
            // the title is always empty.
            btnSubmit.setText(TextUtils.isEmpty(null) ? context.getResources().getString(R.string.pickerview_submit) : null);
            btnCancel.setText(TextUtils.isEmpty(null) ? context.getResources().getString(R.string.pickerview_cancel) : null);
            tvTitle.setText(TextUtils.isEmpty(null) ? "" : null);
            btnSubmit.setTextColor(0xFF057DFF);
            btnCancel.setTextColor(0xFF057DFF);
            tvTitle.setTextColor(0xFF000000);
            rv_topbar.setBackgroundColor(0xFFF5F5F5);
            btnSubmit.setTextSize(17);
            btnCancel.setTextSize(17);
            tvTitle.setTextSize(18);

        } else {
            // Custom path: the listener receives the inflated layout and wires its own controls;
            // no submit or cancel tags are set here.
            config.customListener
                    .bindLayout(LayoutInflater.from(context)
                            .inflate(config.layoutRes, contentContainer));
        }
        // f. Set wheel views.
        LinearLayout optionsPicker = (LinearLayout) contentContainer.findViewById(R.id.optionspicker);
        // Both layout paths must provide an optionspicker LinearLayout, which becomes the wheel
        // container.
        optionsPicker.setBackgroundColor(0xFFFFFFFF);

        wheelHolder = new WheelOptions<T>(optionsPicker);
        // Copied before either option setter runs, since setOptions installs the per-wheel
        // selection listeners only when this listener is set.
        if(config.selectChangeListener != null){
            wheelHolder.optionsChangeListener = config.selectChangeListener;
        }
        wheelHolder.wheel1.setTextSize(config.textSizeContent);
        wheelHolder.wheel2.setTextSize(config.textSizeContent);
        wheelHolder.wheel3.setTextSize(config.textSizeContent);

        wheelHolder.wheel1.setItemsVisibleCount(config.itemVisibleCount);
        wheelHolder.wheel2.setItemsVisibleCount(config.itemVisibleCount);
        wheelHolder.wheel3.setItemsVisibleCount(config.itemVisibleCount);

        wheelHolder.wheel1.setAlphaGradient(false);
        wheelHolder.wheel2.setAlphaGradient(false);
        wheelHolder.wheel3.setAlphaGradient(false);

        if (config.label1 != null) {
            wheelHolder.wheel1.setLabel(config.label1);
        }
        if (config.label2 != null) {
            wheelHolder.wheel2.setLabel(config.label2);
        }
        if (config.label3 != null) {
            wheelHolder.wheel3.setLabel(config.label3);
        }

        wheelHolder.wheel1.setTextXOffset(0);
        wheelHolder.wheel2.setTextXOffset(0);
        wheelHolder.wheel3.setTextXOffset(0);

        wheelHolder.wheel1.setCyclic(config.cyclic1);
        wheelHolder.wheel2.setCyclic(config.cyclic2);
        wheelHolder.wheel3.setCyclic(config.cyclic3);

        wheelHolder.wheel1.setTypeface(config.typeface);
        wheelHolder.wheel2.setTypeface(config.typeface);
        wheelHolder.wheel3.setTypeface(config.typeface);

        // A touch down on the outmost container dismisses the popup; touchListener returns false,
        // so the event still reaches other handlers.
        if (rootView != null) {
            View btnCancel = rootView.findViewById(R.id.outmost_container);
            btnCancel.setOnTouchListener(touchListener);
        }

        wheelHolder.wheel1.setDividerColor(0xFFD5D5D5);
        wheelHolder.wheel2.setDividerColor(0xFFD5D5D5);
        wheelHolder.wheel3.setDividerColor(0xFFD5D5D5);

        wheelHolder.wheel1.setDividerType(config.dividerType);
        wheelHolder.wheel2.setDividerType(config.dividerType);
        wheelHolder.wheel3.setDividerType(config.dividerType);

        wheelHolder.wheel1.setLineSpacingMultiplier(1.6F);
        wheelHolder.wheel2.setLineSpacingMultiplier(1.6F);
        wheelHolder.wheel3.setLineSpacingMultiplier(1.6F);

        wheelHolder.wheel1.setTextColorOut(0xFFA8A8A8);
        wheelHolder.wheel2.setTextColorOut(0xFFA8A8A8);
        wheelHolder.wheel3.setTextColorOut(0xFFA8A8A8);

        wheelHolder.wheel1.setTextColorCenter(0xFF2A2A2A);
        wheelHolder.wheel2.setTextColorCenter(0xFF2A2A2A);
        wheelHolder.wheel3.setTextColorCenter(0xFF2A2A2A);

        wheelHolder.wheel1.isCenterLabel(config.centerLabel);
        wheelHolder.wheel2.isCenterLabel(config.centerLabel);
        wheelHolder.wheel3.isCenterLabel(config.centerLabel);

    }

	@Override
	public final void onClick(View v) {
		// Casts the view tag to String, so it relies on the tags set in the constructor; submit
		// reports the selection first, then both tags fall through to dismiss.
		String tag = (String) v.getTag();
		if (tag.equals("submit")) {
			submitSelection();
		} else if (tag.equals("cancel")) {
			// Cancel only dismisses the picker.
		}
		dismiss();
	}

    /**
     * Moves the wheels to the saved indices config.option1 through option3. In linkage mode wheel2
     * and wheel3 first get adapters built from the sub-lists of the saved parent indices, e.g.
     * option1 = 2 shows items2.get(2) on wheel2, so the indices must lie within those lists or get
     * throws IndexOutOfBoundsException.
     */
    public final void applyCurrentItems() {
        if (wheelHolder != null) {

            int option1 = config.option1;
            int option2 = config.option2;
            int option3 = config.option3;

            if (wheelHolder.linkage) {
                if (wheelHolder.items1 != null) {
                    wheelHolder.wheel1.setCurrentItem(option1);
                }
                if (wheelHolder.items2 != null) {
                    wheelHolder.wheel2.setAdapter(new WheelAdapter(wheelHolder.items2.get(option1)));
                    wheelHolder.wheel2.setCurrentItem(option2);
                }
                if (wheelHolder.items3 != null) {
                    wheelHolder.wheel3.setAdapter(new WheelAdapter(wheelHolder.items3.get(option1).get(option2)));
                    wheelHolder.wheel3.setCurrentItem(option3);
                }
            } else {
                wheelHolder.wheel1.setCurrentItem(option1);
                wheelHolder.wheel2.setCurrentItem(option2);
                wheelHolder.wheel3.setCurrentItem(option3);
            }
        }
    }

	/**
	 * 设置选项（非联动）
	 *
	 * @param options1 选项1
	 * @param options2 选项2
	 * @param options3 选项3
	 */
	public final void setOptions(final ArrayList options1, final ArrayList options2, final ArrayList options3) {
        // Clearing linkage makes applyCurrentItems set the three indices directly instead of
        // rebuilding sub-list adapters.
        wheelHolder.linkage = false;
		wheelHolder.wheel1.setAdapter(new WheelAdapter(options1));
		// Wheel1 restarts at 0, while wheel2 and wheel3 re-apply their current index to the new
		// adapters; applyCurrentItems at the end then moves all three to the configured indices.
		wheelHolder.wheel1.setCurrentItem(0);

        wheelHolder.wheel2.setAdapter(new WheelAdapter(options2));
        wheelHolder.wheel2.setCurrentItem(
                wheelHolder.wheel2.getCurrentItem());

        wheelHolder.wheel3.setAdapter(new WheelAdapter(options3));
        wheelHolder.wheel3.setCurrentItem(
                wheelHolder.wheel3.getCurrentItem());

        //联动的时候需要用到
        wheelHolder.wheel1.setIsOptions(true);
        wheelHolder.wheel2.setIsOptions(true);
        wheelHolder.wheel3.setIsOptions(true);

		// Selection listeners are attached only when an optionsChangeListener was configured;
		// without one, wheel moves report nothing until submit.
		if (wheelHolder.optionsChangeListener != null) {
            wheelHolder.wheel1.setOnItemSelectedListener(new Wheel1SelectListener(wheelHolder));
		}

        wheelHolder.wheel2.setVisibility(View.VISIBLE);
        if (null != wheelHolder.optionsChangeListener) {
            wheelHolder.wheel2.setOnItemSelectedListener(new Wheel2SelectListener(wheelHolder));
        }

        wheelHolder.wheel3.setVisibility(View.VISIBLE);
        if (wheelHolder.optionsChangeListener != null) {
            wheelHolder.wheel3.setOnItemSelectedListener(new Wheel3SelectListener(wheelHolder));
        }

        applyCurrentItems();
    }

	/**
	 * 设置联动选项
	 *
	 * @param options1 选项1的数据集合
	 * @param options2 选项2的数据集合
	 */
    public final void setLinkageOptions(final List options1, final List options2) {
        // items3 is cleared, so this setter supports two levels and wheel3 ends up hidden below.
        wheelHolder.items1 = options1;
        wheelHolder.items2 = options2;
        wheelHolder.items3 = null;

        wheelHolder.wheel1.setAdapter(new WheelAdapter(wheelHolder.items1));  // 初始化选项
        wheelHolder.wheel1.setCurrentItem(0);

		if (wheelHolder.items2 != null) {    // 二级选项
            // When options2 is given it must be a list of lists with at least one entry, since
            // wheel2 starts on the sub-list of wheel1's first item.
            wheelHolder.wheel2.setAdapter(new WheelAdapter(wheelHolder.items2.get(0)));
		}
        wheelHolder.wheel2.setCurrentItem(
                wheelHolder.wheel2.getCurrentItem());

		if (wheelHolder.items3 != null) {    // 三级选项
            wheelHolder.wheel3.setAdapter(new WheelAdapter(wheelHolder.items3.get(0).get(0)));
		}
        wheelHolder.wheel3.setCurrentItem(
                wheelHolder.wheel3.getCurrentItem());

        wheelHolder.wheel1.setIsOptions(true);
        wheelHolder.wheel2.setIsOptions(true);
        wheelHolder.wheel3.setIsOptions(true);

		if (wheelHolder.items2 == null) {
            wheelHolder.wheel2.setVisibility(View.GONE);
		} else {
            wheelHolder.wheel2.setVisibility(View.VISIBLE);
		}
		if (wheelHolder.items3 == null) {
            wheelHolder.wheel3.setVisibility(View.GONE);
		} else {
            wheelHolder.wheel3.setVisibility(View.VISIBLE);
		}

        // linkage is not set in this method, so these listeners are attached only if
        // wheelHolder.linkage is already true; setOptions leaves it false.
        final WheelItemListener wheelItemListener = new WheelItemListener(wheelHolder);
        // Stored on the holder because WheelItemListener calls it to refresh the next level after
        // wheel1 changes.
        wheelHolder.wheel2Listener = new Wheel2LinkageListener(wheelHolder);
        if(options1 != null && wheelHolder.linkage){
            wheelHolder.wheel1.setOnItemSelectedListener(wheelItemListener);
        }
        if(options2 != null && wheelHolder.linkage){
            wheelHolder.wheel2.setOnItemSelectedListener(wheelHolder.wheel2Listener);
        }

        applyCurrentItems();
    }

	/**
	 * Does nothing without a selectListener. Each index is checked against the current sub-list
	 * because a wheel may still hold an index from a longer list, and an index past the end is
	 * reported as 0.
	 */
	public final void submitSelection() {
		if (config.selectListener != null) {
			int[] optionsCurrentItems = new int[3];
			optionsCurrentItems[0] = wheelHolder.wheel1.getCurrentItem();
			// Example: wheel1 at 1, items2.get(1) has 3 items and wheel2 is at 4; 4 > 2, so the
			// second option is reported as 0.
			if (wheelHolder.items2 != null && wheelHolder.items2.size() > 0) {
				// 联动效果第一轮循环
				optionsCurrentItems[1] = wheelHolder.wheel2.getCurrentItem() > wheelHolder.items2
						.get(optionsCurrentItems[0]).size() - 1 ? 0 : wheelHolder.wheel2.getCurrentItem();
			} else {
				optionsCurrentItems[1] = wheelHolder.wheel2.getCurrentItem();
			}
			// The same check one level deeper, against items3.get(first).get(second), using the
			// already corrected second index.
			if (wheelHolder.items3 != null && wheelHolder.items3.size() > 0) {
				// 联动为第二轮循环
				optionsCurrentItems[2] = wheelHolder.wheel3.getCurrentItem() > wheelHolder.items3
						.get(optionsCurrentItems[0]).get(optionsCurrentItems[1]).size() - 1 ? 0 : wheelHolder.wheel3.getCurrentItem();
			} else {
				optionsCurrentItems[2] = wheelHolder.wheel3.getCurrentItem();
			}
            config.selectListener.onPicked(optionsCurrentItems[0], optionsCurrentItems[1], optionsCurrentItems[2]);
		}
	}

}
