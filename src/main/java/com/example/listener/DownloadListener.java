/*
 * Receives a download's total size, progress byte counts and error codes.
 */
package com.example.listener;

public interface DownloadListener {

	void onLength(int size);
	void onProgress(int size);
	void onError(int code);
}
