/*
 * Opens SocialActivity over a written Social_getActive.json and checks that the networks fill its
 * grid and that a tap starts a view intent on the network's link. A second test checks that a
 * failed load shows connectionError and that a later resume loads again. It keeps the
 * ActivityController so it can pause and resume the same activity after a new server is started.
 */
package com.dalrotor;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dalrotor.activity.SocialActivity;
import com.dalrotor.zenenergy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubs.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The social links. */
public class SocialTest extends ServedApp {

	private static GridView grid(SocialActivity social) {
		return (GridView) social.findViewById(R.id.social_grid);
	}

	private void writeNetworks() throws Exception {
		write("Social_getActive.json", "[{\"social_id\":\"1\",\"name\":\"Facebook\",\"link\":\"https://facebook.example/zen\"},"
				+ "{\"social_id\":\"2\",\"name\":\"Instagram\",\"link\":\"https://instagram.example/zen\"}]");
	}

	@Test
	public void theNetworksFillTheGridAndATapOpensTheLink() throws Exception {
		writeNetworks();
		final SocialActivity social = Robolectric.buildActivity(SocialActivity.class).setup().get();
		// Grid cells are TextViews holding the network names, and the wait is for both written
		// entries.
		idleUntil(() -> grid(social).getChildCount() == 2);
		assertEquals("Instagram", ((TextView) grid(social).getChildAt(1)).getText().toString());

		grid(social).performItemClick(grid(social).getChildAt(0), 0, 0);
		Intent link = shadowOf(social).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("https://facebook.example/zen", link.getDataString());
	}

	@Test
	public void anUnreachableServiceShowsTheErrorAndComingBackTriesAgain() throws Exception {
		server.stop();
		ActivityController<SocialActivity> controller = Robolectric.buildActivity(SocialActivity.class).setup();
		final SocialActivity social = controller.get();
		idleUntil(() -> SocialActivity.connectionError.getVisibility() == View.VISIBLE);
		// firstLoad is expected to still be true after a failed load. Pausing and resuming then
		// loads again, and the error view hides once the grid is filled.
		assertTrue(SocialActivity.firstLoad);

		// The new server's address may differ from the stopped one's, so serverAddress is set from
		// it before resuming.
		server = new StubServer(data, 0);
		DalroTorApplication.serverAddress = server.address();
		writeNetworks();
		controller.pause().resume();
		idleUntil(() -> grid(social).getChildCount() == 2);
		assertEquals(View.GONE, SocialActivity.connectionError.getVisibility());
	}
}
