/*
 * Starts a three-thread ranged download. A first GET reads the size, and progress records are
 * created or resumed. The local file is then preallocated to that size, and one DownloadThread is
 * started per block. download returns once the threads are started, not when they finish, and
 * getFile is set from that point.
 */
package com.example.download;

import android.content.Context;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import com.example.bean.DownloadInfo;
import com.example.db.DownloadDao;
import com.example.listener.DownloadListener;

public class Downloader {

	private Context context;
	private File file;
	private DownloadDao database;
	
	
	public Downloader(Context context) {
		this.context = context;
		database = new DownloadDao(this.context);
	}
	
	
	public File getFile() {
		return file;
	}
	public void download(String url,File dir,String filename,DownloadListener listener) throws Exception {
		//多线程下载的关键：
		//1、在本地建立一个与服务端一样大的文件
		//2、分配每个线程下载的区域 
		//3、启动多个线程
		URL downloadUrl = new URL(url);
		//第一步：访问网络资源，得到资源大小，建立本地临时文件
		HttpURLConnection conn = (HttpURLConnection) downloadUrl.openConnection();
		conn.setConnectTimeout(10*1000);
		conn.setRequestMethod("GET");
		System.out.println("#########download###########"+conn.getResponseCode());
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			int filesize = conn.getContentLength();
			listener.onLength(filesize);
			//赋值下载文件大小
			//检查数据库中是否有下载的进度记录，如果有，检查下载进度，并重新设置
			if (database.hasRecords(url)) {
				// On resume the stored total is reported once as progress, so the listener's
				// running sum starts from the bytes already on disk.
				listener.onProgress(database.getDownloadedSize(url));
			}else{
				//初始化记录3条信息
				for (int i = 0; i < 3; i++) {
					DownloadInfo info = new DownloadInfo();
					info.setUrl(url);
					info.setThreadId(String.valueOf(i));
					database.insert(info);
				}
			}
			
			
			//创建本地临时文件
			dir.mkdirs();
			file = new File(dir, filename);
			RandomAccessFile raf = new RandomAccessFile(file, "rwd");
			// Preallocating lets each thread seek straight into its own block, whatever order the
			// threads write in.
			raf.setLength(filesize);
			raf.close();
			conn.disconnect();
			//第二步：分配每个线程的下载区间，然后启动多个线程开始下载
			int blocksize = filesize % 3==0?filesize/3:filesize/3+1;
			// blocksize is the file size divided by three, rounded up: a size of 10 gives blocks
			// of 4, so the ranges are 0-3, 4-7 and 8-11, and the last range ends past the file
			// end.
			for (int i = 0; i < 3; i++) {
				DownloadThread thread = new DownloadThread(i, url, file, listener, blocksize, context);
				thread.start();
			}
			
			
		}else{
			conn.disconnect();
			listener.onError(-1);
		}
	}
	
}
