// Stand-in for Splunk Mint, a crash-reporting service that no registry here serves: it logs the
// call.
package com.splunk.mint;

import android.app.Application;
import android.util.Log;

public class Mint {
    public static void initAndStartSession(Application application, String apiKey) {
        Log.i("Mint", "session started for " + application.getPackageName());
    }
}
