/*
 * Checks a remote version list for this launcher's package, or offers to download a given app's
 * APK, asking the user in a dialog before any download starts. startLauncherTracking reads the
 * launcher's installed versionCode, compares it with the value from getOnlineVersion and shows an
 * update prompt when the online number is higher; it then reschedules itself on mHandler.
 * startAppTracking skips the version check and shows a download prompt for the given package. The
 * positive button of either prompt leads to downloadFromServer, which derives a cache path and URL
 * from mPackageName and hands them to DownloadNotificationTask. mPackageName is shared state, so
 * the most recent tracking call decides which package is downloaded.
 */
package cn.fenvatia.cclauncher;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class UpdateHelper {

	/**
	 * Select which message initAlertDialog builds.
	 */
	private static final int ACTION_UPDATE = 0;
	private static final int ACTION_DOWNLOAD = 1;
	private static final String UPDATE_URL_PATH = "http://updates.example/publicfiles/";

	private static final String APK = ".apk";
	/**
	 * Delays are in milliseconds; 24 * 60 * 60 * 1000 = 86,400,000, which fits in an int.
	 */
	private static final int DELAY_24H = 24 * 60 * 60 * 1000;
	private static final int DELAY_5MIN = 5 * 60 * 1000;
	private static final int DELAY_2MIN = 2 * 60 * 1000;
	private static final String VERSIONS_FILE_URL_PATH = UPDATE_URL_PATH + "versionCode.txt";
	/**
	 * Sentinel that getOnlineVersion returns for every failure: HTTP error, I/O error, empty body
	 * or package not found.
	 */
	private static final String ERROR = "err";

	private Handler mHandler;
	/**
	 * Re-runs startLauncherTracking when posted on mHandler, which makes the check repeat.
	 */
	private Runnable mAutoUpdate;
	
	private Context mLauncher;

	private String mAppName = "";
	private String mPackageName;
	private String mAbsFileName;
	private String mHttpUrl;
	private boolean mIsCancel = false;
	private boolean mRunning = false;
	
	private AlertDialog mAlertDialog;

	public UpdateHelper(Context launcher) {
		// A no-argument Handler binds to the looper of the constructing thread, so the object must
		// be built on a thread with a Looper, and the scheduled checks run on that thread.
		mHandler = new Handler();
		mAutoUpdate = new Runnable() {
			public void run() {
				startLauncherTracking();
			}
		};
		
		this.mLauncher = launcher;
	}

	public void startAppTracking(Intent target) {
		// The package name is read from the intent's component, so the intent must name its
		// component explicitly.
		startAppTracking(target.getComponent().getPackageName());
	}

	public void startAppTracking(String packageName) {
		this.mPackageName = packageName;
		directDownload();
	}

	public void startLauncherTracking() {
		// Removing any pending run first keeps at most one scheduled check from this method, even
		// when it is called by hand.
		mHandler.removeCallbacks(mAutoUpdate);
		// Launcher tracking always checks the launcher's own package, replacing any package set by
		// startAppTracking.
		mPackageName = mLauncher.getPackageName();
		try {
			// The label is inserted into the update message; if the lookup fails, the message uses
			// an empty name.
			mAppName = mLauncher.getPackageManager()
					.getApplicationInfo(mPackageName,
							PackageManager.GET_META_DATA)
					.loadLabel(mLauncher.getPackageManager()).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			mAppName = "";
		}

		// checkSoftVersion returns true whenever the comparison ran, update or not, so a finished
		// check waits 24 hours, while a lookup, network or parse failure retries after 5 minutes.
		if (checkSoftVersion()) {
			mHandler.postDelayed(mAutoUpdate, DELAY_24H);
			System.out
					.println("UpdateHelper ::: checkSoftVersion ::: after 24h");
		} else {
			mHandler.postDelayed(mAutoUpdate, DELAY_5MIN);
			System.out
					.println("UpdateHelper ::: checkSoftVersion ::: after 5min");
		}
	}

	public void setDownCancel(boolean b) {
		this.mIsCancel = b;
	}

	public void setRunning(boolean b) {
		this.mRunning = b;
	}

	private boolean checkSoftVersion() {
		System.out.println("UpdateHelper ::: checkSoftVersion ::: START");
		PackageManager packageManager = mLauncher.getPackageManager();
		PackageInfo packageInfo;
		try {
			// Flags 0 is enough because only versionCode is read.
			packageInfo = packageManager.getPackageInfo(mPackageName, 0);

			int myVersion = packageInfo.versionCode;
			System.out
					.println("UpdateHelper ::: checkSoftVersion ::: MyVersion--->"
							+ myVersion);
			// The network read runs synchronously on the calling thread.
			String onlineVersionCode = getOnlineVersion(mPackageName);
			if (!onlineVersionCode.equals(ERROR)) {
				// Example: installed 12 and online "15" gives 12 < 15, so the update prompt
				// appears; online "12" shows nothing but still returns true. A non-numeric value
				// throws NumberFormatException, which is caught below and gives false.
				int version = Integer.parseInt(onlineVersionCode);
				if (myVersion < version) {
					System.out
							.println("UpdateHelper ::: checkSoftVersion ::: startUpdate(ACTION_UPDATE)");
					startUpdate(ACTION_UPDATE);
				}
			} else {
				return false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * If mIsCancel is already set, this call starts the download again through downloadFromServer
	 * and leaves the flag set; if it is clear, the call only sets it.
	 */
	public void controlDownload() {
		if (mIsCancel) {
			downloadFromServer();
		} else {
			mIsCancel = true;
		}
	}

	// The versions file is a comma separated list of "packageName,versionCode" pairs
	private String getOnlineVersion(String packageName) {
		String result = "";
		URL infoUrl = null;
		try {
			infoUrl = new URL(VERSIONS_FILE_URL_PATH);
			URLConnection conn = infoUrl.openConnection();
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			int responseCode = httpConn.getResponseCode();
			// Any status of 400 or above counts as failure before the body is read.
			if (responseCode >= 400) {
				return ERROR;
			}
			InputStreamReader inStreamReader = new InputStreamReader(
					httpConn.getInputStream());
			BufferedReader bufReader = new BufferedReader(inStreamReader);
			String tempLine = null;
			while ((tempLine = bufReader.readLine()) != null) {
				// Lines are joined with no separator, so the list needs a comma at each line
				// break: "a,1" and "b,2" on two lines become "a,1b,2".
				result += tempLine;
			}
			bufReader.close();
		} catch (IOException e) {
			return ERROR;
		}
		if (result.length() > 0) {
			// Example: "com.x,5,com.y,7" splits into four tokens; looking up com.y matches index 2
			// and returns index 3, "7".
			String[] versionCode = result.split(",");
			for (int i = 0; i < versionCode.length; i++) {
				if (versionCode[i].equals(packageName)) {
					return versionCode[i + 1];
				}
			}
		}
		return ERROR;
	}

	private void startUpdate(final int tag) {
		// Only prompts; the download starts only if the user taps the positive button.
		initAlertDialog(ACTION_UPDATE);
	}

	private void directDownload() {
		initAlertDialog(ACTION_DOWNLOAD);
	}

	public Context getLauncher() {
		return mLauncher;
	}

	public AlertDialog getAlertDialog() {
		return mAlertDialog;
	}

	private void initAlertDialog(int flag) {
		// A visible earlier dialog is dismissed before mAlertDialog is replaced, so only one
		// prompt stays on screen.
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}

		String msg = "";
		switch (flag) {
		case ACTION_UPDATE:
			// Message is the head string, then the app label, then the end string.
			msg = mLauncher.getResources().getString(
					R.string.msg_update_check01_head)
					+ mAppName
					+ mLauncher.getResources().getString(
							R.string.msg_update_check01_end);
			break;
		case ACTION_DOWNLOAD:
			msg = mLauncher.getResources().getString(
					R.string.msg_update_check02);
			break;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mLauncher);
		builder.setTitle(mLauncher.getString(R.string.msg_update_title))
				.setMessage(msg)
				.setPositiveButton(mLauncher.getString(R.string.msg_download),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								downloadFromServer();
							}
						}).setNegativeButton(mLauncher.getString(R.string.msg_cancel), null);
		mAlertDialog = builder.create();
		mAlertDialog.show();
	}

	private void downloadFromServer() {
		try {
			// getExternalCacheDir returns null when shared storage is unavailable; the resulting
			// exception is caught below and shown as the storage error toast. Example: package
			// "com.x" gives "<cache>/com.x.apk", and the same file name is appended to the base
			// URL.
			mAbsFileName = mLauncher.getExternalCacheDir().getAbsolutePath()
					+ "/" + mPackageName + APK;
			mHttpUrl = UPDATE_URL_PATH + mPackageName + APK;
			beginDownload();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mLauncher,
					mLauncher.getResources().getString(R.string.msg_sdcard_err), Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void beginDownload() {
		if (!mRunning) {
			// The flag is set before the task starts and stays true until setRunning(false) is
			// called; while it is true, every further request only shows the "already started"
			// toast.
			mRunning = true;

			DownloadNotificationTask task = new DownloadNotificationTask(
					this);
			// The task receives its arguments in this order: action, destination path, source URL.
			task.execute(new String[] { DownloadNotificationTask.ACTION_DOWNLOAD,
					mAbsFileName, mHttpUrl });
		} else {
			Toast.makeText(
					mLauncher,
					mLauncher.getResources().getString(
							R.string.msg_download_alread_start),
					Toast.LENGTH_SHORT).show();
		}
	}
}
