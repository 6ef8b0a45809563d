package com.brivirio.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One shared connection for the whole process. getInstance opens the writable database once, and
 * every query method goes through the static db.
 */
public class DatabaseHelper extends SQLiteOpenHelper  {
	private final String TAG = DatabaseHelper.class.getSimpleName();

	private static SQLiteDatabase db;
	private static DatabaseHelper instance;

	public DatabaseHelper(Context context) {
		super(context, DatabaseCreator.DB_NAME, null, DatabaseCreator.DB_VERSION);
	}

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

    /**
     * 데이터베이스 생성 및 오픈
     *
     * @param context
     * @return
     */
    public static final DatabaseHelper getInstance(Context context){
        // Only the first call creates the helper and opens the database. Later calls ignore the
        // context they pass in.
        if (instance == null) {
            instance = new DatabaseHelper(context);
            db = instance.getWritableDatabase();
        }

        return instance;
	}

    /**
     * 데이터 베이스 종료
     */
    @Override
    public void close() {
        if (instance != null) {
            db.close();
        }
        // Cleared so that the next getInstance opens a new connection.
        instance = null;
    }

	/**
	 * 데이터 얻기
	 *
	 * @param table
	 * @param selection
	 * @return
	 */
    public Cursor get(String table, String[] selection) {
        return db.query(table, selection, null, null, null, null, null);
    }

    /**
     * 데이터 얻기 ( 쿼리 사용 )
     *
     * @param query
     * @return
     */
    public Cursor get(String query) {
        return db.rawQuery(query, null);
	}

    /**
     * 데이터 삽입
     *
     * @param table
     * @param args
     * @return
     */
    public long insert(String table, ContentValues args) {
        return db.insert(table, null, args);
    }

    /**
     * 데이터 업데이트
     *
     * @param table
     * @param args
     * @param condition
     * @return
     */
    public int update(String table, ContentValues args, String condition) {
        // A null condition updates every row of the table.
        return db.update(table, args, condition, null);
    }

    /**
     * 데이터 삭제
     *
     * @param table
     * @param condition
     * @return
     */
    public int delete(String table, String condition) {
        // A null condition deletes every row of the table.
        return db.delete(table, condition, null);
    }

    /**
     * 쿼리 실행
     *
     * @param query
     */
    public void exec(String query) {
        db.execSQL(query);
    }

	/**
	 * 테이블 생성
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
        // Runs only when the database file does not exist yet. The statements run in array order.
        DatabaseCreator creator = new MtDatabaseCreator();
        String[] queries = creator.getCreateTablesStmt();
        if (queries != null && queries.length > 0) {
            for (int i = 0; i < queries.length; i++) {
                database.execSQL(queries[i]);
            }
        }
	}

	/**
	 * 테이블 업데이트
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
	}
}
