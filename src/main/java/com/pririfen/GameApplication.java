/*
 * Application entry with no setup beyond the platform's own onCreate.
 */
package com.pririfen;

import android.app.Application;

public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
