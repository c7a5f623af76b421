/*
 * Runs CannonData's startup load through StartupActivity with ServedApp.launch, then checks the
 * intent it starts, the static lists CannonData fills, and the dialogs shown when there is no
 * issue. Each test writes the service answers it needs into the data folder, launches, and then
 * reads CannonData's static fields, so assertions see only the most recent load. Tests that launch
 * twice check that a second load replaces the first one's data. Prices follow from the paid flag,
 * the OWNED_ISSUES preferences and the price tier, and dated events are filtered against today.
 */
package com.dalrotor;

import android.app.AlertDialog;
import android.content.Intent;

import com.dalrotor.activity.BigCoverActivity;
import com.dalrotor.activity.StartupActivity;
import com.dalrotor.asyncs.CannonData;
import com.dalrotor.model.CoursesModel;
import com.dalrotor.zenenergy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The startup load (CannonData through StartupActivity). */
public class StartupTest extends ServedApp {

	/**
	 * Collects the titles in CannonData.issuesArray in their loaded order, as left by the last
	 * load.
	 */
	private static List<String> titles() {
		List<String> titles = new ArrayList<String>();
		for (CoursesModel course : CannonData.issuesArray) {
			titles.add(course.getTitle());
		}
		return titles;
	}

	@Test
	public void startupLoadsEverySectionAndOpensTheCoverScreenOnTheIssues() throws Exception {
		write("Issues_getUpdated.json", "[" + issue("1", "Winter", "0", "1") + "," + issue("2", "Spring", "1", "2") + "]");
		write("Headers_getActive.json", "[{\"header_id\":\"8\",\"link\":\"h\"}]");
		write("Psdnews_getNews.json", "[{\"news_id\":\"7\",\"title\":\"Out now\",\"description\":\"x\",\"date\":\"2026-12-01\",\"link\":\"n\"}]");
		write("Place_getActive.json", "[{\"place_id\":\"4\",\"image\":\"p.png\",\"images\":[],\"nearby_images\":[{\"image\":\"n.png\"}],\"type\":{\"name\":\"Spa\"}}]");
		write("Service_getActive.json", "[{\"service_id\":\"5\",\"title\":\"Massage\",\"images\":[{\"image\":\"s.png\"}]}]");
		write("Youtube_getPosts.json", "[{\"youtube_id\":\"3\",\"title\":\"Breathe\",\"image\":{\"url\":\"y.png\"}}]");

		Intent intent = launch();

		assertEquals(BigCoverActivity.class.getName(), intent.getComponent().getClassName());
		// The cover screen is requested with productId -1 and type issues.
		assertEquals("-1", intent.getStringExtra("productId"));
		assertEquals("issues", intent.getStringExtra("type"));
		assertEquals(Arrays.asList("8"), CannonData.headerId);
		assertEquals(Arrays.asList("2026-12-01"), CannonData.newsPublishDate);
		assertEquals(Arrays.asList("p.png"), CannonData.placeArray.get(0).getImagesArray());
		assertEquals(Arrays.asList("s.png"), CannonData.servicesArray.get(0).getImagesArray());
		assertEquals(Arrays.asList("y.png"), CannonData.youtubeImg);
		// One sku per issue, in issue order, each ending in s plus the issue id.
		assertEquals(Arrays.asList("com.dalrotor.zenenergy.s1", "com.dalrotor.zenenergy.s2"), CannonData.issueSku);
		// issueType is expected in the reverse of the written issue order.
		assertEquals(Arrays.asList("Type 2", "Type 1"), CannonData.issueType);
		// Five categories are expected, one for each section written above that has a category,
		// with Issues last.
		assertEquals(Arrays.asList("News", "Places", "Services", "YouTube", "Issues"), CannonData.categoriesArray);

		BigCoverActivity cover = Robolectric.buildActivity(BigCoverActivity.class, intent).setup().get();
		// The recycler shows both issues; the title view shows the first.
		idleUntil(() -> BigCoverActivity.recList.getChildCount() == 2);
		assertEquals("Winter", text(cover, R.id.issue_title));
		assertEquals("Spring", ((android.widget.TextView) card(1).findViewById(R.id.course_title)).getText().toString());
	}

