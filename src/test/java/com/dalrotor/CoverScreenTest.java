/*
 * Drives the cover screen over a written issue list. It taps cards and checks the texts and the
 * action button's state for the idle, downloading and downloaded cases.
 */
package com.dalrotor;

import android.view.View;

import com.dalrotor.activity.BigCoverActivity;
import com.dalrotor.adapter.IssueRecyclerAdapter;
import com.dalrotor.model.Magazine;
import com.dalrotor.storage.MagazineManager;
import com.dalrotor.zenenergy.R;

import org.junit.Test;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The issue cover screen. */
public class CoverScreenTest extends ServedApp {

	/**
	 * Checks the button's text, the drawable resource it was built from (through Robolectric's
	 * shadow) and the meter's visibility together, as one state.
	 */
	private static void assertButton(String text, int background, int meter) {
		assertEquals(text, BigCoverActivity.actionBtnTxt.getText().toString());
		assertEquals(background, shadowOf(BigCoverActivity.actionBtn.getBackground()).getCreatedFromResId());
		assertEquals(meter, BigCoverActivity.meter.getVisibility());
	}

	@Test
	public void aTappedCardShowsItsIssueBigWithTheButtonForItsState() throws Exception {
		// Two issues, so the test can move between two cards.
		write("Issues_getUpdated.json", "[" + issue("1", "Winter", "0", "1") + "," + issue("2", "Spring", "1", "2") + "]");
		// The first issue is shown at once, because the screen clicks its card after layout.
		BigCoverActivity cover = openCover();
		assertEquals("Winter", text(cover, R.id.issue_title));

		card(1).performClick();
		assertEquals("Spring", text(cover, R.id.issue_title));
		assertEquals("Sub Spring", text(cover, R.id.issue_subtitle));
		assertEquals("About Spring", text(cover, R.id.issue_description));
		assertButton("1.99 EUR", R.drawable.button_selection_blue, View.GONE);

		// Marks item 0 as downloading, so its card must show the red Cancel button with the meter
		// visible.
		IssueRecyclerAdapter.items.get(0).setDownloading(true);
		card(0).performClick();
		assertButton("Cancel", R.drawable.button_selection_red, View.VISIBLE);

		// A downloaded issue needs both the file on disk and the preferences entry "2/issue2.pdf";
		// the next lines create both, so the button becomes the green Read.
		Magazine downloaded = new Magazine("issue2.pdf", "Spring", "", "2", "", cover);
		new File(downloaded.getItemPath()).getParentFile().mkdirs();
		new File(downloaded.getItemPath()).createNewFile();
		MagazineManager.addDownloadedMagazine(cover, downloaded);
		card(1).performClick();
		assertButton("Read", R.drawable.button_selection_green, View.GONE);
	}
}
