package com.dalrotor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalrotor.activity.BigCoverActivity;
import com.dalrotor.activity.ServicesActivity;
import com.dalrotor.activity.SocialActivity;
import com.dalrotor.activity.StartupActivity;
import com.dalrotor.adapter.IssueRecyclerAdapter;
import com.dalrotor.adapter.MagazineMainAdapter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import stubs.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in server, over a data folder each test
 * writes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServedApp {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected File data;
	protected StubServer server;
	private HttpServer gated;
	private final CountDownLatch gate = new CountDownLatch(1);

	@Before
	public void startServer() throws IOException {
		IssueRecyclerAdapter.currentItem = null;
		data = folder.getRoot();
		server = new StubServer(data, 0);
		DalroTorApplication.serverAddress = server.address();
		// The app's shared flags outlive a test in the same sandbox.
		IssueRecyclerAdapter.isDownloading = false;
		MagazineMainAdapter.clickable = true;
		ServicesActivity.firstLoad = true;
		SocialActivity.firstLoad = true;
	}

	@After
	public void stopServers() {
		gate.countDown();
		server.stop();
		if (gated != null) {
			gated.stop(0);
		}
	}

	protected void write(String name, String text) throws IOException {
		File file = new File(data, name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	/** Writes an issue file of 20000 bytes: the sample data's magazine is "ZenEnergy". */
	protected void writePdf(String name) throws IOException {
		write("ZenEnergy/" + name, "%PDF-1.4" + new String(new char[19992]).replace('\0', 'x'));
	}

	protected static String issue(String id, String title, String paid, String tier) {
		return "{\"issue_id\":\"" + id + "\",\"filename\":\"ZenEnergy/issue" + id + ".pdf\",\"sampleFilename\":\"ZenEnergy/sample" + id
				+ ".pdf\",\"thumbnail\":\"\",\"title\":\"" + title + "\",\"subtitle\":\"Sub " + title + "\",\"description\":\"<b>About</b> "
				+ title + "\",\"shout\":\"s" + id + "\",\"type\":{\"description\":\"Type " + id + "\"},\"date_start\":\"2026-0" + id
				+ "-01\",\"paid\":\"" + paid + "\",\"price_tier_id\":\"" + tier + "\"}";
	}

	/**
	 * From now on the app's server answers the service as before but holds every file download
	 * halfway until the test ends.
	 */
	protected void holdDownloads() throws IOException {
		gated = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		gated.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				if (exchange.getRequestURI().getPath().startsWith(StubServer.SERVICE)) {
					server.handle(exchange);
					return;
				}
				exchange.sendResponseHeaders(200, 2000);
				OutputStream out = exchange.getResponseBody();
				out.write(new byte[1000]);
				out.flush();
				try {
					gate.await();
				} catch (InterruptedException e) {
					return;
				}
				out.write(new byte[1000]);
				out.close();
			}
		});
		gated.setExecutor(Executors.newCachedThreadPool());
		gated.start();
		DalroTorApplication.serverAddress = "http://127.0.0.1:" + gated.getAddress().getPort();
	}

	/** Launches the app as the launcher does and returns the screen that the startup load opens. */
	protected static Intent launch() throws Exception {
		final StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		idleUntil(() -> shadowOf(startup).peekNextStartedActivity() != null);
		return shadowOf(startup).getNextStartedActivity();
	}

	/** Launches the app and opens the cover screen that the startup load asks for. */
	protected BigCoverActivity openCover() throws Exception {
		BigCoverActivity cover = Robolectric.buildActivity(BigCoverActivity.class, launch()).setup().get();
		idleUntil(() -> IssueRecyclerAdapter.currentItem != null && BigCoverActivity.issueTitle.getText().length() > 0);
		return cover;
	}

	protected static View card(int position) {
		return BigCoverActivity.recList.findViewHolderForAdapterPosition(position).itemView;
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Idles the main looper until the condition holds, while the background work runs. */
	protected static void idleUntil(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("the app did not get there in 10 s");
	}
}
