/*
 * Static helpers for network state, Gson conversion, screen measurement, exiting the app and
 * sending feedback mail. getSizeDisplay and exit cast the Context to Activity, so they must be
 * given an Activity. randomChannelSize combines getSizeDisplay and dpToPx to size grid tiles from
 * COLUMN and MARGIN.
 */
package com.calviza.tvonlineGen2.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.calviza.tvonlineGen2.R;

public class Utils {

    /**
     * These three values are the possible results of getConnectivityStatus.
     */
    public static int TYPE_NOT_CONNECTED = 0;
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int RESULT_ADD_CHANNEL = 100;
    public static int RESULT_VIDEO_VIEW = 101;

    public static int COLUMN = 5;
    public static int MARGIN = 8;
    public static int round_icon = 12;

    /**
     * Any active network other than Wi-Fi or mobile, such as Ethernet, also returns
     * TYPE_NOT_CONNECTED.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            if(activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return TYPE_WIFI;

            if(activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return TYPE_MOBILE;
        }
        return TYPE_NOT_CONNECTED;
    }

    /**
     * A network that is still connecting also counts, and no request is made.
     * ServerServices.isOnline, by contrast, also requires a 200 reply.
     */
    public static boolean isConnectInternet(Context context){
        boolean isConnect = false;
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn != null){
            NetworkInfo info = conn.getActiveNetworkInfo();
            if (info != null && info.isConnectedOrConnecting()){
                isConnect = true;
            }
        }
        return isConnect;
    }

    /**
     * Serializes cac as type classT. Storage pairs each call with ObjFromJson using the same
     * class.
     */
    public static <T> String ObjToJson(Class<T> classT, Object cac){
        Gson gson = new Gson();
        String res = gson.toJson(cac, classT);
        return res;
    }

    /**
     * Returns a plain Object, so callers must cast. Storage casts to the class it passed in.
     */
    public static <T> Object ObjFromJson(Class<T> classT,String input){
        Gson gson = new Gson();
        Object obj = gson.fromJson(input, classT);
        return obj;
    }

    public static int getSizeDisplay(Context context, String object) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int size = 0;
        // Any string other than "w" returns the height.
        if(object.equals("w"))
            size = displaymetrics.widthPixels;
        else
            size = displaymetrics.heightPixels;

        return size;
    }

    /**
     * For example, 8 dp at density 3.0 gives 24.0 px. pxToDp divides by the same density to
     * convert back.
     */
    public static double dpToPx(Context context, double valueInDp) {
        double result = 0;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        result = valueInDp * metrics.density;
        return result;
    }

    public static double pxToDp(Context context, double valueInPx) {
        double result = 0;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        result = valueInPx / metrics.density;
        return result;
    }

    /**
     * Tile width for COLUMN columns with MARGIN dp gaps at both edges and between tiles. For
     * example, 1080 px at density 3 gives 1080 - 6 * 24 = 936, and 936 / 5 = 187 px.
     */
    public static float randomChannelSize(Context context){
        float rcSize = 0.0f;
        // dpToPx returns a double, so the subtraction is done in double before the cast to float.
        rcSize = (float) (getSizeDisplay(context,"w") - ((COLUMN + 1) * dpToPx(context,MARGIN)));
        // The cast applies to rcSize before the division, so this is integer division and any
        // fraction is dropped.
        rcSize = (int) rcSize / COLUMN;
        return (int)rcSize;
    }

    public static void exit(final Context context){
        ((Activity) context).finish();
        // finish only schedules the activity to close; System.exit then ends the whole process
        // right away.
        System.exit(0);
    }

    public static void feedbackEmail(final Context context){
        Intent email = new Intent(Intent.ACTION_SEND);
        String emailTo[] = {"feedback@mail.example", "support@mail.example"};
        email.putExtra(Intent.EXTRA_EMAIL, emailTo);

        email.putExtra(Intent.EXTRA_SUBJECT, "Feedback App "+context.getString(R.string.app_name));
        email.putExtra(Intent.EXTRA_TEXT, "Description : \n\n\n\n\n\n");

        // The message/rfc822 type limits the chooser to apps that handle mail. The body starts
        // with a label followed by blank lines for the user to fill in.
        email.setType("message/rfc822");
        context.startActivity(Intent.createChooser(email, "Choose an Email :"));
    }
}
