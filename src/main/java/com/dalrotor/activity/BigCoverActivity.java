/*
 * Builds the issue cover screen and keeps its views in static fields, so that static methods such
 * as setMagazinePrice, and the tests, can reach them without an instance. onCreate must run before
 * any of those static methods, or they meet null fields. The card row lists CannonData.issuesArray
 * through IssueRecyclerAdapter, and a click on a card fills the big cover. The action and sample
 * buttons only forward to IssueRecyclerAdapter's static methods, and the action button's click
 * depends on whether IssueRecyclerAdapter.currentItem is downloading.
 */
package com.dalrotor.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrotor.DalroTorApplication;
import com.dalrotor.adapter.IssueRecyclerAdapter;
import com.dalrotor.asyncs.CannonData;
import com.dalrotor.model.Magazine;
import com.dalrotor.zenenergy.R;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * The issue cover screen: a row of issue cards over CannonData.issuesArray and the chosen issue
 * shown big, with its action and sample buttons. It opens with the first issue shown.
 */
public class BigCoverActivity extends Activity {

	/**
	 * Built in onCreate so that cover images are cached in memory and on disk; it is null before
	 * the first onCreate.
	 */
	public static DisplayImageOptions options;
	public static ImageView issueCover;
	public static ImageView bgCover;
	public static RelativeLayout actionBtn;
	public static TextView actionBtnTxt;
	/**
	 * Shown while a download runs; the tests read its visibility to tell a running download from
	 * an idle one.
	 */
	public static Meter meter;
	public static RecyclerView recList;
	public static TextView issueTitle;
	public static TextView issueSubtitle;
	public static TextView issueDescription;
	public static Tracker t;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_big_cover);
		t = DalroTorApplication.getTracker();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();

		issueCover = (ImageView) findViewById(R.id.issue_cover);
		bgCover = (ImageView) findViewById(R.id.bg_cover);
		actionBtn = (RelativeLayout) findViewById(R.id.action_btn);
		actionBtnTxt = (TextView) findViewById(R.id.action_btn_txt);
		meter = (Meter) findViewById(R.id.meter);
		issueTitle = (TextView) findViewById(R.id.issue_title);
		issueSubtitle = (TextView) findViewById(R.id.issue_subtitle);
		issueDescription = (TextView) findViewById(R.id.issue_description);
		recList = (RecyclerView) findViewById(R.id.rec_list);
		// Horizontal, not reversed: card 0 sits at the left edge.
		recList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		recList.setAdapter(new IssueRecyclerAdapter(this, CannonData.issuesArray));

		// The first issue is shown big, as a tap on its card would show it.
		recList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// This is null until the RecyclerView has laid out its first card. The listener
				// therefore stays registered across layouts and removes itself only once the card
				// exists. With an empty issuesArray it never clicks and is never removed.
				RecyclerView.ViewHolder first = recList.findViewHolderForAdapterPosition(0);
				if (first != null) {
					recList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					first.itemView.performClick();
				}
			}
		});

		actionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// currentItem is set by a card click. The click the layout listener makes on the
				// first card sets it before the user can tap the button.
				if (IssueRecyclerAdapter.currentItem.isDownloading()) {
					IssueRecyclerAdapter.cancelDownload();
				} else {
					IssueRecyclerAdapter.actionBtnEvent();
				}
			}
		});
		findViewById(R.id.sample_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IssueRecyclerAdapter.sampleBtnEvent();
			}
		});
	}

	/** Puts the magazine's price on the action button. */
	public static void setMagazinePrice(Magazine magazine) {
		// The price is shown as the text it is given, with no formatting.
		actionBtnTxt.setText(magazine.getPrice());
	}

	/**
	 * The download meter. It shows the percentage, the first of its values.
	 */
	public static class Meter extends TextView {

		public Meter(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/**
		 * Only percent reaches the text; from and to are ignored. For example, setValues(42, 3, 7)
		 * shows "42 %".
		 */
		public void setValues(int percent, int from, int to) {
			setText(percent + " %");
		}
	}
}
