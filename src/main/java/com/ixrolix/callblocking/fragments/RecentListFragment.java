/*
 * Shows the device call log as a list of numbers, newest call first, that the user can tick and
 * add to the block list. onCreateView builds the list, wires row taps and the add and cancel
 * buttons, then fills recentNumbers through getCallDetails. A row tap and the add button both lead
 * to showAddNumberToBlockListDialog. On confirmation it stores each ticked number in
 * BlockedDatabase and starts one SendBlockedInfo request per number. recentNumbers is shared with
 * the inner adapter, which reads and flips the checked flags on its items, and onDetach clears the
 * listeners of the requests kept in apiRequests.
 */
package com.ixrolix.callblocking.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixrolix.callblocking.MainActivity;
import com.ixrolix.callblocking.R;
import com.ixrolix.callblocking.apicalls.SendBlockedInfo;
import com.ixrolix.callblocking.database.BlockedDatabase;
import com.ixrolix.callblocking.model.BlockedNumber;
import com.ixrolix.callblocking.model.RecentListNumber;
import com.ixrolix.callblocking.utils.RequestCompleteListener;
import com.ixrolix.callblocking.utils.TextHelper;
import com.ixrolix.callblocking.widgets.BlockNumberDialog;

import java.util.ArrayList;

public class RecentListFragment extends SherlockFragment {
	
	View view;
	Activity context;
	/**
	 * List rows in call-log order; rebuilt on every onCreateView, and the adapter and click
	 * handlers index it by position.
	 */
	private ArrayList<RecentListNumber> recentNumbers;
	LayoutInflater mInflater;
	/**
	 * Holds only the requests from the latest "Block now" press, since each press replaces the
	 * list; onDetach can reach no older batch.
	 */
	private ArrayList<SendBlockedInfo> apiRequests;
	RecentListAdapter adapter;

