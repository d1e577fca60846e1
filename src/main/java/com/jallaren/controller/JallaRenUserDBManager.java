/*
 * Keeps saved account records (name, password, last login time, phone, email) in one local SQLite
 * table behind a shared manager. init must be called first: it builds the database helper from the
 * app's external files directory and creates the table if it is absent, and every other public
 * method dereferences that helper. Each operation opens a writable database into the shared db
 * field, runs its statement and closes it again. The add methods first look the name up, then
 * either insert a new row or hand off to the matching update method.
 */
package com.jallaren.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.jallaren.model.JallaRenUserInfo;
import com.jallaren.tools.JallaRenBaseDbHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户信息DB操作管理
 */
public class JallaRenUserDBManager {

    /**
     * Concatenated straight into every SQL string, so it must stay a plain identifier.
     */
    private static final String TABLE_NAME_USER = "HYUSER";
    /**
     * loginTime is stored as text, normally a millisecond count written as decimal digits;
     * username has no unique constraint, and "if not exists" lets init run again without touching
     * existing rows.
     */
    private static final String CREATE_TABLE_USER = "create table if not exists " +
            TABLE_NAME_USER + "(id integer primary key autoincrement, username text, password text,loginTime text, phone text, email text)";
    /**
     * Filled on the first getInstance call and returned unchanged afterwards; the constructor is
     * private, so this is the only way to obtain an instance.
     */
    public static JallaRenUserDBManager userDBManager;

    public static JallaRenUserDBManager getInstance() {
        if (userDBManager == null) {
            userDBManager = new JallaRenUserDBManager();
        }
        return userDBManager;
    }

    private JallaRenUserDBManager() {

    }

    private Context context;
    private JallaRenBaseDbHelper dbDatabaseHelper;
    /**
     * Shared handle reassigned by each method; each public method closes it before returning.
     */
    private SQLiteDatabase db;

    /**
     * Returns false when the file is absent or when building or checking the File throws, for
     * example on a null path.
     */
    private boolean fileIsExists(String path){
        try{
            File f=new File(path);
            if(!f.exists()){
                return false;
            }
        }catch (Exception e) {
            return false;
        }
        return true;
    }

    public void init(Context context) {
        this.context = context;
        String filePath = context.getExternalFilesDir(null).getPath() + "/hyglobalsdk/";
        String fileName = "jallaren_user.db";
        // Both branches build the helper on the directory and create the table if it is missing.
        if (fileIsExists(filePath + fileName)) {
            dbDatabaseHelper = new JallaRenBaseDbHelper(context, filePath);
            db = dbDatabaseHelper.getWritableDatabase();
            db.execSQL(CREATE_TABLE_USER);
            db.close();

        } else {
            dbDatabaseHelper = new JallaRenBaseDbHelper(context, filePath);
            db = dbDatabaseHelper.getWritableDatabase();
            db.execSQL(CREATE_TABLE_USER);
            db.close();
        }
    }

    /**
     * 手动更新用户信息
     *
     * @param userName
     * @param password
     */
    public void updateUserInfo(String userName, String password, String phone, String email) {
        db = dbDatabaseHelper.getWritableDatabase();
        // Updates every row whose username matches and stamps loginTime with the current time in
        // milliseconds as text; an unknown name changes nothing and inserts nothing.
        db.execSQL("update " + TABLE_NAME_USER + " set password=? , loginTime=? , phone=? , email=? where username=?",
                new Object[]{password, System.currentTimeMillis()+"", phone, email, userName});
        db.close();
    }

    /**
     * 手动更新用户信息
     *
     * @param userName
     * @param password
     */
    public void updateUserInfoWithTime(String userName, String password, String phone, String email, String lastLoginTime) {
        db = dbDatabaseHelper.getWritableDatabase();
        // Same update, but loginTime is the caller's string stored as given rather than the
        // current time.
        db.execSQL("update " + TABLE_NAME_USER + " set password=? , loginTime=? , phone=? , email=? where username=?",
                new Object[]{password, lastLoginTime, phone, email, userName});
        db.close();
    }

    /**
     * 新增用户信息
     *
     * @param userName
     * @param password
     */
    public void addUserInfo(String userName, String password, String phone, String email) {
        // A null cursor means no row has this name; a non-null one is open and must be closed here
        // before delegating to the update.
        Cursor cursor = searchUserInfoByUserName(userName);
        if (cursor == null) {
            Log.d("kxd", "not found");
            db = dbDatabaseHelper.getWritableDatabase();
            ContentValues value = new ContentValues();
            value.put("username", userName);
            value.put("password", password);
            // New rows record the insert moment as milliseconds text, matching what updateUserInfo
            // writes.
            value.put("loginTime", System.currentTimeMillis()+"");
            value.put("phone", phone);
            value.put("email", email);
            db.insert(TABLE_NAME_USER, null, value);
            db.close();
        } else {
            Log.d("kxd", "found");
            cursor.close();
            updateUserInfo(userName, password, phone, email);
        }
    }

