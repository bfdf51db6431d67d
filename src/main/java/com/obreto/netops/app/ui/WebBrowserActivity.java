/*
 * Hosts a web page screen: onCreate sets up a custom action bar whose back button closes the
 * activity, then places a WebBrowserFragment built from the intent's URL extra into the
 * web_container slot unless one is already there. onResume and onPause report page start and end
 * to Umeng analytics under a fixed page name.
 */
package com.obreto.netops.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.obreto.netops.app.R;
import com.obreto.netops.app.common.UIHelper;
import com.obreto.netops.app.main.AppContext;
import com.obreto.netops.app.ui.fragment.WebBrowserFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * WebBrowserActivity相关
 */
public class WebBrowserActivity extends BaseActivity {

	/**
	 * Page name reported to MobclickAgent; onResume and onPause use the same string so each start
	 * is paired with its end.
	 */
	private final String mpageName = "WebBrowserActivity";
	private LinearLayout backButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AppContext.showLog("WebBrowserActivity onCreate() called");
		
		setContentView(R.layout.web_browser_container);
		addActionBar();

		FragmentManager fm = getSupportFragmentManager();
		Fragment webFragment = fm.findFragmentById(R.id.web_container);

		// After a configuration change the FragmentManager restores the earlier fragment into the
		// container, so a new one is added only on first creation; adding it every time would
		// stack two web fragments.
		if (webFragment == null) {
			webFragment = this.createWebFragment();
			fm.beginTransaction().add(R.id.web_container, webFragment).commit();
		}
		
	}

	// add custom action bar
	private void addActionBar() {

		ActionBar actionBar = getSupportActionBar();
		// The custom view replaces the home icon and title, so the back button and title text come
		// only from common_title_bar.
		actionBar.setCustomView(R.layout.common_title_bar);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);

		View view = actionBar.getCustomView();

		// set the center title text
		TextView title_text = (TextView) view.findViewById(R.id.common_title_name_textview);
		title_text.setText(R.string.app_name);

		// set the left back button
		backButton = (LinearLayout) view.findViewById(R.id.common_title_home_layout);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIHelper.finishActivity(WebBrowserActivity.this);
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private Fragment createWebFragment() {

		Intent intent = getIntent();
		// A missing extra yields null, which is passed unchanged to newInstance.
		String url = intent.getStringExtra("WebBrowserFragment.webAddr");

		return WebBrowserFragment.newInstance(url);
	}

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
