package com.dalrotor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalrotor.asyncs.CannonData;
import com.dalrotor.asyncs.ClientData;
import com.dalrotor.zenenergy.R;

/**
 * The launcher screen: a spinner while the startup content loads. Started with the boolean extra
 * "native" it loads the native magazine list instead of the issue cover screen.
 */
public class StartupActivity extends Activity {

	public static Context c;
	private View spinner;
	private View reconnect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startup);
		c = this;
		spinner = findViewById(R.id.spinner);
		reconnect = findViewById(R.id.reconnect);
		findViewById(R.id.retry_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ClientData().LoginService("", "", StartupActivity.this);
			}
		});

		if (getIntent().getBooleanExtra("native", false)) {
			new ClientData().LoginService("", "", this);
		} else {
			new CannonData().LoginService("", "", this);
		}
	}

	public void getSpinner() {
		spinner.setVisibility(View.VISIBLE);
		reconnect.setVisibility(View.GONE);
	}

	public void startNative() {
		startActivity(new Intent(this, NativeActivity.class));
		finish();
	}

	/** Shows the "unable to connect" view, whose retry button runs the native load again. */
	public void getReconnect() {
		spinner.setVisibility(View.GONE);
		reconnect.setVisibility(View.VISIBLE);
	}
}
