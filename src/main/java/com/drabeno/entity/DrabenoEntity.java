/*
 * Base for entities whose public FieldInfo-annotated fields are filled by reflection, either from
 * a JSONObject or from a database Cursor row. getEntityFieldsInfo builds a TableInfoCache per
 * class once and keeps it in a shared static map. getFieldsInfo hands out a copy of that class's
 * field list. processJson and init walk the list and call the matching setFieldValue overload,
 * which converts the value according to the field's Java type. A field that cannot be read or
 * converted is left unchanged rather than stopping the fill.
 */
package com.drabeno.entity;

import android.database.Cursor;

import java.io.Serializable;
import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONObject;

public abstract class DrabenoEntity implements Serializable,DrabenoEntity_I {
	private static final long serialVersionUID = 1L;
	/**
	 * Because getFields also returns inherited public fields, every subclass gets this annotated
	 * _id in its field list.
	 */
	@FieldInfo(isPrimary=true)
	public int _id;
	public static String defaultPrimaryKey="_id";
	/**
	 * Does nothing here; subclasses may override it.
	 */
	public void afterCreateTable() {
	}

	/**
	 * 字段类型
	 * 
	 */
	public enum FieldType {
		AUTO, // 自动
		INTEGER, VARCHAR, TEXT;
	}

	/**
	 * 实体类字段属性
	 */
	@Target(ElementType.FIELD)
	@Retention(RetentionPolicy.RUNTIME)// 注解会在class中存在，运行时可通过反射获取
	@Inherited
	@Documented
	public @interface FieldInfo {
		/**
		 * An empty jsonName or fieldName is replaced by the Java field's own name when the cache
		 * is built.
		 */
		public FieldType fieldType() default FieldType.AUTO;

		public boolean isPrimary() default false;

		public String jsonName() default ""; // 在json中的key

		public String fieldName() default "";
	}

	/**
	 * 实体类表属性
	 * 
	 */
	@Target(ElementType.TYPE)
	@Retention(RetentionPolicy.RUNTIME)
	@Inherited
	@Documented
	public @interface TableInfo {
		public String tableName() default ""; // 表名

	}

	/**
	 * 实体类的信息
	 * 
	 */
	public static class FieldInfoCache {
		public FieldInfo fieldInfo;
		public Field field;
		public String name;
		public String jsonName;
		public String fieldName;
	}

	/**
	 * 实体类表信息
	 * 
	 */
	public static class TableInfoCache {
		public String name;
		public String tableName;
		public Class<?> type;
		/**
		 * Filled from a HashMap, so the order is not the declaration order.
		 */
		public ArrayList<FieldInfoCache> fieldList = new ArrayList<DrabenoEntity.FieldInfoCache>();
	}

	public DrabenoEntity() {

	}

	/**
	 * Runs before the subclass's own field initializers, so any field a subclass initializes
	 * explicitly is assigned again after this fill.
	 */
	public DrabenoEntity(JSONObject jo) {
		processJson(jo);
	}

	public void processJson(JSONObject jo) {
		// Returns without changes for null or for an object whose text is "null".
		if (jo == null || jo.toString().equals("null"))
			return;
		ArrayList<FieldInfoCache> fields = getFieldsInfo(this.getClass());
		String jsonField;
		for (FieldInfoCache f : fields) {
			jsonField = f.jsonName;
			if (jsonField == null)
				continue;
			// The result is not checked, so a missing key or a bad value just leaves that field as
			// it was.
			setFieldValue(f, jo, jsonField);
		}
	}

	/**
	 * Shared by all entity classes and keyed by the fully qualified class name; entries are added
	 * once and never removed.
	 */
	private static HashMap<String, TableInfoCache> infoCache = new HashMap<String, TableInfoCache>();

