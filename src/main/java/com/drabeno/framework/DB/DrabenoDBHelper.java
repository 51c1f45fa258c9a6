/*
 * Generic SQLite access for entity classes. The entity class given to the constructor supplies the
 * table name and the column fields through DrabenoEntity metadata. On first open the helper
 * creates the Chat, Friend and Bar tables, and on any version increase it drops every table and
 * recreates them. Rows are read back by making a new entity per cursor row and calling its init,
 * and written by reading entity fields reflectively into ContentValues. Data methods are
 * synchronized per helper instance, not across instances.
 */
package com.drabeno.framework.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drabeno.entity.DrabenoEntity;
import com.drabeno.framework.xmpp.entity.Bar;
import com.drabeno.framework.xmpp.entity.Chat;
import com.drabeno.framework.xmpp.entity.Friend;
import com.fendato.magicwand_X.MagicWandApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * 功能：[数据库管理器]
 */
public class DrabenoDBHelper<T extends DrabenoEntity> extends SQLiteOpenHelper
{
	/**数据库版本*/
	private static final int DB_VERSION = 12;
	/**实例组件*/
	private Context context;
	/**私有变量*/
	private SQLiteDatabase currentDB = null;
	/**
	 * Resolved once from the entity metadata at construction; delete, query, insert and update(T)
	 * all target it, and it is null when the class has no metadata.
	 */
	private String tableName;
	/**
	 * Class instantiated once per result row in both query methods.
	 */
	private Class<? extends DrabenoEntity> generic;


	/**
	 * 功能：[使用默认数据库初始化实例]
	 * 
     * @param context 
     * @param generic 
	 */
	public DrabenoDBHelper(Context context, Class<? extends DrabenoEntity> generic)
	{
		this(generic);
	}
	/**
	 * 功能：[初始化实例]
	 * 
     * @param generic 
	 * 返回：[void]
	 */
	public DrabenoDBHelper(Class<? extends DrabenoEntity> generic)
	{
		// The database name joins "magic_phone" with the stored "ub_id" preference, so each stored
		// id opens its own database file.
		this(generic,"magic_phone"+MagicWandApplication.sp.getString("ub_id",""));
	}
	/**
	 * 功能：[这里执行真正的实例化操作]
	 * 
     * @param generic 
	 * @param dbName 
	 */
	public DrabenoDBHelper(Class<? extends DrabenoEntity> generic, String dbName)
	{
		super(MagicWandApplication.getContext(), dbName, null, DB_VERSION);
		this.context = MagicWandApplication.getContext();
		if (generic == null)
		{
			throw new NullPointerException();
		}
		this.generic = generic;
		DrabenoEntity.TableInfoCache tic = DrabenoEntity.getEntityFieldsInfo(this.generic);
		this.tableName = ((tic == null) ? null : tic.tableName);
	}

