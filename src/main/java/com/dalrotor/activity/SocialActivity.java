package com.dalrotor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.dalrotor.asyncs.Social;
import com.dalrotor.zenenergy.R;

import java.util.ArrayList;

/**
 * The magazine's social networks in a grid; a tap opens the network's page.
 */
public class SocialActivity extends Activity {

	public static Context c;
	public static View connectionError;
	/** True until the networks have loaded; while it is, coming to the front loads them. */
	public static boolean firstLoad = true;
	private GridView grid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_social);
		c = this;
		connectionError = findViewById(R.id.connection_error);
		grid = (GridView) findViewById(R.id.social_grid);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Social.socialArray.get(position).getLink())));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A failed load sets firstLoad again, so coming back tries again.
		if (firstLoad) {
			firstLoad = false;
			new Social().SocialService(this);
		}
	}

	public void populateGrid() {
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < Social.socialArray.size(); i++) {
			names.add(Social.socialArray.get(i).getName());
		}
		grid.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}
}
