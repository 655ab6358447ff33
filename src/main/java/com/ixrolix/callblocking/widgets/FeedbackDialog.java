/*
 * Shows the feedback layout inside the shared dialog frame and adds no behaviour of its own.
 */
package com.ixrolix.callblocking.widgets;

import android.content.Context;

import com.ixrolix.callblocking.R;

public class FeedbackDialog extends CallBlockingDialog {
	
	public FeedbackDialog(Context context, int theme) {
		super(context, theme);
	    setContentView(R.layout.feedback_dialog);
	}
	
	
	
}
