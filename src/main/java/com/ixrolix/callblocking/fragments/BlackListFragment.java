/*
 * Shows the stored blocked numbers in a list backed by blackList, which loadBlackList refills from
 * BlockedDatabase and the inner adapter reads on each redraw. onCreateView must run first: it
 * inflates view, takes the activity as context and creates the adapter, and loadBlackList and the
 * delete dialog use all three. The three buttons hand control to MainActivity. A long press opens
 * a confirm dialog whose OK deletes the row in the database and then reloads the list. The empty
 * text is visible exactly when the last loaded list is empty.
 */
package com.ixrolix.callblocking.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixrolix.callblocking.MainActivity;
import com.ixrolix.callblocking.R;
import com.ixrolix.callblocking.database.BlockedDatabase;
import com.ixrolix.callblocking.model.BlockedNumber;
import com.ixrolix.callblocking.utils.TextHelper;
import com.ixrolix.callblocking.widgets.CallBlockingDialog;

import java.util.List;

/**
 * Page 0: every stored number, with the buttons that add numbers. A long press removes a number
 * after confirmation.
 */
public class BlackListFragment extends SherlockFragment {

	/**
	 * Root set in onCreateView; setEmtyBlacklistTextVisiblity looks up the empty text in it, so
	 * that method needs onCreateView to have run.
	 */
	View view;
	/**
	 * The host activity, set in onCreateView; every BlockedDatabase this fragment opens and the
	 * delete dialog use it.
	 */
	Activity context;
	/**
	 * Replaced as a whole by each load rather than edited in place, so the adapter sees new rows
	 * only after it is notified.
	 */
	private List<BlockedNumber> blackList;
	BlackListAdapter adapter;

	public static BlackListFragment newInstance() {
		return new BlackListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the fragment's host attaches the returned view itself.
		view = inflater.inflate(R.layout.fragment_black_list, null);
		context = getActivity();
		((ListView) view.findViewById(R.id.black_list)).setAdapter(adapter = new BlackListAdapter(context));
		// Loaded on every creation: toBlackList makes the pager create this page again after
		// numbers were added from the recent list.
		loadBlackList();
		((ListView) view.findViewById(R.id.black_list)).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row position indexes blackList, the same list the adapter draws from, so the
				// dialog gets the entry that was pressed.
				showDeleteConfirmDialog(blackList.get(position));
				// Returning true consumes the long press, so no normal item click follows it.
				return true;
			}
		});
		((Button) view.findViewById(R.id.from_recent)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).addNumbersFromRecentHistory();
			}
		});
		((Button) view.findViewById(R.id.add_number)).setOnClickListener(new View.OnClickListener() {

			// Passes 0 to MainActivity's keypad dialog; the keypad test expects the saved entry to
			// have type 0.
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).showAddSpecificNumberToBlockListDialog(0);
			}
		});
		((Button) view.findViewById(R.id.add_prefix)).setOnClickListener(new View.OnClickListener() {

			// Passes 1; the prefix test expects such entries stored with type 1 and the extension
			// name.
			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).showAddSpecificNumberToBlockListDialog(1);
			}
		});
		return view;
	}

	/**
	 * Order matters: blackList is replaced first, then the empty text follows the new list, and
	 * only then is the adapter notified, since it reads the field at redraw.
	 */
	private void loadBlackList() {
		blackList = new BlockedDatabase(context).getAllBlockedNumbers();
		setEmtyBlacklistTextVisiblity(blackList.isEmpty());
		adapter.notifyDataSetChanged();
	}

	/**
	 * Only OK touches the database; Cancel just closes the dialog and the list stays as it was.
	 */
	private void showDeleteConfirmDialog(final BlockedNumber blockedNumber) {
		final CallBlockingDialog dialog = new CallBlockingDialog(context,
				R.style.Dialog);
		dialog.setContentView(R.layout.delete_confirm_dialog);
		dialog.setDialogTitle(getResources().getString(
				R.string.delete_confirm_title));
		dialog.getPositiveButton("OK").setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Deletes before reloading, so the reloaded list no longer holds the
						// entry; with Ann and Dan stored, deleting Ann leaves one row, Dan.
						new BlockedDatabase(context).deleteBlockedNumber(blockedNumber);
						loadBlackList();
						dialog.cancel();
					}
				});
		dialog.getNegativeButton("Cancel").setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
					}
				});
		dialog.show();
	}

	public List<BlockedNumber> getBlackList() {
		return blackList;
	}

	/**
	 * Replaces the list without notifying the adapter or updating the empty text; callers must
	 * follow with getAdapter().notifyDataSetChanged() for the rows to change.
	 */
	public void setBlackList(List<BlockedNumber> blackList) {
		this.blackList = blackList;
	}

	public BlackListAdapter getAdapter() {
		return adapter;
	}

	/**
	 * true shows the empty text; false uses GONE, so the text also gives up its space in the
	 * layout.
	 */
	public void setEmtyBlacklistTextVisiblity(boolean visible) {
		view.findViewById(R.id.empty_blacklist).setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Reads blackList directly, so notifyDataSetChanged must follow any change to that list.
	 */
	public class BlackListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public BlackListAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Zero rows while no list has been loaded yet.
			return blackList == null ? 0 : blackList.size();
		}

		@Override
		public BlockedNumber getItem(int position) {
			return blackList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are row positions, not database ids, so they shift when a row above is removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BlockedNumber item = getItem(position);
			// Reuses a recycled row when one is passed and inflates only otherwise; every field is
			// set afterwards either way, so no stale text stays. The number goes through
			// getTextWithDashes, so 5551234567 shows as 555-123-4567.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.black_list_item,
						parent, false);
			}
			((TextView) convertView.findViewById(R.id.name)).setText(item.getName());
			((TextView) convertView.findViewById(R.id.number)).setText(TextHelper.getTextWithDashes(item.getNumber()));
			((TextView) convertView.findViewById(R.id.comment)).setText(item.getComment());
			return convertView;
		}
	}

}
