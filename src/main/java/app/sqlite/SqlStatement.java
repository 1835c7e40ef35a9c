/*
 * Compiled statement that is bound first, then run as insert or update/delete.
 */
package app.sqlite;

public interface SqlStatement
extends SqlBinder {

	long executeInsert();

	int executeUpdateDelete();

}
