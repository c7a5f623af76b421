/*
 * Opens ServicesActivity over a written Service_getActive.json and checks its list, the contact
 * form's request and the fallback when the server is down. openServices waits until both written
 * services are listed, which every test relies on before touching the form. stored parses the file
 * named after a service method in the data folder, where the sent body is expected to land. The
 * send test fills the form through its EditText ids, taps send, and waits for SampleFourFragment's
 * static spinner to hide before comparing each stored field, the toast and the Tracker log.
 */
package com.dalrotor;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrotor.activity.SampleFourFragment;
import com.dalrotor.activity.ServicesActivity;
import com.dalrotor.asyncs.ServicesData;
import com.dalrotor.zenenergy.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The services list and its contact form. */
public class ServicesTest extends ServedApp {

	private ServicesActivity openServices() throws Exception {
		final ServicesActivity services = Robolectric.buildActivity(ServicesActivity.class).setup().get();
		// Only a count of exactly two, the number writeServices writes, ends the wait; otherwise
		// idleUntil fails after 500 rounds of 20 ms.
		idleUntil(() -> list(services).getChildCount() == 2);
		return services;
	}

	private static ListView list(ServicesActivity services) {
		return (ListView) services.findViewById(R.id.services_list);
	}

	private static void fill(ServicesActivity services, int id, String text) {
		((EditText) services.findViewById(id)).setText(text);
	}

	private void writeServices() throws Exception {
		write("Service_getActive.json", "[{\"service_id\":\"1\",\"title\":\"Massage\",\"description\":\"<b>Deep</b>\",\"images\":[]},"
				+ "{\"service_id\":\"2\",\"title\":\"Yoga\",\"description\":\"Morning\",\"images\":[]}]");
	}

	private JSONObject stored(String method) throws Exception {
		// trim drops surrounding whitespace, such as a trailing newline, before the body is parsed
		// as JSON.
		return new JSONObject(new String(Files.readAllBytes(new File(data, method + ".txt").toPath()), "UTF-8").trim());
	}

	@Test
	public void theServicesAreListed() throws Exception {
		writeServices();
		ServicesActivity services = openServices();
		// Row 1 is the second service: its title is expected in text1 and its description in
		// text2.
		View second = list(services).getChildAt(1);
		assertEquals("Yoga", ((TextView) second.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("Morning", ((TextView) second.findViewById(android.R.id.text2)).getText().toString());
	}

	@Test
	public void aSentMessageReachesTheServerWithItsFields() throws Exception {
		writeServices();
		final ServicesActivity services = openServices();
		// Clicking row 1 picks the service with id 2, which the stored body's service_id must then
		// carry.
		list(services).performItemClick(list(services).getChildAt(1), 1, 0);
		fill(services, R.id.form_name, "Ann");
		fill(services, R.id.form_email, "ann@example.org");
		fill(services, R.id.form_date, "2027-01-10");
		// The quotes in the message must come back intact in the stored comments field.
		fill(services, R.id.form_message, "Say \"hi\"");

		services.findViewById(R.id.send_btn).performClick();
		// The spinner shows right after the tap and hides when the request ends, so its return to
		// GONE is the signal to read the stored body.
		assertEquals(View.VISIBLE, SampleFourFragment.sendSpinner.getVisibility());
		idleUntil(() -> SampleFourFragment.sendSpinner.getVisibility() == View.GONE);

		JSONObject mail = stored("ServiceMail_create");
		assertEquals("2", mail.getString("service_id"));
		assertEquals("Ann", mail.getString("name"));
		assertEquals("ann@example.org", mail.getString("contact"));
		assertEquals("2027-01-10", mail.getString("date"));
		assertEquals("Say \"hi\"", mail.getString("comments"));
		assertEquals(services.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
		// The Tracker logs each hit's fields under its own tag, and the first entry must carry the
		// form-sent action.
		assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("action=Form sent"));

		// Called directly with an event id and the Events type, SendData is expected to write to
		// Event_contact instead, under event_id and message keys.
		new ServicesData().SendData("Bob", "bob@example.org", "2027-02-01", "Room?", "7", "Retreat", "Events", services);
		idleUntil(() -> new File(data, "Event_contact.txt").exists() && SampleFourFragment.sendSpinner.getVisibility() == View.GONE);
		assertEquals("7", stored("Event_contact").getString("event_id"));
		assertEquals("Room?", stored("Event_contact").getString("message"));
	}

	@Test
	public void aDownServerListsTheCachedServicesAndTheFormSaysItFailed() throws Exception {
		writeServices();
		openServices();
		// The first open fills the cache. With the server stopped and firstLoad reset so the
		// activity loads again, the second open still reaches two rows, while a send fails with
		// send_failure.
		server.stop();
		ServicesActivity.firstLoad = true;

		final ServicesActivity services = openServices();
		fill(services, R.id.form_name, "Ann");
		services.findViewById(R.id.send_btn).performClick();
		idleUntil(() -> SampleFourFragment.sendSpinner.getVisibility() == View.GONE);
		assertEquals(services.getString(R.string.send_failure), ShadowToast.getTextOfLatestToast());
	}
}
