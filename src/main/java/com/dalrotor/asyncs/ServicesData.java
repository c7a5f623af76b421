/*
 * Fetches the list of active services, caches the raw JSON in services.txt and fills static
 * parallel lists that ServicesActivity shows. It also sends contact-form entries for a service or
 * an event. LoginService clears the lists and runs LoginTask, which requests the data, writes it
 * to the cache or reads the cache when the request returns null, and parses it. Back on the main
 * thread, LoginTask asks the activity to populate its view. SendData runs SendTask, which builds a
 * create request from the form fields and reports the outcome with a toast and an analytics event.
 * Both tasks read and write the same static jsonStr.
 */
package com.dalrotor.asyncs;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.dalrotor.DalroTorApplication;
import com.dalrotor.activity.NauRecyclerActivity;
import com.dalrotor.activity.SampleFourFragment;
import com.dalrotor.activity.ServicesActivity;
import com.dalrotor.database.ServiceHandler;
import com.dalrotor.zenenergy.R;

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

public class ServicesData {
	
	JSONArray jsonArray = null;
	private String serviceUrl;
	private LoginTask loginTask;
	private Context c;
	public static ArrayList<String> serviceTitle = new ArrayList<String>();
	public static ArrayList<String> serviceDescription = new ArrayList<String>();
	public static ArrayList<String> serviceImage = new ArrayList<String>();
	public static ArrayList<String> serviceImages = new ArrayList<String>();
	public static ArrayList<String> serviceEmail = new ArrayList<String>();
	
	public static ArrayList<String> serviceId = new ArrayList<String>();
	/**
	 * Each task sets this to null at its start and to the response, or the cached text, in its
	 * background step. Each onPostExecute decides its outcome from it.
	 */
	public static String jsonStr = null;
	/**
	 * True after a failed cache write or a missing cache file, false after a successful write or
	 * read.
	 */
	public static boolean fnf = false;
	
	private SendTask sendTask;
	private String type;
	
	/**
	 * Static, so SendTask's onPostExecute can label the analytics event with the title of the form
	 * that was sent.
	 */
	public static String serviceTitleForm;
	
	/**
	 * The task reads only the first argument, and only for logging. The request sent is the same
	 * for every call.
	 */
	public void LoginService(String login, String password, Context c){
		serviceUrl = DalroTorApplication.getAmazonServerUrlWithServices();
		clearData();
		this.c = c;
		jsonStr = null;
		loginTask = new LoginTask();
		loginTask.execute(login, password);
	}
	
	/**
	 * Unlike LoginService, this leaves the service lists alone. The context and type are stored on
	 * the instance because SendTask reads them in its background step and in onPostExecute.
	 */
	public void SendData(String name, String email, String date, String message, String serviceId, String serviceTitleForm, String type, Context c){
		serviceUrl = DalroTorApplication.getAmazonServerUrlWithServices();
		jsonStr = null;
		this.c = c;
		ServicesData.serviceTitleForm = serviceTitleForm;
		this.type = type;
		sendTask = new SendTask();
		sendTask.execute(name, email, date, message, serviceId);
	}

	private class LoginTask extends AsyncTask<String, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected Void doInBackground(String... arg0) {
			jsonStr = null;

			String log = arg0[0];

			System.out.println("LOGIN: " + log);

			try {

				// Asks for active services with an empty argument object. The response's
				// Service_getActive value is the array parsed below.
				String userJson = "{\"Service_getActive\":{}}";
				String url = serviceUrl + "/?q="
						+ URLEncoder.encode(userJson, "UTF-8");

				ServiceHandler sh = new ServiceHandler();
				jsonStr = sh.makeServiceCall(url, ServiceHandler.GET);

				System.out.println("STR:"+jsonStr);

				// Cache the fresh response, or fall back to the cached one when offline
				if (jsonStr != null) {
					writeToFile(jsonStr);
				} else {
					jsonStr = readFromFile();
				}
				
				// fnf comes from the last cache write or read. A fresh response is parsed even when
				// writing it to the cache failed.
				if(!fnf || jsonStr.length() > 0){
					
					// Here jsonStr is never null, because readFromFile returns an empty string
					// rather than null.
					JSONObject jsonObj = new JSONObject(jsonStr);

					String services = jsonObj.optString("Service_getActive");
					JSONArray servicesArray = new JSONArray(services);
					int servicesArraySize = servicesArray.length();

					// One entry per service is appended to each of the five filled lists, keeping
					// them index-aligned. A missing field becomes an empty string through
					// optString.
					for (int i = 0; i < servicesArraySize; i++) {
						JSONObject c = servicesArray.getJSONObject(i);

						String title = c.optString("title");
						String description = c.optString("description");
						String email = c.optString("email");
						String image = c.optString("image");
						String id = c.optString("service_id");
						String imgGal = c.optString("images");

						serviceTitle.add(title);
						serviceDescription.add(description);
						serviceImage.add(image);
						serviceEmail.add(email);
						serviceId.add(id);


					}
				}else{
					System.out.println("NO DATA AVAILABLE");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The view is populated only when at least one service was parsed, and firstLoad is
			// cleared then. A null result sets firstLoad instead. A non-null result with no
			// services changes neither.
			if (jsonStr != null) {
				if (serviceTitle.size() != 0) {
					ServicesActivity.firstLoad = false;
					((ServicesActivity)ServicesActivity.c).populateView();
				}
			}else{
				ServicesActivity.firstLoad = true;
			}
		}

	}
	
