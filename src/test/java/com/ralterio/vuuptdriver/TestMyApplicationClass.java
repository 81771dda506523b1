package com.ralterio.vuuptdriver;

import com.google.firebase.FirebaseApp;

/**
 * The host's part that Robolectric leaves out: on a device FirebaseInitProvider initialises
 * Firebase before Application.onCreate. Robolectric picks this class up by its name.
 */
public class TestMyApplicationClass extends MyApplicationClass {
    @Override
    public void onCreate() {
        FirebaseApp.initializeApp(this);
        super.onCreate();
    }
}
