package com.ralnevan.sdk.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ralnevan.sdk.queue.TaskRecord;

/**
 * A FIFO queue kept in one SQLite table per subclass, with the row that has the lowest _id as the
 * head. Autoincrement ids only grow, so insertion order is kept.
 */
public abstract class TaskQueue {

	private Context context;

	public TaskQueue(Context context) {
		this.context = context;

		SQLiteDatabase db = DatabaseManager.getDatabase(this.context);
		// getTableName is called from the constructor, so subclasses must return the name without
		// relying on their own fields, which are not yet initialized.
		db.execSQL("create table if not exists " + getTableName() + " (" +
				"_id integer primary key autoincrement , " +
				"task text not null, " +
				"extra text " +
				");");
	}

	/**
	 * Returns table name to use
	 * @return the queue's table name
	 */
	public abstract String getTableName();

	/**
	 * Adds a new record to the queue table
	 * @param task the task value
	 * @param extra the extra value
	 */
	public final void add(String task, String extra){
		ContentValues content = new ContentValues();
		content.put("task", task);
		content.put("extra", extra);
		DatabaseManager.getDatabase(this.context).insert(this.getTableName(), null, content);
	}

	/**
	 * Returns total number of records present in queue
	 * @return records count
	 */
	public final int count(){
		SQLiteDatabase db = DatabaseManager.getDatabase(this.context);
		// Counts rows by loading every row into a cursor.
		Cursor c = db.rawQuery("select * from "+ this.getTableName(), null);
		int count = c.getCount();
		c.close();
		return count;
	}

	/**
	 * fetches minimum record, but does not removes it from the queue.
	 * @return the first record, or null if the queue is empty
	 */
	public final TaskRecord peek(){
		SQLiteDatabase db = DatabaseManager.getDatabase(this.context);
		// The head is the row with the smallest _id.
		Cursor c = db.query(true, this.getTableName(), 
				new String[] {"_id","task","extra" }, 
				" _id = (select min(_id) FROM " + this.getTableName() + ");", 
				null, null, null, null, null);
		TaskRecord result = null;
		// moveToFirst is false on an empty table, so null is returned.
		if (c.moveToFirst()) {
			result = new TaskRecord(c.getInt(0), c.getString(1),c.getString(2));
		}
		c.close();
		return result;
	}

	/**
	 * Removes first record from queue. Unlike,{@link #peek()} , it removes a record.
	 */
	public final void removeFirst(){
		SQLiteDatabase db = DatabaseManager.getDatabase(this.context);
		// Deletes the same head row that peek returns. On an empty table nothing is deleted.
		db.delete(this.getTableName(), " _id = (select min(_id) FROM " + this.getTableName() + ");", null);
	}

	/**
	 * Clears the queue
	 */
	public final void clear() {
		SQLiteDatabase db = DatabaseManager.getDatabase(this.context);
		db.delete(this.getTableName(), null, null);
	}
}
