/*
 * Wraps one shared static AsyncHttpClient that every request method goes through, so timeout and
 * cookie-store changes made by setTimeOut or setLocalCookieStore apply to all later requests. GET
 * overloads send a Map or RequestParams as query parameters. POST overloads send either form
 * parameters or a JSON body built from a Map. The Default variants post to defultUrl. Requests are
 * asynchronous, and results arrive only through the handler passed in.
 */
package com.obreto.netops.app.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONObject;

public class AsyncHttpHelper {
    private static String tagStr = "ahttp";

    /**
     * Shared by all callers, so replacing its cookie store or timeout affects every request made
     * afterwards.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    private static String defultContentType = "application/x-www-form-urlencoded";
    private static String defultUrl = "";
    public static String DEFULT_COOKIES_XML_NAME = "CookiePrefsFile";

    /** 获取client */
    public static AsyncHttpClient getClient() {
        return client;
    }

    /** 设置超时时间 */
    public static void setTimeOut(int timeOut) {
        // Values under one second count as unset and are replaced by ten seconds: 500 gives 10000,
        // while 1000 is kept. The unit is milliseconds.
        if (timeOut < 1000) {
            timeOut = 1000 * 10;
        }
        client.setTimeout(timeOut);
    }

    /**
     * 设置本地PersistentCookieStore
     */
    public static void setLocalCookieStore(PersistentCookieStore localcookieStore) {
        // A null store is ignored, so the client keeps the store it already has.
        if (localcookieStore != null) {
            client.setCookieStore(localcookieStore);
        }
    }

    /** 添加cookie并设置为本地cookie */
    public static void setLocalCookieStore(Context context, Cookie newcookie) {
        // PersistentCookieStore loads cookies saved earlier in SharedPreferences, so the new
        // cookie is added to those before the store is installed on the client.
        PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
        myCookieStore.addCookie(newcookie);
        setLocalCookieStore(myCookieStore);
    }

    /** 清除本地cookie */
    public static void clearLocalCookie(PersistentCookieStore localcookieStore) {
        localcookieStore.clear();
    }

    public static void clearAllLocalCookie(Context context) {
        // Clears whichever store getCookieStore finds on the client, and does nothing when none
        // has been installed.
        CookieStore cookies = getCookieStore(context);
        if (cookies != null) {
            cookies.clear();
        }
    }

    /**
     * 获取默认的CookieStore
     */
    public static CookieStore getCookieStore(Context context) {
        // The context argument is unused. The store is read from the client's HTTP context, where
        // setCookieStore places it, and is null when none was set.
        return (CookieStore) client.getHttpContext().getAttribute(ClientContext.COOKIE_STORE);
    }

    /**
     * 获取存放cookie值的SharedPreferences
     */
    public static SharedPreferences getCookieSharedPreferences(Context context) {
        // Mode 0 is Context.MODE_PRIVATE.
        return context.getSharedPreferences(DEFULT_COOKIES_XML_NAME, 0);
    }

    /* ============get请求 */
    /** 执行get请求 */
    public static void doGet(Context context, String url, AsyncHttpResponseHandler responseHandler) {
        client.get(context, url, responseHandler);
    }

    public static void doGet(Context context, String url, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
        client.get(context, url, params, responseHandler);
    }

    /** 执行GET请求 */
    public static void doGet(Context context, String url, Map<String, String> params,
            AsyncHttpResponseHandler responseHandler) {
        // Each map entry becomes one query parameter; for example, {"page":"2"} adds page=2 to the
        // URL.
        doGet(context, url, new RequestParams(params), responseHandler);
    }

    /** doGet */
    public static void doGet(Context context, String url, RequestParams params, TextHttpResponseHandler responseHandler,
            Header[] headers) {
        client.get(context, url, headers, params, responseHandler);
    }

    /* =============== post请求 =============== */

    /** doPost json */
    public static void doPost(Context context, String url, String contentType, Map<?, ?> params,
            AsyncHttpResponseHandler responseHandler, Header[] headers) throws Exception {
        // The body is the map as JSON in UTF-8 bytes, for example {"a":1,"b":2}.
        ByteArrayEntity entity = new ByteArrayEntity(new JSONObject(params).toString().getBytes("UTF-8"));
        // contentType is passed separately because the byte entity carries none, so the caller
        // chooses the Content-Type header for the JSON body.
        client.post(context, url, headers, entity, contentType, responseHandler);
    }

    /** 执行POST请求 */
    public static void doPost(Context context, String url, String contentType, Map<?, ?> params,
            AsyncHttpResponseHandler responseHandler) throws Exception {
        // Builds the same UTF-8 JSON body as the overload with headers, then sends it without
        // extra headers through the ByteArrayEntity overload.
        ByteArrayEntity entity = new ByteArrayEntity(new JSONObject(params).toString().getBytes("UTF-8"));
        doPost(context, url, contentType, entity, responseHandler);
    }

    /** 执行POST请求 */
    public static void doPost(Context context, String url, String contentType, ByteArrayEntity entity,
            AsyncHttpResponseHandler responseHandler) {
        client.post(context, url, entity, contentType, responseHandler);
    }

    /** doPost */
    public static void doPost(Context context, String url, RequestParams params,
            AsyncHttpResponseHandler responseHandler) {
        client.post(context, url, params, responseHandler);
    }

    /** doPost，不带Context */
    public static void doPost(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(url, params, responseHandler);
    }

    /** 执行Post请求，用默认URL */
    public static void doPostDefault(RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(defultUrl, params, responseHandler);
    }

    /** doPostJson请求 */
    public static void doPostJson(Context context, String url, String contentType, String jsonStr,
            JsonHttpResponseHandler responseHandler) throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        // The JSON string is not merged into the body. It travels as the string value of a "json"
        // key beside fixed "appkey" and "appsecret" entries, and the Map overload of doPost then
        // serialises all three into one JSON object.
        params.put("appkey", "YOUR_APP_KEY");
        params.put("appsecret", "YOUR_APP_SECRET");
        params.put("json", jsonStr);

        doPost(context, url, contentType, params, responseHandler);
    }

    /** doPostJson请求,用默认URL */
    public static void doPostJsonDefault(Context context, String jsonStr, JsonHttpResponseHandler responseHandler)
            throws Exception {
        doPostJson(context, defultUrl, defultContentType, jsonStr, responseHandler);
    }

    /** 提交并获取字串 */
    public static void doPostText(String url, Map<?, ?> params, TextHttpResponseHandler responseHandler) {
        RequestParams reqparams = new RequestParams();
        // Keys and values go through String.valueOf, so a value of 5 is sent as "5" and a null
        // value as the text "null". A null map throws NullPointerException.
        for (Map.Entry<?, ?> entry : params.entrySet()) {
            reqparams.put(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
        }
        doPost(url, reqparams, responseHandler);
    }

    /** doPostText请求,用默认URL */
    public static void doPostTextDefault(Map<?, ?> params, TextHttpResponseHandler responseHandler) {
        doPostText(defultUrl, params, responseHandler);
    }

}
