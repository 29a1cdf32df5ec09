/*
 * Downloads an APK from the URL passed as apkPath, then opens the system installer on it. onStart
 * derives the local path and starts DownloadNewApkTask unless a download is under way; the task
 * streams to disk, publishes progress, and on completion resets counters, sets done and calls
 * OnenApkToInstall, which launches the installer and stops the service.
 */
package brivivel.cn.com.woschool.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import brivivel.cn.com.woschool.utils.FileUtils;

public class UpdateService extends Service {

	/**
	 * Bytes written so far; nonzero means a download is running, and onStart then does nothing.
	 */
	private long downloadLenght = 0;
	private HttpGet get;
	private int progress = 0;
	private String filePath;
	/**
	 * Set after a finished download, so a later start reinstalls the existing file instead of
	 * downloading again.
	 */
	private boolean done = false;
	private final IBinder binder = new MyBinder();
	private String fileDir;
	public boolean updateFlag = true;
	private String newVersionName;
	private String apkPath;

	public class MyBinder extends Binder {

		public UpdateService getService() {
			return UpdateService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (intent != null) {
			try {
				apkPath = intent.getStringExtra("apkPath");
				System.out.println("updateservice:" + apkPath);
			} catch (Exception e) {
			}
			if (apkPath != null && !apkPath.equals("")) {
				// The file name is the text after the last slash, e.g. a URL ending in /app6.apk
				// gives app6.apk in the download folder.
				newVersionName = apkPath
						.substring(apkPath.lastIndexOf("/") + 1);
				filePath = FileUtils.getDownloadapkpath(this) + newVersionName;
				if (downloadLenght == 0) {
					if (!done) {
						new DownloadNewApkTask().execute();
					} else
						OnenApkToInstall();
				}
			}
		}
	}

	public void OnenApkToInstall() {
		Intent it = new Intent(Intent.ACTION_VIEW);
		// Paths containing sdcard are opened as they are; any other path must end in .apk and is
		// first made world-readable with chmod 644 so the installer can read it.
		if (filePath.contains("sdcard")) {
			System.out.println("filepath:" + filePath);
			it.setDataAndType(Uri.fromFile(new File(filePath)),
					"application/vnd.android.package-archive");
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(it);
		} else {
			if (filePath.toLowerCase().endsWith(".apk")) {
				if (filePath.contains("sdcard")) {
					it.setDataAndType(Uri.fromFile(new File(filePath)),
							"application/vnd.android.package-archive");
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(it);
				} else {
					String cmd = "chmod 644 " + filePath;
					try {
						Runtime.getRuntime().exec(cmd);
					} catch (IOException e) {
						e.printStackTrace();
					}
					File file = new File(filePath);
					System.out.println("filepath:" + filePath);
					it.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(it);
				}
			}
		}
		// Reached whether or not the installer was launched.
		stopSelf();
	}

	// 下载新版apk，完成后打开安装
	private class DownloadNewApkTask extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			updateFlag = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				HttpClient client = new DefaultHttpClient();
				get = new HttpGet(apkPath);
				HttpResponse response = client.execute(get);
				long totalLenght = response.getEntity().getContentLength();
				InputStream is = response.getEntity().getContent();
				FileOutputStream fos = new FileOutputStream(filePath);
				int lenght = 0;
				byte[] buffer = new byte[1024];
				long ctm = 0;
				while ((lenght = is.read(buffer)) != (-1)) {
					fos.write(buffer, 0, lenght);
					downloadLenght += lenght;
					// Both operands are long, so the division truncates before widening; 512 of
					// 2048 bytes gives 25, shown as 25.0, and the text before the dot becomes
					// progress.
					double percent = 100 * downloadLenght / totalLenght;
					String p = String.valueOf(percent);
					if (p.contains("."))
						p = p.substring(0, p.indexOf("."));
					progress = Integer.valueOf(p);
					// Progress with value 0 is sent at most once a second and is ignored by
					// onProgressUpdate.
					if (System.currentTimeMillis() - ctm >= 1000) {
						publishProgress(0);
						ctm = System.currentTimeMillis();
					}
					if (downloadLenght == totalLenght)
						publishProgress(1);
				}
				is.close();
				fos.flush();
				fos.close();
				if (totalLenght < 0) // 未给出长度时，读完即下载完成
					publishProgress(1);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Only value 1 means finished; clearing the counters lets a later start download
			// again.
			if (values[0] == 1) {
				updateFlag = true;
				progress = 0;
				downloadLenght = 0;
				done = true;
				OnenApkToInstall();
				System.out.println("下载完成");
			}
		}
	}

	private void loadurl() {
	}

}
