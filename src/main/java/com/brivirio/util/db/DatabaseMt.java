package com.brivirio.util.db;

public final class DatabaseMt {

	/**
	 * Table and column names shared by the create statement, the queries and the ContentValues.
	 * The create statement runs only when a new database is made.
	 */
	public static final class DatabaseDefine {
		public static final String TABLE_SMS = "sms_table"; // sms 테이블
		public static final String SMS_INDEX = "smsindex"; // sms 인덱스 번호
		public static final String SMS_SENDER = "smssender"; // sms 발신인
		public static final String SMS_DATE = "smsdate"; // sms 날짜
		public static final String SMS_TEXT = "smstext"; // sms 텍스트 ( 전체 보여줌 )

		/**
		 * DatabaseDefine 클래스 생성자
		 */
		private DatabaseDefine() {
		}
	}
}
