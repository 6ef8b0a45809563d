package com.brivirio.util.db;

public interface DatabaseCreator{

	public static final String	DB_NAME								= "brivirio_delicious";					// 데이터베이스 명
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on devices that already hold an older
	 * database.
	 */
	public static final int		DB_VERSION							= 1;									// 데이터베이스 버전

	/**
	 * 테이블 생성 인터페이스
	 *
	 * @return
	 */
	public String[] getCreateTablesStmt();
}
