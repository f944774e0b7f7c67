/*
 * Screen with two action-bar tabs, terms first and privacy policy second, that share one text
 * view; selecting a tab swaps the text shown in it.
 */
package com.quaretec.marvel.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;
import com.actionbarsherlock.app.SherlockActivity;
import com.quaretec.marvel.R;

public class TermAndConditionsActivity extends SherlockActivity implements
		TabListener {
	/**
	 * Single view reused by both tabs; it is assigned in onCreate before any tab is added, since
	 * adding the first tab can select it and call onTabSelected.
	 */
	TextView messageView;
	
	/**
	 * Tracks which text is showing; each tab selection sets it from the tab chosen (the second tab
	 * is the privacy policy).
	 */
	boolean privacyShown = false; 
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.term_activity);
		
		messageView = (TextView)findViewById(R.id.term_text);
		getSupportActionBar().setNavigationMode(
				ActionBar.NAVIGATION_MODE_TABS);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
	
		ActionBar.Tab tab = getSupportActionBar().newTab();

		tab.setText(getString(R.string.term));
		tab.setTabListener(this);
		getSupportActionBar().addTab(tab);
		// Tab positions follow the order of the addTab calls, so this tab is position 1, the one
		// onTabSelected treats as privacy.
		ActionBar.Tab tab3 = getSupportActionBar().newTab();
		tab3.setText("Privacy Policy");
		tab3.setTabListener(this);
		getSupportActionBar().addTab(tab3);
	
	}
	
	@Override
	public void onTabSelected(Tab tab, FragmentTransaction ft) {
		 if( tab.getPosition() == 1){
			 privacyShown = true;
			 messageView.setText(getString(R.string.privacy));
		 }else{
			 privacyShown = false;
			 messageView.setText(getString(R.string.term_and_conditions)); 
		 }
		
	}

	/**
	 * Nothing to undo or refresh here; the text changes only on selection.
	 */
	@Override
	public void onTabUnselected(Tab tab, FragmentTransaction ft) {
		
	}

	@Override
	public void onTabReselected(Tab tab, FragmentTransaction ft) {
		
	}
}
