/*
 * Builds the block-number dialog, whose hangup and voicemail rows act as a pair of radio buttons
 * where only one can be selected. Each checkbox view holds an Integer tag, 1 when selected and 0
 * when not, and its tag always changes together with its drawable.
 */
package com.ixrolix.callblocking.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.ixrolix.callblocking.R;

public class BlockNumberDialog extends CallBlockingDialog {
	
	public BlockNumberDialog(Context context, int theme) {
		super(context, theme);
	    setContentView(R.layout.block_number_dialog);
	    View contentView=getContentView();
	    
	    // Starting state: hangup is tagged 1 and voicemail 0, so exactly one tag is 1 before any
	    // click.
	    contentView.findViewById(R.id.hangup_checkbox).setTag(1);
	    contentView.findViewById(R.id.voicemail_checkbox).setTag(0);
	    
	    TextView optional=(TextView ) contentView.findViewById(R.id.optional);
	    // The font is loaded from assets each time a dialog is built, and createFromAsset throws
	    // if roboto.ttf is absent.
	    Typeface tf = Typeface.createFromAsset(context.getAssets(), "roboto.ttf");
	    optional.setTypeface(tf);
	   
	    contentView.findViewById(R.id.hangup).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			        // Setting the drawable and the tag together keeps each tag matching the shown
			        // selection. For example, tapping hangup leaves hangup at 1 and voicemail at
			        // 0.
			        contentView.findViewById(R.id.hangup_checkbox).setBackgroundResource(R.drawable.radio_cheked);
			        contentView.findViewById(R.id.hangup_checkbox).setTag(1);
			        contentView.findViewById(R.id.voicemail_checkbox).setBackgroundResource(R.drawable.radio_unchecked);
			        contentView.findViewById(R.id.voicemail_checkbox).setTag(0);
			}
		});
	    
	    contentView.findViewById(R.id.voicemail).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    contentView.findViewById(R.id.hangup_checkbox).setBackgroundResource(R.drawable.radio_unchecked);          
			    contentView.findViewById(R.id.hangup_checkbox).setTag(0);
			    contentView.findViewById(R.id.voicemail_checkbox).setBackgroundResource(R.drawable.radio_cheked);
			    contentView.findViewById(R.id.voicemail_checkbox).setTag(1);
			}
		});
	}
	
}
