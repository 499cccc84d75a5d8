/*
 * Downloads a file over HTTP into a ".tmp" sibling, resuming from that file's current length with
 * a Range request, and shows progress in a status-bar notification. onPreExecute builds both the
 * progress and the completed notifications and posts the first at 0%. doInBackground copies the
 * stream in 1024-byte chunks and publishes progress at most every 500 ms, and onProgressUpdate
 * redraws the notification. After a full download the temp file is renamed to the target and an
 * APK install is launched. onPostExecute then shows the completed notification or an error toast,
 * and clears the UpdateHelper's running flag.
 */
package cn.fenvatia.cclauncher;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadNotificationTask extends AsyncTask<String, Integer, String> {

	public static final String ACTION_DOWNLOAD = "action_download";

	private static final int NOTIFICATION_DELAY = 500;

	/**
	 * Both IDs are picked randomly once when the class loads, so every instance of this task posts
	 * under the same pair.
	 */
	private static final int NOTIFICATION_DOWNLOAD_ID = (int) (Math.random() * Integer.MAX_VALUE);
	private static final int NOTIFICATION_COMPLETED_ID = (int) (Math.random() * Integer.MAX_VALUE);

	private UpdateHelper mUpdateHelper;
	private Context mLauncher;
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private Notification mNotificationInstall;
	private Intent mInstallIntent;

	private String mAbsFileName;
	private String mHttpUrl;
	private String method = "";
	/**
	 * Set when the copy loop sees cancellation; a true value skips the rename and the install.
	 */
	private boolean mIsCancel = false;
	private int mDownloadPercentage = 0;
	private long mTime = 0;
	/**
	 * True from the start of a download until the renamed file is handed to the installer;
	 * onPostExecute reads it to tell success from failure or cancellation.
	 */
	private boolean mRunning = false;
	// stage count
	private int mStage = -1;

	public DownloadNotificationTask(UpdateHelper updateHelper) {
		this.mUpdateHelper = updateHelper;
		this.mLauncher = updateHelper.getLauncher();
	}

	@Override
	protected void onPreExecute() {
		// progress notification initialization and put into task-bar
		mNotification = new Notification(R.drawable.stat_sys_download, mLauncher.getResources().getString(
				R.string.msg_download_start), System.currentTimeMillis());
		// Tapping the progress notification reopens Launcher; the completed notification gets its
		// tap intent only in onPostExecute, once mInstallIntent exists.
		PendingIntent intentBack = PendingIntent.getActivity(mLauncher, 0, new Intent(mLauncher, Launcher.class), 0);
		mNotification.contentIntent = intentBack;
		mNotification.contentView = new RemoteViews(mLauncher.getPackageName(), R.layout.notification_download);
		mNotification.contentView.setProgressBar(R.id.notification_download_ProgressBar, 100, 0, false);
		mNotification.contentView.setTextViewText(R.id.notification_download_TextView,
				mLauncher.getResources().getString(R.string.notification_progress) + 0 + "%");

		// progress completed and notification initialization
		mNotificationInstall = new Notification(R.drawable.download_completed, mLauncher.getResources().getString(
				R.string.msg_download_complete), System.currentTimeMillis());
		// FLAG_AUTO_CANCEL removes the completed notification when the user taps it.
		mNotificationInstall.flags |= Notification.FLAG_AUTO_CANCEL;
		mNotificationInstall.contentView = new RemoteViews(mLauncher.getPackageName(),
				R.layout.notification_download_completed);
		mNotificationInstall.contentView.setTextViewText(R.id.notification_download_completed_TextView, mLauncher
				.getResources().getString(R.string.msg_download_complete));

		mNotificationManager = (NotificationManager) mLauncher.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(NOTIFICATION_DOWNLOAD_ID, mNotification);
		Toast.makeText(mLauncher, mLauncher.getResources().getString(R.string.msg_download_start), Toast.LENGTH_SHORT)
				.show();
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		// Expected params are [0] action, [1] absolute target path, [2] URL; any action other than
		// ACTION_DOWNLOAD skips all the work and just returns the action.
		method = params[0];
		if (ACTION_DOWNLOAD.equals(params[0])) {
			if (!mRunning) {
				mRunning = true;
				mAbsFileName = params[1];
				mHttpUrl = params[2];
				mIsCancel = false;

				int currSize = 0;
				RandomAccessFile tmpAccess = null;
				// A leftover final file is deleted up front; only the .tmp file carries progress
				// from an earlier attempt.
				File oldFile = new File(mAbsFileName);
				if (oldFile.exists()) {
					oldFile.delete();
				}

				File tmpFile = new File(mAbsFileName + ".tmp");
				try {
					// createNewFile returns true only when it made a new empty file; otherwise the
					// existing .tmp length is the resume offset, e.g. 4096 bytes already saved
					// gives currSize 4096.
					if (tmpFile.createNewFile()) {
						currSize = 0;
					} else {
						currSize = (int) tmpFile.length();
					}
					// In "rwd" mode every write to the file content goes synchronously to the
					// storage device.
					tmpAccess = new RandomAccessFile(tmpFile, "rwd");
					// move the file pointer location last
					tmpAccess.seek(currSize);
					Runtime.getRuntime().exec("chmod 604 " + mAbsFileName + ".tmp").waitFor();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				URL url = null;
				try {
					url = new URL(mHttpUrl);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				if (null != url) {
					try {
						// HTTP connection
						HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
						// Requests bytes from the resume offset onward; with currSize 4096 the
						// header value is "bytes=4096-".
						String sProperty = "bytes=" + currSize + "-";
						urlConn.setRequestProperty("RANGE", sProperty);
						// fetch the file's length http:Content-Length
						int binSize = 0;
						// Content-Length covers only the requested range, so adding currSize gives
						// the full size: 6000 remaining plus 4096 saved gives 10096. Without the
						// header binSize stays 0.
						String contentLength = urlConn.getHeaderField("content-Length");
						if (contentLength != null && contentLength.length() != 0) {
							binSize = Integer.valueOf(contentLength);
							binSize += currSize; // file size
						}

						InputStream input = urlConn.getInputStream();
						/*
						 * if return code is 206 that is http file range
						 * success.
						 */
						switch (urlConn.getResponseCode()) {
						// There is no break, so after truncating, control falls through into the
						// partial-content copy loop. Example: 1000 bytes saved and the server
						// sends all 5000, so binSize is 6000 minus 1000, which is 5000.
						case HttpURLConnection.HTTP_OK:
							// the range was ignored: the whole file comes, so write it from the start.
							binSize -= currSize;
							currSize = 0;
							tmpAccess.setLength(0);
						case HttpURLConnection.HTTP_PARTIAL: {
							byte b[] = new byte[1024];
							int n = 0;
							// The first publish is held back 500 ms; millisCounting pushes mTime
							// forward after each one.
							mTime = System.currentTimeMillis() + NOTIFICATION_DELAY;
							while (-1 != (n = input.read(b))) {
								// The percentage counts only bytes written before this chunk, so
								// it lags one chunk until the final publishProgress(100).
								mDownloadPercentage = getPercentage(currSize, binSize);
								if (millisCounting(System.currentTimeMillis())) {
									this.publishProgress(mDownloadPercentage);
								}
								tmpAccess.write(b, 0, n);
								currSize += n;
								// move the file pointer to the last , and it
								// ready to write byte continuing.
								tmpAccess.seek(currSize);

								// Cancellation is checked after each chunk is written; the partial
								// .tmp is not deleted, so a later run resumes from its length.
								if (mIsCancel || isCancelled()) {
									mIsCancel = true;
									break; // exit, cancel download.
								}
							}
							// close InputStream connection
							input.close();
							break;
						}
						default:
							break;
						}
						tmpAccess.close();

						// close URLConnection connection
						urlConn.disconnect();

						if (!mIsCancel) {
							if (oldFile.exists()) {
								oldFile.delete();
							}
							// The install starts only when the rename succeeds; if the rename
							// fails, mRunning stays true and onPostExecute reports an error.
							if (tmpFile.renameTo(oldFile)) {
								publishProgress(100);
								mRunning = false;
								mInstallIntent = new Intent();
								// NEW_TASK is required when starting an activity from a
								// non-activity Context; ACTION_VIEW with the package-archive MIME
								// type opens the system package installer on the file.
								mInstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								mInstallIntent.setAction(Intent.ACTION_VIEW);
								mInstallIntent.setDataAndType(Uri.fromFile(oldFile),
										"application/vnd.android.package-archive");
								mLauncher.startActivity(mInstallIntent);
							}
						}
					} catch (NullPointerException e) {
						// If the temp file could not be opened, tmpAccess is still null and the
						// resulting NullPointerException is caught here.
						e.printStackTrace();
					} catch (IndexOutOfBoundsException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} else {
				Toast.makeText(mLauncher, mLauncher.getResources().getString(R.string.msg_download_alread_start),
						Toast.LENGTH_SHORT).show();
			}

		}

		// Returns the action string; onPostExecute does not read it.
		return method;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		int progress = values[0];
		// mStage holds the last value seen and starts at -1, so 0 counts as new. The notification
		// is redrawn only when progress rises, e.g. 40 after 37, but not 37 again.
		if (mStage < progress) {
			System.out.println("DownloadNotificationTask ::: stage--->" + mStage + " ::: get progress--->" + progress);
			mNotification.contentView.setProgressBar(R.id.notification_download_ProgressBar, 100, values[0], false);
			mNotification.contentView.setTextViewText(R.id.notification_download_TextView, mLauncher.getResources()
					.getString(R.string.notification_progress) + values[0] + "%");
			mNotificationManager.notify(NOTIFICATION_DOWNLOAD_ID, mNotification);
		}
		mStage = progress;
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(String result) {
		// mRunning is false here after a download only once the rename and the install launch have
		// happened; cancellation, I/O errors and failed renames leave it true and take the error
		// branch.
		if (!mRunning) { // Download completed
			mUpdateHelper.setRunning(false);
			mStage = -1;
			mNotificationManager.cancel(NOTIFICATION_DOWNLOAD_ID);
			// The stored install intent becomes the tap action of the completed notification.
			mNotificationInstall.contentIntent = PendingIntent.getActivity(mLauncher, 0, mInstallIntent, 0);
			mNotificationManager.notify(NOTIFICATION_COMPLETED_ID, mNotificationInstall);
			Toast.makeText(mLauncher, mLauncher.getResources().getString(R.string.msg_download_complete),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mLauncher, mLauncher.getResources().getString(R.string.msg_download_error), Toast.LENGTH_SHORT)
					.show();
			mNotificationManager.cancel(NOTIFICATION_DOWNLOAD_ID);
			mUpdateHelper.setRunning(false);
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		// AsyncTask calls this instead of onPostExecute once a cancelled doInBackground returns;
		// the copy loop itself stops through isCancelled().
		mIsCancel = true;
		super.onCancelled();
	}

	/**
	 * Truncates toward zero: 512 of 2048 gives 25. Doubles avoid integer division; a total of 0
	 * gives NaN (cast to 0) or infinity (cast to Integer.MAX_VALUE).
	 */
	private int getPercentage(double current, double total) {
		return (int) ((current / total) * 100);
	}

	/**
	 * Returns true at most once per 500 ms window and then sets the deadline 500 ms past the given
	 * time; calls before mTime return false.
	 */
	private boolean millisCounting(long time) {
		boolean flag = false;
		if (time >= mTime) {
			flag = true;
			mTime = time + NOTIFICATION_DELAY;
		}
		return flag;
	}

}
