package com.telnemex.app_agross;

import android.app.Application;

import io.realm.Realm;

public class MyApplication extends Application
{
     public static String base_url = "https://servidor.example:4444/";
     // The control board's address; conn.Client and TelaStatus send to it.
     public static String endereco_placa = "192.168.4.1";

     @Override
     public void onCreate()
     {
          super.onCreate();
          // Must run before any Realm.getDefaultInstance call made by the activities.
          Realm.init(this);
     }
}
