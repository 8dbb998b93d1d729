/*
 * Lets the user pick a call-screen style by swiping a ViewPager of previews, and confirms the
 * choice with a button. The label above the button follows the selected page. The button stores
 * the current page index, not the label, under Call.ANDROID_VERSION in MyPreferences, then closes
 * the dialog.
 */
package com.nordetia.fakecall;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class AndroidDialog extends Dialog{

	private TextView txt_android;
	private ViewPager pager;
	private Button btn_select;
	/**
	 * Labels indexed by pager position: index 0 is the first page and index 1 the second.
	 */
	private String[] android_version = {"ICS Layout", "Android 3.0"};
	private MyPreferences preference;
	
	public AndroidDialog(Context context) {
		super(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// requestWindowFeature must be called before setContentView, otherwise the framework
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_android_dialog);
	
		
		txt_android = (TextView) findViewById(R.id.dialog_txt_android_version);	
		pager = (ViewPager) findViewById(R.id.dialog_android_pager);
		btn_select = (Button) findViewById(R.id.dialog_android_btn_select);
		
		preference = new MyPreferences(getContext());
		
		ImageAdapter adapter = new ImageAdapter(getContext());
		pager.setAdapter(adapter);
		
		// The pager starts on page 0 and onPageSelected has not fired yet, so the label is set
		// here to match it.
		txt_android.setText(android_version[0]);
		
		btn_select.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				preference.savePreference(Call.ANDROID_VERSION, pager.getCurrentItem());
				cancel();
				
			}
		});
		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			public void onPageSelected(int index) {
				if(index == 0){
					txt_android.setText(android_version[0]);
				}else if(index == 1){
					txt_android.setText(android_version[1]);
				}else if(index == 2){
					txt_android.setText(android_version[2]);
				}
				
			}
			
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
			
			public void onPageScrollStateChanged(int state) {

			}
		});
		
	}
}
