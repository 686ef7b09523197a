/*
 * Keeps download progress in SQLite, one row per URL and thread holding the bytes that thread has
 * fetched, so a download can resume where it stopped. Every public method takes the same static
 * lock and then goes through db(), which shares one static SQLiteOpenHelper across all instances
 * and rebuilds it when the context or the static dbName differ from those it was built with.
 * insert, query and update work on a single (url, thread_id) row; hasRecords, getDownloadedSize
 * and delete work on all rows of a URL.
 */
package com.example.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.bean.DownloadInfo;

/**
 * 下载进度记录：每个url、每个线程一条，记录已下载的字节数
 */
public class DownloadDao {

	/**
	 * Public and mutable; a new value takes effect on the next db() call, which then opens the
	 * database file of that name.
	 */
	public static String dbName = "download";
	private static final Object LOCK = new Object();
	//整个进程共用一个SQLiteOpenHelper，多个下载线程同时写也不会冲突
	private static SQLiteOpenHelper helper;
	private static Context helperContext;
	private static String helperName;
	private Context context;

	public DownloadDao(Context context) {
		// Keeps the application context, so the DAO does not hold on to an activity.
		this.context = context.getApplicationContext();
	}

	//dbName在构造之后才设置，所以用到时才打开
	private SQLiteDatabase db() {
		// The context is compared by reference; DAOs built from the same application keep sharing
		// one helper.
		if (helper == null || helperContext != context || !dbName.equals(helperName)) {
			helperContext = context;
			helperName = dbName;
			helper = new SQLiteOpenHelper(context, dbName, null, 1) {
				@Override
				public void onCreate(SQLiteDatabase db) {
					// The composite key allows one row per thread of each URL.
					db.execSQL("create table download_info(url text, thread_id text, downloaded integer, primary key(url, thread_id))");
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				}
			};
		}
		// The first call creates the file and runs onCreate.
		return helper.getWritableDatabase();
	}

	public void insert(DownloadInfo info) {
		synchronized (LOCK) {
			ContentValues values = new ContentValues();
			values.put("url", info.getUrl());
			values.put("thread_id", info.getThreadId());
			values.put("downloaded", info.getDownloaded());
			// A second insert for the same url and thread breaks the key; SQLiteDatabase.insert
			// then returns -1 and the stored row is kept.
			db().insert("download_info", null, values);
		}
	}

	public int query(DownloadInfo info) {
		synchronized (LOCK) {
			Cursor cursor = db().rawQuery("select downloaded from download_info where url=? and thread_id=?", new String[]{info.getUrl(), info.getThreadId()});
			// No row gives 0, so a thread without a record starts from its first byte.
			int downloaded = cursor.moveToFirst() ? cursor.getInt(0) : 0;
			cursor.close();
			return downloaded;
		}
	}

	public void update(DownloadInfo info) {
		synchronized (LOCK) {
			ContentValues values = new ContentValues();
			values.put("downloaded", info.getDownloaded());
			// Changes nothing if no row was inserted for this url and thread.
			db().update("download_info", values, "url=? and thread_id=?", new String[]{info.getUrl(), info.getThreadId()});
		}
	}

	public boolean hasRecords(String url) {
		synchronized (LOCK) {
			Cursor cursor = db().rawQuery("select count(*) from download_info where url=?", new String[]{url});
			boolean has = cursor.moveToFirst() && cursor.getInt(0) > 0;
			cursor.close();
			return has;
		}
	}

	public int getDownloadedSize(String url) {
		synchronized (LOCK) {
			// Adds every thread's count for the URL, e.g. rows of 100 and 250 give 350.
			Cursor cursor = db().rawQuery("select sum(downloaded) from download_info where url=?", new String[]{url});
			int size = cursor.moveToFirst() ? cursor.getInt(0) : 0;
			cursor.close();
			return size;
		}
	}

	public void delete(String url) {
		synchronized (LOCK) {
			db().delete("download_info", "url=?", new String[]{url});
		}
	}
}
