/*
 * Drives the cover screen's action button and sample button through a finished download, a held
 * download, a sample and a failed download. Each test writes Issues_getUpdated.json and the PDFs
 * it needs, opens the cover with openCover, taps, and then polls with idleUntil while the download
 * runs off the main thread. Results are read back from static fields on BigCoverActivity and
 * IssueRecyclerAdapter, so each assertion sees whatever the latest load and tap left there.
 */
package com.dalrotor;

import android.content.Intent;
import android.view.View;

import com.dalrotor.activity.BigCoverActivity;
import com.dalrotor.adapter.IssueRecyclerAdapter;
import com.dalrotor.zenenergy.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Download, read, sample and cancel from the cover screen. */
public class DownloadTest extends ServedApp {

	/**
	 * Reads the static action button's label, which moves between price, Download, Cancel and Read
	 * as the issue's state changes.
	 */
	private static String button() {
		return BigCoverActivity.actionBtnTxt.getText().toString();
	}

	private static void tapSample(BigCoverActivity cover) {
		cover.findViewById(R.id.sample_btn).performClick();
	}

	@Test
	public void aDownloadShowsTheMeterThenReadOpensThePdf() throws Exception {
		write("Issues_getUpdated.json", "[" + issue("1", "Winter", "0", "1") + "]");
		writePdf("issue1.pdf");
		BigCoverActivity cover = openCover();

		BigCoverActivity.actionBtn.performClick();
		assertEquals("Cancel", button());
		assertEquals(View.VISIBLE, BigCoverActivity.meter.getVisibility());
		// The label reaches Read only after background work finishes, so the test idles for it;
		// the PDF written above is 20000 bytes, the length checked on the opened file.
		idleUntil(() -> button().equals("Read"));
		BigCoverActivity.actionBtn.performClick();

		Intent viewer = shadowOf(cover).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		assertTrue(viewer.getData().getPath().endsWith("/1/issue1.pdf"));
		assertEquals(20000, new File(viewer.getData().getPath()).length());
	}

	@Test
	public void whileDownloadingTheMeterMovesAnotherDownloadWaitsAndCancelCleansUp() throws Exception {
		write("Issues_getUpdated.json", "[" + issue("1", "Winter", "1", "2") + "]");
		BigCoverActivity cover = openCover();
		// From here each file request gets 1000 of its announced 2000 bytes and then stalls, so
		// the meter settles at 1000 / 2000 = 50 % and the download stays running.
		holdDownloads();

		BigCoverActivity.actionBtn.performClick();
		idleUntil(() -> BigCoverActivity.meter.getText().toString().equals("50 %"));
		tapSample(cover);
		assertEquals(cover.getString(R.string.download_in_progress), ShadowToast.getTextOfLatestToast());

		// Tapping during a download cancels it: the label goes back to the tier 2 price, the issue
		// folder and the DOWNLOADED_MAGAZINES entries are gone, and the flag is cleared.
		BigCoverActivity.actionBtn.performClick();
		assertEquals("1.99 EUR", button());
		assertEquals(View.GONE, BigCoverActivity.meter.getVisibility());
		assertFalse(new File(cover.getFilesDir(), "magazines/1").exists());
		assertTrue(cover.getSharedPreferences("DOWNLOADED_MAGAZINES", 0).getAll().isEmpty());
		assertFalse(IssueRecyclerAdapter.isDownloading);
	}

	@Test
	public void theSampleDownloadsAndOpensUntilTheFullIssueIsThere() throws Exception {
		write("Issues_getUpdated.json", "[" + issue("1", "Winter", "0", "1") + "]");
		writePdf("sample1.pdf");
		writePdf("issue1.pdf");
		BigCoverActivity cover = openCover();

		tapSample(cover);
		assertEquals("Cancel", button());
		idleUntil(() -> !IssueRecyclerAdapter.isDownloading);
		assertEquals("Download", button());
		tapSample(cover);
		assertTrue(shadowOf(cover).getNextStartedActivity().getData().getPath().endsWith("/1/sample1.pdf"));

		BigCoverActivity.actionBtn.performClick();
		idleUntil(() -> button().equals("Read"));
		// Once the full issue is stored, the sample button no longer opens the sample and toasts
		// magazine_downloaded instead.
		tapSample(cover);
		assertEquals(cover.getString(R.string.magazine_downloaded), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFailedDownloadLeavesNothingAndSaysSo() throws Exception {
		write("Issues_getUpdated.json", "[" + issue("1", "Winter", "1", "3") + "]");
		BigCoverActivity cover = openCover();
		// With the server stopped the download fails, and the label falls back to the tier 3 price
		// with no issue file left behind.
		server.stop();

		BigCoverActivity.actionBtn.performClick();
		idleUntil(() -> !IssueRecyclerAdapter.isDownloading);

		assertEquals(cover.getString(R.string.unable_to_connect), ShadowToast.getTextOfLatestToast());
		assertEquals("2.99 EUR", button());
		assertFalse(IssueRecyclerAdapter.currentItem.isDownloading());
		assertFalse(new File(cover.getFilesDir(), "magazines/1/issue1.pdf").exists());
	}
}
