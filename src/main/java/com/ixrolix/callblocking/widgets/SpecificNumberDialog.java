/*
 * Shows the specific-number layout inside the shared dialog frame and leaves the title and buttons
 * to the caller.
 */
package com.ixrolix.callblocking.widgets;

import android.content.Context;

import com.ixrolix.callblocking.R;

public class SpecificNumberDialog extends CallBlockingDialog {
	
	public SpecificNumberDialog(Context context, int theme) {
		super(context, theme);
	    setContentView(R.layout.specific_number_dialog);
	}
	
}
