/*
 * Holds one message row with index, sender (SENDER_ME or SENDER_YOU), date and text. The
 * constructor sets index 0, sender SENDER_ME and empty strings.
 */
package com.brivirio.data;

import android.database.Cursor;

public class SmsData {

	public static final int SENDER_ME = 0;
	public static final int SENDER_YOU = 1;
	
	public int nIndex;
	public int nSender;
	public String strDate;
	public String strText;

	public SmsData(){

		nIndex = 0;
		nSender = SENDER_ME;
		strDate = "";
		strText = "";
	}

	/**
	 * Reads the row the cursor currently points at, looking columns up by name, so the cursor must
	 * already be positioned on a row.
	 */
	public void setData(Cursor c){

		this.nIndex = c.getInt(c.getColumnIndex("smsindex"));
		this.nSender = c.getInt(c.getColumnIndex("smssender"));
		this.strDate = c.getString(c.getColumnIndex("smsdate"));
		this.strText = c.getString(c.getColumnIndex("smstext"));
	}
	
}
