package com.brivirio.util.db;

import android.content.ContentValues;

import com.brivirio.data.SmsData;

public class DatabaseValues {

	/**
	 * sms 값 얻기
	 *
	 * @param sms
	 * @return
	 */
	public ContentValues getSms(SmsData sms) {
		// smsindex is left out so the database assigns it. sms must not be null.
		ContentValues values = new ContentValues();

		values.put(DatabaseMt.DatabaseDefine.SMS_SENDER, sms.nSender);
		values.put(DatabaseMt.DatabaseDefine.SMS_DATE, sms.strDate);
		values.put(DatabaseMt.DatabaseDefine.SMS_TEXT, sms.strText);

		return values;
	}
}