    /**
     * 新增用户信息
     *
     * @param userName
     * @param password
     */
    public void addUserInfoWithTime(String userName, String password, String phone, String email, String lastLoginTime) {
        // Same insert-or-update choice as addUserInfo, carrying the caller's loginTime through
        // both paths.
        Cursor cursor = searchUserInfoByUserName(userName);
        if (cursor == null) {
            Log.d("kxd", "not found");
            db = dbDatabaseHelper.getWritableDatabase();
            ContentValues value = new ContentValues();
            value.put("username", userName);
            value.put("password", password);
            value.put("loginTime", lastLoginTime);
            value.put("phone", phone);
            value.put("email", email);
            db.insert(TABLE_NAME_USER, null, value);
            db.close();
        } else {
            Log.d("kxd", "found");
            cursor.close();
            updateUserInfoWithTime(userName, password, phone, email, lastLoginTime);
        }
    }

    /**
     * 检查用户表是否为空
     */
    public boolean checkTableIsEmpty() {
        db = dbDatabaseHelper.getWritableDatabase();
        // The loop only walks the cursor to its end; the result comes from getCount, the number of
        // rows the query returned.
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME_USER, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            cursor.moveToNext();
        }
        int count = cursor.getCount();
        cursor.close();
        db.close();
        if (count == 0) {
            Log.d("kxd", "checkTableIsEmpty user表中没有数据");
            return true;
        } else {
            Log.d("kxd", "checkTableIsEmpty user表中有数据, count = " + count);
            return false;
        }
    }

    /**
     * 获取会员列表
     *
     * @return
     */
    public List<JallaRenUserInfo> getAllUserInfo() {
        // Rows come back in the table's natural order, each mapped by column name into a new
        // JallaRenUserInfo.
        List<JallaRenUserInfo> list = new ArrayList<>();
        db = dbDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME_USER, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String userName = cursor.getString(cursor.getColumnIndex("username"));
            String password = cursor.getString(cursor.getColumnIndex("password"));
            String loginTime = cursor.getString(cursor.getColumnIndex("loginTime"));
            String phone = cursor.getString(cursor.getColumnIndex("phone"));
            String email = cursor.getString(cursor.getColumnIndex("email"));

            JallaRenUserInfo userInfo = new JallaRenUserInfo();
            userInfo.setUserName(userName);
            userInfo.setPassword(password);
            userInfo.setLoginTime(loginTime);
            userInfo.setPhone(phone);
            userInfo.setEmail(email);

            list.add(userInfo);
            cursor.moveToNext();
        }
        int count = cursor.getCount();
        cursor.close();
        db.close();
        // An empty table yields null rather than the empty list, so callers must null-check before
        // iterating.
        if (count == 0) {
            Log.d("kxd", "getAllUserInfo 表中没有数据");
            return null;
        } else {
            Log.d("kxd", "getAllUserInfo 表中有数据, count = " + count);
            return list;
        }
    }

    /**
     * 根据用户名查找用户信息
     */
    public Cursor searchUserInfoByUserName(String userName) {
        // Returns an open cursor positioned on the first matching row, or null when none matches;
        // the caller owns a non-null cursor and must close it.
        db = dbDatabaseHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from " + TABLE_NAME_USER + " where username=?", new String[]{userName});
        cursor.moveToFirst();
        if (cursor.isAfterLast()) {
            cursor.close();
            db.close();
            return null;
        } else {
            db.close();
            return cursor;
        }
    }

    /**
     * 根据用户名删除用户信息（删除）
     */
    public void deleteUserInfo(String userName) {
        db = dbDatabaseHelper.getWritableDatabase();
        // Removes every row with this name; an unknown name deletes nothing and raises no error.
        db.delete(TABLE_NAME_USER, "username = ?", new String[]{userName});
        db.close();
    }

    /**
     * 判断查询的列名是否存在
     *
     * @param db      SQLiteDatabase
     * @param colName 列名
     * @return
     */
    private boolean checkColumnExist(SQLiteDatabase db, String colName) {
        // Reads column names from the result metadata of a zero-row query; any exception, such as
        // a missing table, reports false.
        Cursor cursor = null;
        boolean result = false;
        try {
            // 只取表结构，不取数据
            cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME_USER + " LIMIT 0", null);
            if (cursor != null && cursor.getColumnIndex(colName) != -1) {
                result = true;
            }
        } catch (Exception e) {
            result = false;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
        }
        return result;
    }

    /**
     * 给表添加列名
     *
     * @param db      SQLiteDatabase
     * @param colName 列名
     */
    private void addColumnToTable(SQLiteDatabase db, String colName) {
        // colName is concatenated into the statement, so it must be a valid column identifier;
        // existing rows get the default 0 in the new text column.
        db.execSQL("ALTER TABLE " + TABLE_NAME_USER + " ADD " + colName + " text DEFAULT 0");
    }


}
