/*
 * Application subclass that stores itself in two static fields during onCreate, so any code can
 * reach the application object and its Context; both getters return null until onCreate has run.
 */
package com.dalleren.melronia;

import android.content.Context;

import base.BaseApplication;

public class AppController extends BaseApplication {

    private static AppController instance;
    private static Context appContext;

    public static Context getAppContext() {
        return AppController.appContext;
    }

    public static synchronized AppController getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = this;
    }

}
