/*
 * Manages the local SQLite database magicwand.db at schema version 4 through Android's
 * SQLiteOpenHelper. The helper calls onCreate when the file is first made and onUpgrade when an
 * existing file has a lower version. onCreate builds eight tables with IF NOT EXISTS; every column
 * is TEXT apart from an autoincrement _id key. onUpgrade drops those same eight tables and calls
 * onCreate, so any version bump wipes all stored rows instead of migrating them.
 */
package com.fendato.magicwand_X.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MySQLiteOpenHelper extends SQLiteOpenHelper {

    /**
     * Public names that other code uses to refer to tables. The CREATE statements spell table
     * names as literals, so each value must match its literal; for example, TABLE_CHATLIST is
     * "ghatlist", as in the table onCreate makes.
     */
    public static final String TABLE_TAPE = "tape";
    public static final String TABLE_TIMING = "timing";
    public static final String TABLE_CHAT = "chat";
    public static final String TABLE_CHATLIST = "ghatlist";
    public static final String TABLE_CACHE1 = "cache_1";
    public static final String TABLE_CACHE2 = "cache_2";
    public static final String TABLE_CHANNELLIST = "channellist";
    /**
     * Private and non-static, unlike the other table names, and read only by onUpgrade.
     */
    private final String TABLE_USER = "user";
    /**
     * Raising this sends existing databases through onUpgrade and loses every row. Lowering it
     * below an installed version makes Android call onDowngrade, which throws by default.
     */
    private static  int VERSION = 4 ;
    private static String DB = "magicwand.db";




    public MySQLiteOpenHelper(Context context) {
        // The null cursor factory selects the default cursors. The file is not opened here but on
        // the first getReadableDatabase or getWritableDatabase call.
        super(context,DB, null,VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 缓存用
        db.execSQL("CREATE TABLE IF NOT EXISTS cache_1(_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT,sort TEXT,tb_id TEXT,tb_title TEXT,tb_content_name TEXT,tb_content TEXT,tb_image TEXT,tb_time_post TEXT,tb_order TEXT,tb_is_top TEXT,tb_to_week TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS cache_2(_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT,tb_id TEXT,tb_image TEXT,tb_content TEXT,url TEXT,is_img TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS channellist(_id INTEGER PRIMARY KEY AUTOINCREMENT, cb_id TEXT,cb_title TEXT,cb_logo TEXT,cb_url TEXT,cb_is_img TEXT,cb_to_area TEXT,cb_age TEXT,cb_sex TEXT,cb_sort TEXT,cb_content TEXT,legal TEXT);");

        db.execSQL("CREATE TABLE IF NOT EXISTS user(_id INTEGER PRIMARY KEY AUTOINCREMENT, ub_id TEXT,ub_name TEXT,ub_mail TEXT,ub_mail_test TEXT,ub_phone TEXT,ub_sex TEXT,ub_invitation_code TEXT,ub_to_channel TEXT,ub_to_degree TEXT,ub_register_end TEXT,ub_status TEXT,ub_online TEXT,ub_chat TEXT,ub_time_register TEXT,ub_time_active TEXT,ub_class TEXT,ub_vip_time TEXT,ub_lock TEXT,ub_robot TEXT,ub_manager_channel TEXT,ub_teach_exp TEXT,ub_one_code TEXT,avatar TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS ghatlist(" +
                		"_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                		"user TEXT,"+
                		"target_uid TEXT,"+
                		"target_image TEXT,"+
                		"target_nickname TEXT,"+
                		"target_name TEXT,"+
                		"target_content TEXT,"+
                		"target_time TEXT,"+
                		"target_sqltime TEXT,"+
                		"target_yonghuzhu TEXT,"+
                		"target_s TEXT);");
        // The column name user_iamge must be spelled exactly this way in any query against chat.
        db.execSQL("CREATE TABLE IF NOT EXISTS chat("+
        				"_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
        				"user_id TEXT,"+
        				"content TEXT," +
        				"user_time TEXT,"+
        				"user_iamge  TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS timing("+
				"_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
				"user TEXT,"+
				"time TEXT," +
				"date TEXT,"+
				"content TEXT);");

        db.execSQL("CREATE TABLE IF NOT EXISTS tape("+
                "_id INTEGER PRIMARY KEY AUTOINCREMENT,"+
                "user TEXT,"+
                "name TEXT);");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No table declares foreign keys, so the order of these drops does not matter.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHATLIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHAT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TIMING);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TAPE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHANNELLIST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CACHE1);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CACHE2);
        // Reuses onCreate so the fresh schema is defined in one place.
        onCreate(db);
    }
}
