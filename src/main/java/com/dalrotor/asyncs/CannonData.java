/*
 * Loads the app's catalogue from a web service, keeps a copy in the private file config.txt, and
 * fills the public static lists declared here. LoginService stores the context, opens the
 * OWNED_ISSUES preferences, clears every list and starts a LoginTask. On a background thread,
 * doInBackground fetches the JSON or reads the cached copy. It then parses the header, news,
 * place, service, event, YouTube and issue sections in that order, each into parallel string lists
 * plus one CoursesModel list. On the main thread, onPostExecute checks only the issue list: with
 * no issues it offers a retry, otherwise it opens BigCoverActivity. Because the lists are static,
 * every instance shares them, and each new load clears what the previous one left.
 */
package com.dalrotor.asyncs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.dalrotor.DalroTorApplication;
import com.dalrotor.activity.BigCoverActivity;
import com.dalrotor.activity.StartupActivity;
import com.dalrotor.database.ServiceHandler;
import com.dalrotor.model.CoursesModel;
import com.dalrotor.zenenergy.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All parsed data goes into static fields shared by every instance; the instance fields hold only
 * what one load needs: the context, the service URL, the raw JSON text, the mode string and the
 * running task.
 */
public class CannonData implements BillingProcessor.IBillingHandler{
	private Context context;
	// URL to get JSON
	private String  serviceUrl;
	private LoginTask loginTask;
	JSONArray jsonArray = null;
	/**
	 * Raw JSON text that LoginTask parses, taken either from the service response or from
	 * config.txt.
	 */
	private String jsonStr = null;
	/**
	 * First argument of the current load. The value "resume" makes LoginTask parse config.txt
	 * instead of the fresh response, and the retry button passes it on unchanged.
	 */
	private String resume = "";
	/**
	 * Sent as the second task argument when the retry button starts a new LoginTask.
	 */
	private String loadApp = "";

	/**
	 * Set to true when the last read or write of config.txt failed, and to false when it
	 * succeeded.
	 */
	public static boolean fnf = false;

	/** REFRESH SETTINGS */
	public static boolean startApp = false;

	/**
	 * Opened in LoginService. The issue parser looks up each issue id here, and a stored "true"
	 * makes that issue show the download label instead of a price.
	 */
	public static SharedPreferences prfs;

	/** Cannon Categories Arrays */
	public static ArrayList<String> categoriesArray = new ArrayList<String>();

	/** SLIDER */

	public static ArrayList<String> headerPhoneImg = new ArrayList<String>();
	/**
	 * The four header lists are parallel: index i in each belongs to the i-th object of
	 * Headers_getActive, because the parser appends one value to every list per object. Headers
	 * add no category name.
	 */
	public static ArrayList<String> headerTabletImg = new ArrayList<String>();
	public static ArrayList<String> headerId = new ArrayList<String>();
	public static ArrayList<String> headerLink = new ArrayList<String>();

	/** NEWS */
	public static ArrayList<String> newsId= new ArrayList<String>();
	public static ArrayList<String> newsTitle= new ArrayList<String>();
	public static ArrayList<String> newsDescription= new ArrayList<String>();
	public static ArrayList<String> newsSmallDescription= new ArrayList<String>();
	public static ArrayList<String> newsImg= new ArrayList<String>();
	public static ArrayList<String> newsPublishDate= new ArrayList<String>();
	public static ArrayList<String> newsLink= new ArrayList<String>();
	/**
	 * One CoursesModel per news entry, built from the same index of the news string lists, so its
	 * positions match newsId.
	 */
	public static ArrayList<CoursesModel> newsArray= new ArrayList<CoursesModel>();


	/** SERVICES */
	public static ArrayList<String> serviceId= new ArrayList<String>();
	public static ArrayList<String> serviceTitle= new ArrayList<String>();
	public static ArrayList<String> serviceDescription= new ArrayList<String>();
	public static ArrayList<String> serviceSmallDescription= new ArrayList<String>();
	public static ArrayList<String> serviceImg= new ArrayList<String>();
	public static ArrayList<String> serviceType= new ArrayList<String>();

	/**
	 * One CoursesModel per service in response order; each carries every image URL from that
	 * service's images array.
	 */
	public static ArrayList<CoursesModel> servicesArray= new ArrayList<CoursesModel>();


	/** EVENTS */
	public static ArrayList<String> eventId= new ArrayList<String>();
	public static ArrayList<String> eventTitle= new ArrayList<String>();
	public static ArrayList<String> eventDescription= new ArrayList<String>();
	public static ArrayList<String> eventImg= new ArrayList<String>();
	public static ArrayList<String> eventSmallDescription= new ArrayList<String>();
	public static ArrayList<String> eventFrom= new ArrayList<String>();
	public static ArrayList<String> eventTo= new ArrayList<String>();
	public static ArrayList<String> eventEmail= new ArrayList<String>();
	public static ArrayList<String> eventType= new ArrayList<String>();
	/**
	 * Holds only events whose start day is today or later, so its indexes can fall behind eventId,
	 * which gets every event.
	 */
	public static ArrayList<CoursesModel> eventArray= new ArrayList<CoursesModel>();


