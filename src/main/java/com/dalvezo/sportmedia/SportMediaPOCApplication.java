/*
 * Application subclass that only runs the platform's default startup.
 */
package com.dalvezo.sportmedia;

import android.app.Application;

public class SportMediaPOCApplication extends Application {

    private static final String TAG = "SportMediaPOCApplication";

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