	public static RecentListFragment newInstance() {
		return new RecentListFragment();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_recent_list, null);
		mInflater=inflater;
		context = getActivity();
		// Must exist before the adapter is attached and before getCallDetails fills it, because
		// the adapter's getCount reads it directly.
		recentNumbers = new ArrayList<RecentListNumber>();
		((ListView)view.findViewById(R.id.recent_list)).setAdapter(adapter=new RecentListAdapter(getActivity()));
		((ListView)view.findViewById(R.id.recent_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// A row tap blocks just that row: the item is flagged checked so the dialog loop,
				// which skips unchecked entries, processes it. The flag is set on the shared item,
				// so it also stays ticked in the list.
				ArrayList<RecentListNumber> numbers=new ArrayList<RecentListNumber>();
				RecentListNumber number=recentNumbers.get(position);
				number.setChecked(true);
				numbers.add(number);
				showAddNumberToBlockListDialog(numbers);
			}
		});
		((Button)view.findViewById(R.id.add)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The dialog opens only if at least one row is ticked; the whole list is passed
				// and unticked rows are skipped later.
				boolean checked=false;
				for(RecentListNumber recentNumber:recentNumbers){
					if(recentNumber.isChecked()){
						checked=true;
					}
				}
				if(checked){
					showAddNumberToBlockListDialog(recentNumbers);
				}
				
			}
		});
		((Button)view.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((MainActivity)getActivity()).toBlackList();
			}
		});
		
		// Runs after the adapter field is assigned, since getCallDetails ends by calling
		// adapter.notifyDataSetChanged().
		getCallDetails();
		
		
		return view;
	}
	
	private void showAddNumberToBlockListDialog(final ArrayList<RecentListNumber> numberList) {
		final BlockNumberDialog dialog = new BlockNumberDialog(getActivity(),
				R.style.Dialog);
		dialog.setDialogTitle(getResources().getString(
				R.string.block_number_dialog_title));
		dialog.getNegativeButton("Cancel").setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});

		dialog.getPositiveButton("Block now").setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						apiRequests = new ArrayList<SendBlockedInfo>();
						// Stored as the last argument of each BlockedNumber: 0 by default, 1 when
						// the hang-up checkbox is on.
						int action=0;
						// the hang-up checkbox stores its state as a tag (1 = checked)
						if(dialog.getContentView()
								.findViewById(R.id.hangup_checkbox).getTag().equals(1)){
							action=1;
						}
						
						// If the package lookup fails, the version part at the end of deviceinfo
						// is left blank.
						String infoString="";
						try {
							PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
							infoString = pInfo.versionName;
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						int count=0;
						// Manufacturer and device are joined with no separator, then " | "
						// precedes the OS release and the app version.
						String deviceinfo= Build.MANUFACTURER+Build.DEVICE+" | "+Build.VERSION.RELEASE+" | "+infoString ;
						for(int i=0;i<numberList.size();i++){
							if(numberList.get(i).isChecked()){
								// The comment is read again for each number, so every number in
								// one batch gets the same comment text.
								String comment = ((EditText) dialog
										.findViewById(R.id.comment))
										.getText().toString();
								final BlockedNumber numberToAdd = new BlockedNumber(0,
										numberList.get(i).getNumber(), 0,
										comment, numberList.get(i).getName(),
										action);
								// A fresh database helper is created for every ticked number.
								BlockedDatabase db = new BlockedDatabase(context);

								db.addBlockedNumber(numberToAdd);
								SendBlockedInfo request = new SendBlockedInfo(
										context);
								// only the first request reports the result to the user
								if(count==0){
									// With three ticked numbers, only the first request gets a
									// listener, so the user sees one toast and one switch to the
									// black list, decided by that request's outcome alone.
									count++;
									request.setRequestCompleteListener(new RequestCompleteListener<String>() {
										
										@Override
										public void onSuccess(String result) {
											// runOnUiThread puts the toast and fragment switch on
											// the main thread, whichever thread calls onSuccess or
											// onFailure.
											context.runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													Toast.makeText(context, getString(R.string.success_msg),
															Toast.LENGTH_SHORT).show();
													((MainActivity)getActivity()).toBlackList();
												}
											});
											
										}
										
										@Override
										public void onFailure(String message) {
											context.runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													Toast.makeText(context, getString(R.string.failed_msg),
															Toast.LENGTH_LONG).show();
													((MainActivity)getActivity()).toBlackList();
												}
											});
											
										}
									});								}
								
								apiRequests.add(request);
								// Arguments go in this order: device info, number, the fixed text
								// "User", name, the fixed text "Caller type", comment.
								request.execute(deviceinfo, 
													numberToAdd.getNumber(),
													"User",
													numberToAdd.getName(),
													"Caller type",
													numberToAdd.getComment());
							}
							
						}
						
						// The dialog closes as soon as the requests are started, without waiting
						// for their replies.
						dialog.cancel();
						
					}
				});
		dialog.show();

	}
	
	private void getCallDetails() {

		// Newest calls come first, so when a repeat number is skipped below, the row kept carries
		// the name from its most recent call.
		String strOrder = android.provider.CallLog.Calls.DATE + " DESC";

		String[] strFields = { android.provider.CallLog.Calls.NUMBER,
				android.provider.CallLog.Calls.TYPE,
				android.provider.CallLog.Calls.CACHED_NAME,
				android.provider.CallLog.Calls.CACHED_NUMBER_LABEL,
				android.provider.CallLog.Calls.DATE,
				android.provider.CallLog.Calls.DURATION,
				android.provider.CallLog.Calls.CACHED_NUMBER_TYPE };

		// Reads every call-log entry with no filter; managedQuery leaves the cursor's lifecycle to
		// the activity.
		Cursor managedCursor = getActivity().managedQuery(
				CallLog.Calls.CONTENT_URI, strFields, null, null, strOrder);

		int numberIndex = managedCursor
				.getColumnIndex(android.provider.CallLog.Calls.NUMBER);
		int nameIndex = managedCursor
				.getColumnIndex(android.provider.CallLog.Calls.CACHED_NAME);
		int numberTypeIndex = managedCursor
				.getColumnIndex(android.provider.CallLog.Calls.CACHED_NUMBER_LABEL);
		int typeIndex = managedCursor
				.getColumnIndex(android.provider.CallLog.Calls.TYPE);

		while (managedCursor.moveToNext()) {
			String phNumber = managedCursor.getString(numberIndex);
			if("-2".equals(phNumber)){
				phNumber="";
			}
			String name = managedCursor.getString(nameIndex);
			String numberType = managedCursor.getString(numberTypeIndex);
			// Linear scan of the rows collected so far. A null number never counts as a repeat and
			// is added every time.
			boolean alreadyExist = false;
			for(RecentListNumber recent:recentNumbers){
				if(PhoneNumberUtils.compare(recent.getNumber(), phNumber) && phNumber!=null){
					alreadyExist=true;
				}
			}
			// Name falls back from the cached contact name to the cached number label, then to
			// "UNKNOWN".
			if (name == null) {
				if (numberType == null)
					name = "UNKNOWN";
				else
					name = numberType;

			}
			if(alreadyExist==false){
				recentNumbers.add(new RecentListNumber(name, phNumber));
			}
				
			String callType = managedCursor.getString(typeIndex);
			int dircode = Integer.parseInt(callType);

		}
		adapter.notifyDataSetChanged();

	}
	
	@Override
    public void onDetach() {
        super.onDetach();
        // apiRequests is null until the first confirmation. Clearing listeners stops a late reply
        // from running the toast and navigation code, which relies on getActivity().
        if(apiRequests!=null){
        	for(SendBlockedInfo request:apiRequests){
        		
        		if(request!=null){
                	request.setRequestCompleteListener(null);
                }
            }
        	
        }
        
    }
	
	/**
	 * Works on the fragment's own recentNumbers rather than a copy, and uses each row's position
	 * as its id.
	 */
	public class RecentListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public RecentListAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return recentNumbers.size();
		}

		@Override
		public RecentListNumber getItem(int position) {
			return recentNumbers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final RecentListNumber item = getItem(position);
			PositionHolder holder;
			// Recycled views keep a PositionHolder in their tag, and its position is rewritten on
			// every bind.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.recent_list_item,
						parent, false);
				holder = new PositionHolder();
				holder.position = position;
				convertView.setTag(holder);
			} else {
				holder = (PositionHolder) convertView.getTag();
			}

			holder.position = position;

			View checkbox = convertView.findViewById(R.id.checkbox);

			// The checkbox background drawable reflects the item's checked flag.
			if (item.isChecked()) {
				checkbox.setBackgroundResource(R.drawable.checkbox_checked);
				recentNumbers.get(position).setChecked(true);
			} else {
				checkbox.setBackgroundResource(R.drawable.checkbox_unchecked);
				recentNumbers.get(position).setChecked(false);
			}

			// A new listener is set on every bind and captures this row's item; after flipping the
			// flag it redraws the whole list so the background updates.
			checkbox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (item.isChecked())
						item.setChecked(false);
					else
						item.setChecked(true);
					adapter.notifyDataSetChanged();
				}
			});

			((TextView) convertView.findViewById(R.id.name)).setText(item
					.getName());
			((TextView) convertView.findViewById(R.id.number)).setText(TextHelper.getTextWithDashes(item
					.getNumber()));

			return convertView;
		}

		private class PositionHolder {
			public int position;
		}
	}

}