	/** YOUTUBE */
	public static ArrayList<String> youtubeId= new ArrayList<String>();
	public static ArrayList<String> youtubeTitle= new ArrayList<String>();
	public static ArrayList<String> youtubeDescription= new ArrayList<String>();
	public static ArrayList<String> youtubeImg= new ArrayList<String>();
	public static ArrayList<String> youtubePublishDate= new ArrayList<String>();
	public static ArrayList<String> youtubeUrl= new ArrayList<String>();
	/**
	 * One CoursesModel per YouTube post; a post whose image field is empty gets an empty image
	 * list.
	 */
	public static ArrayList<CoursesModel> youtubeArray= new ArrayList<CoursesModel>();




	/** PLACES */
	public static ArrayList<String> placeId= new ArrayList<String>();
	public static ArrayList<String> placeTitle= new ArrayList<String>();
	public static ArrayList<String> placeDescription= new ArrayList<String>();
	public static ArrayList<String> placeSmallDescription= new ArrayList<String>();
	public static ArrayList<String> placeImg= new ArrayList<String>();
	public static ArrayList<String> placeAddress= new ArrayList<String>();
	public static ArrayList<String> placePhone= new ArrayList<String>();
	public static ArrayList<String> placeFax= new ArrayList<String>();
	public static ArrayList<String> placeEmail= new ArrayList<String>();
	public static ArrayList<String> placeUrl= new ArrayList<String>();
	public static ArrayList<String> placeSchedule= new ArrayList<String>();
	public static ArrayList<String> placeOpening= new ArrayList<String>();
	public static ArrayList<String> placeClose= new ArrayList<String>();
	public static ArrayList<String> placeType= new ArrayList<String>();
	public static ArrayList<String> placeTabInfo= new ArrayList<String>();
	public static ArrayList<String> placeTabDetails= new ArrayList<String>();
	public static ArrayList<String> placeTabImages= new ArrayList<String>();
	public static ArrayList<String> placeTabNearbyImages= new ArrayList<String>();
	public static ArrayList<String> placeTabContacts= new ArrayList<String>();
	public static ArrayList<String> placeNearbyImages= new ArrayList<String>();

	/**
	 * One entry per place in Place_getActive order. The place parser names it
	 * CannonData.placeArray because a local JSONArray called placeArray hides this field inside
	 * that block.
	 */
	public static ArrayList<CoursesModel> placeArray= new ArrayList<CoursesModel>();



	/** ISSUES */
	public static ArrayList<String> issueId= new ArrayList<String>();
	public static ArrayList<String> issueFilename= new ArrayList<String>();
	public static ArrayList<String> issueSampleFilename= new ArrayList<String>();
	public static ArrayList<String> issueThumbnail= new ArrayList<String>();
	public static ArrayList<String> issueTitle= new ArrayList<String>();
	public static ArrayList<String> issueSubtitle= new ArrayList<String>();
	public static ArrayList<String> issueDescription= new ArrayList<String>();
	public static ArrayList<String> issueSmallDescription= new ArrayList<String>();
	public static ArrayList<Integer> issueFileSize= new ArrayList<Integer>();
	/**
	 * Distinct type descriptions of the kept issues. After all issues are parsed it is sorted in
	 * reverse alphabetical order, ignoring case, so its positions do not follow issueId.
	 */
	public static ArrayList<String> issueType= new ArrayList<String>();

	/**
	 * Only issues with a non-empty filename get an entry, in the same order as issueId and the
	 * other issue string lists.
	 */
	public static ArrayList<CoursesModel> issuesArray= new ArrayList<CoursesModel>();

	/**
	 * Each entry is "com.dalrotor.zenenergy." followed by the issue's "shout" value, at the same
	 * index as issueId.
	 */
	public static ArrayList<String> issueSku= new ArrayList<String>();
	public static ArrayList<String> issuePrice= new ArrayList<String>();

	public static ArrayList<String> issueDateStart= new ArrayList<String>();


	/**
	 * Starts one load. The context must be able to show a dialog and start an activity, because
	 * onPostExecute does both with it. The lists are cleared here on the caller's thread, so they
	 * stay empty until the task fills them. Preferences mode 0 is Context.MODE_PRIVATE.
	 */
	public void LoginService(String resume, String password, Context context) {
		serviceUrl = DalroTorApplication.getAmazonServerUrlWithServices();

		clearArrays();
		jsonStr = null;
		loginTask = new LoginTask();
		this.resume = resume;
		this.context = context;			
		prfs = context.getSharedPreferences("OWNED_ISSUES", 0);

		// An AsyncTask object runs only once, which is why a fresh LoginTask is created for every
		// load and for every retry. doInBackground runs on a worker thread and onPostExecute on
		// the main thread.
		loginTask.execute(resume, password);

	}

