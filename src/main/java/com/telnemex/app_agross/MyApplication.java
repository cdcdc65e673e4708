package com.telnemex.app_agross;

import android.app.Application;

import io.realm.Realm;

public class MyApplication extends Application
{
     public static String base_url = "https://servidor.example:4444/";

     @Override
     public void onCreate()
     {
          super.onCreate();
          // Must run before any Realm.getDefaultInstance call made by the activities.
          Realm.init(this);
     }
}
