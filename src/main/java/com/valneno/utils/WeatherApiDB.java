package com.valneno.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Class to hold the sqlite database operations.
 * Only one xml needs to be stored in the database, so all the db
 * transactions are on one table.
 */
public class WeatherApiDB {
	
    private Context context; 
	private DatabaseHelper dbHelper;

	/**
	 * Keeps the context; call open() before any other operation.
	 */
    public WeatherApiDB(Context ctx) 
    {
        this.context = ctx;
        
    }
        
    public WeatherApiDB open() 
	{
        // Builds a new helper on each open; close() then needs open() called first.
        dbHelper = new DatabaseHelper(context);
        return this;
    }
    
    public void close() 
	{
        dbHelper.close();
    }
	
	
	/**
	 * Stores the forecast xml in the database
	 * @param xml XML string received from Weather api call.
	 */
	public void insertXml(String xml) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues initialValues = new ContentValues();
        initialValues.put("xml", xml);
        initialValues.put("timestamp", System.currentTimeMillis());
        // Adds a row on every call; updateXml() writes only the row with _id 1.
        db.insert("weather_xml", null, initialValues);
        db.close();
	}
	
	/**
	 * Checks the database for stored XML
	 */
	public Cursor queryXml() {
		// The cursor stays open after return; the caller must close it. Rows have no set order.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = db.query("weather_xml", new String[] { "xml", "timestamp" }, null, null, null, null, null);
    	return c;
	}

	/**
	 * Updates the stored forecast xml in the database
	 * @param xml XML string received from Weather api call.
	 */
	public void updateXml(String xml) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("xml", xml);
        initialValues.put("timestamp", System.currentTimeMillis());
		SQLiteDatabase db = dbHelper.getWritableDatabase(); 
        // Changes nothing if no row with _id 1 exists yet, so insertXml() has to run first.
        db.update("weather_xml", initialValues, "_id=?", new String[] {"1"});
        db.close();
	}
}
