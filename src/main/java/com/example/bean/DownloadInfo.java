/*
 * Holds one progress record: a download url, a thread id stored as text, and the number of bytes
 * that thread has written so far.
 */
package com.example.bean;

public class DownloadInfo {

	private String url;
	private String threadId;
	private int downloaded;
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getThreadId() {
		return threadId;
	}
	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}
	public int getDownloaded() {
		return downloaded;
	}
	public void setDownloaded(int downloaded) {
		this.downloaded = downloaded;
	}

	
}
