/*
 * Puts each dialog inside a shared frame: the frame is inflated once in the constructor, and
 * setContentView inflates a subclass layout into the frame's content container. Title, header
 * visibility and up to two buttons are set on the frame, and the divider between the buttons
 * appears only after the second button request.
 */
package com.ixrolix.callblocking.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrolix.callblocking.R;

public class CallBlockingDialog extends Dialog {
	public LayoutInflater mInflater;
	private int buttonCount;
	private View mainView;
	public View contentView;
	public CallBlockingDialog(Context context, int theme) {
		super(context, theme);
		mInflater = LayoutInflater.from(context);		 	
		mainView = mInflater.inflate(R.layout.custom_dialog,null);
		buttonCount=0;
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// Calling this again adds another inflated layout to the container, and contentView then
		// points only to the newest one.
		super.setContentView(mainView);
		LinearLayout content=(LinearLayout)mainView.findViewById(R.id.content);
		contentView= mInflater.inflate(layoutResID, null);
		content.addView(contentView);		
	}
	
	public void setDialogTitle(String text){	
		TextView title=(TextView)mainView.findViewById(R.id.header);
		title.setText(text); 		
	}
	public void setHeaderInvisible(){
		LinearLayout header=(LinearLayout) mainView.findViewById(R.id.header_layout);
		header.setVisibility(View.GONE);
	}
	
	public Button getPositiveButton(String text){
		// This counts calls, not distinct buttons, so calling getPositiveButton twice also reaches
		// 2 and shows the divider.
		buttonCount++;
		if(buttonCount==2)
			mainView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
		((Button)mainView.findViewById(R.id.positive)).setText(text);
		((Button)mainView.findViewById(R.id.positive)).setVisibility(View.VISIBLE);
		return (Button)mainView.findViewById(R.id.positive);
	}
	
	public Button getNegativeButton(String text){
		buttonCount++;
		if(buttonCount==2)
			mainView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
		((Button)mainView.findViewById(R.id.negative)).setText(text);
		((Button)mainView.findViewById(R.id.negative)).setVisibility(View.VISIBLE);
		return (Button)mainView.findViewById(R.id.negative);
	}
	
	public View getMainView(){
		return mainView;
	}
	
	/**
	 * Returns null until setContentView has run.
	 */
	public View getContentView(){
		return contentView;
	}
	
}
