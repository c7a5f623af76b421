/*
 * Starts the app in native mode by giving StartupActivity the native extra, then builds the
 * NativeActivity it starts and checks the magazine rows and their download buttons. openList waits
 * first for the started intent and then for the list to have rows, so each test begins with a
 * filled list. The button and label helpers dig the MagazineButtonModel out of a row's btn_holder.
 * Downloads, failures and the one-download-at-a-time rule are traced through the button labels,
 * toasts, the spinner, MagazineMainAdapter.clickable and the files under magazines.
 */
package com.dalrotor;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrotor.activity.NativeActivity;
import com.dalrotor.activity.StartupActivity;
import com.dalrotor.adapter.MagazineMainAdapter;
import com.dalrotor.model.MagazineButtonModel;
import com.dalrotor.zenenergy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The native magazine list. */
public class NativeTest extends ServedApp {

	/** ClientData reads the headers and news before the issues. */
	private void writeIssues(String issues) throws Exception {
		write("Headers_getActive.json", "[]");
		write("News_getForDevice.json", "[]");
		write("Issues_getUpdated.json", "[" + issues + "]");
	}

	private StartupActivity startNative() {
		// With native set to true the startup load is expected to open NativeActivity, which the
		// retry test below checks by class name.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StartupActivity.class).putExtra("native", true);
		return Robolectric.buildActivity(StartupActivity.class, intent).setup().get();
	}

	private NativeActivity openList() throws Exception {
		final StartupActivity startup = startNative();
		// The startup load runs off the main thread; peeking leaves the intent queued, so the next
		// line can take it and start the list from it.
		idleUntil(() -> shadowOf(startup).peekNextStartedActivity() != null);
		NativeActivity list = Robolectric.buildActivity(NativeActivity.class, shadowOf(startup).getNextStartedActivity()).setup().get();
		idleUntil(() -> rows(list).getChildCount() > 0);
		return list;
	}

	private static ListView rows(NativeActivity list) {
		return (ListView) list.findViewById(R.id.magazine_list);
	}

	private static MagazineButtonModel button(NativeActivity list, int row) {
		// The row's button is taken as the first child of btn_holder, and the cast fails if
		// anything else sits first there.
		return (MagazineButtonModel) ((ViewGroup) rows(list).getChildAt(row).findViewById(R.id.btn_holder)).getChildAt(0);
	}

	private static String label(NativeActivity list, int row) {
		return button(list, row).getBtnText().getText().toString();
	}

	@Test
	public void theNativeStartListsTheIssuesAndDownloadTurnsARowToRead() throws Exception {
		writeIssues(issue("1", "Winter", "0", "1") + "," + issue("2", "Spring", "1", "2"));
		writePdf("issue1.pdf");
		NativeActivity list = openList();
		assertEquals(2, rows(list).getChildCount());
		assertEquals("Spring", ((TextView) rows(list).getChildAt(1).findViewById(R.id.magazine_title)).getText().toString());

		// PREPARING shows right after the tap, before any bytes arrive. The first row is free and
		// issue1.pdf is written, so it ends on READ with all 20000 bytes, while the second row
		// keeps DOWNLOAD.
		button(list, 0).performClick();
		assertEquals("PREPARING", label(list, 0));
		idleUntil(() -> label(list, 0).equals("READ"));
		assertEquals(20000, new File(list.getFilesDir(), "magazines/1/issue1.pdf").length());
		assertEquals("DOWNLOAD", label(list, 1));

		button(list, 0).performClick();
		assertEquals("application/pdf", shadowOf(list).getNextStartedActivity().getType());
	}

	@Test
	public void aFailedDownloadTurnsTheRowBackToDownload() throws Exception {
		writeIssues(issue("1", "Winter", "0", "1"));
		NativeActivity list = openList();

		// No issue1.pdf is written, so the file request fails. The row returns to DOWNLOAD, its
		// spinner hides and the list is clickable again.
		button(list, 0).performClick();
		idleUntil(() -> label(list, 0).equals("DOWNLOAD"));
		assertEquals(list.getString(R.string.unable_to_connect), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, button(list, 0).getSpinner().getVisibility());
		assertTrue(MagazineMainAdapter.clickable);
		assertFalse(new File(list.getFilesDir(), "magazines/1/issue1.pdf").exists());
	}

	@Test
	public void aDownServerWithNoCacheShowsTheReconnectViewWhoseRetryLoadsAgain() throws Exception {
		// With the server down and nothing cached, the startup screen shows its reconnect view
		// instead of starting an activity.
		server.stop();
		final StartupActivity startup = startNative();
		idleUntil(() -> startup.findViewById(R.id.reconnect).getVisibility() == View.VISIBLE);

		// The new server's address may differ from the stopped one's, so serverAddress is set from
		// it before the retry.
		server = new StubServer(data, 0);
		DalroTorApplication.serverAddress = server.address();
		writeIssues(issue("1", "Winter", "0", "1"));
		startup.findViewById(R.id.retry_btn).performClick();
		idleUntil(() -> shadowOf(startup).peekNextStartedActivity() != null);
		assertEquals(NativeActivity.class.getName(), shadowOf(startup).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aSecondDownloadWaitsForTheRunningOneAndDownloadNeedsTheServer() throws Exception {
		writeIssues(issue("1", "Winter", "0", "1") + "," + issue("2", "Spring", "1", "2"));
		NativeActivity list = openList();
		// Held downloads keep the first download running, so a tap on the second row only toasts
		// download_running.
		holdDownloads();

		button(list, 0).performClick();
		button(list, 1).performClick();
		assertEquals(list.getString(R.string.download_running), ShadowToast.getTextOfLatestToast());

		// serverAddress is taken off the gated server and onto the stopped one while the first
		// download is still held. A new tap is then expected to toast unable_to_connect rather
		// than download_running, and the row stays DOWNLOAD.
		server.stop();
		DalroTorApplication.serverAddress = server.address();
		button(list, 1).performClick();
		assertEquals(list.getString(R.string.unable_to_connect), ShadowToast.getTextOfLatestToast());
		assertEquals("DOWNLOAD", label(list, 1));
	}
}
