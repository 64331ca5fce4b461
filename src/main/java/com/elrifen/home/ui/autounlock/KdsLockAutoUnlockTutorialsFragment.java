/*
 * Base for auto-unlock tutorial fragments; onAttach requires the host to implement
 * AutoUnlockTutorialsUI and stores it for subclasses, and being final, subclasses cannot skip this
 * check.
 */
package com.elrifen.home.ui.autounlock;

import android.content.Context;

import com.elrifen.home.base.BaseFragment;

public abstract class KdsLockAutoUnlockTutorialsFragment extends BaseFragment {
	
	protected AutoUnlockTutorialsUI tutorialsUI;
	
	@Override
	public final void onAttach(Context context) {
		if (!(context instanceof AutoUnlockTutorialsUI)) {
            throw new ClassCastException(context.toString()
                    + " must implement IAutoUnlockTutorialsUI");
        }
		tutorialsUI = (AutoUnlockTutorialsUI)context;
		super.onAttach(context);
	}
}
