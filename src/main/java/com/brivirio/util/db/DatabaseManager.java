package com.brivirio.util.db;

import android.content.Context;
import android.database.Cursor;

import com.brivirio.data.SmsData;

import java.util.ArrayList;
import java.util.List;

public class DatabaseManager {
	private final String TAG = DatabaseManager.class.getSimpleName();

	private final int LIMITCOUNT = 40;

	private Context mContext;

	private DatabaseHelper db;

	public DatabaseManager(Context context) {
		mContext = context;
		db = DatabaseHelper.getInstance(mContext);
	}

	public void destroy() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/**
	 * sms 리스트를 가져온다. 오류가 나면 null을 돌려준다.
	 *
	 * @return
	 */
	public List<SmsData> getSmsData() {
		ArrayList<SmsData> rtnList = new ArrayList<SmsData>();

		// Takes the newest 2000 rows by descending index. getSmsData(Cursor) then reverses them,
		// so the list ends up oldest first.
		String strQuery = "SELECT * FROM " + DatabaseMt.DatabaseDefine.TABLE_SMS + " ORDER BY smsindex DESC limit 2000";
		Cursor cursor = null;
		try {
			cursor = db.get(strQuery);
			if (cursor.moveToFirst()) {
				if (cursor.getCount() > 0) {
					rtnList = getSmsData(cursor);
				}
			}
		} catch (Exception e) {
			System.err.println("e : " + e);
			// Null, not an empty list, means the query failed, so callers must check for it.
			rtnList = null;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return rtnList;
	}

	/**
	 * sms 리스트 데이터
	 *
	 * @param cursor
	 * @return
	 */
	protected ArrayList<SmsData> getSmsData(Cursor cursor) {
		ArrayList<SmsData> smsList = new ArrayList<SmsData>();
		int listcount = cursor.getCount();

		cursor.moveToFirst();
		for (int i = 0; i < listcount; i++) {
			SmsData sms = new SmsData();
			sms.setData(cursor);

			// Adding at the head reverses the descending cursor order. For example, indexes 5, 4,
			// 3 become 3, 4, 5.
			smsList.add(0,sms);
			cursor.moveToNext();
		}

		return smsList;
	}

	public void smsInsert(SmsData smsData) {
		if (db != null) {
			// smsindex is not set here, so SQLite assigns it through AUTOINCREMENT.
			db.insert(DatabaseMt.DatabaseDefine.TABLE_SMS, new DatabaseValues().getSms(smsData));
		}
	}

}
