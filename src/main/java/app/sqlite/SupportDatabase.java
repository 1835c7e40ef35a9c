/*
 * Contract for a closable SQLite database handle: raw SQL and compiled statements, insert, update
 * and delete with conflict algorithms and bound arguments, explicit transactions, and queries
 * given as SQL text, SQL with bind arguments, or an androidx SupportSQLiteQuery, which can also
 * take a cancellation signal.
 */
package app.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.os.CancellationSignal;

import java.io.Closeable;
import java.util.List;

public interface SupportDatabase
extends Closeable {

	public int delete(String table, String selection, Object[] selectionArgs);

	void disableWriteAheadLogging();

	boolean isReadOnly();

	boolean isOpen();

	void execSQL(String query);

	SqlStatement compileStatement(String query);

	void endTransaction();

	Cursor query(String query, Object[] bindArgs);

	boolean isDbLockedByCurrentThread();

	String getPath();

	List getAttachedDbs();

	long insert(String table, int conflictAlgorithm, ContentValues values)
		throws SQLException;

	void beginTransaction();

	int update(String table, int conflictAlgorithm, ContentValues values,
			   String whereClause, Object[] whereArgs);

	Cursor query(String query);

	void setTransactionSuccessful();

	Cursor query(androidx.sqlite.db.SupportSQLiteQuery query);

	Cursor query(androidx.sqlite.db.SupportSQLiteQuery query, CancellationSignal cancellationSignal);
}
