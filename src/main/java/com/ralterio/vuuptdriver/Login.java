/*
 * Login screen that sends the typed credentials to ApiConnector.login on a background thread and
 * reacts to the outcome only through EventBus labels for toasts, dismissing the progress dialog,
 * or quitting. When a session is already logged in and the stored app version equals the fixed
 * string checked here, the form is hidden and no login can be started. onCreate first makes sure
 * the runtime permissions are granted; on API 29 and later it also asks for background location
 * through a custom dialog. Only when all of these are granted does authenticateIfNeeded run a
 * background re-authentication of the saved session. Any denied permission closes the screen.
 */
package com.ralterio.vuuptdriver;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;

import app.api.ApiConnector;
import app.api.LabelItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.ThreadMode;

public class Login extends AppCompatActivity {

    /**
     * Shown on each login click and dismissed only by the "MensagemRingCancel" event; it is not
     * cancelable, so the user cannot close it meanwhile.
     */
    private ProgressDialog progressDialog;
    /**
     * Time of the last accepted click in elapsedRealtime milliseconds; starting at 0 lets the
     * first click pass once the device has been up for more than 3 seconds.
     */
    private long lastClickTime;

    /**
     * checkSelfPermission on an Activity exists from API 23, and the only callers are inside the
     * SDK_INT >= M branch.
     */
    @TargetApi(23)
    private void addMissingPermission(List<String> permissionsList, String permission) {
        // Only missing permissions are added, so an empty list means every listed permission is
        // already granted.
        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
        }
    }

    /**
     * Same three-part condition as in onCreate: logged in, a stored version, and that version
     * equal to the fixed string. The network call runs on a new thread to keep it off the main
     * thread.
     */
    private void authenticateIfNeeded(){
        if(MyApplicationClass.appConfig.isLoggedIn() && MyApplicationClass.appConfig.getAppVersion() != null && MyApplicationClass.appConfig.getAppVersion().equals("5.14.7")){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Built with the application context, so the connector does not hold this
                    // activity.
                    ApiConnector apiConnector = new ApiConnector(MyApplicationClass.appContext);
                    apiConnector.authenticate(false);
                }
            }).start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login);

        lastClickTime = 0;

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);//we do not know max to show
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);

        final EditText username = (EditText) findViewById(R.id.tvUsername);
        final EditText  password = (EditText) findViewById(R.id.tvPassword);
        Button loginbtn = (Button) findViewById(R.id.loginbtn);

        // Hides the whole form for an existing session; the button is also made unclickable
        // further down under the same condition.
        if(MyApplicationClass.appConfig.isLoggedIn() && MyApplicationClass.appConfig.getAppVersion() != null && MyApplicationClass.appConfig.getAppVersion().equals("5.14.7")){
            username.setVisibility(View.GONE);
            password.setVisibility(View.GONE);
            loginbtn.setVisibility(View.GONE);
        }

        loginbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //desabilitar o botao por x segundos, se a ação for clicada novamente durante esse periodo, a onclick nao sera feita
                if (SystemClock.elapsedRealtime() - lastClickTime < 3000)
                    return;

                // For example, after an accepted click at 10000 ms, a click at 12000 ms is ignored
                // (2000 < 3000), and one at 13500 ms goes through.
                lastClickTime = SystemClock.elapsedRealtime();

                progressDialog.setMessage(getString(R.string.autenticando));
                progressDialog.show();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ApiConnector apiConnector = new ApiConnector(MyApplicationClass.appContext);
                        // No result comes back from this thread; the outcome arrives through the
                        // onEvento labels.
                        apiConnector.login(username.getText().toString(),password.getText().toString());

                    }
                }).start();
            }
        });

        if(MyApplicationClass.appConfig.isLoggedIn() && MyApplicationClass.appConfig.getAppVersion() != null && MyApplicationClass.appConfig.getAppVersion().equals("5.14.7")){
            loginbtn.setClickable(false);
        }else{
            loginbtn.setClickable(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> neededPermissions = new ArrayList<>();

            addMissingPermission(neededPermissions, Manifest.permission.ACCESS_FINE_LOCATION);
            addMissingPermission(neededPermissions, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            addMissingPermission(neededPermissions, Manifest.permission.CAMERA);
            addMissingPermission(neededPermissions, Manifest.permission.RECORD_AUDIO);
            addMissingPermission(neededPermissions, Manifest.permission.CALL_PHONE);
            addMissingPermission(neededPermissions, Manifest.permission.BLUETOOTH);
            addMissingPermission(neededPermissions, Manifest.permission.BLUETOOTH_ADMIN);

            if (neededPermissions.size() > 0) {
                // Request code 124 is not checked in onRequestPermissionsResult, which handles it
                // the same way as code 444.
                requestPermissions(neededPermissions.toArray(new String[neededPermissions.size()]), 124);
            }else{
                // Even with all the listed permissions granted, API 29 and later need background
                // location granted on its own before the session is resumed.
                if(Build.VERSION.SDK_INT >= 29 && checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    showBackgroundLocationDialog(this);
                }else{
                    authenticateIfNeeded();
                }
            }
        }else{
            // Below API 23 permissions are granted at install time, so the session check runs at
            // once.
            authenticateIfNeeded();
        }
    }

    /**
     * Builds a non-cancelable dialog with a looping location animation, so the user must pick a
     * button. Yes requests background location with code 444, and the answer goes to
     * onRequestPermissionsResult; No closes the login screen.
     */
    private void showBackgroundLocationDialog(Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_background_location, null);
        builder.setView(dialogView);

        final Dialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show();

        LottieAnimationView mimageLocation = dialogView.findViewById(R.id.imageLocation);
        mimageLocation.setAnimation(R.raw.locationpin);
        mimageLocation.playAnimation();

        Button btnYes = dialogView.findViewById(R.id.btnYes);
        Button btnNo = dialogView.findViewById(R.id.btnNo);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<String> neededPermissions = new ArrayList<>();
                neededPermissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                activity.requestPermissions(
                        neededPermissions.toArray(new String[neededPermissions.size()]), 444);

                dialog.dismiss();

            }
        });

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvento(LabelItem labelItem) {
        // A nonzero count is treated as a string resource id; a count of 0 shows the detail text
        // as is.
        if(labelItem.label.equals("toast")){
            int value = labelItem.count;

            if(value != 0){
                Toast.makeText(this, getString(value),Toast.LENGTH_SHORT).show();
            }else{
                Toast.makeText(this, labelItem.detail,Toast.LENGTH_SHORT).show();
            }
        }

        if(labelItem.label.equals("MensagemRingCancel")){

            // The only place the progress dialog is dismissed.
            progressDialog.dismiss();

        }

        if(labelItem.label.equals("finalizarTudoEDeleteUserDataAndQuit")){
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // One denial in the answer closes the screen. An empty result array, as from an
        // interrupted request, passes the loop and goes on to the check below.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(this, "Você precisa aceitar todas as permissões para usar este aplicativo. Abra-o novamente para aceitá-las.", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }
        // As in onCreate: on API 29 and later, the session is resumed only once background
        // location is granted too; until then its dialog asks for it.
        if (Build.VERSION.SDK_INT >= 29 && checkSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            showBackgroundLocationDialog(this);
        }else{
            authenticateIfNeeded();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so the login result is missed if it arrives while the
        // screen is stopped.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

}
