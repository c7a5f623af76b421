/*
 * Lists the services that ServicesData loads and keeps the contact form in step with the chosen
 * row. onResume starts the load while firstLoad is set, and populateView fills the list from
 * ServicesData's lists. A row click stores its position in SampleFourFragment.service and shows
 * that service's title on the form.
 */
package com.dalrotor.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dalrotor.asyncs.ServicesData;
import com.dalrotor.zenenergy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The services list, with the contact form (SampleFourFragment) for the service chosen in it.
 */
public class ServicesActivity extends Activity {

	public static Context c;
	/** True until the services have loaded; while it is, coming to the front loads them. */
	public static boolean firstLoad = true;
	private ListView list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		c = this;
		setContentView(R.layout.activity_services);
		list = (ListView) findViewById(R.id.services_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight to ServicesData's lists, because populateView adds
				// the rows in the same order.
				SampleFourFragment.service = position;
				((TextView) findViewById(R.id.form_service)).setText(ServicesData.serviceTitle.get(position));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (firstLoad) {
			new ServicesData().LoginService("", "", this);
		}
	}

	public void populateView() {
		ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (int i = 0; i < ServicesData.serviceTitle.size(); i++) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("title", ServicesData.serviceTitle.get(i));
			// Html.fromHtml drops the markup, so the row shows plain text. serviceDescription must
			// have at least as many entries as serviceTitle.
			row.put("description", Html.fromHtml(ServicesData.serviceDescription.get(i)).toString());
			rows.add(row);
		}
		list.setAdapter(new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] { "title", "description" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		// Selects the first service so the form matches a fresh list. This needs at least one
		// service, or get(0) throws.
		SampleFourFragment.service = 0;
		((TextView) findViewById(R.id.form_service)).setText(ServicesData.serviceTitle.get(0));
		// Sending is enabled here, once there are services to send for.
		findViewById(R.id.send_btn).setEnabled(true);
	}
}
