/*
 * Hosts the main screen: a three-page ViewPager whose pages come from fragmentsList, kept in step
 * with three action-bar tabs, so swiping selects the matching tab and tapping a tab moves the
 * pager. Page 0 can be switched between the black list and the recent-calls list, and the static
 * mainState records which one is shown. backState records the last selected tab, and onBackPressed
 * uses both flags to choose between leaving the screen and stepping back. Dialog flows let the
 * user type a number on a keypad grid, confirm it for blocking, and send feedback by mail. A
 * confirmed number is stored in BlockedDatabase, the black list fragment is refreshed, and the
 * details are sent through SendBlockedInfo.
 */
package com.ixrolix.callblocking;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.ixrolix.callblocking.apicalls.SendBlockedInfo;
import com.ixrolix.callblocking.database.BlockedDatabase;
import com.ixrolix.callblocking.fragments.BlackListFragment;
import com.ixrolix.callblocking.fragments.BlockHistoryListFragment;
import com.ixrolix.callblocking.fragments.RecentListFragment;
import com.ixrolix.callblocking.fragments.SettingsFragment;
import com.ixrolix.callblocking.mail.SendMailAsync;
import com.ixrolix.callblocking.model.BlockedNumber;
import com.ixrolix.callblocking.utils.NumbersAdapter;
import com.ixrolix.callblocking.utils.RequestCompleteListener;
import com.ixrolix.callblocking.utils.TextHelper;
import com.ixrolix.callblocking.widgets.BlockNumberDialog;
import com.ixrolix.callblocking.widgets.FeedbackDialog;
import com.ixrolix.callblocking.widgets.SpecificNumberDialog;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends SherlockFragmentActivity implements OnPageChangeListener,ActionBar.TabListener{
	Activity context;
	
	/**
	 * Index of the last selected tab, written in onTabSelected; onBackPressed switches on it.
	 */
	public static int backState;
	/**
	 * True while page 0 shows the black list, false while it shows the recent-calls list.
	 */
	public static boolean mainState;
	RecentListFragment recentListFragment;
	SettingsFragment settingsFragment; 
	BlackListFragment blackListFragment;
	BlockHistoryListFragment blockHistoryListFragment;
	ActionBar ab;
	ViewPager mPager;
	/**
	 * The pager's adapter; it reads fragmentsList on each call, so changing that list changes what
	 * the pager builds.
	 */
	MyAdapter adapter;
	SendBlockedInfo request;
	private static final int COUNT = 3;

    private List<Fragment> fragmentsList;
    private SendMailAsync sendMail;
    
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		blackListFragment = BlackListFragment.newInstance();
		settingsFragment = SettingsFragment.newInstance();
		blockHistoryListFragment = BlockHistoryListFragment.newInstance();
		recentListFragment = RecentListFragment.newInstance();
		mainState = true;	
		setContentView(R.layout.activity_main);
		// Only three fragments are added, matching COUNT and the three tabs; recentListFragment is
		// built here but is swapped into slot 0 only on request.
		fragmentsList = new ArrayList<Fragment>(); 
		fragmentsList.add(blackListFragment);
		fragmentsList.add(blockHistoryListFragment);
		fragmentsList.add(settingsFragment);
		
	     ((Button)findViewById(R.id.rate)).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showFeedbackDialog();
				
			}
		});
	     
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(adapter = new MyAdapter(getSupportFragmentManager()));
		mPager.setOnPageChangeListener(this);
		mPager.setPageMarginDrawable(R.drawable.dialog_logo);
		
		// With three pages, a limit of 2 keeps every page alive next to the current one, so
		// switching tabs does not destroy the lists.
		mPager.setOffscreenPageLimit(2);
		
		ab = getSupportActionBar();
		ab.setTitle("");
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		ab.addTab(ab.newTab().setText("BLACK LIST")
                .setTabListener(this));
		ab.addTab(ab.newTab().setText("BLOCK HISTORY")
                .setTabListener(this));
		ab.addTab(ab.newTab().setText("SETTINGS")
                .setTabListener(this));
		
	}
	
	/**
	 * Replaces page 0 with the recent-calls list; setting the same adapter again makes the pager
	 * rebuild its pages from fragmentsList.
	 */
	public void addNumbersFromRecentHistory(){
		mainState = false;
		fragmentsList.set(0,recentListFragment );
		mPager.setAdapter(adapter);
	}
	/**
	 * Undoes addNumbersFromRecentHistory, putting the black list back at page 0 and setting
	 * mainState so back can leave the screen again.
	 */
	public void toBlackList(){
		mainState = true;
		fragmentsList.set(0,blackListFragment );
		mPager.setAdapter(adapter);
	}
	/**
	 * Selecting tab 0 calls onTabSelected, which moves the pager and also resets backState to 0.
	 */
	public void toMainList(){
		ab.setSelectedNavigationItem(0);
	}
	@Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
           
      }
      @Override
      public void onPageSelected(int position) {
      		  // Keeps the tab bar in step with swipes; this also calls onTabSelected, so backState
      		  // follows swipes as well as taps.
      		  getSupportActionBar().setSelectedNavigationItem(position);
      }

      @Override
      public void onPageScrollStateChanged(int state) {
            
      }

      public class MyAdapter extends FragmentStatePagerAdapter {
         public MyAdapter(FragmentManager fm) {
            super(fm);
         }

         @Override
         public int getCount() {
    	 // The count comes from the list rather than COUNT, so it tracks whatever fragmentsList
    	 // holds.
    	 return fragmentsList.size();
         }

         @Override
         public Fragment getItem(int position) {
          return fragmentsList.get(position);
         }
      }

	@Override
	public void onTabSelected(com.actionbarsherlock.app.ActionBar.Tab tab,
			FragmentTransaction ft) {
		// Stored before the pager moves, so onBackPressed always sees the tab the user is on.
		backState = tab.getPosition();
		mPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(com.actionbarsherlock.app.ActionBar.Tab tab,
			FragmentTransaction ft) {
		
		
	}

	@Override
	public void onTabReselected(com.actionbarsherlock.app.ActionBar.Tab tab,
			FragmentTransaction ft) {
		
		
	}
	
	/**
	 * type 0 asks for a full number and type 1 for an extension; the value is passed unchanged to
	 * showAddNumberToBlockListDialog, which uses 1 to label the entry as an extension.
	 */
	public void showAddSpecificNumberToBlockListDialog(final int type){	
		final SpecificNumberDialog dialog = new SpecificNumberDialog(this, R.style.Dialog);
		dialog.setDialogTitle(getResources().getString(R.string.specific_number_dialog_title));
		if (type == 0){
			((TextView) dialog.findViewById(R.id.top_text)).setText(getString(R.string.enter_number_text));
		}else{
			((TextView) dialog.findViewById(R.id.top_text)).setText(getString(R.string.enter_extension_text));
		}
		final TextView numberEditText = (TextView) dialog.findViewById(R.id.specific);
		
		View backSpace = dialog.findViewById(R.id.backspace);
		backSpace.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dashes are only display formatting, so they are stripped before the last digit
				// is removed and put back afterwards; "555-12" becomes "55512", then "5551", which
				// is then re-dashed.
				String editNumber = numberEditText.getText().toString().replaceAll("-", "");
				if (editNumber.length() > 0) {
					editNumber = editNumber.substring(0,editNumber.length()-1);
					numberEditText.setText(TextHelper.getTextWithDashes(editNumber));
				}
				
			}
		});
		// The order of these twelve keys fixes the grid positions that the click handlers below
		// rely on: 0 to 8 are digits 1 to 9, 9 is "*", 10 is "0" and 11 is "#".
		ArrayList<Integer> numbers = new ArrayList<Integer>();
		numbers.add(R.drawable.number_1_bg);
		numbers.add(R.drawable.number_2_bg);
		numbers.add(R.drawable.number_3_bg);
		numbers.add(R.drawable.number_4_bg);
		numbers.add(R.drawable.number_5_bg);
		numbers.add(R.drawable.number_6_bg);
		numbers.add(R.drawable.number_7_bg);
		numbers.add(R.drawable.number_8_bg);
		numbers.add(R.drawable.number_9_bg);
		numbers.add(R.drawable.number_s_bg);
		numbers.add(R.drawable.number_0_bg);
		numbers.add(R.drawable.number_ss_bg);

		((GridView) dialog.findViewById(R.id.gridView)).setAdapter(new NumbersAdapter(context, R.layout.number,numbers));
		((GridView) dialog.findViewById(R.id.gridView)).setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Unlike the short-press handler, dashes are not stripped and the text is not
				// re-dashed, so any existing dashes stay as they are and "+" is added at the end.
				String editNumber = numberEditText.getText().toString();
				// a long press on the "0" key enters "+"
				switch (position) {
				case 10:	
					editNumber = editNumber.concat("+");			
					break;

				default:

					break;
				}
				numberEditText.setText(editNumber);
				return true;
			}
		});
		((GridView) dialog.findViewById(R.id.gridView)).setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Each tap rebuilds the display from the raw digits, so the dash layout always
				// matches the current length.
				String editNumber = numberEditText.getText().toString().replaceAll("-", "");
				switch (position) {
				case 0:
					editNumber = editNumber.concat("1");
					break;
				case 1:
					editNumber = editNumber.concat("2");
					break;
				case 2:
					editNumber = editNumber.concat("3");
					break;
				case 3:
					editNumber = editNumber.concat("4");
					break;
				case 4:
					editNumber = editNumber.concat("5");
					break;
				case 5:
					editNumber = editNumber.concat("6");
					break;
				case 6:
					editNumber = editNumber.concat("7");
					break;
				case 7:
					editNumber = editNumber.concat("8");
					break;
				case 8:
					editNumber = editNumber.concat("9");
					break;
				case 9:
					editNumber = editNumber.concat("*");
					break;
				case 10:
					editNumber = editNumber.concat("0");
					break;
				case 11:
					editNumber = editNumber.concat("#");
					break;
				default:

					break;
				}
				numberEditText.setText(TextHelper.getTextWithDashes(editNumber));
			}
		});
		// A quarter of the screen width for each column; for example, a 720-pixel-wide display
		// gives 180-pixel columns.
		int columWidth = context.getWindowManager().getDefaultDisplay().getWidth()/4;
		((GridView) dialog.findViewById(R.id.gridView)).setColumnWidth(columWidth);
		
		dialog.getNegativeButton("Cancel").setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();

			}
		});

		dialog.getPositiveButton("Block now").setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The number is passed with its dashes removed, so the database and the contact
				// lookup receive bare digits and symbols.
				showAddNumberToBlockListDialog(numberEditText.getText().toString().replaceAll("-", ""),type);

				dialog.cancel();
			}
		});

		dialog.show();
	}
	
	/**
	 * number is expected without dashes; an empty or null number skips the contact lookup in
	 * contactExists.
	 */
	public void showAddNumberToBlockListDialog(final String number, final int type){	
		final BlockNumberDialog dialog = new BlockNumberDialog(this, R.style.Dialog);
		dialog.setDialogTitle(getResources().getString(R.string.block_number_dialog_title));
		

		dialog.getNegativeButton("Cancel").setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();

			}
		});

		dialog.getPositiveButton("Block now").setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The hang-up checkbox stores its state in its tag, and a tag equal to the Integer
				// 1 selects action 1; any other tag value keeps action 0.
				int action = 0;
				if (dialog.getContentView().findViewById(R.id.hangup_checkbox).getTag().equals(1)){action = 1;}
	
				 
				// The name defaults to "Unknown", or to the extension label for type 1, and a
				// matching contact's display name overrides either default.
				String name = "Unknown";
				if (type == 1){name = getString(R.string.extension_text);}
				if(contactExists(number)){
				Uri lookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
                String[] mPhoneNumberProjection = { PhoneLookup._ID, PhoneLookup.NUMBER, PhoneLookup.DISPLAY_NAME };
                Cursor cur = getContentResolver().query(lookupUri,mPhoneNumberProjection, null, null, null);
                int nameIndex = cur.getColumnIndex(PhoneLookup.DISPLAY_NAME);
                // If several contacts match, the loop keeps the last row's display name.
                while (cur.moveToNext()) {
                	name =cur.getString(nameIndex);
                }
                cur.close();
                }
                String comment = ((EditText) dialog.findViewById(R.id.comment)).getText().toString();
				final BlockedNumber numberToAdd = new BlockedNumber(0, number, type, comment, name, action);
				
				BlockedDatabase db = new BlockedDatabase(context);
				// Only when isExists returns true is the number added, the black list reloaded and
				// the server request sent; otherwise only the toast is shown.
				if (db.isExists(number)){
					db.addBlockedNumber(numberToAdd);
					// The fragment's list is cleared and replaced with a fresh read from the
					// database, then its adapter is told to redraw and the empty-list text is
					// hidden.
					blackListFragment.getBlackList().clear();
					blackListFragment.setBlackList(db.getAllBlockedNumbers());
					blackListFragment.getAdapter().notifyDataSetChanged();
					blackListFragment.setEmtyBlacklistTextVisiblity(false);
					request = new SendBlockedInfo(context);
					request.setRequestCompleteListener(new RequestCompleteListener<String>() {

						@Override
						public void onSuccess(String result) {
							Toast.makeText(context, getString(R.string.success_msg), Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onFailure(String message) {
							
							// The failure toast is posted to the UI thread, so it runs there
							// whichever thread reports the failure.
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(context, getString(R.string.failed_msg), Toast.LENGTH_LONG).show();
								}
							});
						}
					});	
					String infoString = "";
					// If the package lookup fails, the version part of deviceinfo is left empty
					// rather than stopping the request.
					try {
					PackageInfo pInfo;
							pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
						infoString = pInfo.versionName; 
					} catch (NameNotFoundException e) {
						
						e.printStackTrace();
					}
					// The manufacturer and device names are joined with no separator, followed by
					// the OS release and the app version, each separated by " | ".
					String deviceinfo =  Build.MANUFACTURER+Build.DEVICE+" | "+ Build.VERSION.RELEASE+" | "+infoString;
					// The arguments are positional pairs for SendBlockedInfo: device info, number,
					// a "User" label, the contact name, a "Caller type" label and the comment.
					request.execute(deviceinfo,numberToAdd.getNumber(),"User",numberToAdd.getName(),"Caller type",numberToAdd.getComment());
				}else {
					Toast.makeText(context, "Number already exists", Toast.LENGTH_LONG).show();
				}	
				dialog.cancel();
			}
		});

		dialog.show();
	}
	/**
	 * Avoids repeating the manufacturer; for example, "samsung" with model "SM-G900" gives
	 * "Samsung SM-G900", while model "LGE Nexus" with manufacturer "LGE" gives just "LGE Nexus".
	 * The prefix check is case-sensitive.
	 */
	public String getDeviceName() {
		  String manufacturer = Build.MANUFACTURER;
		  String model = Build.MODEL;
		  if (model.startsWith(manufacturer)) {
		    return capitalize(model);
		  } else {
		    return capitalize(manufacturer) + " " + model;
		  }
		}


		/**
		 * Returns "" for null or empty input, leaves text that already starts upper case
		 * unchanged, and otherwise upper-cases only the first character.
		 */
		private String capitalize(String s) {
		  if (s == null || s.length() == 0) {
		    return "";
		  }
		  char first = s.charAt(0);
		  if (Character.isUpperCase(first)) {
		    return s;
		  } else {
		    return Character.toUpperCase(first) + s.substring(1);
		  }
		} 
		private void showFeedbackDialog(){

			final FeedbackDialog dialog = new FeedbackDialog(this, R.style.Dialog);
			dialog.setDialogTitle(getResources().getString(R.string.feedback_dialog_title));

			dialog.getNegativeButton("Cancel").setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();

				}
			});

			dialog.getPositiveButton("Send Feedback").setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					String message_body = ((EditText) dialog.findViewById(R.id.feedback_text)).getText().toString();
					String reply_to_email = ((EditText) dialog.findViewById(R.id.feedback_email)).getText().toString();
					// An empty email field becomes null, so the body leaves out the email section
					// and null is passed as the reply-to address.
					if (reply_to_email.equals("")){
						reply_to_email = null;
					}
					String body = "Contents of the comment form:" +"\n\n" + message_body + "\n\n"
							+ "android version: "+Build.VERSION.RELEASE+"\n\n"
							+ "device model: "+getDeviceName()+"\n\n\n"
							+((reply_to_email!=null)?"Content of the Email form:\n\n" + reply_to_email : "");
					sendMail = new SendMailAsync(new RequestCompleteListener<String>() {
						
						@Override
						public void onSuccess(String result) {
							Toast.makeText(context, "Thank you for your feedback", Toast.LENGTH_SHORT).show();
							
						}
						
						@Override
						public void onFailure(String message) {
							
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(context, "Sending failed, check your internet connection", Toast.LENGTH_SHORT).show();
								}
							});
							
						}
					}, getString(R.string.mail_subject), "feedback@mailer.example", System.getProperty("mail.password", "YOUR_MAIL_PASSWORD"), body, "feedback@mailer.example", reply_to_email);
					sendMail.execute();					
					dialog.cancel();

				}
				
			});
			
			dialog.show();
		}
		/**
		 * Returns false for null or empty input; otherwise returns true only when the contacts
		 * lookup yields at least one row, and the cursor is closed in the finally block on every
		 * path.
		 */
		public boolean contactExists(String number) {
		    if (number == null || "".equals(number)) {
		        return false;
		    }
		    Uri lookupUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		    String[] mPhoneNumberProjection = { PhoneLookup._ID, PhoneLookup.NUMBER, PhoneLookup.DISPLAY_NAME };
		    Cursor cur = getContentResolver().query(lookupUri,mPhoneNumberProjection, null, null, null);
		    try {
		        if (cur.moveToFirst()) {
		            return true;
		        }
		    } finally {
		        if (cur != null)
		            cur.close();
		    }
		    return false;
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
		
		@Override
		protected void onDestroy() {
			// Removes the listener so a request still running cannot call back into this activity
			// after it is destroyed.
			if (request != null){
				request.setRequestCompleteListener(null);
			}
			
			super.onDestroy();
		}
		@Override
		public void onBackPressed() {
			// On tab 0, back exits only while the black list is shown; from the recent list it
			// returns to the black list. Tab 2 returns to tab 0. Tab 1 first leaves the state
			// flagged by BlockHistoryListFragment.stateExt, otherwise it returns to tab 0.
			switch(backState){
			case 0:
				if (mainState){
					super.onBackPressed();
				}else{
					toBlackList();
				}
				break;
			case 2:
				toMainList();
				break;
			case 1:
				// stateExt is a static flag on BlockHistoryListFragment; while it is set, back
				// returns that fragment to its history list instead of changing tabs.
				if(BlockHistoryListFragment.stateExt){
					blockHistoryListFragment.toHistoryList(blockHistoryListFragment.getView());
				}else{
					toMainList();
				}
				break;
			default:
				super.onBackPressed();
			}
		}

	

}
