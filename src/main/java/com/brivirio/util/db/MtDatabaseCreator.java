package com.brivirio.util.db;

public class MtDatabaseCreator implements DatabaseCreator {

	private final String	CREATE_TABLE						= "CREATE TABLE ";
	/**
	 * With AUTOINCREMENT, indexes keep increasing and are never reused. DatabaseManager relies on
	 * this when it orders by smsindex to get the newest rows.
	 */
	private final String	TABLE_CREATE_SMS					= CREATE_TABLE + DatabaseMt.DatabaseDefine.TABLE_SMS
													+ " ( "
													+ DatabaseMt.DatabaseDefine.SMS_INDEX + " INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, "
													+ DatabaseMt.DatabaseDefine.SMS_SENDER + " INT, "
													+ DatabaseMt.DatabaseDefine.SMS_DATE + " VARCHAR(20), "
													+ DatabaseMt.DatabaseDefine.SMS_TEXT + " VARCHAR(255)"
													+ " );";

	/**
	 * 모든 테이블을 만듬
	 *
	 * @return
	 */
	@Override
	public String[] getCreateTablesStmt() {
		return new String[] { TABLE_CREATE_SMS };
	}
}
