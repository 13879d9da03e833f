/*
 * Table name, column names, database file name and schema version used by MyDB and its helper.
 */
package com.calviza.tvonlineGen2.database;

public class Constants {
	
	public static final String TABLE_NAME      = "link_tv";
    public static final String ID              = "id";
    public static final String NAME_EN         = "name_en";
    public static final String NAME_TH         = "name_th";
    
    public static final String DATABASE_NAME = "data_storage_tv_online";
    /**
     * Passed to the helper as the schema version.
     */
    public static final int DATABASE_VERSION = 6;
	
}
