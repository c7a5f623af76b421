package com.dalrotor.model;

import android.content.Context;

import com.dalrotor.DalroTorApplication;
import com.dalrotor.storage.MagazineManager;

import java.io.File;

/**
 * One issue's file, full or sample: where it is on the server and where it is kept on the device.
 * Each issue keeps its files in a folder of its own, named by its id, in the app's private
 * storage.
 */
public class Magazine {

	private String fileName;
	private String title;
	private String subtitle;
	private String id;
	private String description;
	private Context context;
	private String price;
	private boolean paid;
	private boolean sample;
	private boolean downloading;

	/** fileName is the part of the file name after "<magazine name>/". */
	public Magazine(String fileName, String title, String subtitle, String id, String description, Context context) {
		this.fileName = fileName;
		this.title = title;
		this.subtitle = subtitle;
		this.id = id;
		this.description = description;
		this.context = context;
	}

	public String getId() {
		return id;
	}

	public String getFileName() {
		return fileName;
	}

	public String getRemoteUrl() {
		return DalroTorApplication.serverAddress + "/" + DalroTorApplication.getMagazineName(context) + "/" + fileName;
	}

	private File getMagazineDir() {
		return new File(context.getFilesDir(), "magazines/" + id);
	}

	public String getItemPath() {
		return new File(getMagazineDir(), fileName).getPath();
	}

	/** True once a download of this file has completed and has not been removed. */
	public boolean isDownloaded() {
		return MagazineManager.isDownloaded(context, this) && new File(getItemPath()).exists();
	}

	public boolean isSampleDownloaded() {
		return sample && isDownloaded();
	}

	/** Deletes the folder: its full and its sample file. */
	public void clearMagazineDir() {
		File[] files = getMagazineDir().listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
		getMagazineDir().delete();
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public boolean isSample() {
		return sample;
	}

	public void setSample(boolean sample) {
		this.sample = sample;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}
}
