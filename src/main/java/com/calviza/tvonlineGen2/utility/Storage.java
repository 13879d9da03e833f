/*
 * Keeps cached server data and the favorites list in the "storage" preferences. Category and
 * channel objects are saved as JSON strings through Utils and read back the same way; the getters
 * return null when nothing is saved. Favorites are stored as a single comma-separated id string
 * with the newest first. setFavorite toggles ids in it, and checkFavorite and getFavorite read it.
 * Every write commits synchronously.
 */
package com.calviza.tvonlineGen2.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.calviza.tvonlineGen2.R;
import com.calviza.tvonlineGen2.item.CategoryAndChannel;
import com.calviza.tvonlineGen2.item.Channels;

public class Storage {
    /**
     * Each getInstance call replaces this, so it holds the most recently created object.
     */
    public static Storage storage;
    public static String STORAGE = "storage";
    public static String USER_INFO = "userinfo";
    public static  String QUALITY_INFO = "quality";
    public static String CAC_INFO = "cacinfo";
    public static String CHA_INFO = "channel";
    public static String FAV_INFO = "favorite";
    public static String MY_CHA_INFO = "mychannel";

    private SharedPreferences mPrefs;
    private SharedPreferences.Editor mEditor;

    String listFavorites;

    public Storage(Context context){
        mPrefs = context.getSharedPreferences(STORAGE, Context.MODE_PRIVATE);
        mEditor = mPrefs.edit();
    }

    /**
     * Creates a new object on every call instead of reusing the stored one.
     */
    public static Storage getInstance(Context context){
        return storage = new Storage(context);
    }

    public void clearMember(){
        // Removes every key in this preferences file, favorites and cached data included.
        mEditor.clear().commit();
    }

    public void clearCac(){
        // Putting a null string removes the key, so getCatAndCha returns null afterwards.
        mEditor.putString(CAC_INFO, null);
        mEditor.commit();
    }

    public void setCatAndCha(CategoryAndChannel cac){
        String info = Utils.ObjToJson(CategoryAndChannel.class , cac);
        mEditor.putString(CAC_INFO, info);
        mEditor.commit();
    }

    public CategoryAndChannel getCatAndCha(){
        CategoryAndChannel cac = null;
        String info = mPrefs.getString(CAC_INFO, null);
        if(info != null) {
            cac = (CategoryAndChannel)Utils.ObjFromJson(CategoryAndChannel.class, info);
        }
        return cac;
    }

    public void setChannel(Channels channel){
        String info = Utils.ObjToJson(Channels.class, channel);
        mEditor.putString(CHA_INFO, info);
        mEditor.commit();
    }

    public Channels getChannels(){
        Channels cha = null;
        String info = mPrefs.getString(CHA_INFO, null);
        if(info != null) {
            cha = (Channels)Utils.ObjFromJson(Channels.class, info);
        }
        return cha;
    }

    /**
     * Toggles the id in the favorites list and sets the icon to match: filled when added, outline
     * when removed. For example, with "5,3", id 3 leaves "5" and id 7 gives "7,5,3". Id 0 changes
     * nothing.
     */
    public void setFavorite(int id, ImageView img){
        listFavorites = mPrefs.getString(FAV_INFO, "");
        String[] arrFav =listFavorites.split(",");
        String newFav = String.valueOf(id);
        boolean isNew = true;

        if(listFavorites == "") {
            if ( id != 0){
                img.setImageResource(R.drawable.ic_favorite_red_48dp);
                mEditor.putString(FAV_INFO, newFav);
                mEditor.commit();
            }
        }else if ( id != 0){
            listFavorites = "";
            // Rebuilds the list without the given id, keeping the other ids in their order.
            // Finding the id marks it as not new.
            for (int i = 0; i < arrFav.length; i++){
                if( id != 0) {
                    if(arrFav[i].equals(newFav)) {
                        isNew = false;
                    }else{
                        if(listFavorites == "") {
                            listFavorites = listFavorites + arrFav[i];
                        }else{
                            listFavorites = listFavorites + "," + arrFav[i];
                        }
                    }
                }
            }

            if(isNew) {
                listFavorites = newFav + "," +listFavorites;
                img.setImageResource(R.drawable.ic_favorite_red_48dp);
            }else{
                img.setImageResource(R.drawable.ic_favorite_border_red_48dp);
            }

            mEditor.putString(FAV_INFO, listFavorites);
            mEditor.commit();
        }
    }

    /**
     * True only for a nonzero id that matches a whole entry. For example, with "15,3", id 5 gives
     * false because entries are compared whole, not as substrings.
     */
    public boolean checkFavorite(int id){
        listFavorites = mPrefs.getString(FAV_INFO, "");
        String[] arrFav =listFavorites.split(",");
        String newFav = String.valueOf(id);
        boolean isFavorite = false;

        for (int i = 0; i < arrFav.length; i++){
            if(id != 0) {
                if (arrFav[i].equals(newFav)) {
                    isFavorite = true;
                    break;
                }
            }
        }
        return isFavorite;
    }

    public String[] getFavorite(){
        listFavorites = mPrefs.getString(FAV_INFO, "");
        // Returns the raw split, so an empty stored list gives one empty-string element. Callers
        // must skip blank ids.
        String[] listID = listFavorites.split(",");
        return listID;
    }
}
