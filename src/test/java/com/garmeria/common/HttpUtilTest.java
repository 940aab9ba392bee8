/*
 * Sends requests through HttpUtil to StubServer's echo endpoint, which replies with JSON
 * describing what it received: the method, the body and the headers by lower-case name. Each check
 * can therefore read back exactly what HttpUtil sent. The status and delay query parameters and
 * the redirect path steer the server into error codes, slow replies and redirects. Covered here
 * are the header sets chosen by method and flag, the rule that only status 200 yields a body,
 * cookies sent by post and getData, redirects, timeouts, cookie text round trips and the
 * network-state check.
 */
package com.garmeria.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.garmeria.stubs.StubServer;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {

    private static final String ECHO = "http://echo.example/echo";

    @Before
    public void services() throws Exception {
        StubServer.start();
    }

    /**
     * Returns the echo's headers object, keyed by lower-case header name.
     */
    private static JSONObject headers(JSONObject echo) throws Exception {
        return echo.getJSONObject("headers");
    }

    @Test
    public void getPostAndPutSendTheirHeaders() throws Exception {
        // The two-argument form adds a browser-like set of headers: XMLHttpRequest, an origin, a
        // Mozilla user agent and en-US as language.
        JSONObject get = HttpUtil.requestJson(ECHO, HttpUtil.HttpMethod.Get);
        assertEquals("GET", get.getString("method"));
        assertEquals("XMLHttpRequest", headers(get).getString("x-requested-with"));
        assertEquals("http://map.tehran.ir", headers(get).getString("origin"));
        assertTrue(headers(get).getString("user-agent").startsWith("Mozilla/5.0"));
        assertEquals("en-US", headers(get).getString("accept-language"));

        // With the last flag false, the XMLHttpRequest and origin headers are left out.
        JSONObject plainGet = HttpUtil.requestJson(ECHO, HttpUtil.HttpMethod.Get, null, false);
        assertFalse(headers(plainGet).has("x-requested-with"));
        assertFalse(headers(plainGet).has("origin"));

        // A POST body is sent as UTF-8 JSON, and the non-ASCII character comes back unchanged.
        JSONObject post = HttpUtil.requestJson(ECHO, HttpUtil.HttpMethod.Post, "{\"a\":\"ب\"}", false);
        assertEquals("POST", post.getString("method"));
        assertEquals("{\"a\":\"ب\"}", post.getString("body"));
        assertEquals("application/json; charset=utf-8", headers(post).getString("content-type"));
        assertEquals("en-US", headers(post).getString("accept-language"));
        assertFalse(headers(post).has("referer"));

        // With the flag true and a body, a JSON accept header is sent, and accept-language and
        // origin are dropped.
        JSONObject put = HttpUtil.requestJson(ECHO, HttpUtil.HttpMethod.Put, "{}", true);
        assertEquals("PUT", put.getString("method"));
        assertEquals("application/json; charset=utf-8", headers(put).getString("content-type"));
        assertEquals("application/json, text/javascript, */*; q=0.01", headers(put).getString("accept"));
        assertFalse(headers(put).has("accept-language"));
        assertFalse(headers(put).has("origin"));
    }

    @Test
    public void onlyStatus200GivesABody() {
        // Each of these yields null: a non-200 status (201 counts too), a POST without a body, a
        // null method, and an unreachable host.
        assertNull(HttpUtil.requestString(ECHO + "?status=404", HttpUtil.HttpMethod.Get));
        assertNull(HttpUtil.requestString(ECHO + "?status=201", HttpUtil.HttpMethod.Post, "{}"));
        assertNull(HttpUtil.requestString(ECHO, HttpUtil.HttpMethod.Post));
        assertNull(HttpUtil.requestString(ECHO, null, "{}"));
        assertNull(HttpUtil.requestString("http://nowhere.example/", HttpUtil.HttpMethod.Get));
        assertEquals("1", HttpUtil.requestString(
                "http://accounts.example/ProfileManager/SafaAccountProvider.svc/Json/authenticate?accountname=ali@example.com&password=secret",
                HttpUtil.HttpMethod.Get));
        // requestJson gives null for the authenticate call with other credentials.
        assertNull(HttpUtil.requestJson(
                "http://accounts.example/ProfileManager/SafaAccountProvider.svc/Json/authenticate?accountname=x&password=y",
                HttpUtil.HttpMethod.Get));
    }

    @Test
    public void postSendsBodyAndCookieAndFollowsARedirect() throws Exception {
        // deserializeCookie parses name=value and the domain attribute, and post sends the cookie
        // as that same text in the Cookie header.
        Cookie cookie = HttpUtil.deserializeCookie("session=abc; domain=echo.example");
        JSONObject echo = new JSONObject(HttpUtil.post(ECHO, "{\"n\":1}", cookie));
        assertEquals("POST", echo.getString("method"));
        assertEquals("{\"n\":1}", echo.getString("body"));
        assertEquals("session=abc; domain=echo.example", headers(echo).getString("cookie"));
        // post sends plain application/json, without the charset that requestJson adds.
        assertEquals("application/json", headers(echo).getString("content-type"));

        // the connection itself follows a redirect to the same protocol, as a GET
        assertEquals("GET", new JSONObject(HttpUtil.post(ECHO + "/redirect", "{\"n\":2}", null)).getString("method"));
        // one to another protocol takes post's own hop: the body again, with the redirect's cookie
        HttpsURLConnection.setDefaultSSLSocketFactory(StubServer.trustingContext().getSocketFactory());
        JSONObject hop = new JSONObject(HttpUtil.post(ECHO + "/redirect?to=https", "{\"n\":3}", cookie));
        assertEquals("POST", hop.getString("method"));
        assertEquals("{\"n\":3}", hop.getString("body"));
        assertEquals("hop=1", headers(hop).getString("cookie"));
        // post returns an empty string, not null, in three cases: a 500 status, a reply slower
        // than the given timeout (a 2500 ms delay against 1000), and a null body.
        assertEquals("", HttpUtil.post(ECHO + "?status=500", "{}", null));
        assertEquals("", HttpUtil.post(ECHO + "?delay=2500", "{}", null, 1000));
        assertEquals("", HttpUtil.post(ECHO, null, null));
    }

    @Test
    public void getDataSendsTheCookieAndKeepsItsTimeout() throws Exception {
        BasicClientCookie cookie = new BasicClientCookie("id", "42");
        cookie.setDomain("echo.example");
        // getData and getDataS both send the cookie as "name=value; domain=..." text, just as post
        // does.
        assertEquals("id=42; domain=echo.example",
                headers(new JSONObject(HttpUtil.getData(ECHO, 5, cookie))).getString("cookie"));
        assertEquals("id=42; domain=echo.example",
                headers(new JSONObject(HttpUtil.getDataS(ECHO, cookie))).getString("cookie"));
        // A timeout of 1 fails against a 2500 ms delay and gives null, while a timeout of 0 still
        // returns the 100 ms reply.
        assertNull(HttpUtil.getData(ECHO + "?delay=2500", 1, null));
        assertEquals("GET", new JSONObject(HttpUtil.getData(ECHO + "?delay=100", 0, null)).getString("method"));
    }

    @Test
    public void cookieTextRoundTripsAndNetworkState() {
        BasicClientCookie cookie = new BasicClientCookie(".ASPXFORMSAUTH", "T0K3N");
        cookie.setDomain("streetview.reports-host.example");
        // serializeCookie and deserializeCookie invert each other for name, value and domain, and
        // null serializes to null.
        Cookie back = HttpUtil.deserializeCookie(HttpUtil.serializeCookie(cookie));
        assertEquals(".ASPXFORMSAUTH", back.getName());
        assertEquals("T0K3N", back.getValue());
        assertEquals("streetview.reports-host.example", back.getDomain());
        assertNull(HttpUtil.serializeCookie(null));

        Context app = RuntimeEnvironment.getApplication();
        assertTrue(HttpUtil.networkConnected(app));
        // Robolectric reports a connected network by default; clearing the active network info
        // makes networkConnected return false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(HttpUtil.networkConnected(app));
    }
}
