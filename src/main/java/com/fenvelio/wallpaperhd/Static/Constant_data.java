package com.fenvelio.wallpaperhd.Static;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.fenvelio.wallpaperhd.Fragment.FavoriteFragment;
import com.fenvelio.wallpaperhd.MainActivity;
import com.fenvelio.wallpaperhd.SplashActivity;
import com.fenvelio.wallpaperhd.UserPrefrance;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;

/**
 * State shared by the screens, and the helpers they call. BASE_URL is the API address; a run
 * points it at the server it uses.
 */
public class Constant_data {
    public static String BASE_URL = "http://localhost:8080/api";
    public static String device_details = Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;

    public static boolean appatart = false;
    public static String categoryid = "";
    public static JSONArray jsonArray = new JSONArray();
    public static JSONArray jsonMainArray = new JSONArray();
    public static JSONArray jsonFavArray = new JSONArray();
    /** The get_wallpapers response of each visited category, under "category" plus its id. */
    public static HashMap<String, String> TempararyValue = new HashMap<String, String>();
    public static UserPrefrance userPrefrance = new UserPrefrance();
    public static MainActivity mainActivity;
    public static SplashActivity splashActivity;
    public static FavoriteFragment favoriteFragment;

    public static boolean isNetworkAvailableornot(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Loads the saved lists from the "WallPaper" preferences. LaunchScreen reads false until
     * MainActivity has shown the first-launch hint once.
     */
    public static void getData(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("WallPaper", Context.MODE_PRIVATE);
        userPrefrance = new UserPrefrance();
        userPrefrance.mainLists = prefs.getString("mainLists", "");
        userPrefrance.favoriteLists = prefs.getString("favoriteLists", "");
        userPrefrance.categoryLists = prefs.getString("categoryLists", "");
        UserPrefrance.LaunchScreen = prefs.getBoolean("LaunchScreen", false);
    }

    public static void setUserData(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("WallPaper", Context.MODE_PRIVATE).edit();
        editor.putString("mainLists", userPrefrance.mainLists);
        editor.putString("favoriteLists", userPrefrance.favoriteLists);
        editor.putString("categoryLists", userPrefrance.categoryLists);
        editor.putBoolean("LaunchScreen", UserPrefrance.LaunchScreen);
        editor.commit();
    }

    public static void showAlertMsg(Context context, String title, String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setPositiveButton("OK", null);
        alert.create().show();
    }

    /**
     * Where a page loads wallpaper id from: the file DownlaodService saved, once it is there, else
     * the url.
     */
    public static String download_content(String url, String id, Context context) {
        File file = new File(context.getExternalFilesDir(null), "Wallpaper" + File.separator + "wp" + id + ".jpg");
        if (file.exists()) {
            return "file://" + file.getAbsolutePath();
        }
        return url;
    }
}
