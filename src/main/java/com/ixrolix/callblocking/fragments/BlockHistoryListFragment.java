/*
 * Lists block history from BlockedHistoryDatabase in two modes held by the static stateExt: a
 * summary from getLastHistoryNumbers, and one number's blocks from getNumberBlocks. onCreateView
 * wires the list and ends with toHistoryList, so each new view starts in summary mode. A tap in
 * summary mode calls showNumberBlocks; a long press in the other mode deletes the pressed row and
 * reloads that number's blocks. Both loaders replace historyList and notify the adapter, whose
 * getView also reads stateExt to pick what the number column shows.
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
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.ixrolix.callblocking.R;
import com.ixrolix.callblocking.database.BlockedHistoryDatabase;
import com.ixrolix.callblocking.model.HistoryNumber;
import com.ixrolix.callblocking.utils.TextHelper;

import java.util.List;

/**
 * Page 1: the latest block of each number. A tap shows all blocks of that number (stateExt true),
 * where a long press removes one; toHistoryList returns to the summary.
 */
public class BlockHistoryListFragment extends SherlockFragment {

	/**
	 * True while one number's blocks are shown; MainActivity.onBackPressed reads it.
	 */
	public static boolean stateExt;
	/**
	 * Root from onCreateView, passed there to toHistoryList for the empty text lookup.
	 */
	View view;
	Activity context;
	private List<HistoryNumber> historyList;
	/**
	 * The number whose blocks are shown; after a long-press delete its blocks are reloaded with
	 * it.
	 */
	private String selectedNumber;
	HistoryListAdapter adapter;

	public static BlockHistoryListFragment newInstance() {
		return new BlockHistoryListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_block_history, null);
		context = getActivity();
		((ListView) view.findViewById(R.id.history_list)).setAdapter(adapter = new HistoryListAdapter(context));
		((ListView) view.findViewById(R.id.history_list)).setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps in detail mode do nothing; only summary rows open a number's blocks.
				if (!stateExt) {
					showNumberBlocks(historyList.get(position).getNumber());
				}
			}
		});
		((ListView) view.findViewById(R.id.history_list)).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning false leaves a summary-mode long press unconsumed, and nothing is
				// deleted there.
				if (!stateExt) {
					return false;
				}
				// Deletes the pressed row, then reloads from the database rather than editing
				// historyList; of a number's two blocks, deleting the first leaves only the
				// second.
				new BlockedHistoryDatabase(context).deleteHistoryNumber(historyList.get(position));
				showNumberBlocks(selectedNumber);
				return true;
			}
		});
		// Resets stateExt, which is static and so would otherwise keep the mode from an earlier
		// view.
		toHistoryList(view);
		return view;
	}

	private void showNumberBlocks(String number) {
		// The mode is set before the notify so that getView, run after notifyDataSetChanged,
		// already shows callers rather than formatted numbers.
		stateExt = true;
		selectedNumber = number;
		historyList = new BlockedHistoryDatabase(context).getNumberBlocks(number);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Shows the reloaded summary again; root is this fragment's view.
	 */
	public void toHistoryList(View root) {
		stateExt = false;
		historyList = new BlockedHistoryDatabase(context).getLastHistoryNumbers();
		// The empty text is updated only here, from the summary list.
		root.findViewById(R.id.empty_history).setVisibility(historyList.isEmpty() ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Summary rows show the number; rows of one number's blocks show the caller as it rang.
	 */
	public class HistoryListAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public HistoryListAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// Zero rows while nothing has been loaded.
			return historyList == null ? 0 : historyList.size();
		}

		@Override
		public HistoryNumber getItem(int position) {
			return historyList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are row positions, not database ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HistoryNumber item = getItem(position);
			// Reuses a recycled row when given one; every field is set below either way.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.history_list_item,
						parent, false);
			}
			((TextView) convertView.findViewById(R.id.name)).setText(item.getName());
			((TextView) convertView.findViewById(R.id.number)).setText(stateExt ? item.getCaller() : TextHelper.getTextWithDashes(item.getNumber()));
			((TextView) convertView.findViewById(R.id.time)).setText(item.getTime());
			return convertView;
		}
	}

}