	@Test
	public void onlyAFreeOrStoredOwnedIssueIsDownloadableElseTheTierPrices() throws Exception {
		// Issue 2 is stored as owned with the value true. Issue 3's value yes is expected not to
		// count as owned, so issue 3 keeps its tier 3 price.
		RuntimeEnvironment.getApplication().getSharedPreferences("OWNED_ISSUES", 0).edit()
				.putString("2", "true").putString("3", "yes").commit();
		write("Issues_getUpdated.json", "[" + issue("1", "Free", "0", "3") + "," + issue("2", "Owned", "1", "2") + ","
				+ issue("3", "Not owned", "1", "3") + "," + issue("4", "Tier 1", "1", "1") + "," + issue("5", "Tier 2", "1", "2") + ","
				+ issue("6", "Unknown", "1", "9") + "]");

		launch();

		List<String> prices = new ArrayList<String>();
		for (CoursesModel course : CannonData.issuesArray) {
			prices.add(course.getPrice());
		}
		// Issue 1 is free and issue 2 is owned, so both read Download. Issue 3 shows tier 3 as
		// 2.99 EUR, tier 1 is expected to read Download, tier 2 gives 1.99 EUR and the unknown
		// tier 9 gives N/A.
		assertEquals(Arrays.asList("Download", "Download", "2.99 EUR", "Download", "1.99 EUR", "N/A"), prices);
	}

	@Test
	public void eventsBeforeTodayOrWithoutADayStayOutOfEventArray() throws Exception {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// Yesterday is now minus 24 * 3600 * 1000 = 86400000 ms, formatted to a day.
		String yesterday = day.format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
		String today = day.format(new Date());
		write("Issues_getUpdated.json", "[" + issue("1", "Winter", "0", "1") + "]");
		write("Event_getActive.json", "[{\"event_id\":\"1\",\"from\":\"" + yesterday + " 10:00\"},{\"event_id\":\"2\",\"from\":\"" + today
				+ " 00:00\"},{\"event_id\":\"3\",\"from\":\"2031-01-01\"},{\"event_id\":\"4\",\"from\":\"\"}]");

		launch();

		// eventId keeps all four events read, but eventArray keeps only those from today on.
		// Yesterday's event 1 and event 4, with an empty start, are left out, while today's event
		// 2 at midnight and the future event 3 stay, in that order.
		assertEquals(Arrays.asList("1", "2", "3", "4"), CannonData.eventId);
		assertEquals(2, CannonData.eventArray.size());
		assertEquals("2", CannonData.eventArray.get(0).getCourseId());
		assertEquals("3", CannonData.eventArray.get(1).getCourseId());
	}

	@Test
	public void resumeParsesTheCacheAndADownServerFallsBackToIt() throws Exception {
		write("Issues_getUpdated.json", "[" + issue("1", "First", "0", "1") + "]");
		launch();
		write("Issues_getUpdated.json", "[" + issue("2", "Second", "0", "1") + "]");

		// LoginService with resume parses the answer cached by the first launch, not the rewritten
		// file, so the titles stay First.
		new CannonData().LoginService("resume", "", StartupActivity.c);
		idleUntil(() -> shadowOf((StartupActivity) StartupActivity.c).peekNextStartedActivity() != null);
		// Started intents are kept for the whole app: take this one, or the next launch returns on it.
		assertEquals(BigCoverActivity.class.getName(), shadowOf((StartupActivity) StartupActivity.c).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Arrays.asList("First"), titles());

		// A normal launch fetches again and gets Second. With the server stopped, the next launch
		// falls back to the cache that launch refreshed, so Second remains.
		launch();
		assertEquals(Arrays.asList("Second"), titles());

		server.stop();
		launch();
		assertEquals(Arrays.asList("Second"), titles());
	}

