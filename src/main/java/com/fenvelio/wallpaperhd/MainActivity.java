/*
 * Runs the wallpaper app's main screen. It hosts a navigation drawer of categories and swaps the
 * content fragment, shows banner and interstitial ads, keeps the screen awake while visible, and
 * reports the device and its sessions to a backend. onCreate binds the views and asks for storage
 * permissions; getPermissions fills the drawer, from the network or from the cached category JSON,
 * once both permissions are granted, then shows the first category through updateDisplay. When
 * online, registration runs as a chain: addUserApplication (only without a stored app_id), then
 * addUpdateUser, then addUpdateSession, whose stored user id also gates the pause and resume
 * session reports. State is shared through static fields, Constant_data and the "WallPaper"
 * preferences.
 */
package com.fenvelio.wallpaperhd;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.splunk.mint.Mint;
import com.fenvelio.wallpaperhd.Adapter.CustomAdapter;
import com.fenvelio.wallpaperhd.Fragment.FavoriteFragment;
import com.fenvelio.wallpaperhd.Fragment.SlidingFragment;
import com.fenvelio.wallpaperhd.Static.CircleImageView;
import com.fenvelio.wallpaperhd.Static.Constant_data;
import com.fenvelio.wallpaperhd.Static.Database_users;
import com.fenvelio.wallpaperhd.Static.RowItem;
import com.fenvelio.wallpaperhd.Static.dbvalue;
import com.fenvelio.wallpaperhd.net.INetCallBack;
import com.fenvelio.wallpaperhd.net.ZyNet;
import com.fenvelio.wallpaperhd.util.UserFunctions;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class MainActivity extends Activity {
    /**
     * Assigned in onCreate before getPermissions and loadFullscreenAd run; both read it, so
     * neither may be called earlier.
     */
    static Activity activity;
    /**
     * Assigned to this activity near the end of onCreate.
     */
    public static Context finalcontect;
    private static final String TAG = "MainActivity";
    /**
     * Obtained from the application's tracker in onCreate; updateDisplay and the favorite header
     * clicks send through it, so they need onCreate to have run first.
     */
    public static Tracker mTracker;
    /**
     * Null until the Firebase success callback in getRegId stores the token; addUpdateUser reads
     * it at the moment its request is built.
     */
    public String regid = null;
    /**
     * Holds the drawer position of the last item click handled by SlideitemListener.
     */
    int finalposition = 0;
    /**
     * The fragment that the next delayed transaction will install. Each posted runnable reads this
     * field when it fires, not when it was posted, so a second assignment within 250 ms decides
     * what both runnables show.
     */
    Fragment fragment = null;
    Uri mImageUri;
    String accessToken = "";
    /**
     * Created while the activity is constructed on the main thread, so every runnable posted here,
     * including the fragment swaps and the interstitial show, runs on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Replaced with a new instance by every call to loadFullscreenAd.
     */
    InterstitialAd mInterstitialAd;
    private InputStream is;
    String msg;
    /**
     * The single request helper shared by checkdeviceid and getallcategorybackground; each one
     * closes any previous helper before creating its own, and its callback closes it again when
     * the response arrives.
     */
    ZyNet mNet;
    private Dialog progressbarfull;
    String androidid;
    /**
     * Preference file "WallPaper" holds app_id, analytic_user_id, the signup fields saved by
     * checkdeviceid and nothing else written here.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String userid;
    String profile_pic;
    UserFunctions userfunction;
    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    public static AdView mAdView;
    private ActionBarDrawerToggle mDrawerToggle;
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private static LinearLayout layout_drawer;
    public static ImageView menu;
    private CustomAdapter adapter;
    String[] menutitles;
    TypedArray menuIcons;
    public static ImageView add;
    private String requests = "";

    /**
     * Shows the interstitial only if it has finished loading when the runnable fires; start posts
     * it 2 s later and stop removes it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
    };

    private List<RowItem> rowItems;
    TypedArray agenticon;
    public static CircleImageView photo;
    public static TextView title;
    /**
     * Time in ms of the previous back press; 0 makes the first press of a session always count as
     * a single press.
     */
    long lastClickTime = 0;
    String deviceinfo;
    String packageName = "";
    String appId = "";
    String osVersion = "";
    String appVersion = "";
    String timeZone = "";
    String timeZoneAbbrevation = "";
    private PowerManager pm;
    private PowerManager.WakeLock wakeLock;
    String phoneName = "";
    /**
     * The analytic user id. It is empty until it is loaded from preferences or returned by
     * addUpdateUser, and while empty onPause and onResume send no session report.
     */
    String userId = "";
    String appName;
    int index = 0;
    /**
     * Two back presses less than 500 ms apart finish the activity.
     */
    private static final long DOUBLE_CLICK_TIME_DELTA = 500;
    /**
     * Overlay shown only on the first launch; txtOk hides it.
     */
    RelativeLayout firstLunch;
    TextView txtOk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Mint.initAndStartSession(MainActivity.this.getApplication(), "YOUR_MINT_API_KEY");

        activity = this;
        // The cast requires the application class to be AnalyticsApplication, or onCreate fails
        // here.
        mTracker = ((AnalyticsApplication) MainActivity.this.getApplication()).getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
        mTracker.enableAdvertisingIdCollection(true);
        mTracker.setScreenName("Wallpaper screen");

        // SetContent must come first: setAllCodeListener uses menu and txtOk, and getPermissions
        // may fill mDrawerList and layout_drawer right away when offline.
        SetContent();
        setAllCodeListener();
        getPermissions();
        // Lets other classes reach this activity through Constant_data.
        Constant_data.mainActivity = this;

        // The secure ANDROID_ID is the user_unique_id in checkdeviceid and is also passed to
        // add_update_user.
        androidid = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        prefs = this.getSharedPreferences("WallPaper", this.MODE_PRIVATE);
        editor = prefs.edit();
        // These two stored values decide which registration chain starts further down and whether
        // session reports can be sent.
        userId = prefs.getString("analytic_user_id", "");
        appId = prefs.getString("app_id", "");

        // The launch flag is set and persisted at once, so the overlay is hidden on every later
        // start even if OK is never tapped.
        Constant_data.getData(this);
        if (!Constant_data.userPrefrance.LaunchScreen) {
            firstLunch.setVisibility(View.VISIBLE);
            Constant_data.userPrefrance.LaunchScreen = true;
            Constant_data.setUserData(this);
        } else {
            firstLunch.setVisibility(View.GONE);
        }

        packageName = getApplicationContext().getPackageName();
        // SDK level N and release string R give "N (R)".
        this.osVersion = Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")";
        appName = getResources().getString(R.string.app_name);

        // If the package lookup fails, appVersion stays "" and is sent that way.
        try {
            appVersion = getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // timeZone is the long display name of the default zone, and the abbreviation is its short
        // standard-time name (daylight flag false). Both go to add_update_user.
        timeZone = TimeZone.getDefault().getDisplayName();
        timeZoneAbbrevation = Calendar.getInstance().getTimeZone().getDisplayName(false, TimeZone.SHORT);

        // Loads the banner; loadAdd reloads the same static view later.
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        MobileAds.initialize(this, getString(R.string.admobID));

        // The new interstitial shows itself from onAdLoaded as soon as it loads, without waiting
        // for start.
        loadFullscreenAd();

        deviceinfo = android.os.Build.MODEL;
        finalcontect = this;

        // FULL_WAKE_LOCK keeps the screen and keyboard backlight fully bright while held. It is
        // acquired here without a timeout, released in onPause and taken again in onResume.
        pm = (PowerManager) getSystemService(this.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");
        wakeLock.acquire();

        // A tap on a category row goes through SlideitemListener, which closes the drawer and
        // swaps the content.
        mDrawerList.setOnItemClickListener(new SlideitemListener());

        // Both callbacks hide the soft keyboard and refresh the options menu. When no view has
        // focus, getCurrentFocus returns null and the resulting exception is caught, so
        // invalidateOptionsMenu still runs.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout /* DrawerLayout object */, R.id.menudrawer, R.id.menudrawer
        ) {
            public void onDrawerClosed(View view) {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(MainActivity.this.getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                invalidateOptionsMenu();
            }

            public void onDrawerOpened(View drawerView) {
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(MainActivity.this.getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                invalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);

        // Asynchronous: checkdeviceid runs only after the token arrives.
        getRegId();

        // With no connection neither chain starts, but a user id loaded from preferences still
        // lets onResume send a "start" session.
        if (Constant_data.isNetworkConnected(getApplicationContext())) {
            // With no stored app_id the app is registered first, and addUserApplication starts
            // addUpdateUser on success; otherwise addUpdateUser runs directly with the stored id.
            if (appId.equalsIgnoreCase("")) {
                try {
                    // From Honeycomb on, plain execute queues tasks on one serial thread; the
                    // thread pool lets these requests run alongside the other AsyncTasks.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new addUserApplication().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new addUserApplication().execute();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new addUpdateUser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    new addUpdateUser().execute();
                }
            }
        }
    }

    public void loadFullscreenAd() {
        // A fresh ad object is bound to the static activity, with the unit id and a test device id
        // taken from resources.
        mInterstitialAd = new InterstitialAd(activity);
        mInterstitialAd.setAdUnitId(activity.getResources().getString(R.string.ad_interstitial));
        mInterstitialAd.loadAd(new AdRequest.Builder().addTestDevice(activity.getResources().getString(R.string.google_test_id)).build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Shows the ad the moment it loads, so each call to loadFullscreenAd can display a
                // full-screen ad.
                mInterstitialAd.show();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // The load error code is only logged; no new load is attempted.
                Log.e(TAG, "onAdFailedToLoad: " + i);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                Log.e(TAG, "onAdClosed: ");
            }

            @Override
            public void onAdClicked() {
            }
        });
    }

    /**
     * Static, so callers need no activity reference, but mAdView is set only in onCreate and must
     * exist first.
     */
    public static void loadAdd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Routes through showRewardedVideo to start, so the interstitial appears 2 s later only if it
     * is loaded by then.
     */
    public void displayAdd() {
        showRewardedVideo();
    }

    /**
     * Cancels a pending show; an ad that has already been shown is not affected.
     */
    public void stop() {
        started = false;
        handler.removeCallbacks(runnable);
    }

    /**
     * Reads the "bluetooth_name" secure setting; addUpdateUser sends it as the phone name.
     */
    public String getPhoneName() {
        return Settings.Secure.getString(this.getContentResolver(), "bluetooth_name");
    }

    /**
     * startsWith is case-sensitive. Manufacturer "Acme" with model "Acme X1" gives "Acme X1",
     * while model "acme x1" gives "Acme acme x1".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases the first letter after the start or after each whitespace and leaves every other
     * character as it is. Non-letters do not clear the flag, so "1abc def" becomes "1Abc Def".
     * Null or empty input is returned unchanged.
     */
    private static String capitalize(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        char[] arr = s.toCharArray();
        boolean capitalizeNext = true;
        StringBuilder phrase = new StringBuilder();
        for (char c : arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c));
                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true;
            }
            phrase.append(c);
        }

        return phrase.toString();
    }

    /**
     * The listener is scoped to this activity, so it is dropped when the activity stops; the
     * stored token then triggers the signup request.
     */
    public void getRegId() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(MainActivity.this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        regid = instanceIdResult.getToken();
                        checkdeviceid();
                    }
                });
    }

    /**
     * Posts signup_user with the device id, the messaging token and Constant_data.device_details,
     * sending both last_used fields as empty strings.
     */
    public void checkdeviceid() {
        if (mNet != null) {
            mNet.closePost();
        }
        mNet = new ZyNet();
        String url = Constant_data.BASE_URL;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("op", "signup_user");
        params.put("user_unique_id", androidid);
        params.put("device_token", regid);
        params.put("user_device_details", Constant_data.device_details);
        params.put("last_used_on", "");
        params.put("last_used_version", "");
        // The callback first closes the helper so that no further callbacks arrive for this
        // request.
        mNet.startPost(this, url, params, new INetCallBack() {

            @Override
            public void onComplete(Object o, String calledUrl) {
                if (mNet != null) {
                    mNet.closePost();
                }

                // Only a String response is parsed; a non-"1" success value or a parse failure
                // saves nothing.
                if (o != null && o instanceof String) {
                    try {
                        JSONObject mainObject = new JSONObject((String) o);
                        String success = mainObject.getString("success");
                        if (success.equalsIgnoreCase("1")) {
                            JSONObject jsonObject = mainObject.getJSONObject("data");

                            // Each field is read on its own, so a missing one leaves null or 0
                            // while the others are still saved. Because putString with null acts
                            // like a remove, a missing field clears any earlier value for that
                            // key.
                            String user_id = null, user_unique_id = null, device_token = null, user_device_details = null;
                            int is_deleted = 0;

                            try {
                                user_id = jsonObject.getString("user_id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                user_unique_id = jsonObject.getString("user_unique_id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                device_token = jsonObject.getString("device_token");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                user_device_details = jsonObject.getString("user_device_details");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            try {
                                is_deleted = jsonObject.getInt("is_deleted");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            editor.putString("Uuser_id", user_id);
                            editor.putString("uniqueid", user_unique_id);
                            editor.putString("devicetoken", device_token);
                            editor.putString("devicedetail", user_device_details);
                            editor.putInt("isdeleted", is_deleted);
                            // commit writes synchronously and finishes the batch started by the
                            // puts above.
                            editor.commit();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * "start" or "stop" as last assigned; each addUpdateSession takes it when it is created.
     */
    String flagStatus = "stop";

    @Override
    protected void onPause() {
        super.onPause();
        // Cleared while paused and set again in onResume, so Constant_data.appatart is true only
        // while this activity is in the foreground.
        Constant_data.appatart = false;
        // Released on pause so the screen can dim while the app is not visible.
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        // Sends a "stop" session only once a user id is known; the task captures the status when
        // it is created.
        if (!userId.equalsIgnoreCase("")) {
            flagStatus = "stop";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new addUpdateSession().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new addUpdateSession().execute();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Constant_data.appatart = true;
        // Wake locks are reference-counted by default. onCreate has already acquired it before the
        // first onResume, so the isHeld check keeps the count at one, and the single release in
        // onPause is enough.
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        // On a cold start with a stored user id this sends "start", and a successful addUpdateUser
        // sends another "start" later.
        if (!userId.equalsIgnoreCase("")) {
            flagStatus = "start";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                new addUpdateSession().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new addUpdateSession().execute();
            }
        }
    }

    /**
     * Only on API 23 and above does this method do anything. It requests each missing storage
     * permission and loads the categories only when both are already granted.
     */
    public void getPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both requests use code 3; onRequestPermissionsResult calls this method again as
            // results arrive, which is how loading continues after a grant.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
            }

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
            }

            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Database_users db = new Database_users(MainActivity.this);
                // Online, get_categories fetches and caches the list; offline, the drawer is
                // rebuilt from the response that task saved earlier.
                boolean check = Constant_data.isNetworkAvailableornot(MainActivity.this);
                if (check) {
                    get_categories get_categories_task = new MainActivity.get_categories();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        get_categories_task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        get_categories_task.execute();
                    }
                } else {
                    Constant_data.getData(MainActivity.this);
                    // If nothing was cached, or the JSON is invalid, jobj stays null and the
                    // following getString throws. The empty catch at the end then leaves the
                    // drawer unfilled.
                    String categoryResponse = Constant_data.userPrefrance.categoryLists;

                    JSONArray jArray;
                    JSONObject jobj = null;
                    try {
                        jobj = new JSONObject(categoryResponse);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        String success = jobj.getString("success");
                        if (success.equalsIgnoreCase("1")) {
                            jArray = jobj.getJSONArray("data");

                            // Rebuilds the array with only id, name and image; a field that cannot
                            // be read becomes "".
                            JSONArray jsonArray = new JSONArray();
                            for (int jj = 0; jj < jArray.length(); jj++) {
                                String category_name = "", category_image = "", category_id = "";
                                try {
                                    category_image = jArray.getJSONObject(jj).get("category_image").toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    category_name = jArray.getJSONObject(jj).get("category_name").toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    category_id = jArray.getJSONObject(jj).get("category_id").toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                JSONObject jjso = new JSONObject();
                                jjso.put("category_id", category_id);
                                jjso.put("category_name", category_name);
                                jjso.put("category_image", category_image);

                                jsonArray.put(jjso);
                            }
                            try {
                                adapter = new CustomAdapter(getApplicationContext(), jsonArray);
                                mDrawerList.setAdapter(adapter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            LayoutInflater inflater = getLayoutInflater();
                            // The header is inflated with the list as parent only for its layout
                            // params; it is not attached there, but inserted at index 0 of
                            // layout_drawer above the list.
                            ViewGroup hview = (ViewGroup) inflater.inflate(R.layout.drawer_header, mDrawerList, false);
                            layout_drawer.addView(hview, 0);
                            TextView favotire = (TextView) hview.findViewById(R.id.favorite);
                            favotire.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    mTracker.setScreenName("Wallpaper screen");
                                    mTracker.send(new HitBuilders.EventBuilder()
                                            .setCategory("Favorite Screen")
                                            .setAction("Screen view")
                                            .setValue(1)
                                            .build());

                                    mDrawerLayout.closeDrawer(layout_drawer);

                                    // verification decides whether favorites exist. A false
                                    // result, or an SQLException that leaves it false, shows a
                                    // toast instead of opening the fragment.
                                    Database_users db = new Database_users(getApplicationContext());
                                    Boolean chkdata = false;
                                    try {
                                        chkdata = db.verification();
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                    if (!chkdata) {
                                        Toast.makeText(MainActivity.this, "Favorite Records not available", Toast.LENGTH_SHORT).show();
                                    } else {
                                        fragment = new FavoriteFragment();
                                        // Posted 250 ms after the drawer starts closing; the
                                        // transaction adds a back-stack entry.
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                // update the main content by replacing fragments
                                                if (fragment != null) {
                                                    try {
                                                        MainActivity.this.getFragmentManager()
                                                                .beginTransaction()
                                                                .replace(R.id.tabcontent, fragment, null)
                                                                .addToBackStack(null)
                                                                .commit();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    Log.e("MainActivityOne", "Error in creating fragment");
                                                }
                                            }
                                        }, 250);
                                    }
                                }
                            });

                            try {
                                // Shows the first category's id from the adapter. If the adapter
                                // or getItemvalue fails, updateDisplay(0) shows the sliding
                                // fragment with category id "3".
                                updateDisplay(0, (String) adapter.getItemvalue(0));
                            } catch (Exception e) {
                                e.printStackTrace();
                                updateDisplay(0);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Each result of the code-3 requests is checked. A grant, or a denial that still
            // allows a rationale, calls getPermissions again. A denial with no rationale, such as
            // after "don't ask again", does nothing further.
            case 3: {
                for (int i = 0, len = permissions.length; i < len; i++) {
                    String permission = permissions[i];

                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        boolean showRationale = shouldShowRequestPermissionRationale(permission);
                        if (showRationale) {
                            if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)){
                                getPermissions();
                            }
                        }
                    } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)){
                            getPermissions();
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Fallback used when the first category id cannot be read: it always sets category "3" and
     * shows SlidingFragment.
     */
    public void updateDisplay(int position) {
        // Set before the fragment is created, so it is in place when the transaction runs.
        Constant_data.categoryid = "3";
        fragment = new SlidingFragment();
        handler.postDelayed(new Runnable() {
            public void run() {
                // update the main content by replacing fragments
                if (fragment != null) {
                    try {
                        MainActivity.this.getFragmentManager()
                                .beginTransaction()
                                .replace(R.id.tabcontent, fragment, null)
                                .addToBackStack(null)
                                .commit();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Row highlighting has its own try, so a failure here does not affect the
                    // transaction that has already been committed.
                    try {
                        mDrawerList.setItemChecked(position, true);
                        mDrawerList.setSelection(position);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e("MainActivityOne", "Error in creating fragment");
                }
            }
        }, 250);
    }

    /**
     * categoryid must not be null, because equalsIgnoreCase is called on it. Each call sends a
     * screen view and stores the id globally before choosing the fragment.
     */
    public void updateDisplay(final int position, String categoryid) {

        mTracker.setScreenName("Wallpaper screen");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

        Constant_data.categoryid = categoryid;
        // Id "2" opens favorites without the database check that the header's favorite entry
        // performs, and it does not highlight a drawer row. Any other id opens SlidingFragment and
        // highlights the given position.
        if (categoryid.equalsIgnoreCase("2")) {

            mTracker.setScreenName("Wallpaper screen");
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("Favorite Screen")
                    .setAction("Screen view")
                    .setValue(1)
                    .build());

            mDrawerLayout.closeDrawer(layout_drawer);

            fragment = new FavoriteFragment();
            handler.postDelayed(new Runnable() {
                public void run() {
                    // update the main content by replacing fragments
                    if (fragment != null) {
                        try {
                            MainActivity.this.getFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.tabcontent, fragment, null)
                                    .addToBackStack(null)
                                    .commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("MainActivityOne", "Error in creating fragment");
                    }
                }
            }, 250);
        } else {
            fragment = new SlidingFragment();
            handler.postDelayed(new Runnable() {
                public void run() {
                    // update the main content by replacing fragments
                    if (fragment != null) {
                        try {
                            MainActivity.this.getFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.tabcontent, fragment, null)
                                    .addToBackStack(null)
                                    .commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            mDrawerList.setItemChecked(position, true);
                            mDrawerList.setSelection(position);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.e("MainActivityOne", "Error in creating fragment");
                    }
                }
            }, 250);
        }
    }

    /**
     * Posts get_categories through the shared helper and, on success, stores the data array in
     * Constant_data.jsonArray.
     */
    public void getallcategorybackground() {
        if (mNet != null) {
            mNet.closePost();
        }
        mNet = new ZyNet();
        String url = Constant_data.BASE_URL;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("op", "get_categories");
        mNet.startPost(this, url, params, new INetCallBack() {
            @Override
            public void onComplete(Object o, String calledUrl) {
                if (mNet != null) {
                    mNet.closePost();
                }

                if (o != null && o instanceof String) {
                    try {
                        JSONObject mainObject = new JSONObject((String) o);
                        String success = mainObject.getString("success");
                        if (success.equalsIgnoreCase("1")) {
                            JSONArray jsonarray = mainObject.getJSONArray("data");

                            // Stored before the loop, so a bad item later in the array does not
                            // stop the array from being published.
                            Constant_data.jsonArray = jsonarray;
                            Database_users db = new Database_users(getApplicationContext());

                            for (int jj = 0; jj < jsonarray.length(); jj++) {
                                String category_name = "", category_image = "", category_id = "";
                                try {
                                    category_name = jsonarray.getJSONObject(jj).get("category_name").toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    category_image = jsonarray.getJSONObject(jj).get("category_image").toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    category_id = jsonarray.getJSONObject(jj).get("category_id").toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        // Keeps the title in mTitle and shows it on the action bar.
        getActionBar().setTitle(mTitle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar home/up action should open or close the drawer.
        // ActionBarDrawerToggle will take care of this.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        // Handle action buttons
        switch (item.getItemId()) {
            case R.id.action_settings:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    private void setAllCodeListener() {
        // The menu icon opens the drawer; OK only hides the first-launch overlay, whose flag
        // onCreate has already saved.
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(layout_drawer);
            }
        });
        txtOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstLunch.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Binds every view used elsewhere; it must run before anything reads these fields.
     */
    private void SetContent() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.slider_list);
        layout_drawer = (LinearLayout) findViewById(R.id.layout_drawer);
        firstLunch = (RelativeLayout) findViewById(R.id.firstLunch);
        txtOk = (TextView) findViewById(R.id.txtOk);
        menu = (ImageView) findViewById(R.id.menudrawer);
    }

    /**
     * Marks the row in the adapter and shows the category id that the adapter holds for that
     * position; a JSONException leaves the content unchanged but still records finalposition.
     */
    private class SlideitemListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(
                AdapterView<?> parent, View view, int position, long id) {
            mDrawerLayout.closeDrawer(layout_drawer);
            adapter.setSelectedItem(position);
            try {
                updateDisplay(position, (String) adapter.getItemvalue(position));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            finalposition = position;
        }
    }

    @Override
    public void onBackPressed() {

        // super is never called, so back does not pop the fragment back stack. A press at 1000 ms
        // after one at 0 is only recorded; a further press at 1300 ms is 300 ms later and
        // finishes.
        long clickTime = System.currentTimeMillis();
        if (clickTime - lastClickTime < DOUBLE_CLICK_TIME_DELTA) {
            this.finish();
        }
        lastClickTime = clickTime;
    }


    /**
     * Fetches the categories off the UI thread through UserFunctions; any failure returns null and
     * onPostExecute then does nothing.
     */
    private class get_categories extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressWarnings("deprecation")
        @Override
        protected String doInBackground(String... param) {
            String responce = null;
            try {
                userfunction = new UserFunctions();
                try {
                    responce = userfunction.get_categories();
                    Log.e("Responce", responce + "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responce;
        }

        @Override
        protected void onPostExecute(String responce) {
            JSONArray jArray;
            JSONObject jobj = null;

            if (responce != null) {
                try {
                    jobj = new JSONObject(responce);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    String success = jobj.getString("success");
                    if (success.equalsIgnoreCase("1")) {
                        jArray = jobj.getJSONArray("data");

                        // On success the array is published, shown in the drawer, and the raw
                        // response is cached in userPrefrance for the offline branch of
                        // getPermissions.
                        Constant_data.jsonArray = jArray;
                        adapter = new CustomAdapter(getApplicationContext(), jArray);
                        mDrawerList.setAdapter(adapter);

                        Constant_data.getData(MainActivity.this);
                        Constant_data.userPrefrance.categoryLists = responce;
                        Constant_data.setUserData(MainActivity.this);

                        try {
                            // Shows the first category before the header is added; if this throws,
                            // the header is still added by the block below.
                            updateDisplay(0, (String) adapter.getItemvalue(0));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            LayoutInflater inflater = getLayoutInflater();
                            ViewGroup hview = (ViewGroup) inflater.inflate(R.layout.drawer_header, mDrawerList, false);
                            layout_drawer.addView(hview, 0);

                            TextView favotire = (TextView) hview.findViewById(R.id.favorite);
                            favotire.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mDrawerLayout.closeDrawer(layout_drawer);

                                    Database_users db = new Database_users(getApplicationContext());
                                    Boolean chkdata = false;
                                    try {
                                        chkdata = db.verification();
                                    } catch (SQLException e) {
                                        e.printStackTrace();
                                    }
                                    if (!chkdata) {
                                        Toast.makeText(MainActivity.this, "Favorite Records not available", Toast.LENGTH_SHORT).show();
                                    } else {
                                        fragment = new FavoriteFragment();
                                        handler.postDelayed(new Runnable() {
                                            public void run() {
                                                // update the main content by replacing fragments
                                                if (fragment != null) {
                                                    try {
                                                        MainActivity.this.getFragmentManager()
                                                                .beginTransaction()
                                                                .replace(R.id.tabcontent, fragment, null)
                                                                .addToBackStack(null)
                                                                .commit();
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else {
                                                    Log.e("MainActivityOne", "Error in creating fragment");
                                                }
                                            }
                                        }, 250);
                                    }
                                }
                            });

                            // Builds a dbvalue for each category, with the image path "cg" plus
                            // the id plus ".jpg", so id "7" gives "cg7.jpg".
                            for (int jj = 0; jj < jArray.length(); jj++) {
                                String category_name = null, category_image = null, category_id = null;
                                try {
                                    category_name = jArray.getJSONObject(jj).get("category_name").toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    category_image = jArray.getJSONObject(jj).get("category_image").toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                try {
                                    category_id = jArray.getJSONObject(jj).get("category_id").toString();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                dbvalue d = new dbvalue();
                                d.setCategoryid(category_id);
                                d.setCategoryname(category_name);
                                d.setImagename(category_image);
                                String imageName = "cg" + category_id + ".jpg";
                                d.setImagepath(imageName);
                                Constant_data.isNetworkAvailableornot(getApplicationContext());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A non-"1" success value shows a dialog with the server's "message" text;
                        // a missing message throws and is only logged.
                        Dialog dialog = new Dialog(MainActivity.this);
                        dialog.getWindow().getAttributes().windowAnimations = R.style.bounceDialogAnimation;
                        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                        lp.dimAmount = 0.2f;
                        dialog.getWindow().setAttributes(lp);
                        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        // The no-title feature must be requested before setContentView adds the
                        // content, or the window rejects the request.
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.validation_dialogs);
                        final TextView tvTitleText = (TextView) dialog.findViewById(R.id.tvTitleText);
                        tvTitleText.setText("Wallpaper");
                        TextView tvMiddleText = (TextView) dialog.findViewById(R.id.tvMiddleText);
                        tvMiddleText.setText(jobj.getString("message"));
                        Button btn_done = (Button) dialog.findViewById(R.id.okbutton);
                        btn_done.setText("OK");
                        btn_done.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Posts the show runnable for 2000 ms later; each call adds another posting, and stop removes
     * all of them.
     */
    public void start() {
        started = true;
        handler.postDelayed(runnable, 2000);
    }

    /**
     * True between start and stop.
     */
    private boolean started = false;

    //    InterstitialAds
    private void showRewardedVideo() {
        start();
    }


    /**
     * Registers the app by name and package and stores the returned app_id, which it then passes
     * on through addUpdateUser.
     */
    private class addUserApplication extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressWarnings("deprecation")
        @Override
        protected String doInBackground(String... param) {
            String responce = null;
            try {
                userfunction = new UserFunctions();
                try {
                    responce = userfunction.add_user_application(appName, packageName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responce;
        }

        @Override
        protected void onPostExecute(String responce) {
            JSONObject jobj = null;

            if (responce != null) {
                try {
                    jobj = new JSONObject(responce);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    String success = jobj.getString("success");
                    if (success.equalsIgnoreCase("1")) {
                        // Saved at once, so later launches skip this task and go straight to
                        // addUpdateUser.
                        appId = jobj.getJSONObject("data").getString("app_id");

                        editor.putString("app_id", appId);
                        editor.commit();

                        // onPostExecute already runs on the UI thread, so runOnUiThread runs this
                        // task start immediately.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    new addUpdateUser().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    new addUpdateUser().execute();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Registers or updates this device's user record. getDeviceName and getPhoneName run on the
     * background thread, and empty strings fill the slots that are not used.
     */
    private class addUpdateUser extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressWarnings("deprecation")
        @Override
        protected String doInBackground(String... param) {
            String responce = null;
            try {
                userfunction = new UserFunctions();
                try {
                    // appId, regid and the version fields are read when the request is built, so a
                    // token that arrives later is not included.
                    responce = userfunction.add_update_user(appId, packageName, androidid, "android", "", regid, getDeviceName(), osVersion, appVersion, timeZoneAbbrevation, timeZone, "", getPhoneName(), "", "", "", "", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responce;
        }

        @Override
        protected void onPostExecute(String responce) {
            JSONObject jobj = null;

            if (responce != null) {
                try {
                    jobj = new JSONObject(responce);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    String success = jobj.getString("success");
                    if (success.equalsIgnoreCase("1")) {
                        // Storing the user id is what turns on the pause and resume session
                        // reports; a first "start" session follows at once.
                        userId = jobj.getJSONObject("data").getString("user_id");
                        editor.putString("analytic_user_id", userId);
                        editor.commit();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                flagStatus = "start";
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                    new addUpdateSession().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    new addUpdateSession().execute();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reports one session status for userId. The response is only parsed, and any parse error is
     * logged.
     */
    private class addUpdateSession extends AsyncTask<String, Integer, String> {
        String status = flagStatus;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressWarnings("deprecation")
        @Override
        protected String doInBackground(String... param) {
            String responce = null;
            try {
                userfunction = new UserFunctions();
                try {
                    // status is flagStatus as it was when the task was created on the UI thread,
                    // so a quick pause and resume still send "stop" and then "start".
                    responce = userfunction.add_user_session(userId, status);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return responce;
        }

        @Override
        protected void onPostExecute(String responce) {
            JSONObject jobj = null;

            if (responce != null) {
                try {
                    jobj = new JSONObject(responce);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
