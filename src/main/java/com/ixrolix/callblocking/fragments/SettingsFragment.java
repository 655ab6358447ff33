/*
 * Shows one checkbox that switches call blocking off, backed by a Settings row in
 * SettingsDatabase. The first time, when the table is empty, a default row is seeded, then setting
 * 1 is loaded and shown. Checking the box asks for confirmation: OK stores app state 0, and Cancel
 * unchecks the box again. Unchecking stores app state 1 at once. onCreate must run first, because
 * it sets the context that the database helper is built with.
 */
package com.ixrolix.callblocking.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixrolix.callblocking.R;
import com.ixrolix.callblocking.database.SettingsDatabase;
import com.ixrolix.callblocking.model.Settings;
import com.ixrolix.callblocking.widgets.CallBlockingDialog;

public class SettingsFragment extends SherlockFragment {

	FragmentActivity context;
	LayoutInflater mInflater;
	CheckBox blockUnkown;
	CheckBox onOff;
	Settings setting;
	SettingsDatabase settingsDB;

	public static SettingsFragment newInstance() {
		return new SettingsFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mInflater = inflater;
		settingsDB = new SettingsDatabase(context);
		// Seeds a default row only when the table is empty, i.e. on first use.
		if (settingsDB.getAllSettings().size() <= 0) {
			settingsDB.addSettings(new Settings(0, 1));
		}
		setting = settingsDB.getSetting(1);
		View view = inflater.inflate(R.layout.fragment_settings, null);
		onOff = (CheckBox) view.findViewById(R.id.on_off);
		
		// app state 1 means blocking is active, so the "off" checkbox stays unchecked
		if (setting.getAppState() == 1) {
			onOff.setChecked(false);
		} else {
			onOff.setChecked(true);
		}

		onOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == true) {
					showConfirmDialog(buttonView);
				} else {
					setting.setAppState(1);
					settingsDB.updateSetting(setting);
				}
			}
		});
		

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here because onCreateView passes it to SettingsDatabase, and onCreate runs before
		// onCreateView.
		context = getActivity();
	}

	private void showConfirmDialog(final CompoundButton buttonView) {
		final CallBlockingDialog dialog = new CallBlockingDialog(context,
				R.style.Dialog);
		// Not cancelable, so the user must press OK or Cancel, and the checkbox can't be left
		// checked while state 1 stays stored.
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.disable_app_confirm_dialog);
		dialog.setDialogTitle(getResources().getString(
				R.string.delete_confirm_title));
		dialog.getPositiveButton("OK").setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setting.setAppState(0);
						settingsDB.updateSetting(setting);
						dialog.cancel();
					}
				});
		dialog.getNegativeButton("Cancel").setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Unchecking fires the change listener with false, which stores app state
						// 1 again, so blocking stays on.
						onOff.setChecked(false);
						dialog.cancel();
					}
				});
		dialog.show();

	}

}
