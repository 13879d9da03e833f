/*
 * Picks a server base URL and wraps the POST requests made to it. setServices must run before any
 * request. Every request builds its URL from SERVICE_URL, which stays empty until then. Each
 * request sends the service password as a form field and passes one result to a Callback typed
 * Object: either the parsed reply or the string "error", so callers must check the type. The
 * OkHttp methods block the calling thread. The AQuery methods return at once and deliver the
 * result later.
 */
package com.calviza.tvonlineGen2.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StrictMode;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.calviza.tvonlineGen2.item.CategoryAndChannel;
import com.calviza.tvonlineGen2.item.Channels;
import com.calviza.tvonlineGen2.item.Notis;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ServerServices {
    /**
     * Empty until setServices runs. Because it is public and static, every caller in the process
     * shares it.
     */
    public static String SERVICE_URL = "";
    // The tvonline.url1 and tvonline.url2 system properties point them at another host.
    private static String url1 = System.getProperty("tvonline.url1", "https://primary-host.example");
    private static String url2 = System.getProperty("tvonline.url2", "https://backup-host.example");

    /**
     * A single Gson instance, shared by the OkHttp methods that map replies to item classes.
     */
    static Gson gson = new Gson();

    private static final String SERVICE_PASS = "YOUR_SERVICE_PASSWORD";

    /**
     * Blocks while isOnline probes url1, which can take up to the 10-second connect timeout. Only
     * url1 is tested; url2 is chosen without a check.
     */
    public static void setServices(Context context){
        if (isOnline(context,url1))
            SERVICE_URL = url1 + "/tv_online/call_json/";
        else
            SERVICE_URL = url2 + "/tv_online/call_json/";
    }

    /**
     * Returns true only when the device has a connected, available active network and a request to
     * urlString answers HTTP 200. Any other status code, a malformed URL or an I/O error returns
     * false.
     */
    public static boolean isOnline(Context context, String urlString)
    {
        // Allows the network request below to run on any thread. The relaxed policy stays in force
        // for the calling thread after this returns.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        ConnectivityManager connec = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connec.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
            URL url = null;
            try {
                url = new URL(urlString);
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setConnectTimeout(10000);
                urlc.connect();
                // getResponseCode waits for the status line. Any reply other than 200, for example
                // 404 or 500, returns false.
                int code = urlc.getResponseCode();
                urlc.disconnect();
                if (code == HttpURLConnection.HTTP_OK) return true;
                else return false;
            } catch (MalformedURLException e1) {
                e1.printStackTrace();
                return false;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else return false;
    }

    /**
     * Receives the result of a request: either the parsed reply or the string "error".
     */
    public interface Callback<T> {
        public void response(T response);
    }

    /**
     * Blocks until the whole reply is read. Gson maps the reply to CategoryAndChannel.
     */
    public static void getCategory(final Context context, final Callback<Object> callback) {
        String url = ServerServices.SERVICE_URL + "tv_one/get_data/category2";

        try {
            OkHttpClient client = new OkHttpClient();
            RequestBody body = new FormEncodingBuilder()
                    .add("password", SERVICE_PASS)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();

            Response response = client.newCall(request).execute();
            // The HTTP status code is not examined. Only an exception from the call or from
            // parsing leads to "error".
            String res = response.body().string();
            callback.response(gson.fromJson(res, CategoryAndChannel.class));
        }catch (Exception e){
            e.printStackTrace();
            callback.response("error");
        }
    }

    /**
     * Returns at once. AQuery posts the parameter map, and the GsonTransformer set through
     * transformer() converts the reply to Channels before the callback runs.
     */
    public static void getRandomChannel(final Context context,final Callback<Object> callback) {
        String url = ServerServices.SERVICE_URL + "tv_one/get_data/random_channel";
        AQuery aq = new AQuery(context);

        GsonTransformer gt = new GsonTransformer();

        Map<String, Object> params1 = new HashMap<>();
        params1.put("password", SERVICE_PASS);
        aq.transformer(gt).ajax(url, params1, Channels.class, new AjaxCallback<Channels>() {
            @Override
            public void callback(String url, Channels object, AjaxStatus status) {
                // Only HTTP 200 counts as success. Any other status, including the non-200 codes
                // AQuery uses for network failures, delivers "error".
                if(status.getCode() == HttpURLConnection.HTTP_OK){
                    callback.response(object);
                }else{
                    callback.response("error");
                }
            }
        });
    }

    /**
     * Reports a link problem for one channel. The ids are sent as decimal strings; for example,
     * channel 12 and link 3 post channel_id=12 and link_id=3. The reply is parsed as a JSONObject,
     * so a body that is not a JSON object yields "error".
     */
    public static void linkIssues(final Context context, int channelID, int linkID, final Callback<Object> callback) {
        String url = ServerServices.SERVICE_URL + "tv_one/get_data/link_issues";

        try {
            OkHttpClient client = new OkHttpClient();
            RequestBody body = new FormEncodingBuilder()
                    .add("password", SERVICE_PASS)
                    .add("channel_id", ""+channelID)
                    .add("link_id", ""+linkID)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();

            Response response = client.newCall(request).execute();
            String res = response.body().string();
            callback.response(new JSONObject(res));
        }catch (Exception e){
            e.printStackTrace();
            callback.response("error");
        }
    }

    /**
     * Same AQuery flow as getRandomChannel, except the reply is requested as a JSONObject.
     */
    public static void channelUser(final Context context, String channelName, String linkURL, final Callback<Object> callback) {
        String url = ServerServices.SERVICE_URL + "tv_one/get_data/channel_user";
        AQuery aq = new AQuery(context);
        GsonTransformer gt = new GsonTransformer();

        Map<String, Object> params1 = new HashMap<>();
        params1.put("password", SERVICE_PASS);
        params1.put("channel_name", channelName);
        params1.put("link_url",linkURL);

        aq.transformer(gt).ajax(url, params1, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject object, AjaxStatus status) {
                if(status.getCode() == HttpURLConnection.HTTP_OK){
                    callback.response(object);
                }else{
                    callback.response("error");
                }
            }
        });
    }

    /**
     * Same flow as linkIssues but with only the password field. The parsed JSONObject is passed to
     * the callback unchanged.
     */
    public static void getPictureScreen(final Context context, final Callback<Object> callback) {
        String url = ServerServices.SERVICE_URL + "tv_one/get_data/picture_screen";
        try {
            OkHttpClient client = new OkHttpClient();
            RequestBody body = new FormEncodingBuilder()
                    .add("password", SERVICE_PASS)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();

            Response response = client.newCall(request).execute();
            String res = response.body().string();
            callback.response(new JSONObject(res));
        }catch (Exception e){
            e.printStackTrace();
            callback.response("error");
        }
    }

    public static void getNotificationAlert(final Context context, final Callback<Object> callback) {
        String url = ServerServices.SERVICE_URL + "tv_one/get_data/notify";

        try {
            OkHttpClient client = new OkHttpClient();
            RequestBody body = new FormEncodingBuilder()
                    .add("password", SERVICE_PASS)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();

            Response response = client.newCall(request).execute();
            String res = response.body().string();
            callback.response(new JSONObject(res));
        }catch (Exception e){
            e.printStackTrace();
            callback.response("error");
        }
    }

    /**
     * Apart from getCategory, this is the only OkHttp method that maps the reply to an item class,
     * here Notis.
     */
    public static void getNotification(final Context context, final Callback<Object> callback) {
        String url = ServerServices.SERVICE_URL + "tv_one/get_data/notification";

        try {
            OkHttpClient client = new OkHttpClient();
            RequestBody body = new FormEncodingBuilder()
                    .add("password", SERVICE_PASS)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();

            Response response = client.newCall(request).execute();
            String res = response.body().string();
            callback.response(gson.fromJson(res, Notis.class));
        }catch (Exception e){
            e.printStackTrace();
            callback.response("error");
        }
    }

    /**
     * Posts to the version_code endpoint and passes back the raw JSONObject. Any comparison with
     * the installed version is up to the caller.
     */
    public static void getNotificationUpdate(final Context context, final Callback<Object> callback) {
        String url = ServerServices.SERVICE_URL + "tv_one/get_data/version_code";
        try {
            OkHttpClient client = new OkHttpClient();
            RequestBody body = new FormEncodingBuilder()
                    .add("password", SERVICE_PASS)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(body)
                    .build();

            Response response = client.newCall(request).execute();
            String res = response.body().string();
            callback.response(new JSONObject(res));
        }catch (Exception e){
            e.printStackTrace();
            callback.response("error");
        }
    }
}
