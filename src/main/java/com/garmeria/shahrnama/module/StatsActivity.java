/*
 * Shows request, user and download counts from a remote reporting service, both as all-time totals
 * and for one day that the next and previous buttons step through. On start, a background task
 * logs on and keeps the authentication cookie; after that, on the main thread, the totals and
 * today's figures are requested. Each figure is fetched by its own task on a shared pool and
 * written into its text view, which shows "..." while pending and "*" on failure. The pendings
 * counter ties the four daily requests together, so day navigation is re-enabled only after the
 * last of them finishes.
 */
package com.garmeria.shahrnama.module;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garmeria.common.CityConstants;
import com.garmeria.map.MapActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class StatsActivity extends Activity {
	private static final String root = "http://streetview.reports-host.example/reports";
	private static final String authSvc = "/Authentication.svc/json/";
	private static final String reportsSvc = "/ShahrnamaReports.svc/json/";
	
	/**
	 * The day shown; it starts as the current time and moves by whole days in loadDay.
	 */
	private Date date = new Date();
	/**
	 * Null until a log-on succeeds; loadTotals and loadDay skip their requests while it is null.
	 */
	private Cookie cookie = null;
	/**
	 * Up to ten requests run at once, enough for the four totals and the four daily figures
	 * together.
	 */
	private Executor executor = Executors.newFixedThreadPool(10);
	/**
	 * Count of daily requests still running; it is set on the main thread and decremented in
	 * onPostExecute, which also runs on the main thread.
	 */
	private volatile int pendings;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stats);
		
		this.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadDay(1);
			}
		});

		this.findViewById(R.id.prev).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadDay(-1);
			}
		});
		
		this.findViewById(R.id.blocked_map).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StatsActivity.this, MapActivity.class);
				// Opens the map at zoom 10 centred on Tehran; getCenter's result is read as
				// latitude at index 0 and longitude at index 1.
				intent.putExtra(MapActivity.EXTRA_ZOOM, 10);
				intent.putExtra(MapActivity.EXTRA_LAT, CityConstants.getCenter(CityConstants.TEHRAN)[0]);
				intent.putExtra(MapActivity.EXTRA_LNG, CityConstants.getCenter(CityConstants.TEHRAN)[1]);
				StatsActivity.this.startActivity(intent);
			}
		});
		
		new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				// The network log-on runs off the main thread; onPostExecute then starts the loads
				// on the main thread, after cookie has been set or left null.
				authenticate();
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				loadTotals();
				loadDay(0);
			}
			
		}.execute();
	}

	private void authenticate()
	{
		// Cleared first so that a failed log-on leaves no earlier cookie in use.
		this.cookie = null;
		
		try {
			JSONObject js = new JSONObject();
			js.put("userName", "YOUR_USERNAME");
			js.put("password", "YOUR_PASSWORD");
			
			HttpPost request = new HttpPost(root + authSvc + "Logon");
			request.setHeader("Content-Type", "application/json; charset=utf-8");
			request.setHeader("Accept", "application/json, text/javascript, */*");
			request.setEntity(new StringEntity(js.toString()));
			
			HttpClient client = new DefaultHttpClient();
			client.execute(request, new BasicResponseHandler());
			request.setEntity(null);

			// keep the forms-authentication cookie for the report requests
			for(Cookie c : ((AbstractHttpClient)client).getCookieStore().getCookies()) {
				if(c.getName().equals(".ASPXFORMSAUTH")) {
					this.cookie = c;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Totals are posted with no request body and do not count toward pendings.
	 */
	private void updateAsync(final int controlId, final String method) {
		updateAsync(controlId, method, null, false);
	}
	
	private void updateAsync(final int controlId, final String method, final String data, final boolean isDaily) {
		new AsyncTask<Void, Void, String>() {
			
			@Override
			protected void onPreExecute() {
				((TextView)findViewById(controlId)).setText("...");
			}
			
			@Override
			protected String doInBackground(Void... params) {
				String result = null;
				
				try	{
					// The method name is appended to the reports service path, e.g. GetUsersCount.
					HttpPost request = new HttpPost(root + reportsSvc + method);
					request.setHeader("Accept", "application/json, text/javascript, */*");
					if (data != null) {
						request.setHeader("Content-Type", "application/json; charset=utf-8");
						request.setEntity(new StringEntity(data));
					}
					
					// A new client is made for each request and given the stored log-on cookie.
					HttpClient client = new DefaultHttpClient();
					((AbstractHttpClient)client).getCookieStore().addCookie(cookie);
					
					// BasicResponseHandler returns the body as a string and throws for status
					// codes of 300 and above, which leaves result null.
					result = client.execute(request, new BasicResponseHandler());
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return result;
			}
			
			@Override
			protected void onPostExecute(String result) {
				((TextView)findViewById(controlId)).setText(result == null ? "*" : result);
				
				// re-enable day navigation once all daily requests are done
				if (isDaily && --pendings == 0) {
					findViewById(R.id.next).setEnabled(true);
					findViewById(R.id.prev).setEnabled(true);
				}
			}
			
		}.executeOnExecutor(executor);
	}
	
	private void loadTotals() {
		if (this.cookie != null) {
			updateAsync(R.id.total_requests, "GetTotalRequestsCount");
			updateAsync(R.id.total_blocked, "GetTotalBlockedRequestsCount");
			updateAsync(R.id.total_users, "GetTotalUsersCount");
			updateAsync(R.id.total_android, "GetTotalAndroidDownloadsCount");
		}
	}
	
	private void loadDay(int delta) {
		// without a log-on no daily request runs to enable them again
		findViewById(R.id.next).setEnabled(this.cookie == null);
		findViewById(R.id.prev).setEnabled(this.cookie == null);
		
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Calendar.add rolls the month and year over as needed, e.g. adding 1 to the last day of a
		// month gives the first day of the next.
		c.add(Calendar.DATE, delta);
		date = c.getTime();
		
		((TextView)findViewById(R.id.date)).setText(new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(date));
        
		if (this.cookie != null) {
        	// The same JSON body, holding the day's epoch milliseconds, is sent with each of the
        	// four daily requests.
        	JSONObject js = new JSONObject();
        	
        	try	{
        		// WCF JSON date format
        		js.put("datetime", "/Date(" + date.getTime() + ")/");
        	} catch (Exception e) {
        		e.printStackTrace();
        	}

        	// Set before the four requests start, since each completion decrements it and the
        	// fourth brings it to zero.
        	pendings = 4;
        	
        	updateAsync(R.id.requests, "GetRequestsCount", js.toString(), true);
        	updateAsync(R.id.blocked, "GetBlockedRequestsCount", js.toString(), true);
        	updateAsync(R.id.users, "GetUsersCount", js.toString(), true);
        	updateAsync(R.id.android, "GetAndroidDownloadsCount", js.toString(), true);
        }
    }
}
