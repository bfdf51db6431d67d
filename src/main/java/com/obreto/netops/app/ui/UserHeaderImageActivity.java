/*
 * Full-screen activity with no title bar that hosts a UserHeaderImageFragment in its container.
 */
package com.obreto.netops.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Window;
import android.view.WindowManager;

import com.obreto.netops.app.R;
import com.obreto.netops.app.ui.fragment.UserHeaderImageFragment;

public class UserHeaderImageActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// requestWindowFeature must run before setContentView or the no-title request cannot take
		// effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		          WindowManager.LayoutParams.FLAG_FULLSCREEN);	
		setContentView(R.layout.activity_user_header_image);
		showPage();

	}
	 
	private void showPage(){
		FragmentManager fm=getSupportFragmentManager();
		Fragment fragment=fm.findFragmentById(R.id.user_header_img_container);
		// After recreation the FragmentManager restores the fragment, so a new one is added only
		// when the container is empty.
		if(fragment==null){
			fragment=UserHeaderImageFragment.newInstance();
			fm.beginTransaction().add(R.id.user_header_img_container, fragment)
						.commit();		 
				}
		
	}
	 
	}
