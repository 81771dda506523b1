package com.ralterio.vuuptdriver;

import com.google.firebase.FirebaseApp;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/**
 * The host's part that Robolectric leaves out: on a device FirebaseInitProvider initialises
 * Firebase and PicassoProvider hands Picasso the context before Application.onCreate, and
 * binding to a service of the app creates that service and hands back its own binder.
 * Robolectric picks this class up by its name.
 */
public class TestMyApplicationClass extends MyApplicationClass {
    @Override
    public void onCreate() {
        System.setProperty("robolectric.bindRealServices", "true");
        FirebaseApp.initializeApp(this);
        Robolectric.setupContentProvider(PicassoProvider.class);
        super.onCreate();
    }
}
