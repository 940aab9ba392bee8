/*
 * Sends HTTP requests and returns response bodies as strings or JSON objects, using two separate
 * stacks: requestString and requestJson build a fresh Apache HttpClient per call with headers
 * chosen by setHeaders, while post, getData and getDataS drive HttpURLConnection directly. Cookies
 * travel as one "name=value; domain=d" string, built by serializeCookie and parsed back by
 * deserializeCookie. Most failures are printed and turned into a return value rather than thrown:
 * null from the request and get methods, an empty string from post. Apart from the two timeout
 * constants, the class keeps no state of its own.
 */
package com.garmeria.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;


public class HttpUtil {

    /**
     * Selects both the request class built in requestString and the header set applied by
     * setHeaders; no other verbs are handled.
     */
    public enum HttpMethod {
        Get, Post, Put
    }

    /**
     * Put gets only the JSON Content-Type and Accept headers and ignores fakeHeaders. Get and Post
     * share Accept and Accept-Language, and with fakeHeaders they also get browser-style
     * User-Agent, Origin and Referer values. setHeader replaces any header of the same name, so
     * applying it twice is harmless.
     */
    private static void setHeaders(HttpUriRequest request, HttpMethod method, boolean fakeHeaders) {
        if (method == HttpMethod.Put) {
            request.setHeader("Content-Type", "application/json; charset=utf-8");
            request.setHeader("Accept", "application/json, text/javascript, */*; q=0.01");
        } else {
            if (method == HttpMethod.Get) {
                // Only Get marks the request as an XMLHttpRequest-style call.
                if (fakeHeaders) {
                    request.setHeader("X-Requested-With", "XMLHttpRequest");
                }
            } else if (method == HttpMethod.Post) {
                request.setHeader("Content-Type", "application/json; charset=utf-8");
            }
            request.setHeader("Accept", "application/json, text/javascript, */*; q=0.01");
            request.setHeader("Accept-Language", "en-US");
            if (fakeHeaders) {
                request.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64; Trident/7.0; rv:11.0) like Gecko");
                request.setHeader("Origin", "http://map.tehran.ir");
                request.setHeader("Referer", "http://map.tehran.ir/");
            }
        }
    }

    /**
     * Builds a new client for each call with the class timeouts (10 000 ms to connect, 20 000 ms
     * between reads) and Nagle's algorithm off, sends the request, and returns the body only for
     * status 200. Any other status, a thrown exception or a null method gives null. data is read
     * only for Post and Put.
     */
    public static String requestString(String url, HttpMethod method, String data, boolean fakeHeaders){
        String result = null;

        HttpParams parameters = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(parameters, NETWORK_CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(parameters, NETWORK_SOCKET_TIMEOUT);
        HttpConnectionParams.setTcpNoDelay(parameters, true);
        HttpClient client = new DefaultHttpClient(parameters);

        // Overrides the handler so that a non-200 status returns null instead of the
        // HttpResponseException the base handler raises for codes of 300 and above; a 404, for
        // example, quietly gives null.
        BasicResponseHandler handler = new BasicResponseHandler() {
            @Override
            public String handleResponse(HttpResponse response) throws IOException {
                // check response
                int status = response.getStatusLine().getStatusCode();
                return (status == 200) ? super.handleResponse(response) : null;
            }
        };

        try {
            if(method == HttpMethod.Get) {
                HttpGet request = new HttpGet(url);
                setHeaders(request, method, fakeHeaders);
                result = client.execute(request, handler);
            } else if (method == HttpMethod.Post) {
                HttpPost request = new HttpPost(url);
                // The body is encoded as UTF-8, matching the charset declared in the Content-Type
                // set by setHeaders.
                request.setEntity(new StringEntity(data, "utf-8"));
                setHeaders(request, method, fakeHeaders);
                result = client.execute(request, handler);
            } else if (method == HttpMethod.Put) {
                HttpPut request = new HttpPut(url);
                request.setEntity(new StringEntity(data, "utf-8"));
                setHeaders(request, method, fakeHeaders);
                result = client.execute(request, handler);
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            // Runs on success and failure alike, releasing the sockets of this call's client,
            // which is never reused.
            client.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * Defaults fakeHeaders to true, so callers of the shorter overloads send the browser-style
     * headers for Get and Post.
     */
    public static String requestString(String url, HttpMethod method, String data) {
        return requestString(url, method, data, true);
    }

    /**
     * Passes null data, which suits Get, since only Post and Put attach a body.
     */
    public static String requestString(String url, HttpMethod method) {
        return requestString(url, method, null);
    }


    /**
     * Returns null when the request failed, when the body is empty, or when the body is not a JSON
     * object; an array body such as [1] raises JSONException, which is printed.
     */
    public static JSONObject requestJson(String url, HttpMethod method, String data, boolean fakeHeaders) {
        String resultString = requestString(url, method, data, fakeHeaders);
        JSONObject result = null;
        if (resultString != null) {
            try {
                if (resultString.length() > 0) {
                    result = new JSONObject(resultString);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static JSONObject requestJson(String url, HttpMethod method, String data) {
        return requestJson(url, method, data, true);
    }

    public static JSONObject requestJson(String url, HttpMethod method) {
        return requestJson(url, method, null);
    }
	
	
	/**
	 * Uses the 20 000 ms socket timeout constant as the read timeout.
	 */
	public static String post(String url, String data, Cookie cookie) {
        return post(url, data, cookie, NETWORK_SOCKET_TIMEOUT);
    }

    /**
     * Sends data as UTF-8 JSON, with an optional cookie header, and returns the body with its line
     * breaks removed. timeout is in milliseconds and applies only to reads; connecting always uses
     * 10 000 ms. On 301, 302, 303 or 307 it posts the same data to the Location target, carrying
     * over the Set-Cookie value. A null data throws at getBytes, and the call then returns the
     * empty string.
     */
    public static String post(String url, String data, Cookie cookie, int timeout) {
        // Starts empty rather than null, so a failed post and an empty body both return "".
        String result = "";
        // each call's own, so that concurrent or later calls do not share them
        boolean redirect = false;
        OutputStream os = null;
        InputStream is = null;

        HttpURLConnection conn = null;

        try {
            URL address = new URL(url);
            conn = (HttpURLConnection) address.openConnection();
            conn.setConnectTimeout(NETWORK_CONNECTION_TIMEOUT);
            conn.setReadTimeout(timeout);
            HttpURLConnection.setFollowRedirects(true);
            // Let the system know that we want to do output
            conn.setDoOutput(true);

            // Specify POST method
            conn.setRequestMethod("POST");
            
            // Send the content type that we're gonna send to the server
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setInstanceFollowRedirects(true);
            if(cookie != null){
	            // The header also carries the domain attribute, in the format serializeCookie
	            // produces.
	            String cookieKeyValue = serializeCookie(cookie);
            	conn.setRequestProperty("Cookie", cookieKeyValue);
            }
            try {

                os = conn.getOutputStream();
                BufferedOutputStream bos = new BufferedOutputStream(os);
                try{
                    bos.write(data.getBytes("UTF-8"));
                    bos.flush();
                    try{
                        // Reading the status sends the request and waits for the reply, so the
                        // body must be fully written and flushed before this point.
                        int status = conn.getResponseCode();

                        // Only these four codes trigger the resend. Other non-200 codes fall
                        // through, and getInputStream throws for 400 and above, which leaves the
                        // result empty.
                        if (status != HttpURLConnection.HTTP_OK) {
                            if (status == HttpURLConnection.HTTP_MOVED_TEMP
                                    || status == HttpURLConnection.HTTP_MOVED_PERM
                                    || status == HttpURLConnection.HTTP_SEE_OTHER
                                    || status == 307)
                                redirect = true;
                        }


                        // An error in this block fails the whole post, which then returns "".
                        if (redirect) {
                            // get redirect url from "location" header field
                            String newUrl = conn.getHeaderField("Location");

                            // get the cookie if need, for login
                            String cookies = conn.getHeaderField("Set-Cookie");

                            // A missing Location header makes new URL(null) throw, so the call
                            // ends with the empty result.
                            address = new URL(newUrl);
                            // The first connection is dropped before the resend, so the reads
                            // below come only from the new one.
                            conn.disconnect();
                            conn = (HttpURLConnection) address.openConnection();
                            conn.setConnectTimeout(NETWORK_CONNECTION_TIMEOUT);
                            conn.setReadTimeout(timeout);
                            HttpURLConnection.setFollowRedirects(true);
                            conn.setDoOutput(true);
                            conn.setRequestProperty("Cookie", cookies);
                            conn.setRequestMethod("POST");
                            conn.setRequestProperty("Content-Type", "application/json");
                            conn.setInstanceFollowRedirects(true);

                            os = conn.getOutputStream();
                            BufferedOutputStream boss = new BufferedOutputStream(os);
                            boss.write(data.getBytes("UTF-8"));
                            boss.flush();
                        }


                        is = conn.getInputStream();
                        InputStream in = new BufferedInputStream(is);

                        StringBuilder sb = new StringBuilder();
                        // With no charset given, InputStreamReader uses the platform default,
                        // which is UTF-8 on Android.
                        BufferedReader br = new BufferedReader(new InputStreamReader(in));
                        try{
                            String inputLine;
                            // readLine drops line terminators, so a body with the lines "a" and
                            // "b" comes back as "ab".
                            while ((inputLine = br.readLine()) != null) {
                                sb.append(inputLine);
                            }
                            result = sb.toString();

                        } catch (Exception e){
                            e.printStackTrace();

                        } finally {
                            if(br != null){
                                try {
                                    br.close();
                                } catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();

                    } finally {
                        if(is != null){
                            try {
                                is.close();
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();

                } finally {

                    if(bos != null){
                        try {
                            bos.close();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();

            } finally {
                if(os != null){
                    try {
                        os.close();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();

        } finally {
            // Disconnect comes last, after the inner finally blocks have closed the reader, the
            // input stream and both output streams.
            if (conn != null) {
                conn.disconnect();
            }
        }

        return result;
    }

    /**
     * Returns null for a null cookie. Name a, value b and domain c give "a=b; domain=c", the form
     * deserializeCookie parses back.
     */
    public static String serializeCookie(Cookie cookie){
        String result = null;
        if(cookie != null){
            result = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
        }
        return result;
    }

    /**
     * Expects at least two ';'-separated parts, each containing '='. Example: "a=b; domain=c"
     * gives name a, value b, domain c. A value may hold '=' itself, so "a=x=y" gives x=y. A
     * missing part or '=' throws ArrayIndexOutOfBoundsException, and null throws
     * NullPointerException.
     */
    public static Cookie deserializeCookie(String cookie){
        BasicClientCookie result = null;
        String key;
        String value;
        String domain;
        String[] pairs  = cookie.split(";");
        key = pairs[0].split("=")[0].trim();
        value = pairs[0].split("=", 2)[1].trim();
        domain = pairs[1].split("=")[1].trim();
        result = new BasicClientCookie(key, value);
        result.setDomain(domain);
        return result;
    }


    public static String getData(String url, int connectionTimeoutSeconds){
        return getData(url, connectionTimeoutSeconds, null);
    }

    /**
     * A non-null string is parsed before any catch, so a malformed one throws out of this method.
     * The cookie path uses getDataS, which sets no timeouts; null falls back to getData(url).
     */
    public static String getData(String url, String serializedCookie){
        String result;
        if(serializedCookie != null){
            Cookie cookie = deserializeCookie(serializedCookie);
            result = getDataS(url, cookie);
        } else {
            result = getData(url);
        }
        return result;
    }

    /**
     * Passes 0 seconds, which leaves the connection's own default timeouts in place.
     */
    public static String getData(String url){
        return getData(url, 0);
    }

	/**
	 * connectionTimeoutSeconds is in seconds and applies to both connecting and reading: 5 gives
	 * 5000 ms for each. Values above 2147483 overflow the int product to a negative number, the
	 * setter throws, and the method returns null. It also returns null on any other failure,
	 * including a status of 400 or above. Lines are joined without separators.
	 */
	public static String getData(String uri, int connectionTimeoutSeconds, Cookie cookie) {
        String data = null;
        BufferedReader reader = null;
        try {
            StringBuilder sb;
            String line;
            URL url = new URL(uri);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            if(cookie != null){
                // Same format as serializeCookie, built inline.
                String cookieKeyValue = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
                con.setRequestProperty("Cookie", cookieKeyValue);
            }

            if(connectionTimeoutSeconds > 0){
                con.setConnectTimeout(connectionTimeoutSeconds * 1000);
                con.setReadTimeout(connectionTimeoutSeconds * 1000);
            }
            sb = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            while ((line = reader.readLine()) != null)
                sb.append(line);
            data = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
		return data;
	}
	
	/**
	 * Works like getData with a cookie but never sets timeouts, so the platform defaults apply.
	 */
	public static String getDataS(String uri, Cookie cookie) {
        String data = null;
        BufferedReader reader = null;
        try {
            StringBuilder sb;
            String line;
            URL url = new URL(uri);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            if(cookie != null){
                String cookieKeyValue = cookie.getName() + "=" + cookie.getValue() + "; domain=" + cookie.getDomain();
                con.setRequestProperty("Cookie", cookieKeyValue);
            }

            sb = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
            while ((line = reader.readLine()) != null)
                sb.append(line);
            data = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
		return data;
	}

    /**
     * Reports only whether the system has an active network that is connected or connecting; it
     * does not check that any host is reachable. No active network gives false.
     */
    public static boolean networkConnected(Context context) {  
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();  
        return (activeNetwork != null && activeNetwork.isConnectedOrConnecting());  
    }

    /**
     * Makes a real request to a fixed public address and returns true only for status 200; any
     * IOException gives false. Only the connect timeout is set, to 3000 ms, so reading the status
     * waits under the default read timeout.
     */
    public static boolean checkInternetConnection() {
        boolean connected = false;

        //set StrictMode to allow thread, otherwise it throws an NetworkOnMainThread exception
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        // The permissive policy stays on the calling thread after this method returns, not just
        // for this check.
        StrictMode.setThreadPolicy(policy);

        String urlStatusCode = "http://www.google.com";


        try {
            URL url = new URL(urlStatusCode);
            HttpURLConnection urlc = (HttpURLConnection) url.openConnection();

            urlc.setConnectTimeout(3000);

            urlc.connect();
            connected = (urlc.getResponseCode() == 200);
            urlc.disconnect();

        } catch (MalformedURLException e1) {
            e1.printStackTrace();

        }  catch (IOException e) {
            e.printStackTrace();

        }
        return connected;
    }

    /**
     * In milliseconds; requestString and post use it when connecting.
     */
    public static final int NETWORK_CONNECTION_TIMEOUT = 10000;
    /**
     * In milliseconds; the read timeout for requestString and the default read timeout for post.
     */
    public static final int NETWORK_SOCKET_TIMEOUT = 20000;
}
