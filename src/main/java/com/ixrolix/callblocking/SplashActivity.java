/*
 * Gates the first launch behind a terms dialog. The int "FirstRun" in the private preferences file
 * "FirstRun" is 0 until the user accepts. While it is 0, a non-cancelable terms dialog is shown.
 * Pressing OK stores 1, starts MainActivity and finishes this activity. Once the value is set,
 * later launches go straight to MainActivity without showing the dialog. Analytics tracking is
 * started and stopped with the activity.
 */
package com.ixrolix.callblocking;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.ixrolix.callblocking.widgets.CallBlockingDialog;
import com.google.analytics.tracking.android.EasyTracker;

public class SplashActivity extends SherlockFragmentActivity {

	private SharedPreferences prefs;
	private int firstRun;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		getSupportActionBar().setTitle("");
		
		// A missing key reads as 0, so a fresh install shows the terms.
		prefs = getSharedPreferences("FirstRun",MODE_PRIVATE);
		firstRun = prefs.getInt("FirstRun", 0);
        if (firstRun == 0) {
		showTermsDialog();}
        else {
        	startActivity(new Intent(this, MainActivity.class));
        	// Finishing removes the splash from the back stack, so back from MainActivity does not
        	// return here.
        	finish();
        }
	}
	
	private void showTermsDialog() {
		final CallBlockingDialog dialog = new CallBlockingDialog(this, R.style.Dialog);
		// Not cancelable, so the only way past the terms is OK, which records acceptance.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.terms_dialog);
		dialog.setHeaderInvisible();
		dialog.getPositiveButton("OK").setTextColor(getResources().getColor(R.color.white));
		dialog.getPositiveButton("OK").setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		dialog.getPositiveButton("OK").setBackgroundColor(getResources().getColor(R.color.red));
		dialog.getPositiveButton("OK").setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final Editor editor = prefs.edit();
	            editor.putInt("FirstRun", 1);
	            // The flag is written with commit before MainActivity starts, so the next launch
	            // skips the terms dialog.
	            editor.commit();
	            startActivity(new Intent(SplashActivity.this, MainActivity.class));
	            dialog.cancel();
	            finish();
			}
		});
		((TextView) dialog.findViewById(R.id.text_bottom)).setText(Html.fromHtml(getString(R.string.terms_text_bottom)));
		((TextView) dialog.findViewById(R.id.text_bottom)).setMovementMethod(LinkMovementMethod.getInstance());
		dialog.show();

	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}
			
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

}