	@Override
	public synchronized void onCreate(SQLiteDatabase db) {
		// Stored so that getWritableDatabase hands back this callback database while tables are
		// being created.
		currentDB = db;
		// Tables are created in this order; a new entity type needs adding here and a DB_VERSION
		// increase so existing installs rebuild.
		ArrayList<Class<? extends DrabenoEntity>> tabs = new ArrayList<Class<? extends DrabenoEntity>>();
		tabs.add(Chat.class);
		tabs.add(Friend.class);

		tabs.add(Bar.class);
		for (int i=0; i< tabs.size(); i++)
			__create(db,tabs.get((i)));
	}
	public void __create(SQLiteDatabase db, Class<? extends DrabenoEntity> tabs)
	{
		DrabenoEntity.TableInfoCache tic = DrabenoEntity.getEntityFieldsInfo(tabs);
		String table = (tic == null) ? null : tic.tableName;
		StringBuilder sb = new StringBuilder();
		// Builds, for example, "CREATE TABLE IF NOT EXISTS t (_id INTEGER PRIMARY KEY
		// AUTOINCREMENT ,body TEXT," for an int primary _id and a String body; the trailing comma
		// is stripped below before ");" is added.
		sb.append("CREATE TABLE IF NOT EXISTS " + table + " (");
		for (DrabenoEntity.FieldInfoCache f : tic.fieldList)
		{
			String name = f.fieldName;
			String type = getFieldType(f);
			// Fields without a column name or type are left out of the table.
			if ((name == null) || (type == null))
				continue;
			sb.append(name + " " + type);
			if (f.fieldInfo.isPrimary())
			{
				sb.append(" PRIMARY KEY AUTOINCREMENT ");
			}
			sb.append(",");
		}
		String sql = sb.toString();
		if (sql.endsWith(","))
		{
			sql = sql.substring(0, sql.length() - 1);
		}
		sql = sql + ");";
		try
		{
			db.execSQL(sql);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		try {
			// afterCreateTable runs on a fresh instance even if the CREATE failed, since that
			// failure is only printed.
			tabs.newInstance().afterCreateTable();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public String getFieldType(DrabenoEntity.FieldInfoCache fic)
	{
		Field f = fic.field;
		DrabenoEntity.FieldInfo fi = fic.fieldInfo;
		DrabenoEntity.FieldType ft = fi.fieldType();
		// AUTO maps int, Integer, long and Long to INTEGER and every other Java type, boolean and
		// String included, to TEXT; explicit types return the enum name.
		if (ft == DrabenoEntity.FieldType.AUTO)
		{
			Class<?> type = f.getType();
			if ((type.equals(Integer.TYPE)) || (type.equals(Integer.class)) || (type.equals(Long.TYPE))
					|| (type.equals(Long.class)))
			{
				ft = DrabenoEntity.FieldType.INTEGER;
			}
			else
			{
				ft = DrabenoEntity.FieldType.TEXT;
			}
		}
		return ft.toString();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Set before dropAllTables, whose getWritableDatabase call must get this database rather
		// than reopen the helper mid-upgrade.
		currentDB = db;
		if (oldVersion < newVersion)
		{
			// Every upgrade discards all stored rows; no data is migrated.
			dropAllTables();
			onCreate(db);
		}
	}

	@Override
	public SQLiteDatabase getWritableDatabase()
	{
		// 建表/升级期间复用回调传入的数据库，避免重复打开；之后它被关闭，不再复用
		if (currentDB != null && currentDB.isOpen())
			return currentDB;
		else
			return super.getWritableDatabase();
	}
	public synchronized void dropAllTables()
	{
		SQLiteDatabase db = getWritableDatabase();
		if (db != null)
		{
			Cursor cur = db.query("sqlite_master", new String[] { "name" }, "type='table'", null, null, null, null);
			while (cur.moveToNext())
			{
				String name = cur.getString(0);
				// Skips Android's locale table and SQLite's AUTOINCREMENT counter table, which are
				// managed by the platform and the engine.
				if ((name.equals("android_metadata")) || (name.equals("sqlite_sequence")))
					continue;
				db.execSQL("DROP TABLE IF EXISTS " + name);
			}
			cur.close();
		}
	}
	public synchronized int dropTable(Class<? extends DrabenoEntity> entityType)
	{
		DrabenoEntity.TableInfoCache tic = DrabenoEntity.getEntityFieldsInfo(entityType);
		String table = (tic == null) ? null : tic.tableName;
		int ret = 0;
		// Returns 1 whenever a table name is known, whether or not the table existed, and 0
		// otherwise.
		if (table != null)
		{
			SQLiteDatabase db = getWritableDatabase();
			db.execSQL("DROP TABLE IF EXISTS " + table);
			db.close();
			ret = 1;
		}
		return ret;
	}
	public synchronized void delete(String condition){
		try {
			SQLiteDatabase db = getWritableDatabase();
			// The condition is a raw WHERE clause with no bound arguments; null deletes every row,
			// and errors are swallowed.
			db.delete(this.tableName, condition, null);
			db.close();
		}catch (Exception ex){}
	}


	public synchronized ArrayList<T> query(String where, int limits, String orderBy)
	{
		ArrayList<T> list = new ArrayList<T>();
		try
		{
			SQLiteDatabase db = getReadableDatabase();
			// A limit of 0 or less means no LIMIT clause; 20 becomes "20". No selection arguments
			// are bound, so values must be written into where.
			Cursor cur = db.query(this.tableName, null, where, new String[0], null, null, orderBy,(limits<=0)?null:String.valueOf(limits));
			if ((cur != null) && (!cur.isClosed()))
			{
				while (cur.moveToNext())
				{
					T t = null;
					try
					{
						t = (T) this.generic.newInstance();
					}catch (Exception e) {
						e.printStackTrace();
						// A row whose entity cannot be instantiated is skipped, not returned.
						continue;
					}
					t.init(cur);
					list.add(t);
				}
				cur.close();
			}
			db.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// Callers get null rather than an empty list on failure and must check for both.
			list = null;
		}

		return list;
	}
	public synchronized ArrayList<T> query(String sql, String... params)
	{
		ArrayList<T> list = new ArrayList<T>();
		try
		{
			if (sql.equals("") || sql == null)
				return list;
			SQLiteDatabase db = getReadableDatabase();
			// Each ? in sql is bound in order to params.
			Cursor cur = db.rawQuery(sql, params);
			if ((cur != null) && (!cur.isClosed()))
			{
				while (cur.moveToNext())
				{
					T t = null;
					try
					{
						t = (T) this.generic.newInstance();
					}catch (Exception e) {
						e.printStackTrace();
						continue;
					}
					t.init(cur);
					list.add(t);
				}
				cur.close();
			}
			db.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			list = null;
		}
		return list;
	}
	public synchronized long insert(T t)
	{
		SQLiteDatabase db = getWritableDatabase();
		ContentValues cv = new ContentValues();
		ArrayList<DrabenoEntity.FieldInfoCache> fs = DrabenoEntity.getFieldsInfo(t.getClass());
		for (DrabenoEntity.FieldInfoCache f : fs)
		{
			if (!f.fieldInfo.isPrimary())
			{
				// The primary key is left out so AUTOINCREMENT assigns it.
				setUpdateValue(cv, f.fieldName, f.field, t);
			}
		}
		// replace inserts, or replaces a row that conflicts on a unique column; it returns the new
		// row id, or -1 on failure.
		long insertid = db.replace(this.tableName, null, cv);
		db.close();
		return insertid;
	}
	protected boolean setUpdateValue(ContentValues cv, String name, Field field, T t)
	{
		boolean result = false;
		if ((cv == null) || (name == null) || ("".equals(name)) || (field == null) || (t == null))
			return result;
		Class<?> type = field.getType();
		try
		{
			Type valueType = type;
			// Every value goes through String.valueOf first, so a null reference becomes the text
			// "null"; only primitive int, Long and Double are parsed back to numbers, and a
			// primitive long is stored as its text.
			String value = String.valueOf(field.get(t));
			if (valueType.equals(Integer.TYPE))
			{
				cv.put(name, Integer.valueOf(value));
			}
			else if (valueType.equals(Long.class))
			{
				cv.put(name, Long.valueOf(value));
			}
			else if (valueType.equals(Double.class))
			{
				cv.put(name, Double.valueOf(value));
			}
			else
			{
				cv.put(name, value);
			}
			result = true;
		}
		catch (Exception e){}
		return result;
	}
	public synchronized int update(T t)
	{
		return update(t,"");
	}
	public synchronized int update(T t,String where)
	{
		try
		{
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			ArrayList<DrabenoEntity.FieldInfoCache> fs = DrabenoEntity.getFieldsInfo(t.getClass());
			for (DrabenoEntity.FieldInfoCache f : fs)
			{
				setUpdateValue(cv, f.fieldName, f.field, t);
				// With no where given, the first primary field builds it from the value just put,
				// e.g. "_id=7"; once where is set, primary fields are removed so the key column is
				// not rewritten.
				if((where.equals(""))&&f.fieldInfo.isPrimary()){
					where = f.fieldName+"="+cv.getAsString(f.fieldName);
				}else{
					if(f.fieldInfo.isPrimary()){
						cv.remove(f.fieldName);

					}
				}
			}
			// Without a caller where or a primary field, nothing is updated and 0 is returned;
			// exceptions also yield 0.
			if(where.equals("")) return 0;
			int row = db.update(this.tableName, cv, where, null);
			db.close();
			return row;
		}
		catch (Exception e)
		{
		}
		return 0;
	}
	public synchronized void update(String sql, String... params)
	{
		SQLiteDatabase db = getWritableDatabase();
		// Unlike the other writers, this leaves the database open.
		db.execSQL(sql, params);
	}

}
