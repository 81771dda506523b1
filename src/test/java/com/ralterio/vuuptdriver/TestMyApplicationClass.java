package com.ralterio.vuuptdriver;

import android.content.ComponentName;
import android.content.Intent;

import com.google.firebase.FirebaseApp;
import com.google.firebase.sessions.SessionLifecycleService;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * The host's part that Robolectric leaves out: on a device FirebaseInitProvider initialises
 * Firebase and PicassoProvider hands Picasso the context before Application.onCreate, and
 * binding to a service of the app hands back that service's binder. Robolectric picks this class up by its name.
 */
public class TestMyApplicationClass extends MyApplicationClass {
    @Override
    public void onCreate() {
        SessionLifecycleService sessions = Robolectric.setupService(SessionLifecycleService.class);
        Shadows.shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, SessionLifecycleService.class),
                sessions.onBind(new Intent(this, SessionLifecycleService.class)));
        FirebaseApp.initializeApp(this);
        Robolectric.setupContentProvider(PicassoProvider.class);
        super.onCreate();
    }
}
