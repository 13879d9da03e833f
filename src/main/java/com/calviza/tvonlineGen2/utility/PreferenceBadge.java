/*
 * Stores a single badge count as an int in the "badge" preferences.
 */
package com.calviza.tvonlineGen2.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceBadge {
    private SharedPreferences sharedPreferences;
    private Context context;
    private SharedPreferences.Editor spEditor;
    private int MODE = Context.MODE_PRIVATE;

    private static final String PREFERENCE = "badge";
    private static final String NUMBADGE = "numbadge";

    public PreferenceBadge(Context context) {
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences(this.PREFERENCE, this.MODE);
        this.spEditor = this.sharedPreferences.edit();
    }

    public void setBadge(int badge){
        spEditor.putInt(this.NUMBADGE, badge);
        // commit writes synchronously, so a getBadge call made right after this sees the new
        // value.
        spEditor.commit();
    }

    public int getBadge(){
        // Returns 0 when no count has ever been stored.
        return sharedPreferences.getInt(this.NUMBADGE, 0);
    }
}
