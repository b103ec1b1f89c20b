/*
 * Owns the app's local SQLite file: one shared helper, created lazily through getInstance, opens
 * the database and builds eight flat tables the first time it is created. Table-specific classes
 * such as HomeWorkBase call its generic insert, delete, update and query methods with a table name
 * plus arrays of column names and values. Where clauses are either bound as ? parameters or built
 * as quoted literals through escape, depending on how many keys and values are passed. Most
 * methods wrap one statement in a transaction and catch exceptions, logging or ignoring them;
 * getMinidByParameters does neither. Query methods hand back open cursors that the caller must
 * close.
 */
package com.norvonix.teacher.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvonix.teacher.common.util.LogTrace;

/**
 * SQLite helper; every operation runs in a transaction and failures are caught and logged.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
	private static final int DATABASEVERSION = 1;
	public static final String DATABASENAME = "bby001.db";
	/**
	 * Shared by every caller of getInstance; the Context of the first call is the one used to
	 * build it, and later Contexts are ignored.
	 */
	private static DataBaseHelper sSingleton = null;
	
	/**
	 * Synchronized so that two threads arriving together while sSingleton is null cannot each
	 * build a helper.
	 */
	public synchronized static DataBaseHelper getInstance(Context context) {
		if(sSingleton == null) {
			sSingleton = new DataBaseHelper(context);
		}
		
		return sSingleton;
	}
	
	public static final String TABLE_USER = "table_user";
	
	public static final String TABLE_NOTICE = "table_notice";
	
	public static final String TABLE_COOK_COURSE = "table_cook_course";

	public static final String TABLE_ALBUMN = "table_albumn";

	public static final String TABLE_HOMEWORK = "table_homework";

	public static final String TABLE_ABSENCE = "table_absence";

	public static final String TABLE_MESSAGE = "table_message";
	
	public static final String TABLE_INOUT = "table_inout";

	/**
	 * Calling the constructor directly gives an instance separate from the one held in sSingleton.
	 */
	public DataBaseHelper(Context context) {
		super(context, DATABASENAME, null, DATABASEVERSION);
	}

	/**
	 * Synchronized on the helper, so opening the database is serialized with getReadableDatabase
	 * across threads.
	 */
	@Override
	public synchronized SQLiteDatabase getWritableDatabase() {
		return super.getWritableDatabase();
	}
	
	@Override
	public synchronized SQLiteDatabase getReadableDatabase() {
		return super.getReadableDatabase();
	}
	
	/**
	 * Removes the file named DATABASENAME through the Context and returns whether it was deleted.
	 */
	public boolean deleteDatabase(Context context) { 
		return context.deleteDatabase(DATABASENAME);
	}

	/**
	 * All tables are created in one transaction: if any statement throws, the catch only logs, and
	 * endTransaction without setTransactionSuccessful rolls back every table created so far. No
	 * table declares a primary key or unique constraint, so inserting the same id again adds
	 * another row.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql = null;
		db.beginTransaction();
		try {
			sql = "create table if not exists " + TABLE_USER + "(username text,password text,remember Integer)";
			db.execSQL(sql);
			
			sql = "create table if not exists " + TABLE_NOTICE + "(id Integer,"
					+ "title text,"
					+ "content text,"
					+ "business_type Integer,"
					+ "publish_time text,"
					+ "ref_id Integer,"
					+ "pictureids text,"
					+ "state Integer,"
					+ "publisher_id Integer,"
					+ "publisher_name text,"
					+ "head_url text)";
			db.execSQL(sql);
		
			sql = "create table if not exists " + TABLE_COOK_COURSE + "(id Integer,"
					+ "title text,"
					+ "content text,"
					+ "business_type Integer,"
					+ "begin_time text,"
					+ "end_time text,"
					+ "publisher_id Integer,"
					+ "ref_id Integer,"
					+ "type Integer,"
					+ "publish_time text,"
					+ "publisher_name text,"
					+ "head_url text)";
			db.execSQL(sql);
						
			sql = "create table if not exists " + TABLE_ALBUMN + "(id Integer,"
					+ "albumn_name text,"
					+ "business_type text,"
					+ "description text,"
					+ "ref_id Integer,"
					+ "publisher_id Integer,"
					+ "publish_time text,"
					+ "type Integer,"
					+ "state Integer,"
					+ "publisher_name text,"
					+ "picture_urls text,"
					+ "head_url text)";
			db.execSQL(sql);
			
			sql = "create table if not exists " + TABLE_HOMEWORK + "(id Integer,"
					+ "title text,"
					+ "content text,"
					+ "publisher_id Integer,"
					+ "ref_id Integer,"
					+ "publish_time text,"
					+ "state Integer,"
					+ "publisher_name text,"
					+ "head_url text)";
			db.execSQL(sql);
			
			sql = "create table if not exists " + TABLE_ABSENCE + "(id Integer,"
					+ "classid Integer,"
					+ "studentid Integer,"
					+ "student_name text,"
					+ "head_url text,"
					+ "publish_time text,"
					+ "begin_time text,"
					+ "end_time text,"
					+ "reason text,"
					+ "guardianname text,"
					+ "parentid Integer,"
					+ "teacherid Integer,"
					+ "state Integer,"
					+ "type Integer)";
			db.execSQL(sql);
			
			sql = "create table if not exists " + TABLE_MESSAGE + "(id Integer,"
					+ "content text,"
					+ "sender_id Integer,"
					+ "sender_name text,"
					+ "sender_url text,"
					+ "send_time text,"
					+ "receiver_id Integer,"
					+ "state Integer)";
			db.execSQL(sql);
			
			sql = "create table if not exists " + TABLE_INOUT + "(id Integer,"
					+ "teacher_name text,"
					+ "student_name text,"
					+ "sign_time text,"
					+ "parent_name text,"
					+ "type Integer,"
					+ "description text)";
			db.execSQL(sql);
			// Reached only after all eight create statements have run.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogTrace.trace("create tables failed!");
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * With DATABASEVERSION at 1 there is no older version to upgrade from; raising the version
	 * without adding steps here leaves existing tables unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Each call runs in its own transaction. SQLiteDatabase.insert reports most failures by
	 * returning -1 instead of throwing, and that result is not checked, so such failures reach
	 * neither the log nor the caller.
	 */
	public void insert(String tableName, ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.insert(tableName, null, values);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogTrace.trace(tableName + "Insert Error!" + e.getMessage());
		} finally {
			db.endTransaction();
		}
	}
	/**
	 * whereArgs holds column names and whereArgsValues their values. With several keys, the number
	 * of keys decides how many pairs are built, so whereArgsValues needs at least as many entries.
	 * Example: {"id"} and {"3","5"} on table_homework runs delete from table_homework where  id =
	 * '3' or id = '5'.
	 */
	public void delete(String tableName, String[] whereArgs,String[] whereArgsValues) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// A null key array deletes every row of the table.
			if(whereArgs==null)
				db.delete(tableName, null,null);
			else{
				// With one key and several values the values become an OR list; an empty values
				// array gives the clause "delete from t where  ", whose syntax error is caught and
				// logged.
				if(whereArgs.length==1){
					// Exactly one value is bound as a ? parameter, so it needs no quoting.
					if(whereArgsValues.length==1)
						db.delete(tableName, whereArgs[0]+" = ?",whereArgsValues);
					else
						db.execSQL(delSQL(tableName,createSQL(whereArgs,whereArgsValues,whereArgsValues.length)));
				}
				else
					db.execSQL(delSQL(tableName,createSQL(whereArgs,whereArgsValues,whereArgs.length)));
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogTrace.trace(tableName + "Delete Error!");
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Quotes a value for use inside a single-quoted SQL string literal.
	 */
	private String escape(String value) {
		// String.valueOf turns a null value into the text null, so a null matches the literal
		// 'null'. Doubling each quote keeps a value such as it's inside one literal as 'it''s'.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Builds a where clause: a single key is OR-ed over all values,
	 * several keys are AND-ed with their values pairwise.
	 */
	private String createSQL(String[] whereArgs, String[] whereArgsValues, int length) {
		// The caller picks length: whereArgsValues.length for one key, whereArgs.length for
		// several. Example for several keys: {"a","b"} with {"1","2"} gives " a = '1' and b =
		// '2'".
		StringBuffer sql = new StringBuffer(" ");
		if(whereArgs.length==1){
			for (int i = 0; i < length; i++) {
				sql.append(whereArgs[0] + " = '" + escape(whereArgsValues[i]) + "'");
				if (i < length - 1) {
					sql.append(" or ");
				}
			}
		}else{
			for (int i = 0; i < length; i++) {
				sql.append(whereArgs[i] + " = '" + escape(whereArgsValues[i]) + "'");
				if (i < length - 1) {
					sql.append(" and ");
				}
			}
		}

		return sql.toString();
	}
	private String delSQL(String tableName, String str_sql) {
		StringBuffer sql = new StringBuffer("delete from "+tableName+" where "+str_sql);
		return sql.toString();
	}
	
	/**
	 * Binds the ids as ? parameters in an IN list. Example: ids 4, 7, 9 run delete from t where
	 * idname in (?,?,?) with those three values. With no ids nothing is deleted, yet the empty
	 * transaction still commits.
	 */
	public void delete(String tableName, String idname,Integer... ids) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			if(ids.length>0){
				StringBuffer sb=new StringBuffer();
				for(Integer id:ids){
					sb.append("?").append(",");
				}
				// Drops the comma the loop leaves after the last ?.
				sb.deleteCharAt(sb.length()-1);
			    db.execSQL("delete from "+tableName+" where "+idname+" in ("+sb+")",ids);
		    }
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogTrace.trace(tableName + "Query Error!"+e.getMessage());
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Removes every row but keeps the table itself.
	 */
	public void deleteAll(String tableName) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			db.execSQL("delete from "+tableName);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogTrace.trace(tableName + "Query Error!"+e.getMessage());
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * sql must contain exactly two ? placeholders, which receive begin and end in that order. An
	 * exception is swallowed without logging and null is returned; otherwise the caller owns the
	 * cursor and must close it.
	 */
	public Cursor queryByLimit(String sql,String begin,String end) {
		Cursor cursor = null;
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		try {
			cursor = db.rawQuery(sql, new String[] { begin, end });
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
		return cursor;
	}
	
	/**
	 * Returns at most 10 rows whose limitname is less than limitvalue (the page below it).
	 */
	public Cursor queryByIdForLimit(String tableName, String[] column,String orderBy,String limitname,String limitvalue){
		Cursor cursor = null;
		
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		try {
			// The selection from createLimitSQL already carries ORDER BY and limit, so the orderBy
			// and limit arguments of query stay null. On failure the error is logged and null is
			// returned.
			cursor = db.query(tableName, column, createLimitSQL(limitname,limitvalue,orderBy), null, null, null, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogTrace.trace(tableName + "Query Error!" + ":" + e.getMessage());
		} finally {
			db.endTransaction();
		}
		return cursor;
	}
	/**
	 * Like queryByIdForLimit, additionally filtered by two key/value pairs.
	 */
	public Cursor queryByIdParametersForLimit(String tableName, String[] column,String orderBy,
			String[] wherekey,String[] wherevalue,String limitname,String limitvalue){
		Cursor cursor = null;
		SQLiteDatabase db = getReadableDatabase();
		
		db.beginTransaction();
		try {
			// Key or value arrays shorter than two throw inside createLimitParameterSQL; the
			// exception is caught and logged, and null is returned.
			cursor = db.query(tableName, column, createLimitParameterSQL(wherekey,
					wherevalue,limitname,limitvalue,orderBy), null, null, null, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogTrace.trace(tableName + "Query Error!" + ":" + e.getMessage());
		} finally {
			db.endTransaction();
		}
		return cursor;
	}
	
	// The order and limit clauses are appended to the selection itself.
	private String createLimitSQL(String limitName,String limitvalue,String orderby) {
		StringBuffer sql = new StringBuffer();
		// With limitName null no filter, order or limit is added and the selection stays empty,
		// so every row is read.
		if(limitName!=null){
			// limitvalue is quoted as text, but against an Integer column SQLite applies numeric
			// affinity to the literal, so '57' is compared as the number 57.
			sql.append(limitName + " < '" + escape(limitvalue) + "'");
			if(orderby!=null){
				// Ordering is always descending, so a page holds the largest values below the
				// limit.
				sql.append(" ORDER BY "+orderby+" desc");
			}
			sql.append(" limit 10");
		}
		return sql.toString();
	}
	/**
	 * Exactly the first two keys and values are used, so both arrays need at least two entries.
	 * Example: {"a","b"}, {"1","2"}, limit id 9 gives " a = '1' and b = '2' and id <'9' ORDER BY
	 * id desc limit 10".
	 */
	private String createLimitParameterSQL(String[] wherekey ,String[] whereValue,
			String limitName,String limitvalue,String orderby) {
		StringBuffer sql = new StringBuffer(" ");
		sql.append(" "+wherekey[0] + " = '" + escape(whereValue[0]) + "'");
		sql.append(" and "+wherekey[1] + " = '" + escape(whereValue[1]) + "'");
		// Without limitName only the two equality filters apply, with no order or row limit.
		if(limitName!=null){
			sql.append(" and "+limitName+" <'"+escape(limitvalue)+"'");
			if(orderby!=null){
				sql.append(" ORDER BY "+orderby+" desc");
			}
			sql.append(" limit 10");
		}
		return sql.toString();
	}
	
	/**
	 * Same key/value dispatch as delete(String, String[], String[]): null keys read every row, one
	 * key with one value is bound as a parameter, one key with several values is OR-ed, and
	 * several keys are AND-ed pairwise. orderBy may be null. Returns null when the query throws.
	 */
	public Cursor query(String tableName, String[] whereArgs,String[] whereArgsValues, String[] column,String orderBy) {
		Cursor cursor = null;
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		try {
			if(whereArgs==null)
				cursor = db.query(tableName, column, null, null, null, null,  orderBy);
			else{
				if(whereArgs.length==1){
					if(whereArgsValues.length==1)
						cursor = db.query(tableName, column, whereArgs[0]+"= ?",whereArgsValues, null, null,  orderBy);
					else
						cursor = db.query(tableName, column, createSQL(whereArgs,whereArgsValues,whereArgsValues.length), null, null, null,orderBy);
				}else{
					cursor = db.query(tableName, column, createSQL(whereArgs,whereArgsValues,whereArgs.length), null, null, null, orderBy);
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogTrace.trace(tableName + "Query Error!" + ":" + e.getMessage());
		} finally {
			db.endTransaction();
		}
		return cursor;
	}
	
	/**
	 * Returns 0 when no row matches, because max() then yields NULL and getLong reads it as 0. It
	 * also returns 0 when the query fails, since the exception is ignored. With wherekey null the
	 * whole table is searched and wherevalue is unused.
	 */
	public Long getMaxid(String idname,String tableName,String wherekey,String wherevalue) {
		Long maxid = 0l;
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		try {
			StringBuilder builder = new StringBuilder();
			builder.append("select max(" + idname + ") from "+tableName);
			if(wherekey!=null){
				builder.append(" where "+wherekey+"='"+escape(wherevalue)+"'");
			}
			Cursor cursor = db.rawQuery(builder.toString(), null);
			if (cursor.moveToNext()) {
				maxid = cursor.getLong(0);
			}
			cursor.close();
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
		
		return maxid;
	}
	
	/**
	 * A non-empty wherekey must hold at least two keys, and wherevalue two values; a one-element
	 * array throws, the exception is ignored and 0 is returned.
	 */
	public Long getMaxidByParameters(String idname,String tableName,
			String[] wherekey,String[] wherevalue) {
		Long maxid = 0l;
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		try {
			StringBuilder builder = new StringBuilder();
			builder.append("select max(" + idname + ") from "+tableName);
			if(wherekey!=null&&wherekey.length>0){
				builder.append(" where "+wherekey[0]+"='"+escape(wherevalue[0])+"'");
				builder.append(" and "+wherekey[1]+"='"+escape(wherevalue[1])+"'");
			}
			Cursor cursor = db.rawQuery(builder.toString(), null);
			if (cursor.moveToNext()) {
				maxid = cursor.getLong(0);
			}
			cursor.close();
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
		
		return maxid;
	}
	
	/**
	 * Smallest id of the rows whose two keys equal the two values; 0 when there is none.
	 */
	public Long getMinidByParameters(String idname,String tableName,
			String[] wherekey,String[] wherevalue) {
		Long minid = 0l;
		// The two values are bound as ? parameters, and with no transaction or catch a missing
		// table or short key array throws to the caller. wherevalue must hold exactly two values
		// to match the two placeholders.
		Cursor cursor = getReadableDatabase().rawQuery("select min(" + idname + ") from " + tableName
				+ " where " + wherekey[0] + "=? and " + wherekey[1] + "=?", wherevalue);
		if (cursor.moveToNext()) {
			minid = cursor.getLong(0);
		}
		cursor.close();
		return minid;
	}

	/**
	 * Mirrors getMaxid with min(): 0 for no matching row or a failed query.
	 */
	public Long getMinid(String idname,String tableName,String wherekey,String wherevalue) {
		Long minid = 0l;
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		try {
			StringBuilder builder = new StringBuilder();
			builder.append("select min(" + idname + ") from "+tableName);
			if(wherekey!=null){
				builder.append(" where "+wherekey+"='"+escape(wherevalue)+"'");
			}
			Cursor cursor = db.rawQuery(builder.toString(), null);
			if (cursor.moveToNext()) {
				minid = cursor.getLong(0);
			}
			cursor.close();

			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
		
		return minid;
	}
	
	/**
	 * Counts the rows of the table that are still in the initial state (state=0).
	 */
	public int getInitStateCount(String tableName) {
		int count = 0;
		SQLiteDatabase db = getReadableDatabase();
		db.beginTransaction();
		try {
			// Only TABLE_NOTICE, TABLE_ALBUMN, TABLE_HOMEWORK, TABLE_ABSENCE and TABLE_MESSAGE
			// have a state column; for the other tables the query fails, the exception is ignored
			// and 0 is returned.
			Cursor cursor = db.rawQuery("select count(*) from "
					+ tableName+" where "+"state=0", null);
			if (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
			cursor.close();

			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
		
		return count;
	}
	
	/**
	 * Takes the minimum over the whole table with no filter and reads it as an int; an empty table
	 * or a failed query gives 0.
	 */
	public int getminid(String idname,String tableName) {
		int minid = 0;
		SQLiteDatabase db = getReadableDatabase();
		
		db.beginTransaction();
		try {
			Cursor cursor = db.rawQuery("select min(" + idname+ ") from "
					+ tableName, null);
			if (cursor.moveToNext()) {
				minid=cursor.getInt(0);
			}
			cursor.close();

			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
		
		return minid;
	}
	
    public long getCount(String table_name){
    	long count=0;
    	
    	SQLiteDatabase db = getReadableDatabase();
    	db.beginTransaction();
    	try {
			// count(*) passed as the only column, with no selection, counts every row;
			// getReadableDatabase hands back the same database already held in db.
			Cursor cursor=getReadableDatabase().query(table_name,new String[] {"count(*)"},null,null,null,null,null);
			if(cursor.moveToNext()){
				count=cursor.getLong(0);
			}
			cursor.close();
			
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
    	return count;
    }
    
	/**
	 * Same dispatch as delete, except that one key with one value puts the escaped value into the
	 * clause as a literal instead of binding it. Example: {"id"} and {"12"} update rows where
	 * id='12'. With whereArgs null every row receives values.
	 */
	public void update(String tableName, ContentValues values,
			String[] whereArgs,String[] whereArgsValues) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			if(whereArgs==null)
				db.update(tableName, values, null, null);
			else{
				if(whereArgs.length==1){
					if(whereArgsValues.length==1)
						db.update(tableName, values, whereArgs[0]+"='"+escape(whereArgsValues[0])+"'", null);
					else
						db.update(tableName, values,createSQL(whereArgs,whereArgsValues,whereArgsValues.length), null);
				}
				else
					db.update(tableName, values, createSQL(whereArgs,whereArgsValues,whereArgs.length), null);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogTrace.trace(tableName + "Query Error!" + e.getMessage());
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * Closes the database shared by all callers of the singleton; a later getReadableDatabase or
	 * getWritableDatabase opens it again. A failure here is only logged.
	 */
	public void closeDatabase() {
		try {
			close();
		} catch (Exception e) {
			LogTrace.trace("closeDatabase fail");
		}
	}
}
