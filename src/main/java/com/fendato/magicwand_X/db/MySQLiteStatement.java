/*
 * Stores and reads the app's local SQLite data for the current user: chat messages, chat lists,
 * timed tasks, recordings, the channel catalogue and two levels of topic cache. All methods share
 * one SQLiteDatabase taken from the application object when the instance is built, and none of
 * them closes it. Most reads and writes are scoped by the ub_id value read from
 * MagicWandApplication.sp, with an empty string when it is absent. Chats are hidden by setting
 * target_s to '1', and the list queries then skip them by requiring target_s='0'. Each query
 * copies cursor rows into maps or data objects and closes the cursor before returning.
 */
package com.fendato.magicwand_X.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fendato.magicwand_X.MagicWandApplication;
import com.fendato.magicwand_X.data.MagicWandChannelData;
import com.fendato.magicwand_X.data.MagicWandChatRecord;
import com.fendato.magicwand_X.data.MagicWandTopicDetail;
import com.fendato.magicwand_X.data.MagicWandTopicListData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Every method runs its SQL straight away on the calling thread through the shared database field,
 * with no transaction of its own.
 */
public class MySQLiteStatement {

    /**
     * Comes from the application object, so every instance of this class uses the same database
     * connection.
     */
    private SQLiteDatabase db;

    /**
     * 构造函数
     */
    public MySQLiteStatement(Context context) {
		// The context must belong to an application whose application context is a
		// MagicWandApplication, or this cast throws ClassCastException.
		MagicWandApplication oc = (MagicWandApplication) context
				.getApplicationContext();
        this.db = oc.getDatabase();
    }

	/**
	 * 添加聊天
	 */
    public void addChat(String user_id, String content, String user_image) {
		// The column is spelled user_iamge here and in queryChat, so the two stay in step;
		// renaming it in one place only would break the other.
		String sql = "INSERT INTO chat (user_id,content,user_iamge)" + "VALUES(?,?,?)";
        db.execSQL(sql, new Object[] { user_id, content, user_image });
    }

	/**
	 *　查找聊天
	 */
	public List<MagicWandChatRecord> queryChat(String user_id) {
		// Returns every chat row for this user_id in the order the cursor yields them; unlike the
		// ghatlist queries, it does not filter by the current ub_id.
		String sql = "SELECT * FROM chat" + " WHERE user_id=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(user_id) });
		List<MagicWandChatRecord> list = new ArrayList<>();
		MagicWandChatRecord oup;
		// moveToFirst is false on an empty result, so the loop is skipped and an empty list is
		// returned.
		if (c.moveToFirst()) {
			do {
				oup = new MagicWandChatRecord();
				oup.setUser_id(c.getString(c.getColumnIndex("user_id")));
				oup.setContent(c.getString(c.getColumnIndex("content")));
				oup.setUser_image(c.getString(c.getColumnIndex("user_iamge")));
				list.add(oup);
			} while (c.moveToNext());
		}
		// The cursor is closed only on this path; an exception while reading rows would leave it
		// open.
		c.close();
		return list;
	}    
	
