/*
 * A checkbox preference that can be locked. While touchEnabled is false, which is its start value,
 * every bind disables the row's whole view tree, and a click shows a long toast instead of
 * toggling. setTouchEnabled stores the flag and calls notifyChanged so the row is bound again.
 */
package com.quaretec.marvel.view;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public class TouchDisableClickableCheckPref extends CheckBoxPreference {
	protected boolean touchEnabled = false;
	
	
	public TouchDisableClickableCheckPref(Context context, AttributeSet attrs){
	    super(context, attrs);
	}

	
	@Override
	protected void onBindView(View arg0) {
	    super.onBindView(arg0);
	    setTreeEnabled(arg0, isEnabled() && touchEnabled);
	}

	/**
	 * Sets the flag on this view, then on every descendant through recursion.
	 */
	protected void setTreeEnabled(View view, boolean enabled) {
	    view.setEnabled(enabled);
	    if (view instanceof ViewGroup) {
	        ViewGroup group = (ViewGroup)view;
	        for (int i = 0; i < group.getChildCount(); i++) {
	            setTreeEnabled(group.getChildAt(i), enabled);
	        }
	    }
	}

	public void setTouchEnabled(boolean touchEnabled){
	    this.touchEnabled = touchEnabled;
	    notifyChanged();
	}

	@Override
	protected void onClick() {
	    if (touchEnabled) {
	        super.onClick();
	    } else {
	        Toast.makeText(getContext(), 
	            "Requires Touch Effects to be enabled", 
	            Toast.LENGTH_LONG).show();
	    }
	}
}