	/** 
	 * <p>This method used to write the json string returned from service calls in config.txt.</p>
	 * @param data The json string returned from service calls.
	 * <p>On failure the error is logged and fnf is set.</p>
	 */
	private void writeToFile(String data) {
		// Declared outside the try so that the catch can close a writer that was opened before
		// write failed.
		OutputStreamWriter outputStreamWriter = null;
		try {
			// MODE_PRIVATE replaces any earlier config.txt, so the file holds only the latest
			// non-null response that was written.
			outputStreamWriter = new OutputStreamWriter(context.openFileOutput("config.txt", Context.MODE_PRIVATE));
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
	 * <p> This method used to read data from config.txt, if there is no response from service.</p>
	 * <p> On failure the error is logged and fnf is set.</p>
	 * <p> This method will returned the previous json string read from config.txt
	 */
	private String readFromFile() {	
		// Starts empty, so every failure path returns "" and never null. The caller stores that ""
		// in jsonStr, new JSONObject("") then throws JSONException, and every list stays empty,
		// which makes onPostExecute show the retry dialog.
		String ret = "";
		try {
			InputStream inputStream = context.openFileInput("config.txt");
			if ( inputStream != null ) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();
				// readLine drops the line breaks, so the lines are joined with nothing between
				// them, and text written with newlines comes back without them.
				while ( (receiveString = bufferedReader.readLine()) != null ) {
					stringBuilder.append(receiveString);
				}
				inputStream.close();
				ret = stringBuilder.toString();
				fnf = false;
			}
		}
		catch (FileNotFoundException e) {
			Log.e("activity", "File not found: " + e.toString());
			jsonStr = null;
			fnf = true;
		} catch (IOException e) {
			Log.e("activity", "Can not read file: " + e.toString());
			jsonStr = null;
			fnf = true;
		}
		catch (NullPointerException e) {
		}

		return ret;
	}


	/**
	 * Takes the load mode as its first parameter and yields no progress or result value. It works
	 * only through the static lists and the fields of the enclosing CannonData, whose context and
	 * prfs must already be set by LoginService.
	 */
	private class LoginTask extends AsyncTask<String, Void, Void>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... arg0) {
			// Reset at the start of every run, before the branch below reads it.
			startApp = false;

