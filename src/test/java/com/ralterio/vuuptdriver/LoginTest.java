package com.ralterio.vuuptdriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationManager;
import android.view.View;

import com.orm.SugarRecord;
import com.ralterio.vuuptdriver.entidades.ConfigsGerais;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void startShowsTheLoginForm() {
        Login login = Robolectric.buildActivity(Login.class).setup().get();

        assertEquals(View.VISIBLE, login.findViewById(R.id.tvUsername).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.tvPassword).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.loginbtn).getVisibility());
        assertNotNull(MyApplicationClass.appConfig);
        assertNotNull(SugarRecord.first(ConfigsGerais.class));
        NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel("my_channel_02"));
    }
}
