/*
 * Base activity for the service's request screens. onCreate sizes the window and a GIF view,
 * copies a GIF that fits that size from raw resources into a cache folder, and registers on the
 * default EventBus. It then runs StartupHelper. If startup succeeds and no permissions are left to
 * ask for, it calls onCreateCompletion, which subclasses override. Otherwise it cancels.
 * Subclasses answer the caller through sendReply or sendCancel. Both finish the activity.
 */
package com.jalvarel.rdservice.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.LinearLayout;

import com.jalvarel.rdservice.R;
import com.jalvarel.rdservice.ServiceConfig;
import com.jalvarel.rdservice.logs.Log4jHelper;
import com.jalvarel.rdservice.misc.PermissionUtils;
import com.jalvarel.rdservice.ui.controls.GifImageView;
import com.jalvarel.rdservice.ui.helpers.StartupHelper;
import com.jalvarel.rdservice.ui.helpers.UiHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;
import org.greenrobot.eventbus.EventBus;

public class RDServiceActivity extends Activity {

	private static final String TAG = "RDServiceActivity";
	/**
	 * This flag is static, so every instance in the process shares it. The first instance to get a
	 * file forces a fresh copy of the GIF, and later instances reuse the file if it exists.
	 */
	private static boolean gifFileNotCopiedYet = true;
	protected EventBus eventBus;
	private GifImageView gifImageView;
	private File file;
	private boolean isCanceled;
	/**
	 * This is the GIF's width divided by its height. 72/96, 144/192 and 288/384 all equal 0.75.
	 */
	final float aspectRatio = 0.75f;
	/**
	 * fileNames, resourceIDs and widths are parallel arrays sorted by ascending width. The
	 * selection loop in onCreate depends on that order.
	 */
	final String[] fileNames = new String[] { "finger_anim_72x96.gif",
			"finger_anim_144x192.gif", "finger_anim_288x384.gif" };
	final int[] resourceIDs = new int[] { R.raw.finger_anim_72x96,
			R.raw.finger_anim_144x192, R.raw.finger_anim_288x384 };
	final int[] widths = new int[] { 72, 144, 288 };
	private Logger logger;
	private StartupHelper startupHelper;

	public RDServiceActivity() {
		logger = Log4jHelper.getLogger(RDServiceActivity.class);
		startupHelper = new StartupHelper(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rd);

		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int screenHeight = getResources().getDisplayMetrics().heightPixels;
		final Window window = getWindow();
		window.setLayout((int) (0.85 * screenWidth),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		gifImageView = findViewById(R.id.finger_anim);

		int maxWidth = (int) (screenWidth * .333);
		int maxHeight = (int) (screenHeight * .4);

		// Fits a 3:4 box inside a third of the screen width and 40% of its height. For a 1080x1920
		// screen, maxWidth is 359 and maxHeight is 768. Since 768*0.75=576 is more than 359, width
		// stays 359 and height becomes 478.
		int width = maxWidth;
		int height;
		float calculatedHeight = maxHeight * aspectRatio;
		if (calculatedHeight > width) {
			height = (int) (maxWidth / aspectRatio);
		} else {
			width = (int) calculatedHeight;
			height = maxHeight;
		}

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width,
				height);
		gifImageView.setLayoutParams(lp);

		// Starts at the largest GIF and moves down while each smaller one is still at least as
		// wide. For example, width 100 stops at index 1 (144 pixels), while width 359 keeps index
		// 2.
		int i = fileNames.length - 1;
		// find the smallest image that is at least as wide as our area
		for (int j = fileNames.length - 1; j >= 0 && width <= widths[j]; j--) {
			i = j;
		}
		String fileName = fileNames[i];
		int resourceID = resourceIDs[i];

		// If the copy fails, file is null, so no animation plays and the flag stays set to force a
		// copy next time.
		file = getGifFile(fileName, resourceID, gifFileNotCopiedYet);
		if (file != null) {
			gifFileNotCopiedYet = false;
			gifImageView.setFile(file);
			gifImageView.play();
		}
		eventBus = EventBus.getDefault();
		eventBus.register(this);

		UiHelper.setExpandable(this, R.id.text_view_progress);

		Log.d(TAG, "onCreate - before startup");
		// The request goes ahead only if startup succeeded and no permission in the list still
		// needs asking. Otherwise the caller gets RESULT_CANCELED.
		startupHelper.startup(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG,
						String.format("onCreate - startup result: %b",
								startupHelper.isSuccess()));
				if (startupHelper.isSuccess()) {
					if (!PermissionUtils.shouldAskPermissions(
							RDServiceActivity.this, ServiceConfig.PERMISSIONS)) {
						Log.d(TAG, String.format("onCreate - startup succeeded"));
						onCreateCompletion();
					} else {
						Log.e(TAG,
								String.format("onCreate - still hasn't got the permissions, canceling the intent"));
						sendCancel();
					}
				} else {
					Log.e(TAG,
							String.format("onCreate - startup failed, canceling the intent"));
					sendCancel();
				}
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// StartupHelper needs the grant results to finish its startup.
		startupHelper.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
	}

	protected void onCreateCompletion() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		GifImageView.stopAll();
		if (eventBus != null) {
			eventBus.unregister(this);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		GifImageView.stopAll();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (file != null) {
			gifImageView.play();
		}
	}

	protected void sendReply(Intent result) {
		setResult(RESULT_OK, result);
		logger.debug("RDServiceActivity - sending RESULT_OK");
		finish();
	}

	protected void sendCancel() {
		// Set before finish, so subclasses can check isCanceled and skip further work.
		isCanceled = true;
		setResult(RESULT_CANCELED, new Intent());
		logger.debug("RDServiceActivity - sending RESULT_CANCELED");
		finish();
	}

	public boolean isCanceled() {
		return isCanceled;
	}

	@Override
	public void onBackPressed() {
		// back button not allowed
	}

	private File getGifFile(String fileName, int resourceID,
			boolean copyToFileRegardless) {
		File innerDir = getDir(getCacheDir(), "gif-cache");
		File file = new File(innerDir, fileName);
		// Copies the GIF when a copy is forced or the file is missing. On any exception, it
		// deletes the partial file and returns null.
		if (copyToFileRegardless || !file.exists()) {
			InputStream in = null;
			OutputStream out = null;
			try {
				in = getResources().openRawResource(resourceID);
				out = new FileOutputStream(file);
				byte[] buff = new byte[1024];
				int read = 0;
				while ((read = in.read(buff)) != -1) {
					out.write(buff, 0, read);
				}
				in.close();
				out.close();
			} catch (Exception e) {
				Log.e(TAG, "Copying GIF file", e);
				try {
					in.close();
					out.close();
					file.delete();
				} catch (Exception e1) {
				}
				file = null;
			}
		}

		return file;
	}

	/**
	 * Returns null if mkdir fails. A newly made folder gets an empty .nomedia file so the media
	 * scanner skips it. If that file can't be made, the failure is only logged.
	 */
	private File getDir(File path, String dirName) {
		File innerDir = new File(path, dirName);
		if (!innerDir.exists()) {
			if (!innerDir.mkdir()) {
				Log.w(TAG, "Failed to create dir " + dirName);
				return null;
			} else {
				File dotNoMediaFile = new File(innerDir, ".nomedia");
				try {
					dotNoMediaFile.createNewFile();
				} catch (IOException e) {
					Log.w(TAG, "Failed to create .nomedia in " + dirName);
				}

			}
		}
		return innerDir;
	}

}
