package com.dalrotor.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ListView;

import com.dalrotor.DalroTorApplication;
import com.dalrotor.adapter.MagazineMainAdapter;
import com.dalrotor.asyncs.ClientData;
import com.dalrotor.database.ServiceHandler;
import com.dalrotor.zenenergy.R;

import java.util.ArrayList;

/**
 * The native magazine list: a row per issue that ClientData loaded, with its Read / Download
 * button. Each time it comes to the front it lists the issues again from the cached config.
 */
public class NativeActivity extends Activity {

	public static Context c;
	public static Typeface fontProxima;
	/**
	 * Set by the connectivity check's own thread and waited for on the main thread: volatile, so
	 * that the waiting thread sees the change.
	 */
	public static volatile boolean resp = false;
	public static volatile boolean taskComplete = false;
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_native);
		c = this;
		fontProxima = Typeface.createFromAsset(getAssets(), "fonts/ProximaNova-Regular.ttf");
		list = (ListView) findViewById(R.id.magazine_list);
	}

	@Override
	protected void onResume() {
		super.onResume();
		new ClientData().ResumeService("resume", this);
	}

	/** Lists ClientData's issues; the adapter gets copies, as the next load empties the lists. */
	public void populateView() {
		list.setAdapter(new MagazineMainAdapter(this,
				new ArrayList<String>(ClientData.issueTitle),
				new ArrayList<String>(ClientData.issueSubtitle),
				new ArrayList<String>(ClientData.issueDescription),
				new ArrayList<String>(ClientData.issueThumbnail),
				new ArrayList<String>(ClientData.issueFilename),
				new ArrayList<String>(ClientData.issueId)));
	}

	/**
	 * Checks on a thread of its own whether the server answers: sets resp, then taskComplete, which
	 * it sets whatever happens, as the main thread waits for it.
	 */
	public void isInternetAccessible(Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					resp = new ServiceHandler().makeServiceCall(DalroTorApplication.getAmazonServerUrlWithServices(), ServiceHandler.GET) != null;
				} finally {
					taskComplete = true;
				}
			}
		}).start();
	}
}
