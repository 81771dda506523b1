/*
 * Decides at launch whether the driver goes straight to the Principal screen or stays on a shift
 * screen that can start the shift, end a break or end the shift. The choice depends on the stored
 * feature flag, the user's shift value and last shift start, and today's start and end from
 * HorarioDeTrabalho. onCreate redirects when the feature is off, wires the buttons, then runs two
 * guarded blocks that compare now with the schedule and adjust views, swap the main button's
 * listener or forward to Principal. All buttons share one 3-second click guard, and EventBus
 * labels can close the screen.
 */
package com.ralterio.vuuptdriver;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralterio.vuuptdriver.entidades.ConfigsGerais;
import com.ralterio.vuuptdriver.entidades.HorarioDeTrabalho;

import app.api.ApiConnector;
import app.api.AppUtils;
import app.api.LabelItem;

import androidx.appcompat.app.AppCompatActivity;

import org.greenrobot.eventbus.EventBus;

import org.joda.time.DateTime;
import org.joda.time.base.AbstractDateTime;

public class SplashTurno extends AppCompatActivity {

    /**
     * Time of the last accepted click in SystemClock.elapsedRealtime milliseconds, shared by every
     * button listener here, so an accepted click on any button blocks all of them for 3 seconds;
     * e.g. after a click accepted at 10000, a click at 12500 is ignored (2500 < 3000) and one at
     * 13000 goes through.
     */
    private long lastClickTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_turno);

        // Takes the first stored ConfigsGerais row; when its shift feature is off the screen is
        // skipped and the user is sent straight to Principal.
        ConfigsGerais config = com.orm.SugarRecord.first(ConfigsGerais.class);
        if (!config.isTurnoAtivado()) {

            // Same navigation pattern as every exit to Principal in this class: CLEAR_TOP and
            // NEW_TASK flags, the fromSplash extra set to true, then finish so this screen is not
            // left behind it.
            Intent i = new Intent(this, Principal.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("fromSplash", true);
            startActivity(i);
            SplashTurno.this.finish();
            // Returning here keeps the layout wiring and schedule logic from running for an
            // activity that is already finishing.
            return;

        }

        // Runs only when the shift feature is on, before any view is set up, passing this activity
        // for both of its last two arguments.
        AppUtils.launchTriggeredChecklist("end_shift",  this, this);

        // Created before any listener is attached, so the logout, exit and end-shift threads
        // always find it set.
        apiConnector = new ApiConnector(MyApplicationClass.appContext);

        // Zero lets the first click through, since elapsedRealtime counts from boot and is then
        // almost always past 3000.
        lastClickTime = 0L;

        final LinearLayout notWorkingLayout = findViewById(R.id.llNotWorking);
        final LinearLayout workingLayout = findViewById(R.id.llWorking);

        final Button buttonIniciarAguardarFinalizarLunchReturn = (Button)findViewById(R.id.buttonIniciarAguardarFinalizarLunchReturn);
        final Button buttonLogout = (Button)findViewById(R.id.buttonLogout);
        final Button buttonExit = (Button)findViewById(R.id.buttonExit);

        final TextView textViewShiftState = (TextView)findViewById(R.id.textViewShiftState);
        final TextView labelStart = (TextView)findViewById(R.id.labelStart);
        final TextView message = (TextView)findViewById(R.id.message);

        final TextView textViewShiftEnd = (TextView)findViewById(R.id.textViewShiftEnd);
        final TextView textViewShiftStart = (TextView)findViewById(R.id.textViewShiftStart);


        // The main button starts hidden and the schedule checks below make it visible, with a
        // fitting text, only where an action applies; logout and exit stay visible in every case.
        buttonIniciarAguardarFinalizarLunchReturn.setVisibility(View.GONE);
        buttonLogout.setVisibility(View.VISIBLE);
        buttonLogout.setText(getString(com.ralterio.vuuptdriver.R.string.acao_fazer_logout));
        buttonExit.setVisibility(View.VISIBLE);
        buttonExit.setText(getString(com.ralterio.vuuptdriver.R.string.quitButton));

        // Default listener for the main button, used both to start the shift and to end a lunch,
        // rest or wait break; the after-end-of-shift branches below replace it with an end-shift
        // listener.
        buttonIniciarAguardarFinalizarLunchReturn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // verificando se o último click foi a menos de 3 seg atrás
                if (SystemClock.elapsedRealtime() - lastClickTime < 3000){
                    return;
                }

                // atualizando o último click
                lastClickTime = SystemClock.elapsedRealtime();

                // With no recorded shift start or an "off" shift this is a fresh start, so a
                // "start_shift" checklist is created first; the catch does the same state change
                // and navigation, so an exception there never blocks starting the shift.
                if (MyApplicationClass.usuario.getLastShiftStartAt() == null || MyApplicationClass.usuario.getShift().equals("off")) {

                    try {
                        AppUtils.createChecklistToBeFilled(null, null, null,
                                "start_shift", null);
                        AppUtils.setShiftState("on");
                        Intent i = new Intent(SplashTurno.this.getBaseContext(), Principal.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.putExtra("fromSplash",true);
                        startActivity(i);
                        SplashTurno.this.finish();
                        return;
                    } catch (Exception ex) {

                        AppUtils.setShiftState("on");
                        Intent intent = new Intent(SplashTurno.this.getBaseContext(), Principal.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("fromSplash",true);
                        startActivity(intent);
                        SplashTurno.this.finish();
                        return;
                    }

                }

                // Any other case, such as lunch, rest or wait with a recorded start, is simply set
                // back to "on" before returning to Principal.
                AppUtils.setShiftState("on");

                Intent i = new Intent(SplashTurno.this.getBaseContext(), Principal.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("fromSplash",true);
                startActivity(i);
                SplashTurno.this.finish();
                return;
            }
        });

        buttonLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // verificando se o último click foi a menos de 3 seg atrás
                if (SystemClock.elapsedRealtime() - lastClickTime < 3000){
                    return;
                }

                // atualizando o último click
                lastClickTime = SystemClock.elapsedRealtime();

                // Runs on its own thread, off the UI thread; this listener itself neither finishes
                // the activity nor changes the shift state.
                Thread myThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        apiConnector.logout();
                    }
                });
                myThread.start();
            }
        });

        buttonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // verificando se o último click foi a menos de 3 seg atrás
                if (SystemClock.elapsedRealtime() - lastClickTime < 3000){
                    return;
                }

                // atualizando o último click
                lastClickTime = SystemClock.elapsedRealtime();

                // Same pattern as logout but calling exitSession; the screen is left open here
                // too.
                Thread myThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        apiConnector.exitSession();
                    }
                });
                myThread.start();

            }
        });


        // First pass handles only a shift that is "off" with no recorded start; each of its
        // branches returns, so the second block runs only for other states or after an exception.
        try {
            DateTime now = new DateTime();
            // Both are today's start and end for the user's business-hour id; a null start is read
            // as no schedule, and the end is used only once the start is known to be non-null.
            AbstractDateTime newStartTime = HorarioDeTrabalho.inicioTurnoHoje(MyApplicationClass.usuario.getBusinessHourId());
            AbstractDateTime newEndTime = HorarioDeTrabalho.fimTurnoHoje(MyApplicationClass.usuario.getBusinessHourId());

            // Se o turno está desligado ainda
            if (MyApplicationClass.usuario.getShift().equals("off") && MyApplicationClass.usuario.getLastShiftStartAt() == null) {

                textViewShiftState.setText(getString(R.string.label_finalizar_turno));

                // Sem definição de horário
                if (newStartTime == null) {
                    // No schedule: both layouts, the labels and the time fields are hidden,
                    // leaving only the no-schedule message and no action button.
                    notWorkingLayout.setVisibility(View.GONE);
                    workingLayout.setVisibility(View.GONE);

                    labelStart.setVisibility(View.GONE);
                    textViewShiftState.setVisibility(View.GONE);

                    textViewShiftEnd.setVisibility(View.GONE);
                    textViewShiftStart.setVisibility(View.GONE);

                    message.setText(getString(R.string.label_sem_horario_de_trabalho));

                    buttonIniciarAguardarFinalizarLunchReturn.setVisibility(View.GONE);

                    return;
                }

                // Times show as hours and minutes on a 24-hour clock, e.g. a start at 8:05 in the
                // morning prints "08:05".
                textViewShiftStart.setText(newStartTime.toString("HH:mm"));
                textViewShiftEnd.setText(newEndTime.toString("HH:mm"));

                // Agora é anterior ao inicio de turno
                if (now.compareTo(newStartTime) < 0) {
                    return;
                }

                // Se está dentro do turno
                if (now.compareTo(newStartTime) >= 0 && now.compareTo(newEndTime) <= 0) {
                    buttonIniciarAguardarFinalizarLunchReturn.setText(getString(R.string.com_iniciar_turno));
                    buttonIniciarAguardarFinalizarLunchReturn.setVisibility(View.VISIBLE);
                    return;
                }

                // Fora do turno
                if (now.compareTo(newEndTime) >= 0) {
                    return;
                }
            }
        } catch (Exception ex) {
            // Any exception finishes the activity, but finish does not end onCreate, so control
            // still moves on to the second block.
            SplashTurno.this.finish();
        }

        // Second pass recomputes the times and branches on the shift value: "on", then the break
        // states, then "off"; a value matching none of these leaves the default view with the
        // button hidden.
        try {

            DateTime now = new DateTime();
            AbstractDateTime newStartTime = HorarioDeTrabalho.inicioTurnoHoje(MyApplicationClass.usuario.getBusinessHourId());
            AbstractDateTime newEndTime = HorarioDeTrabalho.fimTurnoHoje(MyApplicationClass.usuario.getBusinessHourId());

            // Se o turno está ligado
            if (MyApplicationClass.usuario.getShift().equals("on")) {

                // Se nao existe horario de trabalho
                if (newStartTime == null) {
                    notWorkingLayout.setVisibility(View.GONE);
                    workingLayout.setVisibility(View.GONE);

                    labelStart.setVisibility(View.GONE);
                    textViewShiftState.setVisibility(View.GONE);

                    textViewShiftEnd.setVisibility(View.GONE);
                    textViewShiftStart.setVisibility(View.GONE);

                    message.setText(getString(R.string.label_sem_horario_de_trabalho));

                    buttonIniciarAguardarFinalizarLunchReturn.setVisibility(View.GONE);

                    return;
                }

                // Agora é anterior ao inicio de turno
                if (now.compareTo(newStartTime) < 0) {
                    textViewShiftStart.setText(newStartTime.toString("HH:mm"));
                    textViewShiftEnd.setText(newEndTime.toString("HH:mm"));
                    return;
                }

                // Se está dentro do turno
                if (now.compareTo(newStartTime) >= 0 && now.compareTo(newEndTime) <= 0) {
                    Intent i = new Intent(getApplicationContext(), Principal.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("fromSplash",true);
                    startActivity(i);
                    SplashTurno.this.finish();
                    return;
                }

                // Se o fim do turno já passou
                if (now.compareTo(newEndTime) >= 0) {

                    textViewShiftStart.setText(newStartTime.toString("HH:mm"));
                    textViewShiftEnd.setText(newEndTime.toString("HH:mm"));

                    buttonIniciarAguardarFinalizarLunchReturn.setVisibility(View.VISIBLE);
                    buttonIniciarAguardarFinalizarLunchReturn.setText(getString(com.ralterio.vuuptdriver.R.string.com_finalizar_turno));
                    // Replaces the listener set above, so in this state the main button ends the
                    // shift instead of starting it.
                    buttonIniciarAguardarFinalizarLunchReturn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // verificando se o último click foi a menos de 3 seg atrás
                            if (SystemClock.elapsedRealtime() - lastClickTime < 3000){
                                return;
                            }

                            // atualizando o último click
                            lastClickTime = SystemClock.elapsedRealtime();

                            // Shift state becomes "off" on the UI thread before the background
                            // exitSession call starts.
                            AppUtils.setShiftState("off");

                            Thread myThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    apiConnector.exitSession();
                                }
                            });
                            myThread.start();

                        }
                    });
                    return;
                }
            }

            // Se o usuário está em estado especial(lunch, wait ou definir descanso)
            if (MyApplicationClass.usuario.getShift().equals("lunch") || MyApplicationClass.usuario.getShift().equals("rest") || MyApplicationClass.usuario.getShift().equals("wait")) {

                if (newStartTime == null) {
                    notWorkingLayout.setVisibility(View.GONE);
                    workingLayout.setVisibility(View.GONE);

                    labelStart.setVisibility(View.GONE);
                    textViewShiftState.setVisibility(View.GONE);

                    textViewShiftEnd.setVisibility(View.GONE);
                    textViewShiftStart.setVisibility(View.GONE);

                    message.setText(getString(R.string.label_sem_horario_de_trabalho));


                    buttonIniciarAguardarFinalizarLunchReturn.setVisibility(View.GONE);
                    return;
                }

                notWorkingLayout.setVisibility(View.GONE);
                workingLayout.setVisibility(View.GONE);

                String strDate = AppUtils.formatShortDate(MyApplicationClass.usuario.getLastShiftStartAt());

                textViewShiftStart.setText(AppUtils.formatTimeOnly(MyApplicationClass.usuario.getLastShiftStartAt()) + "\n" + strDate);

                // Label and button text follow the break kind; clicking inside the shift window
                // uses the default listener, which sets the shift back to "on".
                if (MyApplicationClass.usuario.getShift().equals("lunch")) {
                    textViewShiftState.setText(getString(com.ralterio.vuuptdriver.R.string.label_intervalo));
                    buttonIniciarAguardarFinalizarLunchReturn.setText(getString(R.string.cf_finalizar_lunch));
                } else if (MyApplicationClass.usuario.getShift().equals("rest")) {
                    textViewShiftState.setText(getString(com.ralterio.vuuptdriver.R.string.label_descansando));
                    buttonIniciarAguardarFinalizarLunchReturn.setText(getString(com.ralterio.vuuptdriver.R.string.cf_finalizar_descanso));
                } else if (MyApplicationClass.usuario.getShift().equals("wait")) {
                    textViewShiftState.setText(getString(com.ralterio.vuuptdriver.R.string.label_aguardando));
                    buttonIniciarAguardarFinalizarLunchReturn.setText(getString(com.ralterio.vuuptdriver.R.string.cf_finalizar_aguardando));
                }

                // Agora é anterior ao turno
                if (now.compareTo(newStartTime) < 0) {
                    return;
                }

                // Entre o turno
                if (now.compareTo(newStartTime) >= 0 && now.compareTo(newEndTime) <= 0) {
                    buttonIniciarAguardarFinalizarLunchReturn.setVisibility(View.VISIBLE);
                    return;
                }

                // Agora é depois do turno
                if (now.compareTo(newEndTime) > 0) {

                    buttonIniciarAguardarFinalizarLunchReturn.setVisibility(View.VISIBLE);
                    buttonIniciarAguardarFinalizarLunchReturn.setText(getString(com.ralterio.vuuptdriver.R.string.com_finalizar_turno));
                    buttonIniciarAguardarFinalizarLunchReturn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // verificando se o último click foi a menos de 3 seg atrás
                            if (SystemClock.elapsedRealtime() - lastClickTime < 3000){
                                return;
                            }

                            // atualizando o último click
                            lastClickTime = SystemClock.elapsedRealtime();

                            AppUtils.setShiftState("off");

                            Thread myThread = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    apiConnector.exitSession();
                                }
                            });
                            myThread.start();
                        }
                    });

                    return;
                }
            }

            // Se o turno está desligado
            if (MyApplicationClass.usuario.getShift().equals("off")) {

                if (newStartTime == null) {
                    notWorkingLayout.setVisibility(View.GONE);
                    workingLayout.setVisibility(View.GONE);

                    labelStart.setVisibility(View.GONE);
                    textViewShiftState.setVisibility(View.GONE);

                    textViewShiftEnd.setVisibility(View.GONE);
                    textViewShiftStart.setVisibility(View.GONE);

                    message.setText(getString(R.string.label_sem_horario_de_trabalho));

                    buttonIniciarAguardarFinalizarLunchReturn.setVisibility(View.GONE);

                    return;
                }

                // Agora ainda é anterior ao turno
                if (now.compareTo(newStartTime) < 0) {
                    textViewShiftStart.setText(newStartTime.toString("HH:mm"));
                    textViewShiftEnd.setText(newEndTime.toString("HH:mm"));
                    return;
                }

                // Agora ainda é dentro do turno
                if (now.compareTo(newStartTime) >= 0 && now.compareTo(newEndTime) <= 0) {
                    textViewShiftStart.setText(newStartTime.toString("HH:mm"));
                    textViewShiftEnd.setText(newEndTime.toString("HH:mm"));

                    textViewShiftState.setText(getString(R.string.label_finalizar_turno));

                    buttonIniciarAguardarFinalizarLunchReturn.setText(getString(com.ralterio.vuuptdriver.R.string.com_iniciar_turno));
                    buttonIniciarAguardarFinalizarLunchReturn.setVisibility(View.VISIBLE);
                    return;
                }

                // Agora ja encerrou o turno
                if (now.compareTo(newEndTime) >= 0) {
                    textViewShiftStart.setText(newStartTime.toString("HH:mm"));
                    textViewShiftEnd.setText(newEndTime.toString("HH:mm"));

                    buttonIniciarAguardarFinalizarLunchReturn.setVisibility(View.GONE);
                    return;
                }
            }


        } catch (Exception ex) {
            SplashTurno.this.finish();
        }
    }

    /**
     * Delivered on the main thread; both labels close the screen, and "MenuExit" also stops the
     * app's services first.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    public void onEvento(LabelItem item) {
        if (item.label.equals("finalizarTudoEDeleteUserDataAndQuit")){
            finish();
        }
        if (item.label.equals("MenuExit")) {
            AppUtils.stopServices();
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, and the subscriber is not sticky, so labels
        // posted while the screen is not started never reach onEvento.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Set in onCreate after the feature check, so it stays null when the screen redirects at once;
     * no listener is attached in that case.
     */
    private ApiConnector apiConnector;

}
