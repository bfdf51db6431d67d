/*
 * Shows a location screen: a custom action bar whose home area closes the activity, over a single
 * location fragment in its container. onCreate and onNewIntent run the same setup, and the resume
 * and pause callbacks report page start and end to the analytics agent.
 */
package com.obreto.netops.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.obreto.netops.app.R;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.ui.fragment.LocationFragment;
import com.umeng.analytics.MobclickAgent;

public class LocationActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AppContext.showLog("LocationActivity onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_location);
		
		showActionBar();
		showPage();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Replaces the stored intent so later getIntent calls see the new one; the existing
		// fragment is kept because showPage adds one only when the container is empty.
		setIntent(intent);
		
		showActionBar();
		showPage();
	}
	
	private void showActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.location_title);

		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		
		// This back area only closes this activity on ACTION_DOWN, without starting another
		// screen, and it consumes every touch event.
		LinearLayout backLayout = (LinearLayout)(actionBar.getCustomView().findViewById(R.id.location_title_home_layout));
		backLayout.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					UIHelper.finishActivity(LocationActivity.this);
					break;
				}
				return true;
			}
		});
	}	
		
	private void showPage() {
		FragmentManager fm = getSupportFragmentManager();
		Fragment fragment = fm.findFragmentById(R.id.locationFragmentContainer);
		if (fragment == null) {
			fragment = LocationFragment.newInstance();
			fm.beginTransaction()
			.add(R.id.locationFragmentContainer, fragment)
			.commit();
		}
	}
	
	/**
	 * The same name goes to onPageStart and onPageEnd, so each resume and the pause that follows
	 * it are recorded as one page visit.
	 */
	private final String mpageName = "LocationActivity";
	@Override
	public void onResume() {
		super.onResume();
		
		MobclickAgent.onPageStart(mpageName);
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPageEnd(mpageName);
		MobclickAgent.onPause(this);
	}
}
