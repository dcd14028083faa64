/*
 * Shows a splash layout for 1.5 seconds, then opens MainActivity and finishes. When no user id is
 * saved in the "WallPaper" preferences, it also registers the device. It fetches the Firebase
 * instance token, then posts a "signup_user" request through ZyNet with the Android ID, token and
 * device details. On a "success" of "1" it saves the returned user fields to preferences. The
 * token listener is scoped to this activity and removed when the activity stops, so a token
 * arriving after the splash closes is dropped and registration runs on a later launch.
 */
package com.fenvelio.wallpaperhd;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.fenvelio.wallpaperhd.Static.Constant_data;
import com.fenvelio.wallpaperhd.net.INetCallBack;
import com.fenvelio.wallpaperhd.net.ZyNet;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
    private FirebaseAuth mAuth;
    String userid = "";
    SharedPreferences.Editor editor;
    SharedPreferences prefs;
    /**
     * Set by the token callback before checkdeviceid reads it as device_token.
     */
    public String regid = null;
    /**
     * Holds the single in-flight request so that starting a new one can close the previous one.
     */
    ZyNet mNet;

    String androidid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        prefs = getSharedPreferences("WallPaper", MODE_PRIVATE);
        editor = prefs.edit();
        // Publishes this activity in a static field for other code to reach.
        Constant_data.splashActivity = this;
        androidid = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        // Permits every operation on the main thread, network and disk access included.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        userid = prefs.getString("Uuser_id", "");
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                // A splash the user has already closed starts nothing.
                if (isFinishing()) {
                    return;
                }
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        };
        // The handler is bound to the main looper, so the runnable runs there 1500 ms later
        // whether or not registration has finished.
        handler.postDelayed(r, 1500);
        // An empty saved id means the device is not registered yet; once an id is stored, later
        // launches skip this step.
        if(userid.equalsIgnoreCase("")){
            getRegId();
        }
    }

    public void getRegId() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        // checkdeviceid runs only after regid is set, so the token is part of the
                        // request.
                        regid = instanceIdResult.getToken();
                        checkdeviceid();
                    }
                });
    }

    public void checkdeviceid() {
        if (mNet != null) {
            mNet.closePost();
        }
        mNet = new ZyNet();
        String url = Constant_data.BASE_URL;
        HashMap<String, String> params = new HashMap<String, String>();


        params.put("op" ,"signup_user");
        params.put("user_unique_id" ,androidid);
        params.put("device_token" ,regid);
        params.put("user_device_details" ,Constant_data.device_details);
        // Sent as empty strings.
        params.put("last_used_on" ,"");
        params.put("last_used_version" ,"");
        mNet.startPost(SplashActivity.this, url, params, new INetCallBack() {
            @Override
            public void onComplete(Object obj, String s3) {
                if (mNet != null) {
                    mNet.closePost();
                }

                // Only a String response is parsed; null or any other type leaves preferences
                // unchanged.
                if (obj != null && obj instanceof String) {
                    try {
                        JSONObject rootObj = new JSONObject((String) obj);
                        String success = rootObj.getString("success");
                        // Any other value saves nothing, so the next launch tries again.
                        if (success.equalsIgnoreCase("1")) {

                            JSONObject dataObj = rootObj.getJSONObject("data");

                            String user_id = null;
                            // Each field is read on its own, so one missing key leaves that value
                            // null (or 0 for is_deleted) while the rest are still saved.
                            try {
                                user_id = dataObj.getString("user_id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            String user_unique_id = null;
                            try {
                                user_unique_id = dataObj.getString("user_unique_id");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String device_token = null;
                            try {
                                device_token = dataObj.getString("device_token");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String user_device_details = null;
                            try {
                                user_device_details = dataObj.getString("user_device_details");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            int is_deleted = 0;
                            try {
                                is_deleted = dataObj.getInt("is_deleted");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            // putString with a null value removes the key, so a missing user_id
                            // keeps Uuser_id empty and registration repeats on the next launch.
                            editor.putString("Uuser_id",user_id);
                            editor.putString("uniqueid",user_unique_id);
                            editor.putString("devicetoken",device_token);
                            editor.putString("devicedetail",user_device_details);
                            editor.putInt("isdeleted",is_deleted);
                            // commit writes to storage synchronously before returning.
                            editor.commit();

                        }
                    } catch (Exception e) {
                        // Invalid JSON or a missing "success" or "data" key lands here, and
                        // nothing is saved.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
