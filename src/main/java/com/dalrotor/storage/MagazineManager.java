/*
 * Records, per issue and file, that a download completed. The record lives in the private
 * preferences file "DOWNLOADED_MAGAZINES".
 */
package com.dalrotor.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalrotor.model.Magazine;

/**
 * Keeps the record of downloaded magazine files in the app's preferences, one entry per issue
 * and file.
 */
public class MagazineManager {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("DOWNLOADED_MAGAZINES", Context.MODE_PRIVATE);
	}

	/**
	 * For example, id "2" with file "issue2.pdf" gives "2/issue2.pdf". The full file and the
	 * sample file of an issue therefore get separate entries.
	 */
	private static String getKey(Magazine magazine) {
		return magazine.getId() + "/" + magazine.getFileName();
	}

	public static void addDownloadedMagazine(Context context, Magazine magazine) {
		// commit writes to storage before returning, so a following isDownloaded sees the entry.
		getPreferences(context).edit().putBoolean(getKey(magazine), true).commit();
	}

	public static void removeDownloadedMagazine(Context context, Magazine magazine) {
		getPreferences(context).edit().remove(getKey(magazine)).commit();
	}

	public static boolean isDownloaded(Context context, Magazine magazine) {
		// A key that was never added, or has been removed, reads as false.
		return getPreferences(context).getBoolean(getKey(magazine), false);
	}
}
