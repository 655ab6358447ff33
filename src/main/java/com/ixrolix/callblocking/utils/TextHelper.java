/*
 * Inserts dashes into a phone number for display, or returns "unknown" for an empty one. Plain
 * numbers under 11 characters get dashes at 3 and 7, so "5551234567" becomes "555-123-4567"; "+"
 * numbers under 13 get them at 5 and 9, so "+15551234567" becomes "+1555-123-4567". Longer numbers
 * are left unchanged.
 */
package com.ixrolix.callblocking.utils;

public class TextHelper {
	public static String getTextWithDashes(String phoneNumber)
	{
		String editNumber = phoneNumber;
		if("".equals(editNumber))
		{
			editNumber = "unknown";
		}
		else
		{
			int firstDashIndex = 3;
			int secondDashIndex = 7;
			int maxLenght = 11;
			if(editNumber.startsWith("+"))
			{
				firstDashIndex = 5;
				secondDashIndex = 9;
				maxLenght = 13;
			}
		
			if(editNumber.length() < maxLenght)
			{
				if(editNumber.length() > firstDashIndex)
				editNumber = editNumber.substring(0,firstDashIndex) + "-" + editNumber.substring(firstDashIndex,editNumber.length());
				
				if(editNumber.length() > secondDashIndex)
				editNumber = editNumber.substring(0,secondDashIndex) + "-" + editNumber.substring(secondDashIndex,editNumber.length());
			}
		}
		return editNumber;
		
	}
}
