/*
 * Wraps one SQLite database reached through a helper built with the names from Constants. open
 * must run before getAll, deleteALL or getDataSearch, because db stays null until then; insert
 * calls open itself. Search matches the keyword anywhere in the English or the Thai name, orders
 * results by the English name, and pages them with a limit and an offset.
 */
package com.calviza.tvonlineGen2.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

public class MyDB {
	private MyDBhelper dbhelper = null;
	private SQLiteDatabase db   = null;
	
	public MyDB (Context context) {
		 dbhelper = new MyDBhelper (context, Constants.DATABASE_NAME, null, Constants.DATABASE_VERSION);
	}
	
	void close() {
		db.close();
	}
	
	public void open() throws SQLiteException
	{
		try {
			// If a writable handle cannot be opened, the code falls back to a read-only one.
			db = dbhelper.getWritableDatabase();
		} catch (SQLiteException ex) {
			Log.d("Open database", ex.getMessage());
			
			db = dbhelper.getReadableDatabase();
		}
	}
	
	Cursor getAll() {
		return ( db.query(Constants.TABLE_NAME, null, null, null, null, null, null) );
	}
	
	void deleteALL(){
	   // A null where clause removes every row; SQLite errors are ignored.
	   try{db.delete(Constants.TABLE_NAME, null, null);}
	   catch(SQLiteException e){}
	}
	

	 void insert(int id ,String name_en, String name_th ) {open();
	 // Rows with id 0 or an empty English name are skipped; a null name_en throws
	 // NullPointerException.
	 if(id==0 || name_en.length()<=0 )  { }
	 else{
	   try{
	    ContentValues contentv = new ContentValues();
	    contentv.put(Constants.ID, id); 
	    contentv.put(Constants.NAME_EN, name_en);
	    contentv.put(Constants.NAME_TH, name_th);
	    
	    String sql = String.format(
	            "INSERT INTO %s (%s, %s, %s) VALUES (%s, '%s', '%s');"
	            , Constants.TABLE_NAME, Constants.ID, Constants.NAME_EN, Constants.NAME_TH
	            , id, name_en, name_th
	    );
	    
	    // SQLiteDatabase.insert reports failure by returning -1 rather than by throwing.
	    db.insert(Constants.TABLE_NAME, null, contentv);
	   }catch(SQLiteException sqle){}
	  
	 }
	 }
	 
	 public Cursor getDataSearch( String keyword, int limit, int offset ) {

	         // For keyword "news", limit 20 and offset 40, rows 41 to 60 are returned from the
	         // name_en-ordered matches for "%news%".
	         String query = "select * from "+ Constants.TABLE_NAME +" where " + Constants.NAME_EN + " like ? or " + Constants.NAME_TH + " like ? order by "+ Constants.NAME_EN +" limit "+ limit +" offset "+ offset +"";
	         String pattern = "%" + keyword + "%";
	         Cursor c = db.rawQuery(query, new String[] { pattern, pattern });
	  
	         // The caller owns the cursor and must close it.
	         return c;
	  }

	
}
