/*
 * Loads the app's headers, news and issues from one batched service request, caches the raw JSON
 * in config.txt and fills the static lists that the startup and native screens read. LoginService
 * and ResumeService each clear the lists and start a fresh LoginTask. Its background step fetches
 * the response, writes it to the cache or falls back to the cached copy, then parses it into the
 * lists. The fnf flag, set by the cache read and write, and the resume field decide in
 * onPostExecute which activity is told to continue.
 */
package com.dalrotor.asyncs;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dalrotor.DalroTorApplication;
import com.dalrotor.activity.NativeActivity;
import com.dalrotor.activity.StartupActivity;
import com.dalrotor.database.ServiceHandler;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClientData {

	JSONArray jsonArray = null;
	private String jsonStr = null;
	private String resume = "";
	/**
	 * Set true when the last cache read or write failed and false after a successful one. Static,
	 * so its value carries over from one load to the next.
	 */
	public static boolean fnf = false;
	private String serviceUrl;
	private LoginTask loginTask;

	/**
	 * The four header lists are filled together, one entry per header object, so the same index in
	 * each refers to the same header.
	 */
	public static ArrayList<String> headerPhoneImg = new ArrayList<String>();
	public static ArrayList<String> headerTabletImg = new ArrayList<String>();
	public static ArrayList<String> headerId = new ArrayList<String>();
	public static ArrayList<String> headerLink = new ArrayList<String>();

	public static ArrayList<String> newsId = new ArrayList<String>();
	public static ArrayList<String> newsTitle = new ArrayList<String>();
	public static ArrayList<String> newsDescription = new ArrayList<String>();
	public static ArrayList<String> newsImg = new ArrayList<String>();

	/**
	 * Issue lists are index-aligned like the header lists. Only issues with a non-empty filename
	 * are added, so they can be shorter than the server's issue array.
	 */
	public static ArrayList<String> issueId = new ArrayList<String>();
	public static ArrayList<String> issueFilename = new ArrayList<String>();
	public static ArrayList<String> issueSampleFilename = new ArrayList<String>();
	public static ArrayList<String> issueThumbnail = new ArrayList<String>();
	public static ArrayList<String> issueTitle = new ArrayList<String>();
	public static ArrayList<String> issueSubtitle = new ArrayList<String>();
	public static ArrayList<String> issueDescription = new ArrayList<String>();
	public static ArrayList<Integer> issueFileSize = new ArrayList<Integer>();

	/**
	 * Called before each load because the parser only appends. Without it, a second load would
	 * duplicate every header, news item and issue.
	 */
	public void clearArrays() {

		headerPhoneImg.clear();
		headerTabletImg.clear();
		headerId.clear();
		headerLink.clear();

		issueId.clear();
		issueFilename.clear();
		issueSampleFilename.clear();
		issueThumbnail.clear();
		issueTitle.clear();
		issueSubtitle.clear();
		issueDescription.clear();

		newsId.clear();
		newsTitle.clear();
		newsDescription.clear();
		newsImg.clear();

	}
	/**
	 * Takes the base URL from the application and starts a new LoginTask. The background step
	 * reads only its first argument. A new task is built each time because an AsyncTask instance
	 * can execute only once.
	 */
	public void LoginService(String resume, String password, Context c) {
		serviceUrl = DalroTorApplication.getAmazonServerUrlWithServices();
		clearArrays();
		jsonStr = null;
		loginTask = new LoginTask();
		this.resume = resume;
		loginTask.execute(resume, password);

	}

	/**
	 * Same flow as LoginService, but against a fixed service URL and with a single argument.
	 * Passing "resume" makes the background step parse the cached config.txt rather than the fresh
	 * response.
	 */
	public void ResumeService(String resume, Context c) {

		serviceUrl = "http://server.example/admin/srv3/";
		clearArrays();
		jsonStr = null;
		this.resume = resume;
		loginTask = new LoginTask();
		loginTask.execute(resume);

	}

	private class LoginTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			try {
				System.out.println("string: " + resume);
				if (resume == "") {
					((StartupActivity) StartupActivity.c).getSpinner();
				}
			} catch (NullPointerException e) {
				// Do nothing
			}

		}

		/**
		 * Runs off the main thread. The request, the cache step and the parsing all happen here,
		 * so the lists are filled before onPostExecute runs on the main thread.
		 */
		@Override
		protected Void doInBackground(String... arg0) {
			jsonStr = null;
			// writeToFile, readFromFile and onPostExecute read this field to choose which
			// activity's context and callback to use.
			resume = arg0[0];
			try {

				String userJson = "{\"Settings_getIssuesSort\":[],\"Headers_getActive\":{\"lang\":null},\"News_getForDevice\":[{\"devicetoken\":\"\"}],\"Issues_getUpdated\":[{\"issues\":[]}]}";
				// The whole request object travels URL-encoded in the q parameter, so braces,
				// quotes and colons become percent escapes; for example, { becomes %7B.
				String url = serviceUrl + "/?q=" + URLEncoder.encode(userJson, "UTF-8");
				ServiceHandler sh = new ServiceHandler();
				jsonStr = sh.makeServiceCall(url, ServiceHandler.GET);
				// On resume the cached configuration is used instead of the fresh response
				if (resume.equals("resume")) {
					jsonStr = readFromFile();
				} else {
					// A fresh response replaces the cached file. When the request returned null,
					// the cached copy is parsed instead. If there is no cache, readFromFile
					// returns an empty string and sets fnf.
					if (jsonStr != null) {
						writeToFile(jsonStr);
					} else {
						jsonStr = readFromFile();
					}
				}

				// An empty cache result still passes this check. new JSONObject("") then throws a
				// JSONException, which is caught below, so the lists stay empty.
				if (jsonStr != null) {
					System.out.println("JSONSTR: " + jsonStr);
					JSONObject jsonObj = new JSONObject(jsonStr);

					// optString returns a nested array as its JSON text, which is parsed again
					// here. A missing key gives an empty string, and new JSONArray throws, so
					// parsing ends before news and issues are read.
					String headers = jsonObj.optString("Headers_getActive");
					JSONArray headersArray = new JSONArray(headers);
					int headersArraySize = headersArray.length();

					for (int i = 0; i < headersArraySize; i++) {
						JSONObject c = headersArray.getJSONObject(i);
						String phoneImg = c.optString("phone_image");
						String tabletImg = c.optString("tablet_image");
						String id = c.optString("header_id");
						String link = c.optString("link");


						headerPhoneImg.add(phoneImg);
						headerTabletImg.add(tabletImg);
						headerId.add(id);
						headerLink.add(link);

					}
					String news = jsonObj.optString("News_getForDevice");
					JSONArray newsArray = new JSONArray(news);
					int newsArraySize = newsArray.length();

					for (int i = 0; i < newsArraySize; i++) {
						JSONObject c = newsArray.getJSONObject(i);
						
						String id = c.optString("news_id");
						String title = c.optString("title");
						String description = c.optString("description");

						String image = c.optString("image");
						newsId.add(id);
						newsTitle.add(title);
						newsDescription.add(description);
						newsImg.add(image);
					}
					
					String issues = jsonObj.optString("Issues_getUpdated");
					JSONArray issuesArray = new JSONArray(issues);
					int issuesArraySize = issuesArray.length();

					for (int i = 0; i < issuesArraySize; i++) {
						JSONObject c = issuesArray.getJSONObject(i);
						
						String id = c.optString("issue_id");
						String file = c.optString("filename");
						String sample = c.optString("sampleFilename");
						String thumb = c.optString("thumbnail");
						String title = c.optString("title");
						String subtitle = c.optString("subtitle");
						String description = c.optString("description");
						

						System.out.println("LENGTH: "
								+ file.length());

						// For example, issues with filenames "a.pdf", "" and "b.pdf" give two
						// entries in each issue list, and index 1 then holds the third issue.
						if (file.length() > 0) {
							issueId.add(id);
							issueFilename.add(file);
							issueSampleFilename.add(sample);
							issueThumbnail.add(thumb);
							issueTitle.add(title);
							issueSubtitle.add(subtitle);
							issueDescription.add(description);
						}
					}

				}
				

			} catch (JSONException e) {
				// A parse error stops the loops where they are, so lists filled before the error
				// keep their entries, and onPostExecute still runs.
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread and hands control to an activity through its static c field.
			// The cast needs that field to hold an activity of that class.
			super.onPostExecute(result);
			System.out.println("FNF: "+fnf);
			System.out.println("JSON: "+jsonStr);

			if (resume != "") {
				((NativeActivity) NativeActivity.c).populateView();
			} else {
				// With fnf true, meaning the last cache write or read failed, the reconnect option
				// is shown instead, even when a fresh response was parsed.
				if (!fnf) {
					((StartupActivity) StartupActivity.c).startNative();
				

				} else {
					((StartupActivity) StartupActivity.c).getReconnect();
				}
			}

		}

	}

	/**
	 * Writes the raw response to config.txt in app-private storage. MODE_PRIVATE replaces any
	 * earlier contents rather than appending.
	 */
	private void writeToFile(String data) {
		OutputStreamWriter outputStreamWriter = null;
		try {
			if (resume != "") {
				outputStreamWriter = new OutputStreamWriter(
						NativeActivity.c.openFileOutput("config.txt",
								Context.MODE_PRIVATE));
			} else {
				outputStreamWriter = new OutputStreamWriter(
						StartupActivity.c.openFileOutput("config.txt",
								Context.MODE_PRIVATE));
			}

			outputStreamWriter.write(data);
			outputStreamWriter.close();
			fnf = false;
		} catch (IOException e) {
			Log.e("Exception", "File write failed: " + e.toString());
			fnf = true;
			// Closes the writer if it was opened, ignoring a second failure, so the file handle
			// isn't left open.
			if (outputStreamWriter != null) {
				try {
					outputStreamWriter.close();
				} catch (IOException closing) {
				}
			}
		}
	}

	/**
	 * Reads config.txt through the same choice of activity context as writeToFile. Returns its
	 * text, or an empty string when the file is missing or unreadable; it never returns null.
	 */
	private String readFromFile() {

		String ret = "";

		try {
			InputStream inputStream;
			if (resume != "") {
				inputStream = NativeActivity.c.openFileInput("config.txt");
			} else {
				inputStream = StartupActivity.c.openFileInput("config.txt");
			}

			if (inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(
						inputStream);
				BufferedReader bufferedReader = new BufferedReader(
						inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();

				// readLine drops line breaks, so a multi-line file is joined into one line; the
				// whitespace between JSON tokens isn't needed for parsing.
				while ((receiveString = bufferedReader.readLine()) != null) {
					stringBuilder.append(receiveString);
				}

				inputStream.close();
				ret = stringBuilder.toString();
				fnf = false;
			}
		} catch (FileNotFoundException e) {
			Log.e("activity", "File not found: " + e.toString());
			jsonStr = null;
			fnf = true;
		} catch (IOException e) {
			Log.e("activity", "Can not read file: " + e.toString());
			jsonStr = null;
			fnf = true;
		} catch (NullPointerException e) {
			// The load starts again from the main thread; its work waits for this task's end.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				public void run() {
					LoginService("error", "", NativeActivity.c);
				}
			});
		}

		return ret;
	}

}
