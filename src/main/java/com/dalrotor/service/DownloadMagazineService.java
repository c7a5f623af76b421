package com.dalrotor.service;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.dalrotor.adapter.IssueRecyclerAdapter;
import com.dalrotor.adapter.MagazineMainAdapter;
import com.dalrotor.model.Magazine;
import com.dalrotor.model.MagazineButtonModel;
import com.dalrotor.storage.MagazineManager;
import com.dalrotor.zenenergy.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a magazine's file in the background into the magazine's folder, reporting its
 * progress to the cover screen, or to the row button of the native list. A completed download is
 * recorded by MagazineManager; a failed or stopped one leaves nothing behind.
 */
public class DownloadMagazineService {

	/** Set to stop the running download. startDownload clears it. */
	public static volatile boolean refresh = false;

	/** Downloads for the cover screen: its meter shows the progress. */
	public static void startDownload(Context context, Magazine magazine, IssueRecyclerAdapter.ListAdapterHolder holder) {
		refresh = false;
		new DownloadTask(context, magazine, holder, null).execute();
	}

	/** Downloads for a row of the native list: its button shows the progress. */
	public static void startDownload(Context context, Magazine magazine, MagazineButtonModel button) {
		refresh = false;
		new DownloadTask(context, magazine, null, button).execute();
	}

	private static class DownloadTask extends AsyncTask<Void, Integer, Boolean> {

		private Context context;
		private Magazine magazine;
		private IssueRecyclerAdapter.ListAdapterHolder holder;
		private MagazineButtonModel button;

		DownloadTask(Context context, Magazine magazine, IssueRecyclerAdapter.ListAdapterHolder holder, MagazineButtonModel button) {
			this.context = context;
			this.magazine = magazine;
			this.holder = holder;
			this.button = button;
		}

		@Override
		protected void onPreExecute() {
			if (button != null) {
				MagazineMainAdapter.setPreparingBtn(button);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			File file = new File(magazine.getItemPath());
			file.getParentFile().mkdirs();
			boolean complete = false;
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(magazine.getRemoteUrl()).openConnection();
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					long length = connection.getContentLength();
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					long total = 0;
					int n;
					while (!refresh && (n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						total += n;
						if (length > 0) {
							publishProgress((int) (total * 100 / length));
						}
					}
					out.close();
					in.close();
					complete = !refresh;
				}
				connection.disconnect();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (!complete) {
				file.delete();
			}
			return complete;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			if (refresh) {
				return;
			}
			if (button != null) {
				MagazineMainAdapter.updateProgress(button, progress[0]);
			} else {
				IssueRecyclerAdapter.updateProgress(holder, progress[0]);
			}
		}

		@Override
		protected void onPostExecute(Boolean complete) {
			// A stopped download leaves the button as the cancel set it.
			if (refresh) {
				return;
			}
			if (complete) {
				MagazineManager.addDownloadedMagazine(context, magazine);
			} else {
				Toast.makeText(context, context.getString(R.string.unable_to_connect), Toast.LENGTH_LONG).show();
			}
			if (button == null) {
				// Recomputes the button from the magazine's state: Read, or the price again.
				IssueRecyclerAdapter.setReadBtn(holder);
			} else if (complete) {
				MagazineMainAdapter.setReadBtn(button);
			} else {
				button.getSpinner().setVisibility(View.GONE);
				button.getActionBtn().setBackgroundResource(R.drawable.button_selection_blue);
				button.getBtnText().setText(context.getString(R.string.download_cap));
				MagazineMainAdapter.clickable = true;
			}
		}
	}
}
