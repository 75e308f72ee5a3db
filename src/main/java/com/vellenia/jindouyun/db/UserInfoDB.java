/*
 * Keeps user profiles (nick name, sex, age, height, weight) in an SQLite table keyed by an
 * AUTOINCREMENT Id and maps its rows to UserInfo objects. As in the device table, the constructor
 * creates the table first. Each method opens and closes its own database through a fresh
 * DatabaseHelper. insertOrUpdate checks whether the user's Id is already present, then either
 * updates or inserts and passes back the long that step returned.
 */
package com.vellenia.jindouyun.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.vellenia.jindouyun.bean.UserInfo;

import java.util.ArrayList;
import java.util.List;

/***
 * 用户信息 数据库
 * 
 */
public class UserInfoDB {
	private static final String TAG = "UserInfoDB";
	private static final String TABLE_NAME ="UserInfoDB";
	private Context context;
	/** 数据库创建 **/
	public UserInfoDB(Context context) {
		this.context = context;
		// CREATE TABLE IF NOT EXISTS makes repeated construction harmless once the table exists.
		createTable();
	}

	public void createTable() {
		try {
			DatabaseHelper dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql =  "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"(Id INTEGER PRIMARY KEY " +
					"AUTOINCREMENT,nickName VARCHAR(200),sex INTEGER,age INTEGER," +
					"height INTEGER,weight INTEGER)";
			db.execSQL(sql);
			db.close();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/** 新增或更新 **/
	public long insertOrUpdate(UserInfo user) {
        long insertId;
		// Example: if a row with Id 3 exists, the update returns 1, the number of rows changed.
		// For an unknown Id, the insert returns the new row's Id, say 4, so the meaning of the
		// result depends on the branch.
		if (queryUserInfoIsExistById(user.getId())) {
			insertId=updateDataById(user);
		} else {
			insertId=insertData(user);
		}
        return insertId;
	}

	/** 新增数据 **/
	public long insertData(UserInfo user) {
		Log.d("", "dlr insertData-------");
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("nickName", user.getNickName());
		values.put("sex", user.getSex());
		values.put("age", user.getAge());
		values.put("height", user.getHeight());
		values.put("weight", user.getWeight());
		// SQLiteDatabase.insert gives the new row's Id, or -1 if the row could not be inserted.
		long insertId = db.insert(TABLE_NAME, null, values);
		db.close();
        return  insertId;
	}
	/** 更新数据 **/
	public long updateDataById(UserInfo user) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("nickName", user.getNickName());
		values.put("sex", user.getSex());
		values.put("age", user.getAge());
		values.put("height", user.getHeight());
		values.put("weight", user.getWeight());
		// The int Id becomes text for the where argument. The result is the count of changed rows,
		// 0 when no row has this Id, even though the variable is named insertId.
		long insertId = db.update(TABLE_NAME, values, "Id=?", new String[]{user.getId()+""});
		db.close();
        return insertId;
	}

	/** 查询全部数据 **/
	public List<UserInfo> queryUserInfo() {
		List<UserInfo> userList = new ArrayList<UserInfo>();
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "select * from "+TABLE_NAME;
		Cursor cursor = db.rawQuery(sql, null);
		// Each row maps field by field onto a new UserInfo; an empty table gives an empty list.
		while (cursor != null&&cursor.moveToNext()) {
			UserInfo user = new UserInfo();
			int id = cursor.getInt(cursor.getColumnIndex("Id"));
			String nickName = cursor.getString(cursor.getColumnIndex("nickName"));
			int age = cursor.getInt(cursor.getColumnIndex("age"));
			int sex = cursor.getInt(cursor.getColumnIndex("sex"));
            int height = cursor.getInt(cursor.getColumnIndex("height"));
            int weight = cursor.getInt(cursor.getColumnIndex("weight"));
			user.setId(id);
			user.setNickName(nickName);
			user.setAge(age);
			user.setSex(sex);
            user.setHeight(height);
            user.setWeight(weight);
			userList.add(user);
		}
		cursor.close();
		db.close();
		return userList;
	}
	/** 根据id查询数据 **/
	public UserInfo queryUserInfoById(int id) {
		UserInfo user = null;
		List<UserInfo> userList = new ArrayList<UserInfo>();
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The int id is joined directly into the SQL text, not passed as an argument.
		String sql = "select * from "+TABLE_NAME+" where Id="+id;
		Cursor cursor = db.rawQuery(sql, null);
		// Id is the primary key, so at most one row comes back, and user stays null when none
		// matches.
		while (cursor != null&&cursor.moveToNext()) {
			user = new UserInfo();
			int idStr = cursor.getInt(cursor.getColumnIndex("Id"));
			String nickName = cursor.getString(cursor.getColumnIndex("nickName"));
			int age = cursor.getInt(cursor.getColumnIndex("age"));
			int sex = cursor.getInt(cursor.getColumnIndex("sex"));
            int height = cursor.getInt(cursor.getColumnIndex("height"));
            int weight = cursor.getInt(cursor.getColumnIndex("weight"));
			user.setId(idStr);
			user.setNickName(nickName);
			user.setAge(age);
			user.setSex(sex);
            user.setHeight(height);
            user.setWeight(weight);
			userList.add(user);
		}
		cursor.close();
		db.close();
		// With no match the list is empty and null is returned; otherwise the first row found is
		// returned.
		if(userList.size()!=0){
			user=userList.get(0);
		}
		return user;
	}
	
	/**判断id是否存在*/
	public boolean queryUserInfoIsExistById(int id){
		boolean isExist=false;
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Here the id is wrapped in quotes as a literal, and any matching row makes the result
		// true.
		String sql = "select * from "+TABLE_NAME+" where Id="+"'"+id+"'";
		Cursor cursor = db.rawQuery(sql, null);
		if(cursor.getCount()>0){
			isExist=true;
		}
		cursor.close();
		db.close();
		return isExist;
	}
	
}