			try {
				if(startApp){
					jsonStr = readFromFile();
				}
				else{
					jsonStr = null;
					resume = arg0[0];

					// The query is the JSON text {"Issues_getUpdated":{}} URL-encoded as UTF-8 and
					// appended after "/?q="; UTF-8 is a charset every Java platform must support.
					String cannonDataServiceUrl = serviceUrl
							+ "/?q=" + URLEncoder.encode("{\"Issues_getUpdated\":{}}", "UTF-8");
					ServiceHandler sh = new ServiceHandler();
					jsonStr = sh.makeServiceCall(cannonDataServiceUrl, ServiceHandler.GET);

					// In "resume" mode the response is still fetched, but the cached copy is
					// parsed instead and the new response is not written to config.txt.
					if(resume.equals("resume") ){
						jsonStr = readFromFile();
					}
					else{
						// Only a non-null response overwrites the cache. Otherwise the last saved
						// response is parsed, so once one response has been stored a later load
						// can still fill the lists without a connection.
						if(jsonStr != null){
							writeToFile(jsonStr);
						}
						else{
							jsonStr = readFromFile();
						}
					}
				}	

				if (jsonStr != null) {
					// Clearing again right before parsing keeps a retry or a second load from
					// appending to what an earlier run left in the static lists.
					clearArrays();
					JSONObject jsonObj = new JSONObject(jsonStr);

					/** HEADER */
					String jsonHeaderStr = jsonObj.optString("Headers_getActive");
					// optString returns "" for a missing key, so an absent section is skipped.
					// When the value is an array, optString returns its JSON text, which is parsed
					// again here.
					if(jsonHeaderStr.length()>0){	
						JSONArray headerObj = new JSONArray(jsonHeaderStr);
						int headerObjSize = headerObj.length();
						for(  int i =0; i < headerObjSize; i++ ){
							JSONObject c = headerObj.getJSONObject(i);

							String phoneImg = c.optString("phone_image");
							String tabletImg = c.optString("tablet_image");
							String id = c.optString("header_id");
							String link = c.optString("link");



							headerPhoneImg.add(phoneImg);
							headerTabletImg.add(tabletImg);
							headerId.add(id);
							headerLink.add(link);

						}
					}


					/**NEWS */
					String jsonNewsStr = jsonObj.optString("Psdnews_getNews");
					if(jsonNewsStr.length()>0){	
						JSONArray newsJSONArray = new JSONArray(jsonNewsStr);
						int newsArraySize = newsJSONArray.length();

						// A category name is added only for a section with at least one entry, so
						// categoriesArray follows the order news, places, services, events,
						// YouTube, issues, leaving out empty sections.
						if(newsArraySize>0)
							categoriesArray.add(context.getResources().getString(R.string.news));

						for(  int i =0; i < newsArraySize; i++ ){
							ArrayList<String> productImages = new ArrayList<String>();
							CoursesModel course = new CoursesModel(context);

							JSONObject c = newsJSONArray.getJSONObject(i);

							String id = c.optString("news_id");
							String title = c.optString("title");

							String description = c.optString("description");
							String smallDescription = c.optString("small_description");

							String image = c.optString("image_large");
							String date = c.optString("date");
							String link = c.optString("link");

							newsId.add(id);
							newsTitle.add(title);
							newsDescription.add(description);
							newsSmallDescription.add(smallDescription);
							newsImg.add(image);
							newsPublishDate.add(date);
							newsLink.add(link);

							productImages.add(image);

							// Reading back with get(i) gives this entry because the lists were
							// cleared before the loop and every pass appends exactly one value to
							// each news list.
							course.setCourseId(newsId.get(i));
							course.setTitle(newsTitle.get(i));
							course.getCourseTitleTv().setText(newsTitle.get(i));

							course.setDescription(newsDescription.get(i));
							course.setSmallDescription(newsSmallDescription.get(i));
							// Html.fromHtml turns the description's HTML markup into styled text
							// for the view, while setDescription keeps the raw markup.
							course.getCourseDescriptionTv().setText(Html.fromHtml(newsDescription.get(i)));

							course.setCourseImgUrl(newsImg.get(i));

							course.setPublishDate(newsPublishDate.get(i));
							course.setImagesArray(productImages);
							course.setLink(newsLink.get(i));

							course.setType(context.getResources().getString(R.string.news));
							newsArray.add(course);

						}				
					}


					/**PLACE */
					String jsonPlaceStr = jsonObj.optString("Place_getActive");
					if(jsonPlaceStr.length()>0){	
						// This local JSONArray hides the static placeArray of the same name until
						// the end of this block.
						JSONArray placeArray = new JSONArray(jsonPlaceStr);

						int placeArraySize = placeArray.length();

						if(placeArraySize>0)
							categoriesArray.add(context.getResources().getString(R.string.places));

						for(  int i =0; i < placeArraySize; i++ ){
							ArrayList<String> productImages = new ArrayList<String>();
							ArrayList<String> productNearbyImages = new ArrayList<String>();
							ArrayList<String> productNearbyImagesTitle = new ArrayList<String>();
							ArrayList<String> productNearbyImagesOwner = new ArrayList<String>();

							ArrayList<String> productTypes = new ArrayList<String>();


							CoursesModel course = new CoursesModel(context);
							JSONObject c = placeArray.getJSONObject(i);

							String id = c.optString("place_id");
							String title = c.optString("title");

							String description = c.optString("description");
							String image = c.optString("image");

							/** Place Service Images Array  */
							String images = c.optString("images");

							String smallDescription = c.optString("small_description");
							String address = c.optString("address");
							String phone = c.optString("phone");
							String fax = c.optString("fax");

							String email = c.optString("email");
							String url = c.optString("url");
							String schedule = c.optString("schedule");

							String opening = c.optString("opening");
							String close = c.optString("close");
							String tabInfo = c.optString("tab_info");
							String tabDetails = c.optString("tab_details");
							String tabImages = c.optString("tab_images");
							String tabNearbyImages = c.optString("tab_nearby_images");
							String tabContacts = c.optString("tab_contacts");
							/** Place Service Type Array  */
							String type = c.optString("type");

							String nearbyImages = c.optString("nearby_images");

							placeId.add(id);
							placeTitle.add(title);
							placeDescription.add(description);
							placeSmallDescription.add(smallDescription);
							placeImg.add(image);
							placeAddress.add(address);
							placePhone.add(phone);
							placeFax.add(fax);
							placeEmail.add(email);
							placeUrl.add(url);
							placeSchedule.add(schedule);
							placeOpening.add(opening);
							placeClose.add(close);
							placeTabInfo.add(tabInfo);
							placeTabDetails.add(tabDetails);
							placeTabImages.add(tabImages);
							placeTabNearbyImages.add(tabNearbyImages);
							placeTabContacts.add(tabContacts);


							// nearby_images and images are parsed as arrays with no length check.
							// If either is missing, optString gives "", new JSONArray("") throws
							// JSONException, and parsing stops for this place and for every later
							// section, keeping only what was added before that point.
							JSONArray imagesJSONArray = new JSONArray(nearbyImages);
							int imageArraySize = imagesJSONArray.length();
							for (int j = 0; j < imageArraySize; j++) {
								JSONObject imgObj = imagesJSONArray.getJSONObject(j);
								String serviceImg = imgObj.optString("image");
								String serviceImgTitle = imgObj.optString("photo_title");
								String serviceImagesOwner = imgObj.optString("owner_name");

								productNearbyImages.add(serviceImg);
								productNearbyImagesTitle.add(serviceImgTitle);
								productNearbyImagesOwner.add(serviceImagesOwner);

							}						

							JSONArray serviceImagesArray = new JSONArray(images);
							int serviceImagesArraySize = serviceImagesArray.length();
							for (int j = 0; j < serviceImagesArraySize; j++) {
								JSONObject imgObj = serviceImagesArray.getJSONObject(j);
								String serviceImg = imgObj.optString("image");
								productImages.add(serviceImg);
							}

							/** single type object of the place **/
							if(type.length()>0){
								JSONObject typeObj = new JSONObject(type);
								String serviceType = typeObj.optString("name");
								System.out.println("servicetypename: "+serviceType);							
								productTypes.add(serviceType);
							}

							// fall back to the main image when the place has no images
							if(productImages.size()<1){
								productImages.add(image);
							}

							course.setCourseId(placeId.get(i));
							course.setTitle(placeTitle.get(i));
							course.getCourseTitleTv().setText(placeTitle.get(i));
							course.setDescription(placeDescription.get(i));
							course.getCourseDescriptionTv().setText(Html.fromHtml(placeDescription.get(i)));
							course.setCourseImgUrl(placeImg.get(i));
							course.setImagesArray(productImages);
							course.setSmallDescription(placeSmallDescription.get(i));
							course.setAddress(placeAddress.get(i));
							course.setPhone(placePhone.get(i));
							course.setFax(placeFax.get(i));
							course.setEmail(placeEmail.get(i));
							course.setUrl(placeUrl.get(i));
							course.setSchedule(placeSchedule.get(i));
							course.setOpening(placeOpening.get(i));
							course.setClose(placeClose.get(i));

							course.setTabContacts(placeTabContacts.get(i));
							course.setTabDetails(placeTabDetails.get(i));
							course.setTabImages(placeTabImages.get(i));
							course.setTabNearbyImages(placeTabNearbyImages.get(i));
							course.setTabInfo(placeTabInfo.get(i));

							course.setNearbyImagesArray(productNearbyImages);
							course.setNearbyImagesTitleArray(productNearbyImagesTitle);
							course.setNearbyImagesOwnerArray(productNearbyImagesOwner);
							course.setType(context.getResources().getString(R.string.places));
							course.setProductTypeArray(productTypes);



							// The model gets the gallery images, or just the main image when the
							// gallery is empty, plus three parallel nearby-image lists of URL,
							// photo title and owner.
							CannonData.placeArray.add(course);
						}

					}

					/**SERVICE */
					String jsonServiceStr = jsonObj.optString("Service_getActive");
					if(jsonServiceStr.length()>0){	
						JSONArray serviceArray = new JSONArray(jsonServiceStr);

						int serviceArraySize = serviceArray.length();

						if(serviceArraySize>0)
							categoriesArray.add(context.getResources().getString(R.string.services));

						for(  int i =0; i < serviceArraySize; i++ ){
							ArrayList<String> productImages = new ArrayList<String>();

							CoursesModel course = new CoursesModel(context);
							JSONObject c = serviceArray.getJSONObject(i);

							String id = c.optString("service_id");
							String title = c.optString("title");

							String description = c.optString("description");
							String smallDescription = c.optString("small_description");

							String image = c.optString("image");
							String images = c.optString("images");


							serviceId.add(id);
							serviceTitle.add(title);
							serviceDescription.add(description);
							serviceSmallDescription.add(smallDescription);
							serviceImg.add(image);

							// As with places, the images field must hold a JSON array, or the
							// exception ends the parse of every section from here on.
							JSONArray serviceImagesArray = new JSONArray(images);
							int serviceImagesArraySize = serviceImagesArray.length();
							for (int j = 0; j < serviceImagesArraySize; j++) {
								JSONObject imgObj = serviceImagesArray.getJSONObject(j);
								String serviceImg = imgObj.optString("image");

								productImages.add(serviceImg);
							}

							course.setCourseId(serviceId.get(i));
							course.setTitle(serviceTitle.get(i));
							course.getCourseTitleTv().setText(serviceTitle.get(i));
							course.setDescription(serviceDescription.get(i));
							course.setSmallDescription(serviceSmallDescription.get(i));
							course.getCourseDescriptionTv().setText(Html.fromHtml(serviceDescription.get(i)));
							course.setCourseImgUrl(serviceImg.get(i));
							course.setImagesArray(productImages);
							course.setType(context.getResources().getString(R.string.services));


							System.out.println("service images size: "+course.getImagesArray().size());


							servicesArray.add(course);	


						}				
					}

					/** EVENT  */
					String jsonEventStr = jsonObj.optString("Event_getActive");
					if(jsonEventStr.length()>0){	
						JSONArray eventArray = new JSONArray(jsonEventStr);

						int eventArraySize = eventArray.length();

						if(eventArraySize>0)
							categoriesArray.add(context.getResources().getString(R.string.events));

						for(  int i =0; i < eventArraySize; i++ ){
							ArrayList<String> productImages = new ArrayList<String>();
							ArrayList<String> productTypes = new ArrayList<String>();


							CoursesModel course = new CoursesModel(context);
							JSONObject c = eventArray.getJSONObject(i);

							String id = c.optString("event_id");
							String title = c.optString("title");

							String description = c.optString("description");

							String image = c.optString("image");
							String smallDescription = c.optString("small_description");

							String from = c.optString("from");
							String to = c.optString("to");
							String email = c.optString("email");
							// Unlike a place's single type object, "types" is an array: each
							// object in it adds its title, so an event can carry several types.
							String type = c.optString("types");

							eventId.add(id);
							eventTitle.add(title);
							eventDescription.add(description);
							eventImg.add(image);
							eventSmallDescription.add(smallDescription);
							eventFrom.add(from);
							eventTo.add(to);
							eventEmail.add(email);

							productImages.add(image);


							if(type.length()>0){
								JSONArray serviceTypeArray = new JSONArray(type);
								int serviceTypeArraySize = serviceTypeArray.length();
								for (int j = 0; j < serviceTypeArraySize; j++) {
									JSONObject typeObj = serviceTypeArray.getJSONObject(j);
									String serviceType = typeObj.optString("title");
									System.out.println("event: "+serviceType);

									productTypes.add(serviceType);
								}
							}
							course.setCourseId(eventId.get(i));
							course.setTitle(eventTitle.get(i));
							course.getCourseTitleTv().setText(eventTitle.get(i));
							course.setDescription(eventDescription.get(i));
							course.setSmallDescription(eventSmallDescription.get(i));
							course.getCourseDescriptionTv().setText(Html.fromHtml(eventDescription.get(i)));
							course.setCourseImgUrl(eventImg.get(i));
							course.setImagesArray(productImages);
							course.setType(context.getResources().getString(R.string.events));


							// The event's start value is used as its publish date.
							course.setPublishDate(eventFrom.get(i));
							course.setProductTypeArray(productTypes);


							//checking the date: events starting before today are skipped
							try {

								// Today is formatted to yyyy-MM-dd and parsed back, which drops
								// the time of day so both dates are compared by calendar day in
								// the same time zone. An event starting today compares equal and
								// is kept; only a start day before today is skipped, for example
								// yesterday compares as -1.
								Date cDate = new Date();
								String fDate = new SimpleDateFormat("yyyy-MM-dd").format(cDate);					

								// The "from" value must begin with a yyyy-MM-dd date. Only its
								// first ten characters are used, so a value like "yyyy-MM-dd
								// HH:mm" is cut to "yyyy-MM-dd" and any time part is ignored. If
								// the text is shorter or cannot be parsed, the event is logged and
								// never added to eventArray.
								String date= from.substring(0,10); 
								SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
								Date currentDate = format.parse(fDate);

								Date fromDate = format.parse(date);


								if((fromDate.compareTo(currentDate)<0)){
									System.out.println("event not added to array");								
								}
								else{
									CannonData.eventArray.add(course);							
								}
							} catch (ParseException | StringIndexOutOfBoundsException e) {
								e.printStackTrace();
							}


						}				
					}
					/** YOUTUBE  */
					String jsonYoutubeStr = jsonObj.optString("Youtube_getPosts");
					if(jsonYoutubeStr.length()>0){	
						JSONArray youtubeArray = new JSONArray(jsonYoutubeStr);

						int youtubeArraySize = youtubeArray.length();

						if(youtubeArraySize>0)
							categoriesArray.add(context.getResources().getString(R.string.youtube_tag));

						for(  int i =0; i < youtubeArraySize; i++ ){
							ArrayList<String> productImages = new ArrayList<String>();
							ArrayList<String> productTypes = new ArrayList<String>();


							CoursesModel course = new CoursesModel(context);
							JSONObject c = youtubeArray.getJSONObject(i);

							String id = c.optString("youtube_id");
							String title = c.optString("title");

							String description = c.optString("description");

							String url = c.optString("url");
							String image = c.optString("image");
							String from = c.optString("date");

							youtubeId.add(id);
							youtubeTitle.add(title);
							youtubeDescription.add(description);
							youtubePublishDate.add(from);
							youtubeUrl.add(url);


							// The image field is a JSON object whose "url" gives the thumbnail.
							// When it is empty, "" is added so that youtubeImg stays aligned with
							// the other YouTube lists and get(i) below still reads this entry.
							if(image.length()>0){
								JSONObject imgObj = new JSONObject(image);

								String youtubeImgUrl = imgObj.optString("url");

								youtubeImg.add(youtubeImgUrl);
								productImages.add(youtubeImgUrl);
							}
							else {
								youtubeImg.add("");
							}

							course.setCourseId(youtubeId.get(i));
							course.setTitle(youtubeTitle.get(i));
							course.getCourseTitleTv().setText(youtubeTitle.get(i));
							course.setDescription(youtubeDescription.get(i));
							// Posts have no separate short text, so the full description is also
							// used as the small description.
							course.setSmallDescription(youtubeDescription.get(i));
							course.getCourseDescriptionTv().setText(Html.fromHtml(youtubeDescription.get(i)));
							course.setCourseImgUrl(youtubeImg.get(i));

							course.setPublishDate(youtubePublishDate.get(i));

							course.setUrl(youtubeUrl.get(i));
							course.setImagesArray(productImages);
							course.setType(context.getResources().getString(R.string.youtube_tag));

							course.setProductTypeArray(productTypes);


							CannonData.youtubeArray.add(course);

						}				
					}



					/**ISSUES */
					String jsonIssueStr = jsonObj.optString("Issues_getUpdated");
					if(jsonIssueStr.length()>0){	
						JSONArray issuesArray = new JSONArray(jsonIssueStr);

						int issuesArraySize = issuesArray.length();

						if(issuesArraySize>0)
							categoriesArray.add(context.getResources().getString(R.string.issues));

						for(  int i =0; i < issuesArraySize; i++ ){
							ArrayList<String> productImages = new ArrayList<String>();
							ArrayList<String> productTypes = new ArrayList<String>();

							CoursesModel course = new CoursesModel(context);
							JSONObject c = issuesArray.getJSONObject(i);

							String id = c.optString("issue_id");
							String file = c.optString("filename");
							String sample = c.optString("sampleFilename");
							String thumb = c.optString("thumbnail");

							String title = c.optString("title");
							String subtitle = c.optString("subtitle");
							String sku = c.optString("shout");

							String description = c.optString("description");

							String smallDescription = c.optString("small_description");
							String type = c.optString("type");
							String dateStart = c.optString("date_start");
							String paid = c.optString("paid");
							String priceTier = c.optString("price_tier_id");


							// Issues without a filename are skipped entirely: none of their fields
							// are stored and no model is built. The issue lists therefore stay
							// parallel to each other, but not to the position i in the response.
							if(file.length()>0){

								issueId.add(id);
								issueFilename.add(file);
								issueSampleFilename.add(sample);
								issueThumbnail.add(thumb);

								issueTitle.add(title);
								// The SKU is the package prefix plus the value of the "shout"
								// field, so "x" becomes "com.dalrotor.zenenergy.x".
								issueSku.add("com.dalrotor.zenenergy."+sku);
								issueSubtitle.add(subtitle);
								issueDescription.add(description);
								issueSmallDescription.add(smallDescription);
								issueDateStart.add(dateStart);
								// The kept issue's place in the issue lists: behind i once issues
								// without a filename were skipped.
								int k = issueId.size() - 1;

								productImages.add(thumb);

								/* check if type is available or not, this will give single category of type*/
								if(type.length()>0){
									// The issue type is a single JSON object whose "description"
									// becomes both the issue's product type and a candidate for
									// issueType.
									JSONObject typeObj = new JSONObject(type);
									String serviceType = typeObj.optString("description");

									productTypes.add(serviceType);

									// Together, the size check and the contains check add each
									// description once, and the first one enters through the else
									// branch. Example: issues with types "B", "a", "B" leave
									// issueType as [B, a] before sorting.
									if(issueType.size()>0){
										// check if product type already exist in array or not
										if(!issueType.contains(serviceType)){
											System.out.println("servicetypename: "+serviceType);							
											issueType.add(serviceType);
										}
									}
									else{
										System.out.println("servicetypename: "+serviceType);							
										issueType.add(serviceType);
									}

								}


								course.setCourseId(issueId.get(k));
								course.setTitle(issueTitle.get(k));
								course.getCourseTitleTv().setText(issueTitle.get(k));
								course.setDescription(issueDescription.get(k));
								course.getCourseDescriptionTv().setText(Html.fromHtml(issueDescription.get(k)));
								course.setCourseImgUrl(issueThumbnail.get(k));
								course.setFileName(issueFilename.get(k));
								course.setSampleFileName(issueSampleFilename.get(k));
								course.setSmallDescription(issueSmallDescription.get(k));
								course.setImagesArray(productImages);
								course.setType(context.getResources().getString(R.string.issues));
								course.setProductTypeArray(productTypes);
								course.setSubtitle(issueSubtitle.get(k));
								course.setSku(issueSku.get(k));
								course.setDateStart(issueDateStart.get(k));






								// Keys are issue ids, and a missing key defaults to "false",
								// meaning not owned.
								String status = prfs.getString(issueId.get(k), "false");
								// Free issues (paid "0") and owned ones show the download label.
								// Otherwise price_tier_id picks the label: "1" gives download, "2"
								// gives 1.99 EUR, "3" gives 2.99 EUR, and anything else gives N/A.
								// Example: paid "1", tier "3", not owned gives "2.99 EUR".
								if(paid.equals("0")||status.equals("true")){
									course.setPrice(context.getResources().getString(R.string.download));
								}
								else{
									if(priceTier.equals("1")){
										course.setPrice(context.getResources().getString(R.string.download));
									}
									else if(priceTier.equals("2")){
										course.setPrice("1.99 EUR");
									}

									else if(priceTier.equals("3")){
										course.setPrice("2.99 EUR");
									}
									else{
										course.setPrice("N/A");
									}

								}

								CannonData.issuesArray.add(course);

							}				
						}

						// sorting the product categories(strings data) in descending order
						Collections.sort(CannonData.issueType, new Comparator<String>() {
							@Override public int compare(String p1, String p2) {
								return p1.compareToIgnoreCase(p2) * (-1);

							}
						});
					}


				}

			}catch (JSONException e) {
				// Any parse error stops the rest of the parse but keeps the lists filled before
				// it. Errors are only printed, and onPostExecute judges the result only by whether
				// any issue was stored.
				e.printStackTrace();
			} 

			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} 

