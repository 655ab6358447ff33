/*
 * Intercepts phone-state broadcasts and, when blocking is switched on, ends a ringing call whose
 * number matches a stored rule. onReceive checks the settings row and calls blockCall, which reads
 * the ringing number and gets the hidden ITelephony service by reflection. Prefix rules
 * (extensions) are tried first, and exact-number rules only if none matched. Each rule's action
 * picks a direct endCall or the headset-based hangup. A number-rule match also writes a history
 * row and, two seconds later on another thread, deletes the newest call-log entry when its number
 * matches.
 */
package com.ixrolix.callblocking.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;

import com.android.internal.telephony.ITelephony;
import com.ixrolix.callblocking.R;
import com.ixrolix.callblocking.database.BlockedDatabase;
import com.ixrolix.callblocking.database.BlockedHistoryDatabase;
import com.ixrolix.callblocking.database.SettingsDatabase;
import com.ixrolix.callblocking.model.BlockedNumber;
import com.ixrolix.callblocking.model.HistoryNumber;
import com.ixrolix.callblocking.model.Settings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MyPhoneReceiver extends BroadcastReceiver {
	public static String TAG ="TAGGAGAGAG";

	public void onReceive(Context context, Intent intent) {
		
		SettingsDatabase settingsDB = new SettingsDatabase(context);
		// Row 1 is stored when the main screen first opens; before that nothing is blocked.
		if (settingsDB.getSettingsCount() <= 0)
			return;
		Settings setting = settingsDB.getSetting(1);
        // Any app state other than 1 leaves every call alone.
        if(setting.getAppState() == 1)
        {
			blockCall(context, intent);
        }
   }
	/**
	 * Maps the SIM country ISO to its dialing code through the CountryCodes array. Each entry is
	 * split on commas, field 1 is compared with the upper-cased ISO and field 0 is returned for
	 * the first match. With no match the result is "", and compareExtensions then works with a
	 * bare "+".
	 */
	private String getCountryZipCode(Context context){
	    String CountryID="";
	    String CountryZipCode="";
	    TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	    CountryID= manager.getSimCountryIso().toUpperCase(Locale.CANADA);
	    String[] rl=context.getResources().getStringArray(R.array.CountryCodes);
	    for(int i=0;i<rl.length;i++){
	        String[] g=rl[i].split(",");
	        if(g[1].trim().equals(CountryID.trim())){
	            CountryZipCode=g[0];
	            break;
	        }
	    }
	    return CountryZipCode;
	}
	
	private void blockCall(final Context context, Intent intent) {
		Bundle extras = intent.getExtras();
        try {
        	Log.v(TAG, "Get getTeleService...");
            TelephonyManager localTelephonyManager = (TelephonyManager)context.getSystemService (Context.TELEPHONY_SERVICE);
            // getITelephony is not public, so it is looked up by reflection and made accessible;
            // any failure here is only printed and the call rings on.
            Method localMethod = TelephonyManager.class.getDeclaredMethod ("getITelephony");
            localMethod.setAccessible(true);
            final ITelephony telephonyService = (ITelephony) localMethod.invoke(localTelephonyManager);
            final String state = extras .getString(TelephonyManager.EXTRA_STATE);
            String incomingNumberGot = null;
            // The number is read only while ringing; every other state ends here, before the rules.
            if (state .equals(TelephonyManager.EXTRA_STATE_RINGING)) 
            {
	            incomingNumberGot = extras.getString("incoming_number");
            }
            else
            	return;

            // An absent number becomes "" so the comparisons below never see null.
            if(incomingNumberGot == null)
            	incomingNumberGot = "";
            final String incomingNumber = incomingNumberGot;
            
            // A matching extension rule ends the call and skips the exact-number rules; that path
            // writes no history row.
            boolean blockedExtension = blockExtensions(context, intent, incomingNumber,telephonyService);
            if(!blockedExtension)
            	blockNumbers(context,intent,incomingNumber,telephonyService);
            
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Walks the exact-number rules in stored order and acts only on the first match. Action 0 ends
	 * the call at once; any other action goes through hangup. Notification 1 is cancelled and the
	 * match is recorded in history.
	 */
	private void blockNumbers(Context context, Intent intent, String incomingNumber, ITelephony telephonyService) {
	        BlockedDatabase blockedDB = new BlockedDatabase(context);
            List<BlockedNumber> blockedList = blockedDB.getAllNormalNumbers();
            for (BlockedNumber blockedNumber : blockedList) {
            	if(compareNumbers(incomingNumber,blockedNumber.getNumber())){
            		if(blockedNumber.getAction() == 0)
                		telephonyService.endCall();
            		else
            			hangup(context,telephonyService);
            		
                	NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                	mNotificationManager.cancel(1);
            		
            		addToHistory(context,intent,blockedNumber,incomingNumber);
            		break;
            	}
            }
        
	}
	
	/**
	 * Broadcasts a headset-hook key-up and a headset-unplugged event, swallowing any exception
	 * from the second broadcast, then ends the call from a new thread after a one-second sleep, so
	 * this method returns before the call is ended.
	 */
	private void hangup(Context context, ITelephony telephonyService)
	{
			Intent ButtonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
		    ButtonUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
		    context.sendOrderedBroadcast(ButtonUp, "android.permission.CALL_PRIVILEGED");
		    Intent headSetUnPluggedintent = new Intent(Intent.ACTION_HEADSET_PLUG);
		    headSetUnPluggedintent.putExtra("state", 0);
		    headSetUnPluggedintent.putExtra("name", "Headset");
		    try
		    {      
		        context.sendOrderedBroadcast(headSetUnPluggedintent, null);
		    } catch (Exception e){}

		    Thread thread = new Thread() {
		        @Override
		        public void run() {
		            try {
		                sleep(1000);
		                telephonyService.endCall();
		            } catch (InterruptedException e) {
		            }
		        }
		    };
		    thread.start();
	}
	
	/**
	 * Same flow as blockNumbers but the rules are prefixes matched with compareExtensions against
	 * the SIM's country code; returns true on the first match so blockCall skips the exact-number
	 * rules.
	 */
	private boolean blockExtensions(Context context, Intent intent, String incomingNumber, ITelephony telephonyService) {
        BlockedDatabase blockedDB = new BlockedDatabase(context);
        List<BlockedNumber> blockList = blockedDB.getAllExtensionNumbers();
        
        String countryCode =  getCountryZipCode(context);
		{
			for (BlockedNumber blockedNumber : blockList) 
			{
			
				String extension = blockedNumber.getNumber();
				boolean isMatched =  compareExtensions(incomingNumber,extension,countryCode);
				if(isMatched)
				{
					if(blockedNumber.getAction() == 0)
					{
						telephonyService.endCall();
					}
	        		else
	        		{
	        			hangup(context, telephonyService);
	        		}
                	NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                	mNotificationManager.cancel(1);

					return true;	
				}
			}
		}
		return false;
	}
	
	/**
	 * Stores the matched rule's number, type, name and action with the time and the real caller
	 * number; id 0 is passed for every new row.
	 */
	private void addToHistory(Context context, Intent intent,BlockedNumber blockedNumber, String incomingNumber) {
		Calendar cal = Calendar.getInstance();
		System.out.println("Current time => "+cal.getTime());

	    // Locale.US keeps the digits the same whatever the device language is. This form sorts as
	    // text in time order, which BlockedHistoryDatabase.getLastHistoryNumbers relies on.
	    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.US);
	    String formattedDate = df.format(cal.getTime());

	    //formattedDate have current date/time
		System.out.println("Current time formatted => "+formattedDate);
    	
		BlockedHistoryDatabase db = new BlockedHistoryDatabase(context);
		int autoId = 0;
		
        //add history number to db
		db.addHistoryNumber(new HistoryNumber(autoId, blockedNumber.getNumber(), blockedNumber.getType(), blockedNumber.getName(), blockedNumber.getAction(), formattedDate, incomingNumber));

    	// The deletion runs on its own thread after two seconds; since DeleteLastCall only touches
    	// the newest log row, it has an effect only if that row already exists and carries this
    	// number.
    	Thread thread = new Thread() {
	        @Override
	        public void run() {
	            try {
	                sleep(2000);
	                DeleteLastCall(context,incomingNumber);

	            } catch (InterruptedException e) {
	            }
	        }
	    };
	    thread.start();
	}
	
	/**
	 * Reads the whole call log newest first and collects each row's _id, then deletes only the
	 * first one, and only if its NUMBER equals the given number. Returns true when a row was
	 * deleted, false for an empty log or no match.
	 */
	public boolean DeleteLastCall(Context context, String number) {
	   boolean isDeleted = false;
	   Cursor c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null,
	       CallLog.Calls.DATE + " DESC");
	   ArrayList<CallRecord> CallRecordsList = new ArrayList<CallRecord>();

	   if(c.moveToFirst()) 
	   {
	       while(!c.isAfterLast())
	       {
	    	   CallRecordsList.add(LoadCallRecord(c));
	           c.moveToNext();
	       }
	   }
	   c.close();

	   if(CallRecordsList.size() > 0)
	   {
		   int deletedRows = context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "_ID="+CallRecordsList.get(0).row_id +" and NUMBER=?", new String[] { number });
		   if(deletedRows > 0)
			   isDeleted = true;
		   else
			   isDeleted = false;
	   }
	   else
		   isDeleted = false;
	   return isDeleted;
	}
	
	class CallRecord
	{
		public String row_id;	
	}
	
	/**
	 * Scans the cursor's column names for "_id" and keeps that column's value from the current
	 * row; row_id stays null when there is no such column.
	 */
	private CallRecord LoadCallRecord(Cursor cursor)
	{
		CallRecord callRecord = new CallRecord();
		
		String ColumnNames[] = cursor.getColumnNames();
		for(int intLoop=0; intLoop<ColumnNames.length; intLoop++)
		{
	    	   if ("_id".compareTo(ColumnNames[intLoop]) == 0 )
	    	   {
	    		   callRecord.row_id = cursor.getString(intLoop);
	    	   } 
		}
		return callRecord;
	}
	
	/**
	 * Two empty numbers count as equal here (a hidden caller against an empty rule); every other
	 * pair goes to PhoneNumberUtils.compare.
	 */
	private boolean compareNumbers(String callerNumber, String dbNumber){
        if(callerNumber.equals(dbNumber) && "".equals(callerNumber)){
        	return true;
        }else{
        	return PhoneNumberUtils.compare(callerNumber, dbNumber);
        }
	}
	
	/**
	 * Prefix match that lets a rule and a caller differ in national versus international form.
	 * Example with code "44": rule "+4420" and caller "02071234567" give "+442071234567", which
	 * starts with the rule, so it matches.
	 */
	private boolean compareExtensions(String callerNumber ,String dbNumber, String zipCode)
	{
		String callerNumberFull = "+"+zipCode;
		if(dbNumber.startsWith("+") && callerNumber.startsWith("0"))
		{
			callerNumberFull = callerNumberFull.concat(callerNumber.substring(1));
			if(callerNumberFull.startsWith(dbNumber))
			{
				return true;
			}
				
		}
		
		// Example with code "44": caller "+442071234567" loses its first three characters to give
		// "2071234567", then "02071234567", which starts with rule "020".
		if(dbNumber.startsWith("0") && callerNumber.startsWith("+"))
		{
			// Turn the international number into its national form: cut "+" and the country code,
			// then add a leading 0
			callerNumberFull = callerNumber.substring(1 + zipCode.length());
			callerNumberFull = "0".concat(callerNumberFull);
					
			
			if(callerNumberFull.startsWith(dbNumber))
			{
				return true;
			}
		}
		
		//check each type against.
		if(dbNumber.startsWith("0") && callerNumber.startsWith("0"))
		{
			return callerNumber.startsWith(dbNumber);
		}
		// When both use the same form only a plain prefix test counts; other forms also match if
		// the caller starts with the rule itself or with the rule after "0", "+" or "+1".
		if(dbNumber.startsWith("+") && callerNumber.startsWith("+"))
		{
			return callerNumber.startsWith(dbNumber);
		}
		else if(callerNumber.startsWith(dbNumber) || callerNumber.startsWith("0"+dbNumber) || callerNumber.startsWith("+"+dbNumber) || callerNumber.startsWith("+1"+dbNumber) )
		{
			return true;
		}
		else
			return false;
	}

}