	/**
	 * Builds the chat list from visible rows (target_yonghuzhu='1', target_s='0') of the current
	 * user, keeping at most one entry per target_uid. Rows whose target_uid equals ub_id or
	 * ub_name are left out.
	 */
	public List<HashMap<String, String>> queryHaoYouChatList() {
		List<HashMap<String, String>> list = new ArrayList<>();
		int temp;
		// With no ub_id, no query runs and the result is an empty list.
		if (!MagicWandApplication.sp.getString("ub_id", "").equals("")) {
			String sql = "SELECT * FROM ghatlist"
					+ " WHERE (user=?"
					+ " and target_yonghuzhu='1' and target_s='0')";
			Cursor c = db.rawQuery(sql,
					new String[] { MagicWandApplication.sp.getString("ub_id", "") });
			if (c.moveToFirst()) {
				do {
					// temp counts the reasons not to append this row: either an entry with the
					// same target_uid is already in the list, or the uid matches ub_name.
					temp = 0;
					HashMap<String, String> map = new HashMap<>();
					String cu = c.getString(c.getColumnIndex("target_uid"));
					map.put("target_image",
							c.getString(c.getColumnIndex("target_image")));
					map.put("target_content",
							c.getString(c.getColumnIndex("target_content")));
					map.put("target_time",
							c.getString(c.getColumnIndex("target_time")));
					map.put("target_sqltime",
							c.getString(c.getColumnIndex("target_sqltime")));
					map.put("target_nickname",
							c.getString(c.getColumnIndex("target_nickname")));
					map.put("target_uid", cu);
					// Rows where the other party is the current user are dropped here, before any
					// duplicate handling.
					if (!cu.equals(MagicWandApplication.sp.getString("ub_id", ""))) {
						// The list never holds two maps with the same target_uid, because a map is
						// only appended when temp is 0. When cu is already present, the inner loop
						// removes the old map and appends the new one at the end; the new map is
						// then found again and moved back to the same last slot, which changes
						// nothing. Example: with list [A(uid x), B(uid y)] and a new row M with
						// uid x, the list becomes [B, M] and temp ends at 2, so M is not appended
						// a second time.
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).get("target_uid").equals(cu)) {
								temp = temp + 1;
								// After remove(k), add(map) puts the list back to its old size, so
								// the bounds of both loops stay valid.
								for (int k = 0; k < list.size(); k++) {
									if (list.get(k).get("target_uid").equals(cu)) {
										list.remove(k);
										list.add(map);
									}
								}
							}
						}
						// A uid equal to the stored ub_name is never added, because temp goes
						// above 0.
						if (cu.equals(MagicWandApplication.sp.getString("ub_name", ""))) {
							temp = temp + 1;
						}
						// A target_uid seen for the first time is appended. The final list is
						// therefore ordered by the last row read for each uid.
						if (temp == 0) {
							list.add(map);
						}

					}
				} while (c.moveToNext());
			}
			c.close();
		}
		return list;
	}

	/**
	 *　查找聊天列表
	 */
	public List<HashMap<String, String>> queryChatList() {
		// Uses the same filter and the same one-entry-per-target_uid merge as queryHaoYouChatList,
		// except that rows whose target_uid equals ub_id are kept.
		List<HashMap<String, String>> list = new ArrayList<>();
		int temp;
		if (!MagicWandApplication.sp.getString("ub_id", "").equals("")) {
			String sql = "SELECT * FROM ghatlist"
					+ " WHERE (user=?"
					+ " and target_yonghuzhu='1' and target_s='0')";
			Cursor c = db.rawQuery(sql,
					new String[] { MagicWandApplication.sp.getString("ub_id", "") });
			if (c.moveToFirst()) {
				do {
					temp = 0;
					HashMap<String, String> map = new HashMap<>();
					String cu = c.getString(c.getColumnIndex("target_uid"));
					map.put("target_image",
							c.getString(c.getColumnIndex("target_image")));
					map.put("target_content",
							c.getString(c.getColumnIndex("target_content")));
					map.put("target_time",
							c.getString(c.getColumnIndex("target_time")));
					map.put("target_sqltime",
							c.getString(c.getColumnIndex("target_sqltime")));
					map.put("target_nickname",
							c.getString(c.getColumnIndex("target_nickname")));
					map.put("target_uid", cu);
					// A later row for a target_uid already in the list replaces the earlier map
					// and moves it to the end of the list.
					for (int i = 0; i < list.size(); i++) {
						if (list.get(i).get("target_uid").equals(cu)) {
							temp = temp + 1;
							for (int k = 0; k < list.size(); k++) {
								if (list.get(k).get("target_uid").equals(cu)) {
									list.remove(k);
									list.add(map);
								}
							}
						}
					}
					// Rows whose uid equals ub_name are still excluded, as in queryHaoYouChatList.
					if (cu.equals(MagicWandApplication.sp.getString("ub_name", ""))) {
						temp = temp + 1;
					}
					if (temp == 0) {
						list.add(map);
					}
				} while (c.moveToNext());
			}
			c.close();
		}
		return list;
	}
	
	/**
	 *　查找 target_yonghuzhu 为 0 的聊天列表
	 */
	public List<HashMap<String, String>> queryCoachList() {
		// Selects the current user's rows with target_yonghuzhu equal to 0, without a target_s
		// condition, so rows hidden by deleteChat still appear here.
		List<HashMap<String, String>> list = new ArrayList<>();
		int temp;
		if (!MagicWandApplication.sp.getString("ub_id", "").equals("")) {
			String sql = "SELECT * FROM ghatlist"
					+ " WHERE (user=?"
					+ " and target_yonghuzhu=0)";
			Cursor c = db.rawQuery(sql,
					new String[] { MagicWandApplication.sp.getString("ub_id", "") });
			if (c.moveToFirst()) {
				do {
					temp = 0;
					// The SQL compares with the number 0, but only rows whose stored text is
					// exactly "0" get past this check. A null value here would throw
					// NullPointerException.
					if (c.getString(c.getColumnIndex("target_yonghuzhu")).equals(
							"0")) {

						HashMap<String, String> map = new HashMap<>();
						String cu = c.getString(c.getColumnIndex("target_uid"));
						map.put("target_image",
								c.getString(c.getColumnIndex("target_image")));
						map.put("target_content",
								c.getString(c.getColumnIndex("target_content")));
						map.put("target_time",
								c.getString(c.getColumnIndex("target_time")));
						map.put("target_sqltime",
								c.getString(c.getColumnIndex("target_sqltime")));
						map.put("target_nickname",
								c.getString(c.getColumnIndex("target_nickname")));
						map.put("target_uid", cu);
						for (int i = 0; i < list.size(); i++) {
							if (list.get(i).get("target_uid").equals(cu)) {
								temp = temp + 1;
								for (int k = 0; k < list.size(); k++) {
									if (list.get(k).get("target_uid").equals(cu)) {
										list.remove(k);
										list.add(map);
									}
								}
							}
						}
						if (temp == 0) {
							list.add(map);
						}
					}
				} while (c.moveToNext());
			}
			c.close();
		}
		return list;
	}

	/**
	 *　增加任务
	 * @param time String
	 * @param date String
	 * @param content String
	 */
	public void addTiming(String time, String date, String content) {
		// date must not be null, because it is trimmed before use. The other values go through
		// String.valueOf, so a null becomes the text "null".
		String repDate = date.trim();
		String sql = "INSERT INTO timing (user,time,date,content)" + "VALUES(?,?,?,?)";
        db.execSQL(sql, new Object[] { MagicWandApplication.sp.getString("ub_id", ""),
				String.valueOf(time), repDate, String.valueOf(content) });
    }

	/**
	 *　修改添加任务
	 * @param id String
	 * @param time String
	 * @param date String
	 * @param content String
	 */
	public void reviseTiming(String id, String time, String date, String content) {

		// Only time, date and content change; the owning user column keeps the value it had when
		// the row was inserted.
		String sql = "UPDATE timing SET time=?,date=?,content=? WHERE _id=?";
		db.execSQL(sql, new Object[] { String.valueOf(time), String.valueOf(date),
				String.valueOf(content), id });
	}

	/**
	 *　查看所有任务
	 */
	public List<HashMap<String, String>> queryTiming() {
		// Returns all timing rows of the current ub_id, each as a map with _id, time, date and
		// content.
		String sql = "SELECT * FROM timing"
				+ " WHERE user=?";
		Cursor c = db.rawQuery(sql,
				new String[] { MagicWandApplication.sp.getString("ub_id", "") });

		List<HashMap<String, String>> list = new ArrayList<>();

		if (c.moveToFirst()) {
			do {
				HashMap<String, String> map = new HashMap<>();
				map.put("_id", c.getString(c.getColumnIndex("_id")));
				map.put("time", c.getString(c.getColumnIndex("time")));
				map.put("date", c.getString(c.getColumnIndex("date")));
				map.put("content", c.getString(c.getColumnIndex("content")));
				list.add(map);
			} while (c.moveToNext());
		}
		c.close();
		return list;
	}

	/**
	 *　查看任务
	 */
	public HashMap<String, String> queryTimingItem(String id) {
		// If no row has this _id, the returned map is empty rather than null.
		HashMap<String, String> map = new HashMap<>();
		String sql = "SELECT * FROM timing"
				+ " WHERE _id=?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(id) });
		if (c.moveToFirst()) {
			map.put("_id", c.getString(c.getColumnIndex("_id")));
			map.put("time", c.getString(c.getColumnIndex("time")));
			map.put("date", c.getString(c.getColumnIndex("date")));
			map.put("content", c.getString(c.getColumnIndex("content")));
		}
		c.close();
		return map;
	}

	/**
	 *　删除任务
	 */
	public void deleteTimingItem(String id) {
		// Deletes by _id alone, so it removes the row whatever user owns it.
		String sql = "DELETE FROM timing"
				+ " WHERE _id=?";
		db.execSQL(sql, new Object[] { id });
	}

	/**
	 *　增加聊天
	 */
	public void addChat(String target_uid, String target_image,
                        String target_content, String target_time,
                        String target_sqltime, String target_name,
                        String target_nickname, String target_yonghuzhu) {
		// Every new row starts visible, with target_s set to '0'. The owning user is the current
		// ub_id.
		String sql = "INSERT INTO ghatlist (user,target_uid,target_image,target_nickname,target_name,target_content,target_time,target_sqltime,target_yonghuzhu,target_s)"
				+ "VALUES(?,?,?,?,?,?,?,?,?,'0');";
		// target_nickname, target_name and target_content must not be null, because their single
		// quotes are removed. Other null values become the text "null".
		db.execSQL(sql, new Object[] {
				MagicWandApplication.sp.getString("ub_id", ""),
				String.valueOf(target_uid),
				String.valueOf(target_image),
				target_nickname.replaceAll("'", ""),
				target_name.replaceAll("'", ""),
				target_content.replaceAll("'", ""),
				String.valueOf(target_time),
				String.valueOf(target_sqltime),
				String.valueOf(target_yonghuzhu) });
	}
	
	/**
	 *　查找聊天
	 */
	public List<HashMap<String, String>> queryChats(String target_id) {
		// Returns every visible row exchanged with target_id, in cursor order, with no merging per
		// uid.
		String sql = "SELECT * FROM ghatlist"
				+ " WHERE (target_uid=?"
				+ " and user=?"
				+ " and target_s='0')";
		Cursor cursor= db.rawQuery(sql, new String[] { String.valueOf(target_id),
				MagicWandApplication.sp.getString("ub_id", "") });
		List<HashMap<String, String>> list = new ArrayList<>();
		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> map = new HashMap<>();
				map.put("target_image",
						cursor.getString(cursor.getColumnIndex("target_image")));
				map.put("target_content",
						cursor.getString(cursor.getColumnIndex("target_content")));
				map.put("target_time",
						cursor.getString(cursor.getColumnIndex("target_time")));
				map.put("target_sqltime",
						cursor.getString(cursor.getColumnIndex("target_sqltime")));
				map.put("target_uid",
						cursor.getString(cursor.getColumnIndex("target_uid")));
				map.put("target_name",
						cursor.getString(cursor.getColumnIndex("target_name")));
				map.put("target_nickname",
						cursor.getString(cursor.getColumnIndex("target_nickname")));
				list.add(map);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;

	}

	/**
	 *　增加录音
	 */
	public void addTape(String name) {
		// Recording names are stored under the current ub_id. Nothing stops the same name being
		// inserted twice.
		String sql = "INSERT INTO tape (user,name)" + "VALUES(?,?);";
		db.execSQL(sql, new Object[] { MagicWandApplication.sp.getString("ub_id", ""),
				String.valueOf(name) });
	}
	
	/**
	 *　查询录音
	 */
	public List<String> queryTape() {
		// Returns only the name column, one entry per row, so repeated names appear more than
		// once.
		String sql = "SELECT * FROM tape"
				+ " WHERE (user=?)";
		Cursor cursor = db.rawQuery(sql,
				new String[] { MagicWandApplication.sp.getString("ub_id", "") });
		List<String> list = new ArrayList<>();
		if (cursor.moveToFirst()) {
			do {
				String string = cursor.getString(cursor.getColumnIndex("name"));
				list.add(string);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}
	
	/**
	 *　删除录音
	 */
	public void deleteTape(String name) {
		// Matches on name alone, with no user condition, so rows with this name are removed
		// whichever ub_id stored them.
		String sql = "DELETE FROM tape"
				+ " WHERE name=?";
		db.execSQL(sql, new Object[] { name });
	}

	/**
	 *　查询最后聊天时间－－使用long类型
	 */
	public long queryChatLong() {
		// Only rows of the current user whose target_name is 'get' are read; target_time is
		// expected to hold a decimal long.
		String sql = "SELECT * FROM ghatlist"
				+ " WHERE (user=?"
				+ " and target_name='get')";
		Cursor cursor = db.rawQuery(sql,
				new String[] { MagicWandApplication.sp.getString("ub_id", "") });
		List<String> list = new ArrayList<>();
		if (cursor.moveToFirst()) {
			do {
				String string = cursor.getString(cursor
						.getColumnIndex("target_time"));
				list.add(string);
			} while (cursor.moveToNext());
		}
		cursor.close();
		int size = list.size();
		long number = 0;
		// Keeps the largest value, starting from 0. For example, times "1500" and "900" give 1500,
		// and no matching rows give 0.
		for (int i = 0; i < size; i++) {
			// A null or non-numeric target_time throws from Long.parseLong, and the exception
			// leaves this method.
			long value = Long.parseLong(list.get(i));
			if (value > number) {
				number = value;
			}
		}

		return number;
	}

	/**
	 *　增加功课列表
	 */
	public void addChannel(String cb_id, String cb_title, String cb_logo,
                           String cb_url, String cb_is_img, String cb_to_area,
                           String cb_age, String cb_sex, String cb_content,
                           String legal, String cb_sort) {
		// The channel table has no user column, so these rows are shared by all users.
		String sql = "INSERT INTO channellist (cb_id,cb_title,cb_logo,cb_url,cb_is_img,cb_to_area,cb_age,cb_sex,cb_content,legal,cb_sort)"
				+ "VALUES(?,?,?,?,?,?,?,?,?,?,?);";
		// cb_logo and legal must not be null. For cb_url, cb_is_img and cb_content, a null skips
		// the quote removal and is stored as the text "null".
		db.execSQL(sql, new Object[] {
				String.valueOf(cb_id),
				String.valueOf(cb_title),
				cb_logo.replace("'", ""),
				String.valueOf(cb_url != null ? cb_url.replace("'", "") : cb_url),
				String.valueOf(cb_is_img != null ? cb_is_img.replace("'", "") : cb_is_img),
				String.valueOf(cb_to_area),
				String.valueOf(cb_age),
				String.valueOf(cb_sex),
				String.valueOf(cb_content != null ? cb_content.replace("'", "")
						: cb_content),
				legal.replace("'", ""),
				String.valueOf(cb_sort) });
	}
	
	/**
	 *　查找功课单项
	 */
	public MagicWandChannelData queryChannelItems(String cb_id) {
		// If no row has this cb_id, a MagicWandChannelData with no fields set is returned, never
		// null. cb_sort is not copied into it.
		String sql = "SELECT * FROM channellist"
				+ " WHERE (cb_id=?)";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(cb_id) });
		MagicWandChannelData oup = new MagicWandChannelData();
		if (cursor.moveToFirst()) {
			oup.setCb_id(cursor.getString(cursor.getColumnIndex("cb_id")));
			oup.setCb_logo(cursor.getString(cursor.getColumnIndex("cb_logo")));
			oup.setCb_title(cursor.getString(cursor.getColumnIndex("cb_title")));
			oup.setUrl(cursor.getString(cursor.getColumnIndex("cb_url")));
			oup.setIs_img(cursor.getString(cursor.getColumnIndex("cb_is_img")));
			oup.setCb_age(cursor.getString(cursor.getColumnIndex("cb_age")));
			oup.setCb_content(cursor.getString(cursor.getColumnIndex("cb_content")));
			oup.setCb_sex(cursor.getString(cursor.getColumnIndex("cb_sex")));
			oup.setCb_to_area(cursor.getString(cursor.getColumnIndex("cb_to_area")));
			oup.setLegal(cursor.getString(cursor.getColumnIndex("legal")));
		}
		cursor.close();
		return oup;
	}

	/**
	 *　查询功课列表
	 */
	public List<MagicWandChannelData> queryChannelItem(int cb_to_area, int cb_age, int cb_sex) {
		// Starts from an always-true condition so that each filter can be appended with " and ".
		// An argument of 0 or less, or of exactly 3, adds no filter for that field.
		String where = " 1 = 1 ";
		// The cb_to_area argument is compared with the cb_sort column. A row with '3' in a column
		// passes that filter for any value. Example: (1, 0, 2) builds " 1 = 1  and (cb_sort='1' or
		// cb_sort='3') and ( cb_sex='2' or cb_sex='3')".
		if (cb_to_area > 0 && cb_to_area != 3) {
			where += " and (cb_sort='" + cb_to_area + "' or cb_sort='3')" ;
		}

		if (cb_age > 0 && cb_age != 3) {
			where += " and (cb_age='" + cb_age + "' or cb_age='3')" ;
		}

		if (cb_sex > 0 && cb_sex != 3) {
			where += " and ( cb_sex='" + cb_sex + "' or cb_sex='3')" ;
		}

		// group by cb_id returns one row for each cb_id, which folds together any duplicates that
		// addChannel inserted.
		String sql = "SELECT * FROM channellist"
				+ " where " + where + " group by cb_id ";
		Cursor cursor = db.rawQuery(sql, null);
		List<MagicWandChannelData> list = new ArrayList<>();
		if (cursor.moveToFirst()) {
			do {
				MagicWandChannelData oup = new MagicWandChannelData();
				oup.setCb_id(cursor.getString(cursor.getColumnIndex("cb_id")));
				oup.setCb_logo(cursor.getString(cursor.getColumnIndex("cb_logo")));
				oup.setCb_title(cursor.getString(cursor.getColumnIndex("cb_title")));
				oup.setUrl(cursor.getString(cursor.getColumnIndex("cb_url")));
				oup.setIs_img(cursor.getString(cursor.getColumnIndex("cb_is_img")));
				oup.setCb_age(cursor.getString(cursor.getColumnIndex("cb_age")));
				oup.setCb_content(cursor.getString(cursor.getColumnIndex("cb_content")));
				oup.setCb_sex(cursor.getString(cursor.getColumnIndex("cb_sex")));
				oup.setCb_to_area(cursor.getString(cursor.getColumnIndex("cb_to_area")));
				oup.setLegal(cursor.getString(cursor.getColumnIndex("legal")));
				list.add(oup);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	/**
	 *　查询功课列表
	 */
	public List<MagicWandChannelData> queryList() {
		// Returns every channel row, duplicates included, in cursor order.
		String sql = "SELECT * FROM channellist";
		Cursor cursor = db.rawQuery(sql, null);
		List<MagicWandChannelData> list = new ArrayList<>();
		if (cursor.moveToFirst()) {
			do {
				MagicWandChannelData oup = new MagicWandChannelData();
				oup.setCb_id(cursor.getString(cursor.getColumnIndex("cb_id")));
				oup.setCb_logo(cursor.getString(cursor.getColumnIndex("cb_logo")));
				oup.setCb_title(cursor.getString(cursor.getColumnIndex("cb_title")));
				oup.setUrl(cursor.getString(cursor.getColumnIndex("cb_url")));
				oup.setIs_img(cursor.getString(cursor.getColumnIndex("cb_is_img")));
				oup.setCb_age(cursor.getString(cursor.getColumnIndex("cb_age")));
				oup.setCb_content(cursor.getString(cursor.getColumnIndex("cb_content")));
				oup.setCb_sex(cursor.getString(cursor.getColumnIndex("cb_sex")));
				oup.setCb_to_area(cursor.getString(cursor.getColumnIndex("cb_to_area")));
				oup.setLegal(cursor.getString(cursor.getColumnIndex("legal")));
				list.add(oup);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return list;
	}

	/**
	 *　查询有无功课列表
	 */
	public boolean queryChannel() {
		// True when the table has at least one row; the cursor is closed before returning.
		String sql = "SELECT * FROM channellist";
		Cursor cursor = db.rawQuery(sql, null);
		boolean exists = cursor.moveToFirst();
		cursor.close();
		return exists;
	}
	
	/**
	 *　删除功课
	 */
	public void deleteChannel() {
		// Clears the whole catalogue for all users, because the table has no user column.
		String sql = "DELETE FROM channellist";
		db.execSQL(sql);
	}

	/**
	 *　增加缓存列表
	 */
	public void addCache1(String sort, String tb_id, String tb_title, String tb_content_name, String tb_content,
                          String tb_image, String tb_time_post, String tb_order, String tb_is_top) {

		// No check against existing rows is done here; queryCacheTest1 can test for a sort/tb_id
		// pair first. queryCache1 later drops repeated tb_id values.
		String sql = "INSERT INTO cache_1 (user_id,sort,tb_id,tb_title,tb_content_name,tb_content,tb_image,tb_time_post, tb_order, tb_is_top )"
				+ "VALUES(?,?,?,?,?,?,?,?,?,?)";
		db.execSQL(sql, new Object[] {
				MagicWandApplication.sp.getString("ub_id", ""),
				String.valueOf(sort),
				String.valueOf(tb_id),
				String.valueOf(tb_title),
				String.valueOf(tb_content_name),
				String.valueOf(tb_content),
				String.valueOf(tb_image),
				String.valueOf(tb_time_post),
				String.valueOf(tb_order),
				String.valueOf(tb_is_top) });
	}

	/**
	 *　查找缓存列表
	 */
	public List<MagicWandTopicListData> queryCache1(String sort) {
		// The order tb_order ascending, then tb_is_top descending, then tb_time_post descending
		// decides which row wins when a tb_id appears more than once.
		String sql = "SELECT * FROM cache_1"
				+ " WHERE (sort=?"
				+ " and user_id=?"
				+ ") order by tb_order asc,tb_is_top desc,tb_time_post desc";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(sort),
				MagicWandApplication.sp.getString("ub_id", "") });
		List<MagicWandTopicListData> list = new ArrayList<>();
		String temp;
		// Holds each tb_id already added, so that only the first row for each tb_id, in the
		// query's order, is kept.
		Set<String> set = new HashSet<>();
		if (c.moveToFirst()) {
			do {
				temp = c.getString(c.getColumnIndex("tb_id"));
				// Later rows with the same tb_id are skipped. tb_order and tb_is_top are used for
				// sorting but are not copied into the result.
				if (!set.contains(temp)) {
					set.add(temp);
					MagicWandTopicListData oup = new MagicWandTopicListData();
					oup.setSort(c.getString(c.getColumnIndex("sort")));
					oup.setTb_id(temp);
					oup.setTb_title(c.getString(c.getColumnIndex("tb_title")));
					oup.setTb_image(c.getString(c.getColumnIndex("tb_image")));
					oup.setTb_content(c.getString(c.getColumnIndex("tb_content")));
					oup.setTb_content_name(c.getString(c.getColumnIndex("tb_content_name")));
					oup.setTb_time_post(c.getString(c.getColumnIndex("tb_time_post")));
					list.add(oup);
				}
			} while (c.moveToNext());
		}
		c.close();
		return list;
	}
	
	/**
	 *　查找缓存列表 返回查找是否存在
	 */
	public boolean queryCacheTest1(String sort, String tb_id) {
		// Only whether a row exists matters here, so the ORDER BY does not change the result.
		String sql = "SELECT * FROM cache_1"
				+ " WHERE (sort=?"
				+ " and user_id=?"
				+ " and tb_id=?"
				+ ") order by tb_order asc,tb_is_top desc,tb_time_post desc";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(sort),
				MagicWandApplication.sp.getString("ub_id", ""), String.valueOf(tb_id) });
		boolean exists = c.moveToFirst();
		c.close();
		return exists;

	}
	
	/**
	 *　清除缓存列表
	 */
	public void DeleteCacheTest1(String sort) {
		// Any exception from the delete is caught and ignored, so the caller cannot tell whether
		// the rows were removed.
		try {
			String sql = "DELETE FROM cache_1"
					+ " WHERE (sort=?"
					+ " and user_id=?"
					+ ")";
			db.execSQL(sql, new Object[] { String.valueOf(sort),
					MagicWandApplication.sp.getString("ub_id", "") });
		} catch (Exception e) {
		}
	}
	/**
	 * 增加缓存文本
	 */
	public void addCache2(String tb_id, String tb_content, String url, String is_img, String tb_image) {
		// tb_content must not be null. Its single quotes are removed, while the other values only
		// pass through String.valueOf.
		String content = tb_content.replace("'", "");
		String sql = "INSERT INTO cache_2 (user_id,tb_id,tb_content,url,is_img,tb_image)"
				+ "VALUES(?,?,?,?,?,?)";
		db.execSQL(sql, new Object[] {
				MagicWandApplication.sp.getString("ub_id", ""),
				String.valueOf(tb_id),
				content,
				String.valueOf(url),
				String.valueOf(is_img),
				String.valueOf(tb_image) });
	}
	
	/**
	 *　查找缓存文本
	 */
	public MagicWandTopicDetail queryCache2(String tb_id) {
		// The lookup is scoped to the current ub_id. If several rows match, only the first one the
		// cursor returns is used.
		String sql = "SELECT * FROM cache_2"
				+ " WHERE (tb_id=?"
				+ " and user_id=?"
				+ ")";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(tb_id),
				MagicWandApplication.sp.getString("ub_id", "") });
		// Stays null when nothing matches, so callers must check for null before using the result.
		MagicWandTopicDetail oup = null;
		if (c.moveToFirst()) {
			oup = new MagicWandTopicDetail();
			oup.setTb_id(c.getString(c.getColumnIndex("tb_id")));
			oup.setTb_content(c.getString(c.getColumnIndex("tb_content")));
			oup.setIs_img(c.getString(c.getColumnIndex("is_img")));
			oup.setUrl(c.getString(c.getColumnIndex("url")));
			oup.setTb_image(c.getString(c.getColumnIndex("tb_image")));
		}
		c.close();
		return oup;
	}

	/**
	 *　删除聊天
	 */
	public void deleteChat(String tb_id) {
		// Hides the chat instead of deleting it. The rows remain in the table and queryChatLong
		// and queryCoachList still read them, but the queries that require target_s='0' skip them.
		String sql = "UPDATE ghatlist SET target_s='1'"
				+ " WHERE (user=?"
				+ " AND target_uid=?)";
		db.execSQL(sql, new Object[] { MagicWandApplication.sp.getString("ub_id", ""), tb_id });
	}
}