			catch (IOException e) {
				e.printStackTrace();
			}


			// AsyncTask requires a return value for the Void result type; the data travels through
			// the static lists instead.
			return null;
		}

		/**
		 * Runs on the main thread after parsing. Success means at least one issue was stored and
		 * no other section is checked, so a response with news but no issues still shows the
		 * connection dialog.
		 */
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if(issueId.size()<1){
				AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
				builder1.setMessage(context.getResources().getString(R.string.unable_to_connect));
				builder1.setCancelable(true);
				builder1.setPositiveButton(context.getResources().getString(R.string.retry),
						new DialogInterface.OnClickListener() {
					// Builds a fresh task because an AsyncTask runs only once. It passes the
					// stored mode again, so a "resume" load retries from config.txt once more.
					public void onClick(DialogInterface dialog, int id) {
						// call login service again
						loginTask = new LoginTask();
						loginTask.execute(resume, loadApp);
					}
				});
				builder1.setNegativeButton(
						context.getResources().getString(R.string.close),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								((StartupActivity) StartupActivity.c).finish();
							}
						});

				AlertDialog alert11 = builder1.create();
				// setCancelable(true) still lets the back button close the dialog without either
				// button, which leaves the screen open and starts no new load.
				alert11.show();
				alert11.setCanceledOnTouchOutside(false);

			}
			else{
				Intent intent = new Intent(context, BigCoverActivity.class);

				intent.putExtra("productId", "-1");
				intent.putExtra("type", "issues");
				context.startActivity(intent);
				((StartupActivity) StartupActivity.c).finish();
			}
		}

	}

	BillingProcessor bp;

	@Override
	public void onProductPurchased(String arg0, TransactionDetails arg1) {

	}

	@Override
	public void onPurchaseHistoryRestored() {

	}

	@Override
	public void onBillingError(int arg0, Throwable arg1) {

	}
	@Override
	public void onBillingInitialized() {

	}


	/**
	 * Empties every static list. It runs in LoginService on the caller's thread and again in
	 * doInBackground on the worker thread, so each load starts from empty lists.
	 */
	public void clearArrays(){
		// These arrays holds header slider images, and further links
		categoriesArray.clear();
		headerPhoneImg.clear();
		headerTabletImg.clear();
		headerId.clear();
		headerLink.clear();


		newsId.clear();
		newsTitle.clear();
		newsDescription.clear();
		newsSmallDescription.clear();
		newsImg.clear();
		newsPublishDate.clear();
		newsLink.clear();
		newsArray.clear();

		serviceId.clear();
		serviceTitle.clear();
		serviceDescription.clear();
		serviceSmallDescription.clear();
		serviceImg.clear();
		servicesArray.clear();
		serviceType.clear();

		eventId.clear();
		eventTitle.clear();
		eventDescription.clear();
		eventImg.clear();
		eventSmallDescription.clear();
		eventFrom.clear();
		eventTo.clear();
		eventEmail.clear();
		eventArray.clear();
		eventType.clear();


		placeId.clear();
		placeTitle.clear();
		placeDescription.clear();
		placeSmallDescription.clear();
		placeImg.clear();
		placeAddress.clear();
		placePhone.clear();
		placeFax.clear();
		placeEmail.clear();
		placeUrl.clear();
		placeSchedule.clear();
		placeOpening.clear();
		placeClose.clear();
		placeTabInfo.clear();
		placeTabDetails.clear();
		placeTabImages.clear();
		placeTabNearbyImages.clear();
		placeTabContacts.clear();
		placeType.clear();
		placeNearbyImages.clear();

		placeArray.clear();

		youtubeId.clear();
		youtubeTitle.clear();
		youtubeDescription.clear();
		youtubeImg.clear();
		youtubePublishDate.clear();
		youtubeUrl.clear();
		youtubeArray.clear();


		issueId.clear();
		issueFilename.clear();
		issueSampleFilename.clear();
		issueThumbnail.clear();
		issueTitle.clear();
		issueSubtitle.clear();
		issueDescription.clear();
		issueSmallDescription.clear();
		issueFileSize.clear();
		issuesArray.clear();
		issueType.clear();
		issueSku.clear();
		issueDateStart.clear();



	}

}