	/**
	 * Synchronized because the shared cache is read and filled here. Returns null for a null type.
	 * The table name is cut after the last dot, e.g. "com.drabeno.entity.RadioEntity" becomes
	 * "RadioEntity".
	 */
	public static synchronized TableInfoCache getEntityFieldsInfo(
			Class<? extends DrabenoEntity> type) {
		TableInfoCache tic = null;
		if (type == null)
			return tic;
		String key = type.getName();
		if (infoCache == null)
			infoCache = new HashMap<String, TableInfoCache>();
		if (!infoCache.containsKey(key)) {
			tic = new TableInfoCache();
			tic.type = type;
			tic.name = key;
			TableInfo ti = type.getAnnotation(TableInfo.class);
			if (ti == null || ti.tableName() == null
					|| ti.tableName().equals(""))
				tic.tableName = tic.name;
			else
				tic.tableName = ti.tableName();

			// 处理表名如果是包括路径的全类名，则要把全类名进行切割
			if (tic.tableName.contains("."))
				tic.tableName = tic.tableName.substring(tic.tableName
						.lastIndexOf(".") + 1);
			// Only public fields are seen, including inherited ones; private or protected
			// annotated fields are never mapped.
			Field[] fs = type.getFields();
			HashMap<String, FieldInfoCache> hashFields = new HashMap<String, FieldInfoCache>();
			for (Field f : fs) {
				FieldInfo fi = f.getAnnotation(FieldInfo.class);
				if (fi == null)
					continue;
				FieldInfoCache fic = new FieldInfoCache();
				fic.fieldInfo = fi;
				fic.field = f;
				fic.name = f.getName();
				String jsonName = fi.jsonName();
				String fieldName = fi.fieldName();
				if (jsonName == null)
					fic.jsonName = null;
				else {
					if (jsonName.equals(""))
						jsonName = fic.name;
					fic.jsonName = jsonName;
				}

				if (fieldName == null)
					fic.fieldName = null;
				else {
					if (fieldName.equals(""))
						fieldName = fic.name;
					fic.fieldName = fieldName;
				}

				// When a name repeats, the new entry replaces the stored one only if the stored
				// one was not declared by this class, so the class's own field wins over an
				// inherited field of the same name.
				if (hashFields.containsKey(fic.name)) {
					// 若发现重复的字段，且字段不是本类，是父类
					if (!hashFields.get(fic.name).field.getDeclaringClass()
							.getName().equals(key)) {
						hashFields.remove(fic.name);
						hashFields.put(fic.name, fic);
					}
				} else {
					hashFields.put(fic.name, fic);
				}
			}

			Collection<FieldInfoCache> fics = hashFields.values();
			for (FieldInfoCache fic : fics) {
				tic.fieldList.add(fic);
			}
			// Later calls return this same cached object.
			infoCache.put(key, tic);
		} else {
			tic = infoCache.get(key);
		}
		return tic;
	}

	/**
	 * Returns an empty list for a null type and otherwise a new list, so callers can change it
	 * without touching the cache.
	 */
	public static ArrayList<FieldInfoCache> getFieldsInfo(
			Class<? extends DrabenoEntity> type) {
		TableInfoCache tic = getEntityFieldsInfo(type);
		ArrayList<FieldInfoCache> list;
		if (tic == null)
			list = new ArrayList<FieldInfoCache>();
		else {
			list = new ArrayList<FieldInfoCache>();
			for (FieldInfoCache fic : tic.fieldList) {
				list.add(fic);
			}
		}
		return list;
	}

	/**
	 * Returns false only for a null or closed cursor; true means the cursor was usable, not that
	 * any field was set.
	 */
	public boolean init(Cursor cursor) {
		if (cursor == null || cursor.isClosed())
			return false;
		ArrayList<FieldInfoCache> fields = getFieldsInfo(this.getClass());
		String name;
		for (FieldInfoCache f : fields) {
			name = f.fieldName;
			if (name == null || "".equals(name))
				continue;
			setFieldValue(f, cursor, name);
		}
		return true;
	}

	/**
	 * The value is converted through its text, so 12 or "12" both set an int field to 12, while
	 * "abc" throws NumberFormatException and the method returns false. A missing key makes jo.get
	 * throw, which also returns false. Any type other than int, long or double receives
	 * String.valueOf, so a JSON null becomes the text "null" in a String field.
	 */
	protected boolean setFieldValue(FieldInfoCache fic, JSONObject jo,
			String dataKey) {
		boolean result = false;
		if (fic == null)
			return result;
		Field field = fic.field;
		if (dataKey == null || dataKey.equals("") || jo == null)
			return result;
		try {
			Class<?> type = field.getType();
			Object value = jo.get(dataKey);
			if (type.equals(int.class) || type.equals(Integer.class)) {
				field.set(this, Integer.valueOf(value.toString()));
			} else if (type.equals(Long.class) || type.equals(long.class)) {
				field.set(this, Long.valueOf(value.toString()));
			} else if (type.equals(double.class) || type.equals(Double.class)) {
				field.set(this, Double.valueOf(value.toString()));
			} else {
				field.set(this, String.valueOf(value));
			}
			result = true;
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	protected boolean setFieldValue(FieldInfoCache fic, Cursor cursor,
			String dataKey) {
		boolean result = false;
		if (fic == null)
			return result;
		Field field = fic.field;
		if (dataKey == null || dataKey.equals("") || cursor == null)
			return result;

		try {
			Class<?> type = field.getType();
			// A column missing from the cursor gives -1, and the field is left unchanged.
			int index = cursor.getColumnIndex(dataKey);
			if (index == -1)
				return result;
			if (type.equals(int.class) || type.equals(Integer.class)) {
				field.set(this, cursor.getInt(index));
			} else if (type.equals(Long.class) || type.equals(long.class)) {
				field.set(this, cursor.getLong(index));
			} else if (type.equals(double.class) || type.equals(Double.class)) {
				field.set(this, cursor.getDouble(index));
			} else {
				field.set(this, cursor.getString(index));
			}
			result = true;
		} catch (Exception e) {
			result = false;
		}
		return result;
	}


}