	/**
	 * Writes through SampleFourFragment's context, so that static field has to be set before a
	 * load. MODE_PRIVATE replaces the previous cache contents.
	 */
	private void writeToFile(String data) {
		OutputStreamWriter outputStreamWriter = null;
		try {

			outputStreamWriter = new OutputStreamWriter(
					SampleFourFragment.c.openFileOutput("services.txt", Context.MODE_PRIVATE));

			outputStreamWriter.write(data);
			outputStreamWriter.close();
			fnf = false;
		}

		catch (IOException e) {
			Log.e("Exception", "File write failed: " + e.toString());
			fnf = true;
			if (outputStreamWriter != null) {
				try {
					outputStreamWriter.close();
				} catch (IOException closing) {
				}
			}
		}
	}

	/**
	 * Reads services.txt through ServicesActivity's context. Returns its lines joined without
	 * separators, or an empty string when the file is missing or can't be read.
	 */
	private String readFromFile() {

		String ret = "";

		try {

			InputStream inputStream = ServicesActivity.c.openFileInput("services.txt");

			if (inputStream != null) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();

				while ((receiveString = bufferedReader.readLine()) != null) {
					stringBuilder.append(receiveString);
				}

				inputStream.close();
				ret = stringBuilder.toString();
				fnf = false;
			}
		}

		catch (FileNotFoundException e) {
			Log.e("login activity", "File not found: " + e.toString());
			fnf = true;
		} catch (IOException e) {
			// Unlike a missing file, this error leaves fnf at its value from the previous cache
			// operation.
			Log.e("login activity", "Can not read file: " + e.toString());
		}

		return ret;
	}

	/**
	 * Called before each load because parsing only appends.
	 */
	private void clearData() {
		serviceTitle.clear();
		serviceDescription.clear();
		serviceImage.clear();
		serviceImages.clear();
		serviceEmail.clear();
		serviceId.clear();
	}
	
	/**
	 * Sends one contact-form entry and reports the outcome. It doesn't touch the service lists.
	 */
	private class SendTask extends AsyncTask<String, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Shown on the main thread before the request, and hidden again in onPostExecute
			// whatever the outcome.
			SampleFourFragment.sendSpinner.setVisibility(View.VISIBLE);

		}

		@Override
		protected Void doInBackground(String... arg0) {
			jsonStr = null;

			String name = arg0[0];
			String email = arg0[1];
			String date = arg0[2];
			String message = arg0[3];
			String serviceId = arg0[4];

			
			try {
				String url;
					// A type equal to the localized services string sends ServiceMail_create with
					// contact and comments fields. Any other type sends Event_contact with email
					// and message fields, using the same id as event_id.
					if(type.equals(c.getResources().getString(R.string.services))){
						
						
						// JSONObject.quote wraps each value in quotes and escapes quotes and
						// backslashes inside it. A message containing a double quote therefore
						// stays one JSON string value.
						url = serviceUrl + "/?q="
								+ URLEncoder.encode("{\"ServiceMail_create\":{\"service_id\":"+JSONObject.quote(serviceId)+",\"name\":"+JSONObject.quote(name)+",\"contact\":"+JSONObject.quote(email)+",\"date\":"+JSONObject.quote(date)+",\"comments\":"+JSONObject.quote(message)+"}}", "UTF-8");
					}else{
						url = serviceUrl + "/?q="
								+ URLEncoder.encode("{\"Event_contact\":{\"event_id\":"+JSONObject.quote(serviceId)+",\"name\":"+JSONObject.quote(name)+",\"email\":"+JSONObject.quote(email)+",\"date\":"+JSONObject.quote(date)+",\"message\":"+JSONObject.quote(message)+"}}", "UTF-8");
					}

				ServiceHandler sh = new ServiceHandler();
				// Only whether a response came back is kept. Its content isn't checked, so any
				// non-null reply counts as sent below.
				jsonStr = sh.makeServiceCall(url, ServiceHandler.GET);

				System.out.println("url: "+url);

				System.out.println("JSON: "+jsonStr);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}


			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
			// The success toast and the analytics hit use static fields of other screens. A
			// NullPointerException from either is swallowed, so the spinner below is still hidden.
			if (jsonStr != null) {
				try{
					Toast.makeText(SampleFourFragment.c,
							SampleFourFragment.c.getString( R.string.send_success), Toast.LENGTH_LONG)
							.show();
					NauRecyclerActivity.t
							.send(new HitBuilders.EventBuilder()
									.setCategory("Contact form")
									.setAction("Form sent")
									.setLabel(serviceTitleForm)
									.build());
				}catch(NullPointerException e){
					
				}
				
			} else {
				Toast.makeText(
						c,
						c.getString(R.string.send_failure),
						Toast.LENGTH_LONG).show();
			}
			SampleFourFragment.sendSpinner.setVisibility(View.GONE);
		}

	}


	
	
}
