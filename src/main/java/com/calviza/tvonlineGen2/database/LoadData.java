/*
 * Rebuilds the local channel table from stored data. isInitialized opens the database, deletes any
 * existing rows, then calls insertData. insertData copies every channel of every category into the
 * table on a background thread. All state is static, and later calls overwrite the context and the
 * database held by earlier ones.
 */
package com.calviza.tvonlineGen2.database;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;

import com.calviza.tvonlineGen2.item.Category;
import com.calviza.tvonlineGen2.item.CategoryAndChannel;
import com.calviza.tvonlineGen2.item.Channel;
import com.calviza.tvonlineGen2.utility.Storage;

public class LoadData {
	
    private static MyDB dba;
    /**
     * new Handler() binds to the looper of the thread that first loads this class, so that thread
     * must have a looper, such as the main thread.
     */
    private static Handler handler = new Handler();
    private static Context context;
    
	public static void isInitialized(Context c){
		context = c;
		dba = new MyDB(c);
        dba.open();
        
        Cursor cursor = dba.getAll();
        
        // Rows are deleted only when some exist, and their count is logged.
        if ( cursor.getCount() > 0 ) {
        	dba.deleteALL();
        	Log.i("Delete data", "Delete data n = " + cursor.getCount());
        } 
        cursor.close();
        
        insertData();
    }
	
	private static void insertData() {

		// When the stored data is null or not marked successful, nothing is inserted and the table
		// stays empty after the delete.
		final CategoryAndChannel cac = Storage.getInstance(context).getCatAndCha();
		
		if ( cac != null ) {
			if ( cac.getSuccess() ) {
				   // The insert loop runs on a new thread, so the many writes stay off the posting
				   // thread.
				   handler.post(new Runnable() {
					   
			        	public void run() {
			        		new Thread(new Runnable() {
		
			        			public void run() {
			        				Log.i("Insert data", "Insert Data");
			        				for (Category category : cac.getCategory() ) {
			    			        	for (int i = 0; i < category.getChannel().size(); i++ ) {

			    			        		Channel c = category.getChannel().get(i);
								 
			    			        		// Channels with id 0 or an empty English name are
			    			        		// dropped inside MyDB.insert.
			    			        		dba.insert(c.getId(), c.getName(), c.getNameTH());
			    			        	}
			    			        }
			        			}
			        		}).start();
			        	}
				   });
				
			}
		}
		
	}

}
