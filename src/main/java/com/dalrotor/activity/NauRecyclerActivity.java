package com.dalrotor.activity;

import android.app.Activity;

import com.dalrotor.DalroTorApplication;
import com.google.android.gms.analytics.Tracker;

/**
 * Has no screen of its own: its t, the app's Tracker, is what the contact form's events go to.
 */
public class NauRecyclerActivity extends Activity {

	public static Tracker t = DalroTorApplication.getTracker();
}
