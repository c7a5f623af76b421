package com.dalrotor;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalrotor.zenenergy.R;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * Sets up the image loader and holds what the whole app shares: the server's address, the
 * analytics tracker, the magazine's name and the hand-over of a downloaded PDF to a viewer.
 */
public class DalroTorApplication extends Application {

	/** The server's address, the one setting every service and file URL is built from. */
	public static String serverAddress = "http://server.example";

	private static Tracker tracker;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/** The app's one Tracker. */
	public static synchronized Tracker getTracker() {
		if (tracker == null) {
			tracker = new Tracker();
		}
		return tracker;
	}

	public static String getAmazonServerUrlWithServices() {
		return serverAddress + "/admin/srv3";
	}

	/** The folder that issue file names carry: "<name>/issue.pdf". */
	public static String getMagazineName(Context context) {
		return context.getString(R.string.magazine_name);
	}

	/**
	 * Hands the PDF at path to a viewer. newTask starts the viewer in a task of its own, which a
	 * context other than an activity needs.
	 */
	public static void startPDFActivity(Context context, String path, String title, boolean newTask) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(path)), "application/pdf");
		intent.putExtra(Intent.EXTRA_TITLE, title);
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
