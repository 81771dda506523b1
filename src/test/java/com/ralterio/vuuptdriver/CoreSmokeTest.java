package com.ralterio.vuuptdriver;
import static org.junit.Assert.*;
import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import com.ralterio.vuuptdriver.entidades.*;
import com.orm.SugarRecord;

@RunWith(RobolectricTestRunner.class)
public class CoreSmokeTest {
    static final String[] P = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.CALL_PHONE, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN};

    @Test public void loginShowsForm() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(P);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        Login a = Robolectric.buildActivity(Login.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.loginbtn).getVisibility());
        assertNotNull(a.findViewById(R.id.tvUsername));
        assertFalse(a.isFinishing());
    }

    @Test public void backgroundDialog() {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(P);
        Login a = Robolectric.buildActivity(Login.class).setup().get();
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertNotNull(d.findViewById(R.id.imageLocation));
        ((Button) d.findViewById(R.id.btnNo)).performClick();
        assertTrue(a.isFinishing());
    }

    @Test public void splashOffInside() {
        HorarioDeTrabalho h = new HorarioDeTrabalho();
        h.setIdCloud("7");
        for (String day : new String[]{"Mon","Tue","Wed","Thu","Fri","Sat","Sun"}) {
            try {
                HorarioDeTrabalho.class.getMethod("set"+day+"StartTime", String.class).invoke(h, "00:00:00");
                HorarioDeTrabalho.class.getMethod("set"+day+"EndTime", String.class).invoke(h, "23:59:59");
            } catch (Exception e) { throw new RuntimeException(e); }
        }
        h.save();
        Usuario u = new Usuario(); u.setIdCloud("1"); u.setShift("off"); u.setBusinessHourId("7"); u.save();
        MyApplicationClass.usuario = u;
        SplashTurno s = Robolectric.buildActivity(SplashTurno.class).setup().get();
        Button b = s.findViewById(R.id.buttonIniciarAguardarFinalizarLunchReturn);
        assertEquals(View.VISIBLE, b.getVisibility());
        assertEquals("Iniciar turno", b.getText().toString());
        System.out.println("STATE=" + ((TextView) s.findViewById(R.id.textViewShiftState)).getText() + " start=" + ((TextView) s.findViewById(R.id.textViewShiftStart)).getText());
    }

    @Test public void loginNoConnection() throws Exception {
        System.setProperty("app.api.url", "http://127.0.0.1:9/api/v1");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(P);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        Login a = Robolectric.buildActivity(Login.class).setup().get();
        ((TextView) a.findViewById(R.id.tvUsername)).setText("a@b.c");
        ((TextView) a.findViewById(R.id.tvPassword)).setText("x");
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        ((Button) a.findViewById(R.id.loginbtn)).performClick();
        java.lang.reflect.Field f = Login.class.getDeclaredField("progressDialog"); f.setAccessible(true);
        Dialog d = (Dialog) f.get(a);
        assertTrue(d.isShowing());
        for (int i = 0; i < 100 && d.isShowing(); i++) { Thread.sleep(100); ShadowLooper.idleMainLooper(); }
        if (d.isShowing()) for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) { System.out.println("THREAD " + e.getKey().getName()); for (StackTraceElement el : e.getValue()) System.out.println("   " + el); }
        assertFalse(d.isShowing());
        System.out.println("TOAST=" + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test public void splashOnAfterHoursAndGps() throws Exception {
        HorarioDeTrabalho h = new HorarioDeTrabalho();
        h.setIdCloud("8");
        for (String day : new String[]{"Mon","Tue","Wed","Thu","Fri","Sat","Sun"}) {
            HorarioDeTrabalho.class.getMethod("set"+day+"StartTime", String.class).invoke(h, "00:00:00");
            HorarioDeTrabalho.class.getMethod("set"+day+"EndTime", String.class).invoke(h, "00:00:01");
        }
        h.save();
        Usuario u = new Usuario(); u.setIdCloud("1"); u.setShift("on"); u.setLastShiftStartAt("2020-01-01 10:00:00"); u.setBusinessHourId("8"); u.save();
        MyApplicationClass.usuario = u;
        SplashTurno s = Robolectric.buildActivity(SplashTurno.class).setup().get();
        Button b = s.findViewById(R.id.buttonIniciarAguardarFinalizarLunchReturn);
        assertEquals(View.VISIBLE, b.getVisibility());
        assertEquals("Finalizar turno", b.getText().toString());
        org.robolectric.android.controller.ServiceController<com.ralterio.vuuptdriver.gps.GPSService> c = Robolectric.buildService(com.ralterio.vuuptdriver.gps.GPSService.class).create().startCommand(0, 1);
        c.destroy();
    }
}
