/*
 * An IntentService that reads the url, fileName and receiver extras on its worker thread and
 * streams the URL into the file in 4 KB chunks. It reports progress through the ResultReceiver
 * after each chunk and sends 100 at the end.
 */
package com.norvarex.ui;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载文件服务：把 url 下载到 fileName，通过 receiver 报告进度（SystemConfigItem.UPDATE_PROGRESS，progress 0..100）
 */
public class DownLoadFileService extends IntentService {

	public DownLoadFileService() {
		super("DownLoadFileService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String url = intent.getStringExtra("url");
		String fileName = intent.getStringExtra("fileName");
		ResultReceiver receiver = (ResultReceiver) intent.getParcelableExtra("receiver");
		try {
			URLConnection connection = new URL(url).openConnection();
			int fileLength = connection.getContentLength();
			File file = new File(fileName);
			// fileName needs a parent directory; a bare name makes getParentFile null, and the
			// download ends in the catch.
			file.getParentFile().mkdirs();
			InputStream input = connection.getInputStream();
			OutputStream output = new FileOutputStream(file);
			byte data[] = new byte[4096];
			long total = 0;
			int count;
			while ((count = input.read(data)) != -1) {
				total += count;
				output.write(data, 0, count);
				// Partial updates go out only when the length is known and not yet reached. For
				// example, 10240 of 40960 bytes sends 25, and the final 100 comes after the loop.
				if (fileLength > 0 && total < fileLength) {
					send(receiver, (int) (total * 100 / fileLength), fileName);
				}
			}
			output.close();
			input.close();
			send(receiver, 100, fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void send(ResultReceiver receiver, int progress, String fileName) {
		Bundle resultData = new Bundle();
		resultData.putInt("progress", progress);
		resultData.putString("fileName", fileName);
		receiver.send(SystemConfigItem.UPDATE_PROGRESS, resultData);
	}
}
