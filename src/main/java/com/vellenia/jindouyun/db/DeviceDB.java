/*
 * Stores device records (name, mac, psw) in an SQLite table and reads them back as Device objects,
 * using the mac text as the lookup key. The constructor creates the table before any other call
 * can run. Every method then builds its own DatabaseHelper, runs one statement or query and closes
 * the database before returning. insertOrUpdate chains the existence check with either an update
 * or an insert.
 */
package com.vellenia.jindouyun.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.vellenia.jindouyun.bean.Device;

import java.util.ArrayList;
import java.util.List;

/***
 * 设备信息 数据库
 * 
 */
public class DeviceDB {
	private static final String TAG = "DeviceDB";
	private static final String TABLE_NAME ="DeviceDB";
	private Context context;
	/** 数据库创建 **/
	public DeviceDB(Context context) {
		this.context = context;
		// Uses CREATE TABLE IF NOT EXISTS, so building more DeviceDB objects later leaves the
		// existing table and its rows untouched.
		createTable();
	}

	public void createTable() {
		try {
			DatabaseHelper dbHelper = new DatabaseHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String sql =  "CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"(Id INTEGER PRIMARY KEY " +
					"AUTOINCREMENT,name VARCHAR(200),mac VARCHAR(200),psw VARCHAR(10))";
			db.execSQL(sql);
			db.close();
		} catch (SQLException e) {
			// The SQL error is only printed and not rethrown, so the constructor still returns
			// normally.
			e.printStackTrace();
		}
	}
	/** 新增或更新 **/
	public void insertOrUpdate(Device device) {
		// Example: saving a Device whose mac is already stored rewrites name and psw on that row
		// and keeps its Id. A new mac, or a null one, adds a row with a fresh AUTOINCREMENT Id.
		if (queryMacIsExistByMac(device.getMac())) {
			updateDataByMac(device);
		} else {
			insertData(device);
		}
	}

	/** 新增数据 **/
	public void insertData(Device device) {
		Log.d("", "dlr insertData-------");
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", device.getName());
		values.put("mac", device.getMac());
		values.put("psw", device.getPsw());
		db.insert(TABLE_NAME, null, values);
		db.close();
	}
	/** 更新数据 **/
	public void updateDataByMac(Device device) {
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("name", device.getName());
		values.put("mac", device.getMac());
		values.put("psw", device.getPsw());
		// Every row carrying this mac is rewritten, not just the first.
		db.update(TABLE_NAME, values, "mac=?", new String[]{device.getMac()});
		db.close();
	}

	/** 查询全部数据 **/
	public List<Device> queryDevice() {
		List<Device> deviceList = new ArrayList<Device>();
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "select * from "+TABLE_NAME;
		Cursor cursor = db.rawQuery(sql, null);
		// Columns are read by name, so their order in the CREATE statement does not matter; an
		// empty table gives an empty list, not null.
		while (cursor != null&&cursor.moveToNext()) {
			Device device = new Device();
			int id = cursor.getInt(cursor.getColumnIndex("Id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String mac = cursor.getString(cursor.getColumnIndex("mac"));
			String psw = cursor.getString(cursor.getColumnIndex("psw"));
			device.setId(id);
			device.setName(name);
			device.setMac(mac);
			device.setPsw(psw);
			deviceList.add(device);
		}
		cursor.close();
		db.close();
		return deviceList;
	}
	/** 根据mac查询全部数据 **/
	public List<Device> queryDeviceByMac(String mac) {
		List<Device> deviceList = new ArrayList<Device>();
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "select * from "+TABLE_NAME+" where mac=?";
		// String.valueOf turns a null mac into the text "null", so it only matches a row whose mac
		// is stored as that text.
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(mac)});
		while (cursor != null&&cursor.moveToNext()) {
			Device device = new Device();
			int id = cursor.getInt(cursor.getColumnIndex("Id"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String macStr = cursor.getString(cursor.getColumnIndex("mac"));
			String psw = cursor.getString(cursor.getColumnIndex("psw"));
			device.setId(id);
			device.setName(name);
			device.setMac(macStr);
			device.setPsw(psw);
			deviceList.add(device);
		}
		cursor.close();
		db.close();
		return deviceList;
	}
	
	/**判断mac是否存在*/
	public boolean queryMacIsExistByMac(String mac){
		boolean isExist=false;
		// a null mac never matches a stored row
		if(mac==null){
			return isExist;
		}
		DatabaseHelper dbHelper = new DatabaseHelper(context);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "select * from "+TABLE_NAME+" where mac=?";
		Cursor cursor = db.rawQuery(sql, new String[]{mac});
		// Only the number of matching rows is checked; no column is read.
		if(cursor.getCount()>0){
			isExist=true;
		}
		cursor.close();
		db.close();
		return isExist;
	}
	
}
