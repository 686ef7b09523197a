/*
 * Downloads one byte range of a remote file into a shared, preallocated local file, resuming from
 * the byte count saved for this url and thread id. After each buffer it writes to the file,
 * reports the chunk size to the listener and saves the running count, so an interrupted run
 * restarts where it stopped. Any failure is reported as onError(-1).
 */
package com.example.download;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import com.example.bean.DownloadInfo;
import com.example.db.DownloadDao;
import com.example.listener.DownloadListener;

public class DownloadThread extends Thread {

	private String url;
	private File file;
	private DownloadListener listener;
	private int blockSize;
	private int threadId;
	private int rangeStart;
	private int rangeEnd;
	private DownloadDao database;
	
	
	public DownloadThread(int threadId,String url,File file,DownloadListener listener,int blockSize,Context context){
		this.threadId = threadId;
		this.url = url;
		this.file = file;
		this.listener = listener;
		this.blockSize = blockSize;
		database = new DownloadDao(context);
		
		// Thread i owns bytes i*blockSize through (i+1)*blockSize-1; with blockSize 4, thread 2
		// covers 8 to 11.
		this.rangeStart = threadId * blockSize;
		this.rangeEnd = (threadId + 1) * blockSize - 1;
	}
	
	@Override
	public void run() {
		super.run();
		//1、检查数据库中是否有进度信息，如果有获取线程开始位置，如果没有，继续即可
		//2、设置请求Range，请求数据
		//3、边读边写，并更新数据库
		//4、关闭资源
		InputStream in = null;
		RandomAccessFile raf = null;
		try {
			DownloadInfo info = new DownloadInfo();
			info.setUrl(url);
			info.setThreadId(String.valueOf(threadId));
			int downloaded = database.query(info);
			//检查数据库，查询当前
			rangeStart +=downloaded; 
			// The min covers the last block, whose nominal end can lie past the file length, so a
			// resumed start at the real end also counts as done.
			if (rangeStart >= Math.min(rangeEnd + 1, file.length())) return; // this block is already done
			// Mode rwd writes file content to the device synchronously, before the saved count
			// advances.
			raf = new RandomAccessFile(file, "rwd");
			raf.seek(rangeStart);
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5*1000);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Range", "bytes="+rangeStart+"-"+rangeEnd);
			in = conn.getInputStream();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) throw new IOException("range not served");
			byte[] buffer = new byte[1024 * 8];
			int len = 0;
			while((len=in.read(buffer))!=-1){
				raf.write(buffer, 0, len);
				listener.onProgress(len);
				// downloaded is cumulative across runs because it started from the stored value,
				// while onProgress receives only this chunk's size.
				downloaded+=len;
				info.setDownloaded(downloaded);
				database.update(info);
			}
		} catch (Exception e) {
			listener.onError(-1);
		} finally {
			try {
				if (raf != null) raf.close();
				if (in != null) in.close();
			} catch (IOException e) {
			}
		}

	}
	
	
}