	@Test
	public void noIssueShowsTheRetryDialogWhoseCloseEndsAndRetryLoadsAgain() throws Exception {
		server.stop();
		// With the server down and no cached issues the load ends in a dialog, and its negative
		// button finishes the activity.
		final StartupActivity offline = Robolectric.buildActivity(StartupActivity.class).setup().get();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		final AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(offline.getString(R.string.unable_to_connect), shadowOf(first).getMessage());
		first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idleUntil(() -> offline.isFinishing());

		server = new StubServer(data, 0);
		DalroTorApplication.serverAddress = server.address();
		// An empty issue list also ends in a dialog, found by waiting for one other than first. An
		// issue is written before the positive button is pressed, so the retry finds it, opens the
		// cover and finishes the activity.
		write("Issues_getUpdated.json", "[]");
		final StartupActivity empty = Robolectric.buildActivity(StartupActivity.class).setup().get();
		idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != first);
		write("Issues_getUpdated.json", "[" + issue("1", "Winter", "0", "1") + "]");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> shadowOf(empty).peekNextStartedActivity() != null);
		assertEquals(BigCoverActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
		assertTrue(empty.isFinishing());
	}

	@Test
	public void anIssueWithoutFilenameLeavesTheOthersTheirOwnValues() throws Exception {
		// The first entry has an empty filename and is expected to be skipped. The entries after
		// it must still carry their own id, file name and tier 2 price.
		write("Issues_getUpdated.json", "[{\"issue_id\":\"9\",\"filename\":\"\",\"title\":\"Draft\"}," + issue("1", "Winter", "0", "1") + ","
				+ issue("2", "Spring", "1", "2") + "]");

		launch();

		assertEquals(Arrays.asList("Winter", "Spring"), titles());
		assertEquals("2", CannonData.issuesArray.get(1).getCourseId());
		assertEquals("ZenEnergy/issue2.pdf", CannonData.issuesArray.get(1).getFileName());
		assertEquals("1.99 EUR", CannonData.issuesArray.get(1).getPrice());
	}

	@Test
	public void aSecondLoadHoldsTheSecondDataOnly() throws Exception {
		write("Issues_getUpdated.json", "[" + issue("1", "Winter", "0", "1") + "]");
		write("Psdnews_getNews.json", "[{\"news_id\":\"1\",\"date\":\"2026-01-01\",\"link\":\"first\"}]");
		write("Youtube_getPosts.json", "[{\"youtube_id\":\"a\",\"image\":\"\"}]");
		write("Place_getActive.json", "[{\"place_id\":\"1\",\"url\":\"first\",\"images\":[],\"nearby_images\":[]}]");
		launch();
		write("Issues_getUpdated.json", "[" + issue("2", "Spring", "0", "1") + "]");
		write("Psdnews_getNews.json", "[{\"news_id\":\"2\",\"date\":\"2026-02-02\",\"link\":\"second\"}]");
		write("Youtube_getPosts.json", "[{\"youtube_id\":\"b\",\"image\":\"\"},{\"youtube_id\":\"c\",\"image\":\"\"}]");
		write("Place_getActive.json", "[{\"place_id\":\"2\",\"url\":\"second\",\"images\":[],\"nearby_images\":[]}]");

		launch();

		// Every list holds only the second load's values, so a load replaces the previous one's
		// lists rather than adding to them; two YouTube posts give two entries.
		assertEquals(Arrays.asList("com.dalrotor.zenenergy.s2"), CannonData.issueSku);
		assertEquals(Arrays.asList("second"), CannonData.placeUrl);
		assertEquals(Arrays.asList("2026-02-01"), CannonData.issueDateStart);
		assertEquals(Arrays.asList("2026-02-02"), CannonData.newsPublishDate);
		assertEquals(Arrays.asList("second"), CannonData.newsLink);
		assertEquals(Arrays.asList("b", "c"), CannonData.youtubeId);
		assertEquals(2, CannonData.youtubeArray.size());
	}
}
