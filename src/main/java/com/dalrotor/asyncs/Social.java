/*
 * Fetches the active social networks in one request, fills the static socialArray, then has
 * SocialActivity either rebuild its grid or show its connection-error view. SocialService clears
 * the list and runs a new SocialTask. Nothing is cached, so without a response the list stays
 * empty.
 */
package com.dalrotor.asyncs;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.dalrotor.DalroTorApplication;
import com.dalrotor.activity.SocialActivity;
import com.dalrotor.database.ServiceHandler;
import com.dalrotor.model.SocialNetwork;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Social {
	
	JSONArray jsonArray = null;
	private String serviceUrl;
	private SocialTask socialTask;
	/**
	 * Static and shared. It is cleared on each SocialService call and filled in response order.
	 */
	public static ArrayList<SocialNetwork> socialArray = new ArrayList<SocialNetwork>();
	private String jsonStr = null;
	
	/**
	 * Builds a new task each time because an AsyncTask instance can execute only once.
	 */
	public void SocialService(Context c){
		socialArray.clear();
		serviceUrl = DalroTorApplication.getAmazonServerUrlWithServices();
		jsonStr = null;
		socialTask = new SocialTask();
		socialTask.execute();
	}

	private class SocialTask extends AsyncTask<Void, Void, Void> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			jsonStr = null;
			
			try {

				String userJson = "{\"Social_getActive\":{}}";
				String url = serviceUrl + "/?q="
						+ URLEncoder.encode(userJson, "UTF-8");

				ServiceHandler sh = new ServiceHandler();
				// Every call sends the same request. A null result means no response, and parsing
				// is skipped.
				jsonStr = sh.makeServiceCall(url, ServiceHandler.GET);

				System.out.println("STR:" + jsonStr);

				if (jsonStr != null) {

					JSONObject jsonObj = new JSONObject(jsonStr);

					// The array arrives as JSON text through optString and is parsed again. A
					// missing key makes new JSONArray throw.
					String dataUserAuth = jsonObj.optString("Social_getActive");
					JSONArray socialJsonArray = new JSONArray(dataUserAuth);

					for (int i = 0; i < socialJsonArray.length(); i++) {
						
						JSONObject socialObj = socialJsonArray.getJSONObject(i);
											
						String socialId = socialObj.optString("social_id");
						String active = socialObj.optString("active");
						String link = socialObj.optString("link");
						String name = socialObj.optString("name");

						System.out.println("socialId: "+socialId);
						System.out.println("active: "+active);
						System.out.println("link: "+link);
						System.out.println("name: "+name);

						// Only name and link are kept, and every entry is added whatever its
						// active value.
						SocialNetwork sn = new SocialNetwork();
						sn.setName(name);
						sn.setLink(link);
						
						socialArray.add(sn);

					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// An answer that can't be read counts as no answer.
				jsonStr = null;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A response that was read hides the error view and rebuilds the grid, even when its
			// list is empty. No response, or one that can't be read, shows the error view and sets
			// firstLoad.
			if (jsonStr != null) {
				
					SocialActivity.connectionError.setVisibility(View.GONE);
					
					for (int i = 0; i < socialArray.size(); i++) {
						System.out.println("SOCIAL ARRAY: "+socialArray.get(i).getName());

					}
					((SocialActivity)SocialActivity.c).populateGrid();
			}else{
				SocialActivity.connectionError.setVisibility(View.VISIBLE);
				SocialActivity.firstLoad = true;
			}
		}

	}


}
