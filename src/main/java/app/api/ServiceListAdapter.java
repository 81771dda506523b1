/*
 * RecyclerView adapter for the driver's service list, where each row is either a service card or a
 * RouteStart/RouteEnd marker of a route, told apart by the row's title. onBindViewHolder reads
 * local ORM records and company settings to decide which parts of a card show, and wires the
 * buttons, handing some work to the listener classes in this package. Status changes (start,
 * arrive, start route, refuse) update the local record, queue a sync row flagged "notup", post an
 * EventBus refresh and launch the triggered checklist. The shared lastClickTime debounces most
 * buttons, and selectedPosition tracks the expanded row.
 */
package app.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.IconicsDrawable;
import com.ralterio.vuuptdriver.DetalheServico;
import com.ralterio.vuuptdriver.MyApplicationClass;
import com.ralterio.vuuptdriver.Principal;
import com.ralterio.vuuptdriver.R;
import com.ralterio.vuuptdriver.entidades.Anexo;
import com.ralterio.vuuptdriver.entidades.ChecklistRuleTrigger;
import com.ralterio.vuuptdriver.entidades.Cliente;
import com.ralterio.vuuptdriver.entidades.ConfigsGerais;
import com.ralterio.vuuptdriver.entidades.Empresa;
import com.ralterio.vuuptdriver.entidades.Ocorrencia;
import com.ralterio.vuuptdriver.entidades.Rota;
import com.ralterio.vuuptdriver.entidades.RotaActivity;
import com.ralterio.vuuptdriver.entidades.Servico;
import com.ralterio.vuuptdriver.entidades.SyncRotas;
import com.ralterio.vuuptdriver.entidades.SyncServicos;
import com.ralterio.vuuptdriver.gps.GPSService;
import com.ralterio.vuuptdriver.servicos.AddBarCodeBt;
import com.ralterio.vuuptdriver.servicos.AddBarcodeMlkit;
import com.ralterio.vuuptdriver.servicos.AddDocument;
import com.ralterio.vuuptdriver.servicos.AddGallery;
import com.ralterio.vuuptdriver.servicos.AddNote;
import com.ralterio.vuuptdriver.servicos.AddPhotoCameraX;
import com.ralterio.vuuptdriver.servicos.AddSignature;

import in.aabhasjindal.otptextview.OtpTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ng.max.slideview.SlideView;

import org.greenrobot.eventbus.EventBus;

public class ServiceListAdapter extends RecyclerView.Adapter<ServiceViewHolder> {
    /**
     * Used for resources, dialogs and system services here and by the helper listeners in this
     * package.
     */
    Context context;
    /**
     * Rows are read by index, so listeners that captured a position read whatever service sits at
     * that index when they fire.
     */
    public List<Servico> servicos;
    /**
     * Static so that the static markArrived and startService can start activities and checklists.
     * Each new adapter replaces it for all adapters.
     */
    static Activity hostActivity;
    /**
     * 999 means no row is expanded. Otherwise it holds the position of the row opened by a tap or
     * of the last active row bound.
     */
    private int selectedPosition = 999;
    /**
     * True when any checklist trigger of type "manually" exists. In that case every service card
     * shows the checklist button.
     */
    private boolean manualTrigger = false;
    /**
     * Last holder bound at each position. setupNestedList and the collapse of the previously
     * selected row look holders up here.
     */
    private Map<Integer, ServiceViewHolder> holders;
    /**
     * Route with status "started" found at construction. It is assigned only in the constructor
     * and gates row expansion and the route start slide.
     */
    private Rota startedRoute;
    /**
     * Shared by the debounced buttons, so one tap blocks taps on any of them for 2 or 3 seconds.
     * For example, a tap at 10,000 ms makes a tap at 11,500 ms return early under the 2000 ms
     * check.
     */
    long lastClickTime = 0;

    public ServiceListAdapter(List<Servico>servicos, Context context, Activity activity) {
        this.servicos = servicos;
        this.context = context;
        hostActivity = activity;
        holders = new HashMap<>();
        // When several routes have status "started", the last one in listAll order is kept.
        List<Rota> rotas = Rota.listAll(Rota.class);
        for (Rota rota : rotas) {
            if (rota.getStatus().equals("started")) {
                startedRoute = rota;
            }
        }
        String[] params = new String[]{"manually"};
        // Only whether such a trigger exists matters, not how many there are.
        List<ChecklistRuleTrigger> mTriggers = ChecklistRuleTrigger.find(ChecklistRuleTrigger.class, "trigger = ?", params);
        if(mTriggers.size() > 0){
            manualTrigger = true;
        }
    }

    /**
     * Publishes the service through the static MyApplicationClass.servico, which the started
     * activity reads instead of an intent extra. "origem" set to "anexo" and isChild set to false
     * mark a top-level attachment. The other open methods follow the same pattern.
     */
    final void openGallery(Servico servico){
        MyApplicationClass.servico = servico;
        Intent mIntent = new Intent(context, AddGallery.class);
        mIntent.putExtra("origem", "anexo");
        mIntent.putExtra("isChild", false);
        hostActivity.startActivity(mIntent);
    }

    /**
     * Same extras as openGallery, launching the camera capture activity.
     */
    final void openCamera(Servico servico){
        MyApplicationClass.servico = servico;
        Intent mIntent = new Intent(context, AddPhotoCameraX.class);
        mIntent.putExtra("origem", "anexo");
        mIntent.putExtra("isChild", false);
        hostActivity.startActivity(mIntent);
    }

    final void openSignature(Servico servico){
        MyApplicationClass.servico = servico;
        Intent mIntent = new Intent(context, AddSignature.class);
        mIntent.putExtra("isChild", false);
        hostActivity.startActivity(mIntent);
    }

    /**
     * Returns the services joined to mainServiceId: the join-main rows first, then the rest, with
     * the main id itself left out of the second pass. Returns null unless more than one is found.
     * Example: M marked as main plus children A and B, all with join_main_id M, gives [M, A, B]; M
     * alone gives [M], so the result is null.
     */
    private List<Servico> findJoinedServices(String mainServiceId){
        List<Servico> filho = Servico.find(Servico.class, "join_main_id = ?",new String[]{mainServiceId}, null, null, null);
        List<Servico> finalList = new ArrayList<>();
        for (Servico servico: filho){
            if(servico.getIsJoinMain().equals("true")){
                finalList.add(servico);
            }
        }
        for (Servico servico: filho){
            if(!servico.getIdCloud().equals(mainServiceId)){
                finalList.add(servico);
            }
        }
        if(finalList.size()>1){
            return finalList;
        }
        return null;
    }

    /**
     * Puts a ShortServiceListAdapter over the joined services into the row's nested RecyclerView.
     * It relies on onBindViewHolder having stored this position's holder in holders first.
     */
    private void setupNestedList(List<Servico> filho, int position){
        //pegar o dropdown view holder
        ServiceViewHolder finalHolder = holders.get(position);
        //pegar o recycler view ( lista ) dentro do dropdown
        RecyclerView recyclerView = finalHolder.itemList;
        //definir layout mananger
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        //definir o adapetr da lista
        RecyclerView.Adapter<ShortServiceHolder> mAdapter = new ShortServiceListAdapter(filho, context, hostActivity);
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Wires the action area by status: accepted gets a start slide, on_route an arrive slide, and
     * arrived the reject and finish buttons. Other statuses leave these views as the holder had
     * them.
     */
    private void bindStatusActions(Servico servico, ServiceViewHolder holder){
        //set action acording to actual position
        String status = servico.getStatus();
        if(status.equals("accepted")){
            holder.detailRowG.setVisibility(View.GONE);
            holder.rightSlide.setVisibility(View.VISIBLE);
            holder.rightSlide.setText(context.getString(R.string.swipe_ini));
            // After a best-effort 500 ms vibration, startService checks GPS and other active
            // services before it changes the status.
            holder.rightSlide.setOnSlideCompleteListener(new SlideView.OnSlideCompleteListener() {
                @Override
                public void onSlideComplete(SlideView slideView) {
                    try {
                        Vibrator v = (Vibrator) slideView.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(500);
                    } catch (Exception ig){}
                    startService(servico, context);
                }
            });
        }
        // on_route rows swap the label to the arrive text and run markArrived after the same
        // best-effort vibration.
        if(status.equals("on_route")){
            holder.detailRowG.setVisibility(View.GONE);
            holder.rightSlide.setVisibility(View.VISIBLE);
            holder.rightSlide.setText(context.getString(R.string.swipe_arr));
            holder.rightSlide.setOnSlideCompleteListener(new SlideView.OnSlideCompleteListener() {
                @Override
                public void onSlideComplete(SlideView slideView) {
                    try {
                        Vibrator v = (Vibrator) slideView.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        v.vibrate(500);
                    } catch (Exception ig){}
                    markArrived(servico, context);
                }
            });
        }
        // Arrived replaces the slide with the reject and detail buttons. Both use the 3000 ms
        // window on the shared lastClickTime.
        if(status.equals("arrived")){
            holder.rightSlide.setVisibility(View.GONE);
            holder.detailRowG.setVisibility(View.VISIBLE);
            // Reject opens AppUtils' failed-service dialog for this service.
            holder.rejectButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 3000){
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    AppUtils.showFailedServiceDialog(servico, context, hostActivity);
                }
            });
            // When the company enables validation and the service has no validated value yet, the
            // detail button opens the OTP dialog. Once validated is "true" or "false", the button
            // confirms the finish instead.
            if (MyApplicationClass.empresa.getServiceValidationEnabled() != null && MyApplicationClass.empresa.getServiceValidationEnabled().equals("true") && servico.getValidated()==null) {
                holder.detailButton.setBackground(context.getResources().getDrawable(R.drawable.purple_button_selected));
                holder.detailButton.setText(context.getString(R.string.validar));
                holder.detailButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - lastClickTime < 3000){
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        showOtpDialog(servico, holder);
                    }
                });
            } else {
                holder.detailButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - lastClickTime < 3000){
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        AppUtils.confirmFinishService(servico, context, hostActivity);
                    }
                });
            }
        }
    }

    /**
     * Shows the footer when a break activity of the same route comes directly before this service
     * in the predicted sequence. Example: this service's activity has sequence "5" and a break has
     * "4" with break time "900", so the footer reads the break start time followed by "(15 min)".
     * Any exception, such as no activity for this service or a non-numeric value, leaves the
     * footer hidden.
     */
    private void showBreakInfo(Servico servico, ServiceViewHolder holder){
        try {
            List<RotaActivity> activities = RotaActivity.find(RotaActivity.class, "route_id = ?", servico.getRouteId());
            List<RotaActivity> toCompareArc = RotaActivity.find(RotaActivity.class, "route_id = ? and service_id = ?", servico.getRouteId(), servico.getIdCloud());
            String sequenceToCompare = toCompareArc.get(0).getPrevisionSequenceActivity();
            for (RotaActivity activity : activities) {
                if (activity.getType().equals("break")) {
                    // Both sequences are strings parsed as ints, so the match is numeric: "04"
                    // matches as 4.
                    if (Integer.parseInt(activity.getPrevisionSequenceActivity()) + 1 == Integer.parseInt(sequenceToCompare)) {
                        holder.cardBottom.setVisibility(View.VISIBLE);
                        String time = AppUtils.formatTimeOnly(activity.getPrevisionStartAt());
                        int breakTime = Integer.parseInt(activity.getPrevisionBreakTime());
                        // Integer division by 60, so 930 becomes 15.
                        int minutes = breakTime / 60;
                        StringBuilder sb = new StringBuilder();
                        sb.append(context.getString(R.string.servico_begins));
                        sb.append(" ");
                        String after = time + "(" + minutes + " min)";
                        sb.append(after);
                        String breakTextFinal = sb.toString();
                        holder.footerText.setText(breakTextFinal);
                        return;
                    }
                }
            }
        } catch (Exception e){
        }
    }

    /**
     * Opens the validation dialog with an OTP field. The finish button stays disabled until
     * OtpValidationListener sees the right code, the reject button leads to a confirmation through
     * ValidateClickListener, and the keyboard is forced open.
     */
    private void showOtpDialog(Servico servico, ServiceViewHolder holder){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.otp_modal,null);
        builder.setView(layout);
        final Button button = (Button) layout.findViewById(R.id.v_finish_button);
        button.setEnabled(false);
        Button rejectButton = (Button) layout.findViewById(R.id.v_reject_button);
        // When validation is required, the reject button is removed, leaving finish as the only
        // validation action.
        if (MyApplicationClass.empresa.getServiceValidationRequired() != null && MyApplicationClass.empresa.getServiceValidationRequired().equals("true")) {
            rejectButton.setVisibility(View.GONE);
        }
        // The dialog is created before the listeners are built because ValidateClickListener and
        // the finish button both dismiss it.
        final Dialog dialog = builder.create();
        dialog.show();
        final InputMethodManager imgr;
        OtpTextView otpTextView = layout.findViewById(R.id.otp_view);
        // Focus goes to the OTP field before the keyboard is forced open, so typed digits land
        // there.
        otpTextView.requestFocusOTP();
        imgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up. OtpValidationListener toggles it with
        // HIDE_IMPLICIT_ONLY after a correct code.
        imgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        otpTextView.setOtpListener(new OtpValidationListener(this, servico, button, otpTextView, imgr));
        rejectButton.setOnClickListener(new ValidateClickListener(this, servico, dialog, holder));
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 3000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Saving validated "true" makes later binds skip the OTP path. The row is restyled
                // in place and a refresh is posted.
                servico.setValidated("true");
                servico.save();
                dialog.dismiss();
                holder.detailButton.setBackground(context.getResources().getDrawable(R.drawable.purple_button));
                holder.detailButton.setText(context.getString(R.string.concluir));
                Toast.makeText(context, context.getString(R.string.provalidation_approved), Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new LabelItem("refreshListViewPrincipal"));
            }
        });
    }

    /**
     * Centers and marks one point on the map, preferring the service over the client. Both
     * coordinates of the chosen source must parse as doubles. With no service and no client
     * latitude, it shows a long error toast and leaves the map unmarked. A null map does nothing.
     */
    final void showMap(GoogleMap mMap, Servico servico, Cliente cliente){
        if (mMap != null) {
            LatLng myPosition = null;
            if(servico!=null) {
                myPosition = new LatLng(Double.valueOf(servico.getLatitude()), Double.valueOf(servico.getLongitude()));
            } else if(cliente!=null && cliente.getLatitude() !=null){
                myPosition = new LatLng(Double.valueOf(cliente.getLatitude()), Double.valueOf(cliente.getLongitude()));
            } else {
                Toast.makeText(context, "Erro ao montar localização. Reporte este erro ao seu gestor. Não será possível mostrar o mapa", Toast.LENGTH_LONG).show();
                return;
            }
            MarkerOptions curMarker = new MarkerOptions().position(myPosition);
            // animateCamera with newLatLng moves the center and keeps the current zoom.
            mMap.animateCamera(CameraUpdateFactory.newLatLng(myPosition));
            mMap.addMarker(curMarker);
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            mMap.getUiSettings().setMapToolbarEnabled(false);

            // The coordinates are fixed as strings here so the click listener opens navigation to
            // this point.
            final String latText = String.valueOf(myPosition.latitude);
            final String lngText = String.valueOf(myPosition.longitude);

            // Any tap on the map, not only on the marker, opens navigation to the point.
            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    AppUtils.openNavigation(latText, lngText, hostActivity);
                }
            });
        }
    }

    /**
     * Marks a service as arrived. One UTC timestamp is written to the service, to its joined
     * children when it is a join main, and to a SyncServicos row queued for upload. The list then
     * refreshes, and the arrived_service checklist is created and launched. The method is static,
     * so it uses the static hostActivity.
     */
    public static void markArrived(Servico servicoReceived, Context context){
        String on_route_date_time = AppUtils.nowUtc();
        servicoReceived.setStatus("arrived");
        servicoReceived.setUpdatedAt(on_route_date_time);
        servicoReceived.setArrivedAt(on_route_date_time);
        servicoReceived.save();

        if (servicoReceived.getIsJoinMain().equals("true")) {
            // Children are rows whose join_main_id is this service and that are not join mains
            // themselves.
            List<Servico> filho = Servico.find(Servico.class, "join_main_id = ? and is_join_main = ?", new String[]{servicoReceived.getIdCloud(), "false"}, null, null, null);
            for (Servico servicoJoined : filho) {
                servicoJoined.setStatus("arrived");
                servicoJoined.setUpdatedAt(on_route_date_time);
                servicoJoined.setArrivedAt(on_route_date_time);
                servicoJoined.save();
            }

        }

        SyncServicos checkSyncServicos = new SyncServicos();
        try {
            GPSService gpsService = Principal.gpsService;
            if (gpsService != null) {
                // Maps the GPS service's arrival status onto outsideRadius: 0, 1, 2 and 3 become
                // the same digit, and 1 also stores the last fix time as text, skipped if that
                // lookup throws. Other values, or no GPS service, leave outsideRadius unset.
                int arrivalStatus = gpsService.getArrivalStatus();
                if(arrivalStatus==0){
                    checkSyncServicos.setOutsideRadius("0");
                }else if(arrivalStatus==1) {
                    try {
                        checkSyncServicos.setGpsDateTime(String.valueOf(Principal.gpsService.getLastKnownLocation().getTime()));
                    }catch (Exception e){}
                    checkSyncServicos.setOutsideRadius("1");
                }else if(arrivalStatus==2){
                    checkSyncServicos.setOutsideRadius("2");
                }else if(arrivalStatus==3){
                    checkSyncServicos.setOutsideRadius("3");
                }
            }
        } catch (Exception e){
            // Any exception while reading the status records "3".
            checkSyncServicos.setOutsideRadius("3");
        }

        checkSyncServicos.setOrderId(servicoReceived.getIdCloud());
        checkSyncServicos.setNewStatus(servicoReceived.getStatus());
        checkSyncServicos.setDataHora(on_route_date_time);
        // "notup" marks the row as not uploaded yet. Every status change queued in this class uses
        // the same flag.
        checkSyncServicos.setFlagUpload("notup");
        checkSyncServicos.setUserApiKey(MyApplicationClass.appConfig.getApiKey());
        checkSyncServicos.save();

        Toast.makeText(context, R.string.listing_arrived_response, Toast.LENGTH_SHORT).show();
        EventBus.getDefault().post(new LabelItem("refreshListViewPrincipal"));

        // A missing route leaves route null, and the checklist is created without one.
        Rota route = null;
        try {
            route = Rota.find(Rota.class, "id_cloud = ?", servicoReceived.getRouteId()).get(0);
        } catch (Exception e){}

        // The checklist for this trigger is created first, then launched by trigger name.
        AppUtils.createChecklistToBeFilled(servicoReceived, route,null, "arrived_service", null);
        AppUtils.launchTriggeredChecklist("arrived_service", hostActivity, context);
    }

    /**
     * Moves an accepted service to on_route. With GPS off, it offers the location settings
     * instead. With GPS on, it refuses when the company forbids multiple services and this driver
     * already has one on_route or arrived. On success, the service and a queued SyncServicos row
     * get the same UTC time, the list refreshes, and the start_service checklist is created and
     * launched.
     */
    public static void startService(Servico servicoReceived, Context context){
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isGPSEnabled){
            String on_route_date_time = AppUtils.nowUtc();

            //validar outros servicos em andamento
            boolean someServiceInProgress = false;
            // find returns an empty list when nothing matches, so get(0) throws and the flag stays
            // false. The filter counts the current driver's join mains and unjoined services, so
            // joined children are not counted on their own.
            try {
                //just one service on route
                Servico servicoActionRequired = Servico.find(Servico.class, "status = ? and driver_id = ? and (is_join_main = ? or is_joined = ?)", "on_route", MyApplicationClass.appConfig.getUserId(), "true", "false").get(0);
                someServiceInProgress = true;
            } catch (Exception e) {}
            boolean someServiceToFinish = false;
            try {
                //just one service to finish
                Servico servicoActionRequired = Servico.find(Servico.class, "status = ? and driver_id = ? and (is_join_main = ? or is_joined = ?)", "arrived", MyApplicationClass.appConfig.getUserId(), "true", "false").get(0);
                someServiceToFinish = true;
            } catch (Exception e) {}
            // The block applies only when the setting is "false". OK just posts a refresh, and the
            // service stays accepted.
            if (MyApplicationClass.empresa.getAllowAgentStartMultipleServices().equals("false") && (someServiceToFinish || someServiceInProgress)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.ja_existe_servico_em_andamento).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventBus.getDefault().post(new LabelItem("refreshListViewPrincipal"));
                    }

                }).show();
            } else {
                // Only the passed service changes status here; unlike markArrived, joined children
                // are not updated.
                servicoReceived.setStatus("on_route");
                servicoReceived.setUpdatedAt(on_route_date_time);
                servicoReceived.setStartedAt(on_route_date_time);
                servicoReceived.save();
                SyncServicos check = new SyncServicos();
                check.setOrderId(servicoReceived.getIdCloud());
                check.setNewStatus("on_route");
                check.setDataHora(on_route_date_time);
                check.setFlagUpload("notup");
                check.setUserApiKey(MyApplicationClass.appConfig.getApiKey());
                check.save();
                Toast.makeText(context, R.string.listing_on_route_response, Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new LabelItem("refreshListViewPrincipal"));
                Rota route = null;
                try {
                    route = Rota.find(Rota.class, "id_cloud = ?", servicoReceived.getRouteId()).get(0);
                } catch (Exception e){}
                AppUtils.createChecklistToBeFilled(servicoReceived, route, null, "start_service", null);
                AppUtils.launchTriggeredChecklist("start_service", hostActivity, context);
            }
        } else {
            //caso seja negativo mandar mensagem negativa
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.habilite_gps).setCancelable(false)
                    .setPositiveButton(R.string.abrir_configuracoes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            hostActivity.startActivity(intent);
                        }

                    })
                    .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }

                    })
                    .show();
        }
    }

    /**
     * Starts a route with the same GPS and active-service checks as startService. Here the lookup
     * covers services of any driver, and an active service blocks regardless of the company
     * setting. On success, the route and a queued SyncRotas row get the same UTC time, and the
     * start_route checklist runs without a service.
     */
    final void startRoute(Rota rota){
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (isGPSEnabled){
            String on_route_date_time = AppUtils.nowUtc();

            //validar outros servicos em andamento
            boolean someServiceInProgress = false;
            // Any service in the local table with this status counts, whatever its driver or join
            // state.
            try {
                //just one service on route
                Servico servicoActionRequired = Servico.find(Servico.class, "status = ?", "on_route").get(0);
                someServiceInProgress = true;
            } catch (Exception e) {}
            boolean someServiceToFinish = false;
            try {
                //just one service to finish
                Servico servicoActionRequired = Servico.find(Servico.class, "status = ?", "arrived").get(0);
                someServiceToFinish = true;
            } catch (Exception e) {}
            // No company setting is read here, so any active service blocks a route start.
            if (someServiceToFinish || someServiceInProgress) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.ja_existe_servico_em_andamento).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventBus.getDefault().post(new LabelItem("refreshListViewPrincipal"));
                    }

                }).show();
            } else {
                rota.setStatus("started");
                rota.setUpdatedAt(on_route_date_time);
                rota.setDoneStartedAt(on_route_date_time);
                rota.save();
                // The route change is queued as a SyncRotas row, separate from the service sync
                // rows.
                SyncRotas check = new SyncRotas();
                check.setRotaId(rota.getIdCloud());
                check.setNewStatus("started");
                check.setDataHora(on_route_date_time);
                check.setFlagUpload("notup");
                check.setUserApiKey(MyApplicationClass.appConfig.getApiKey());
                check.save();
                Toast.makeText(context, R.string.listing_route_started_response, Toast.LENGTH_SHORT).show();
                EventBus.getDefault().post(new LabelItem("refreshListViewPrincipal"));
                AppUtils.createChecklistToBeFilled(null, rota,null, "start_route", null);
                AppUtils.launchTriggeredChecklist("start_route", hostActivity, context);
            }
        } else {
            //caso seja negativo mandar mensagem negativa
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.habilite_gps).setCancelable(false)
                    .setPositiveButton(R.string.abrir_configuracoes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            hostActivity.startActivity(intent);
                        }

                    })
                    .setNegativeButton(R.string.cancelar, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }

                    })
                    .show();
        }
    }

    /**
     * Chooses the scanner activity from the general config: the Bluetooth scanner when enabled,
     * otherwise the ML Kit one. isBarcode true is the barcode option (dialog index 6) and false
     * the QR code option (index 5). Only the ML Kit intent carries "origem".
     */
    final void openBarcode(boolean barcode, Servico servico) {
        MyApplicationClass.servico = servico;
        // A stored general config row is required here.
        if (ConfigsGerais.first(ConfigsGerais.class).isBarcodeBluetoothEnabled()){
            if (barcode){
                Intent mIntent = new Intent(context, AddBarCodeBt.class);
                mIntent.putExtra("isChild", false);
                mIntent.putExtra("isBarcode", true);
                hostActivity.startActivity(mIntent);
            } else {
                Intent mIntent = new Intent(context, AddBarCodeBt.class);
                mIntent.putExtra("isChild", false);
                mIntent.putExtra("isBarcode", false);
                hostActivity.startActivity(mIntent);
            }
        } else {
            if (barcode){
                Intent mIntent = new Intent(context, AddBarcodeMlkit.class);
                mIntent.putExtra("origem", "anexo");
                mIntent.putExtra("isChild", false);
                mIntent.putExtra("isBarcode", true);
                hostActivity.startActivity(mIntent);
            } else {
                Intent mIntent = new Intent(context, AddBarcodeMlkit.class);
                mIntent.putExtra("origem", "anexo");
                mIntent.putExtra("isChild", false);
                mIntent.putExtra("isBarcode", false);
                hostActivity.startActivity(mIntent);
            }
        }
    }

    /**
     * Same handoff through MyApplicationClass.servico as the other open methods, without "origem".
     */
    final void openNote(Servico servico) {
        MyApplicationClass.servico = servico;
        Intent mIntent = new Intent(context, AddNote.class);
        mIntent.putExtra("isChild", false);
        hostActivity.startActivity(mIntent);
    }

    final void openDocument(Servico servico){
        MyApplicationClass.servico = servico;
        Intent mIntent = new Intent(context, AddDocument.class);
        mIntent.putExtra("isChild", false);
        hostActivity.startActivity(mIntent);
    }

    /**
     * Counts the list rows with this route id and subtracts 2 for the route's RouteStart and
     * RouteEnd rows, which carry the same id. Example: both markers plus three services of route R
     * give 5 - 2 = 3.
     */
    public int countServicesInRoute(String rotaId) {
        int count = 0;
        for (Servico tempServico: servicos) {
            if (tempServico.getRouteId() != null && tempServico.getRouteId().equals(rotaId)){
                count++;
            }
        }
        return count-2;
    }

    /**
     * Binds one row in three parts: a service card for every row not titled RouteStart or
     * RouteEnd, the route header for RouteStart, and the footer for RouteEnd. Most lookups query
     * the local database on each bind. Holders are recycled, so the four cards are hidden first
     * and each branch shows what it needs.
     */
    @Override
    public void onBindViewHolder(final ServiceViewHolder holder, final int position) {
        // Recorded first so that setupNestedList, called later in this bind, finds the holder.
        holders.put(position, holder);
        // Route service rows show the status and type icons only when their route exists locally;
        // other rows hide them.
        if(servicos.get(position).getRouteId() != null && !"RouteStart".equals(servicos.get(position).getTitle()) && !"RouteEnd".equals(servicos.get(position).getTitle())){
            //START ROUTE LINE FOR ROUTES
            holder.statusIcon.setVisibility(View.GONE);
            holder.typeIcon.setVisibility(View.GONE);
            List<Rota> rotas = Rota.listAll(Rota.class);
            for (Rota rota : rotas) {
                if (rota.getIdCloud().equals(servicos.get(position).getRouteId())) {
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.typeIcon.setVisibility(View.VISIBLE);
                }
            }
            //END ROUTE LINE FOR ROUTES
        } else {
            //DELETE LINE FOR ROUTE FOR SERVICES
            holder.statusIcon.setVisibility(View.GONE);
            holder.typeIcon.setVisibility(View.GONE);
        }

        // All four cards start hidden because the holder may still show a previous row.
        holder.cardTop.setVisibility(View.GONE);
        holder.cardMiddle.setVisibility(View.GONE);
        holder.cardBottom.setVisibility(View.GONE);
        holder.cardFooter.setVisibility(View.GONE);
        // Break info is looked up only for service rows, and the middle card holds the service
        // content.
        if (!"RouteStart".equals(servicos.get(position).getTitle()) && !"RouteEnd".equals(servicos.get(position).getTitle())) {
            showBreakInfo(servicos.get(position), holder);
            holder.cardMiddle.setVisibility(View.VISIBLE);
        }

        if(!"RouteStart".equals(servicos.get(position).getTitle()) && !"RouteEnd".equals(servicos.get(position).getTitle())) {

            // The row's customer must exist locally, since get(0) throws on an empty result.
            List<Cliente> clientes = Cliente.find(Cliente.class, "id_cloud = ?", servicos.get(position).getCustomerId());
            final Cliente cliente = clientes.get(0);

            holder.editButton.setImageDrawable(new IconicsDrawable(context).
                    icon(FontAwesome.Icon.faw_info).
                    color(context.getResources().getColor(R.color.white)).
                    sizeDp(40).paddingDp(6));
            // Opens the detail screen for this row's service, handed over through
            // MyApplicationClass.servico, with request code 0 on the host activity.
            holder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 2000){
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();
                    // The service is read at tap time from its position.
                    MyApplicationClass.servico = servicos.get(position);
                    Intent mIntent = new Intent(context, DetalheServico.class);
                    mIntent.putExtra("isChild", false);
                    hostActivity.startActivityForResult(mIntent, 0);
                }
            });

            //obrigatory button
            holder.deleteButton.setImageDrawable(new IconicsDrawable(context).
                    icon(FontAwesome.Icon.faw_directions).
                    color(context.getResources().getColor(R.color.white)).
                    sizeDp(40).paddingDp(6));
            holder.deleteButton.setVisibility(View.VISIBLE);
            // The directions button shows on service cards, but arrived rows hide it further
            // below.
            holder.deleteButton.setOnClickListener(new DirectionsClickListener(this, position));

            final Servico servico = servicos.get(position);
            if(manualTrigger){
                holder.signButton.setVisibility(View.VISIBLE);
                holder.signButton.setImageDrawable(new IconicsDrawable(context).
                        icon(FontAwesome.Icon.faw_list_alt).
                        color(context.getResources().getColor(R.color.white)).
                        sizeDp(40).paddingDp(6));
                holder.signButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppUtils.showManualChecklistDialog(servico,context, hostActivity);
                    }
                });
            } else {
                holder.signButton.setVisibility(View.GONE);
            }

            // The incident button is hidden when no Ocorrencia records are stored. It is not set
            // visible here, so otherwise it keeps its current visibility.
            int occs = Ocorrencia.listAll(Ocorrencia.class).size();
            if(occs == 0){
                holder.noteButton.setVisibility(View.GONE);
            }
            holder.noteButton.setImageDrawable(new IconicsDrawable(context).
                    icon(FontAwesome.Icon.faw_exclamation_triangle).
                    color(context.getResources().getColor(R.color.white)).
                    sizeDp(40).paddingDp(6));
            holder.noteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.showEventReportDialog(servico,context, hostActivity);
                }
            });

            holder.shareButton.setImageDrawable(new IconicsDrawable(context).
                    icon(FontAwesome.Icon.faw_paperclip).
                    color(context.getResources().getColor(R.color.white)).
                    sizeDp(40).paddingDp(6));
            // The paperclip button opens the attachment options for this service.
            holder.shareButton.setOnClickListener(new OptionsClickListener(this, servico));

            //callButton
            if (MyApplicationClass.empresa.getAllowAgentViewPhoneNumber() != null && MyApplicationClass.empresa.getAllowAgentViewPhoneNumber().equals("true")) {
                // The phone button appears only when the company lets agents view phone numbers.
                // callCustomer then confirms before dialing.
                holder.mapButton.setImageDrawable(new IconicsDrawable(context).
                        icon(FontAwesome.Icon.faw_phone).
                        color(context.getResources().getColor(R.color.white)).
                        sizeDp(40).paddingDp(6));
                holder.mapButton.setVisibility(View.VISIBLE);
                holder.mapButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (SystemClock.elapsedRealtime() - lastClickTime < 2000){
                            return;
                        }
                        lastClickTime = SystemClock.elapsedRealtime();
                        callCustomer(servicos.get(position), context);
                    }
                });
            }

            //obrigatory button
            final List<Servico> filho;
            // Join mains show the joined badge and compute their joined services once here. The
            // same list feeds every later setupNestedList call in this bind and in the tap
            // handler.
            if(servicos.get(position).getIsJoinMain().equals("true")){
                holder.detailRowC.setVisibility(View.VISIBLE);
                filho = findJoinedServices(servicos.get(position).getIdCloud());
            } else {
                holder.detailRowC.setVisibility(View.GONE);
                filho = null;
            }
            if(servicos.get(position).getServicoType().equals("pickup")){ holder.detailRowD.setVisibility(View.VISIBLE);} else { holder.detailRowD.setVisibility(View.GONE);}

            // Route services show "#" with the predicted sequence, plus the predicted arrival time
            // on a second line when it is known, e.g. "#3" and then the formatted time. Services
            // outside routes show their priority.
            if (servicos.get(position).getRouteId() != null) {
                if (servicos.get(position).getPrevisionArriveAt() != null) {
                    holder.orderText.setText("#" + servicos.get(position).getPrevisionSequence() + "\n" + AppUtils.formatTimeOnly(servicos.get(position).getPrevisionArriveAt()));
                } else {
                    holder.orderText.setText("#" + servicos.get(position).getPrevisionSequence() );
                }
            } else {
                holder.orderText.setText("#" + servicos.get(position).getPriority());
            }
            // Hidden by default. It is shown as a refuse button only for accepted services outside
            // any route when the company allows refusing. Exceptions from the settings check leave
            // it hidden.
            holder.callButton.setVisibility(View.GONE);
            if (servicos.get(position).getStatus().equals("accepted")) {
                try {
                    if (MyApplicationClass.empresa.getServiceAllowBeRefused().equals("true") && servicos.get(position).getRouteId()==null) {
                        holder.callButton.setVisibility(View.VISIBLE);
                        holder.callButton.setImageDrawable(new IconicsDrawable(context).
                                icon(FontAwesome.Icon.faw_trash).
                                color(context.getResources().getColor(R.color.white)).
                                sizeDp(40).paddingDp(6));
                        holder.callButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (SystemClock.elapsedRealtime() - lastClickTime < 2000){
                                    return;
                                }
                                lastClickTime = SystemClock.elapsedRealtime();
                                // Refusing re-reads the service at this position when tapped.
                                refuseService(servicos.get(position), context);
                            }
                        });
                    }
                } catch (Exception ig) {}
            }

            //set address
            holder.etaText.setText(servicos.get(position).getAddress());
            // The address complement is added in parentheses only once the service is on_route or
            // arrived.
            if((servicos.get(position).getStatus().equals("on_route") || servicos.get(position).getStatus().equals("arrived")) && servicos.get(position).getAddressComplement() != null) {
                holder.etaText.setText(servicos.get(position).getAddress() + " ("+ servicos.get(position).getAddressComplement()+")");
            }

            //set client name
            holder.clientText.setText(cliente.getName());
            holder.weightText.setText(servicos.get(position).getTitle());
            // The sender's name shows only when the company lets agents see it and the sender
            // client is stored locally. Otherwise both sender views are hidden.
            if (MyApplicationClass.empresa.getServiceAllowAgentViewSender().equals("false")) {
                holder.distanceText.setVisibility(View.GONE);
                holder.valueText.setVisibility(View.GONE);
            } else {
                // count before find guarantees that get(0) has a row.
                if(servicos.get(position).getSenderId() != null && Cliente.count(Cliente.class, "id_cloud = ?", new String[]{servicos.get(position).getSenderId()}) > 0){
                    List<Cliente> clientees = Cliente.find(Cliente.class, "id_cloud = ?", servicos.get(position).getSenderId());
                    Cliente senderCliente = clientees.get(0);
                    holder.distanceText.setText(senderCliente.getName());
                } else {
                    holder.distanceText.setVisibility(View.GONE);
                    holder.valueText.setVisibility(View.GONE);
                }
            }
            // Scheduled services show a time window. Equal start and end show a single time,
            // different ones show start and end, and each date that is not today is added in short
            // form.
            if (servicos.get(position).getScheduledStart() != null) {
                holder.detailRowA.setVisibility(View.VISIBLE);
                // Example: start and end at the same instant show one clock and one time, while a
                // 09:00 to 11:00 window shows both times.
                if (servicos.get(position).getScheduledStart().equals(servicos.get(position).getScheduledEnd())) {
                    holder.extraTextE.setVisibility(View.VISIBLE); //clock
                    holder.extraTextA.setVisibility(View.VISIBLE);
                    holder.extraTextA.setText(" " + AppUtils.formatTimeOnly(servicos.get(position).getScheduledStart()));
                    if (AppUtils.isDateNotToday(servicos.get(position).getScheduledStart())) {
                        //It should be formated also if it's not today and shown here
                        holder.extraTextC.setVisibility(View.VISIBLE);
                        holder.extraTextC.setText("(" + AppUtils.formatShortDate(servicos.get(position).getScheduledStart()) + ")");
                    }
                } else {
                    holder.extraTextF.setVisibility(View.VISIBLE); //clock
                    holder.extraTextA.setVisibility(View.VISIBLE);
                    holder.extraTextA.setText(" " + AppUtils.formatTimeOnly(servicos.get(position).getScheduledStart()) + " ");
                    holder.extraTextG.setVisibility(View.VISIBLE);
                    holder.extraTextB.setVisibility(View.VISIBLE);
                    holder.extraTextB.setText(" " + AppUtils.formatTimeOnly(servicos.get(position).getScheduledEnd()));
                    // The trailing space is dropped when the start date follows, so the date comes
                    // right after the time.
                    if (AppUtils.isDateNotToday(servicos.get(position).getScheduledStart())) {
                        holder.extraTextA.setText(" " + AppUtils.formatTimeOnly(servicos.get(position).getScheduledStart()));
                        //It should be formated also if it's not today and shown here
                        holder.extraTextC.setVisibility(View.VISIBLE);
                        holder.extraTextC.setText("(" + AppUtils.formatShortDate(servicos.get(position).getScheduledStart()) + ") ");
                    }
                    // The end date is checked on its own, so a window ending on another day shows
                    // that date even when it starts today.
                    if (AppUtils.isDateNotToday(servicos.get(position).getScheduledEnd())) {
                        //It should be formated also if it's not today and shown here
                        holder.extraTextD.setVisibility(View.VISIBLE);
                        holder.extraTextD.setText("(" + AppUtils.formatShortDate(servicos.get(position).getScheduledEnd()) + ")");
                    }

                }
            }

            //set arrow and functionality for route order if is on_route OR WAITING
            if (servicos.get(position).getStatus().equals("on_route")){
                //set up de atual status for activityfragment
                EventBus.getDefault().post(new LabelItem("status_onroute"));
                // Active rows post their status to the EventBus, expand their detail row and
                // nested list, and become selectedPosition. With several active rows, the last one
                // bound wins.
                holder.detailRowF.setVisibility(View.VISIBLE);
                if(filho!=null){
                    holder.detailRowH.setVisibility(View.VISIBLE);
                    setupNestedList(filho, position);
                }
                selectedPosition = position;
            } else if(servicos.get(position).getStatus().equals("arrived")){
                // Arrived rows also lose the directions button.
                holder.deleteButton.setVisibility(View.GONE);
                EventBus.getDefault().post(new LabelItem("status_arrived"));
                holder.detailRowF.setVisibility(View.VISIBLE);
                if(filho!=null){
                    holder.detailRowH.setVisibility(View.VISIBLE);
                    setupNestedList(filho, position);
                }
                selectedPosition = position;
            } else {
                holder.detailRowF.setVisibility(View.GONE);
                holder.detailRowH.setVisibility(View.GONE);
            }

            // The attachments badge shows when any Anexo row references this service's id.
            if (Anexo.count(Anexo.class, "order_id = ?", new String[]{servicos.get(position).getIdCloud()}) > 0) {
                holder.detailRowE.setVisibility(View.VISIBLE);
            } else {
                holder.detailRowE.setVisibility(View.GONE);
            }

            // Row taps are wired only while no service offer dialog is open. Otherwise the card
            // keeps whatever click listener the holder had.
            if (Principal.serviceOfferDialog == null) {
                holder.cardMiddle.setOnClickListener(new View.OnClickListener()   {
                    @Override
                    public void onClick(View v) {
                        // Tapping an active row only selects it, since bind has already expanded
                        // it.
                        if (servicos.get(position).getStatus().equals("on_route") || servicos.get(position).getStatus().equals("arrived")){
                            selectedPosition = position;
                        } else {
                            // When multiple services are not allowed and the selected row is
                            // active, tapping another row opens its details instead of expanding
                            // it, and the selection stays.
                            if (MyApplicationClass.empresa.getAllowAgentStartMultipleServices().equals("false") && selectedPosition != 999 && (servicos.get(selectedPosition).getStatus().equals("on_route") || servicos.get(selectedPosition).getStatus().equals("arrived"))) {
                                MyApplicationClass.servico = servicos.get(position);
                                Intent mIntent = new Intent(context, DetalheServico.class);
                                mIntent.putExtra("isChild", false);
                                hostActivity.startActivityForResult(mIntent, 0);
                            } else {
                                // With no row selected, this row expands, but a route row expands
                                // only when its route is the started one. The row is then
                                // selected, and rolaRecycler is posted with position + 1.
                                if(selectedPosition == 999){
                                    if (servicos.get(position).getRouteId() != null){
                                        if (startedRoute!=null && servicos.get(position).getRouteId().equals(startedRoute.getIdCloud())){
                                            holder.detailRowF.setVisibility(View.VISIBLE);
                                            if(filho!=null) {
                                                holder.detailRowH.setVisibility(View.VISIBLE);
                                                setupNestedList(filho, position);
                                            }
                                        } else {
                                            holder.detailRowF.setVisibility(View.GONE);
                                            holder.detailRowH.setVisibility(View.GONE);
                                        }
                                    } else {
                                        holder.detailRowF.setVisibility(View.VISIBLE);
                                        if(filho!=null) {
                                            holder.detailRowH.setVisibility(View.VISIBLE);
                                            setupNestedList(filho, position);
                                        }
                                    }
                                    // Selection moves here even when the route check kept the row
                                    // collapsed.
                                    selectedPosition = position;
                                    EventBus.getDefault().post(new LabelItem("rolaRecycler", (position+1)));
                                } else if (selectedPosition == position) {
                                    // Tapping the selected row again collapses it and resets the
                                    // selection to 999.
                                    holder.detailRowF.setVisibility(View.GONE);
                                    holder.detailRowH.setVisibility(View.GONE);
                                    selectedPosition = 999;
                                } else if (selectedPosition != position) {
                                    // With another row selected and multiple services disallowed,
                                    // the previous row is collapsed through holders. Otherwise it
                                    // stays open and only selectedPosition moves.
                                    if (MyApplicationClass.empresa.getAllowAgentStartMultipleServices().equals("false")) {
                                        holders.get(selectedPosition).detailRowF.setVisibility(View.GONE);
                                        holders.get(selectedPosition).detailRowH.setVisibility(View.GONE);
                                    }
                                    // This expands first, and the route check below can hide it
                                    // again, so a row of a route other than the started one ends
                                    // collapsed yet selected.
                                    holder.detailRowF.setVisibility(View.VISIBLE);
                                    if(filho!=null) {
                                        holder.detailRowH.setVisibility(View.VISIBLE);
                                        setupNestedList(filho, position);
                                    }
                                    if (servicos.get(position).getRouteId() != null){
                                        if (startedRoute!=null && servicos.get(position).getRouteId().equals(startedRoute.getIdCloud())){
                                            holder.detailRowF.setVisibility(View.VISIBLE);
                                            if(filho!=null) {
                                                holder.detailRowH.setVisibility(View.VISIBLE);
                                                setupNestedList(filho, position);
                                            }
                                        } else {
                                            holder.detailRowF.setVisibility(View.GONE);
                                            holder.detailRowH.setVisibility(View.GONE);
                                        }
                                    } else {
                                        holder.detailRowF.setVisibility(View.VISIBLE);
                                        if(filho!=null) {
                                            holder.detailRowH.setVisibility(View.VISIBLE);
                                            setupNestedList(filho, position);
                                        }
                                    }
                                    selectedPosition = position;
                                    // The EventBus message carries position + 1, e.g. 4 for the
                                    // row at index 3.
                                    EventBus.getDefault().post(new LabelItem("rolaRecycler", (position+1)));
                                }
                            }
                        }
                    }
                });
            }
            bindStatusActions(servicos.get(position), holder);

            // Counts the visible badges C, D and E and uses the count as row B's weight sum. For
            // example, joined and attachments visible give 2, and none hides row B.
            float weight = 0;
            if(holder.detailRowC.getVisibility() == View.VISIBLE){
                weight++;
            }
            if(holder.detailRowD.getVisibility() == View.VISIBLE){
                weight++;
            }
            if(holder.detailRowE.getVisibility() == View.VISIBLE){
                weight++;
            }
            if(weight>0) {
                holder.detailRowB.setVisibility(View.VISIBLE);
                holder.detailRowB.setWeightSum(weight);
            } else {
                holder.detailRowB.setVisibility(View.GONE);
            }
        }
        // The RouteStart header shows the route's name, start base, optional end base and
        // predicted figures. While the route is not started, it offers the start slide and refuse
        // button; once started, it shows the finish prompt or the end-at-base controls.
        if("RouteStart".equals(servicos.get(position).getTitle())) {
            holder.cardTop.setVisibility(View.VISIBLE);
            holder.acceptButton.setVisibility(View.GONE);
            holder.rowContainer.setVisibility(View.GONE);
            holder.addressRow.setVisibility(View.GONE);

            final Rota rota;
            // The route must exist locally, since get(0) throws otherwise.
            List<Rota> rotas = Rota.find(Rota.class, "id_cloud = ?", servicos.get(position).getRouteId());
            rota = rotas.get(0);

            // Active services of any route or driver. Any of them blocks the start slide below.
            List<Servico> servicosInit = Servico.find(Servico.class, "status = ? or status = ?", new String[]{"on_route","arrived"});

            // Both counts come from countServicesInRoute, so they are equal.
            int serviceSize = countServicesInRoute(servicos.get(position).getRouteId());
            int servicesDone = countServicesInRoute(servicos.get(position).getRouteId());

            holder.headerText.setText(rota.getName());
            holder.addressText.setText(rota.getStartLocationBaseName()+" (" + rota.getStartLocationBaseAddress()+")");

            // An end at an operational base adds the end base's name and address under the start.
            if(rota.getEndLocationType().equals("operational_base")){
                holder.addressRow.setVisibility(View.VISIBLE);
                holder.hiddenNoteText.setVisibility(View.VISIBLE);
                holder.hiddenNoteText.setText(rota.getEndLocationBaseName()+" (" + rota.getEndLocationBaseAddress()+")");
            }

            String timeText = "";
            String distText = "";
            int dist = 0;

            // Predicted figures show only when both distance and finish time are known. Distance
            // is meters turned into whole km by integer division, e.g. "12500" gives 12. timeText
            // gets the start time and distText the predicted finish.
            if(rota.getPrevisionTripDistance()!=null && rota.getPrevisionFinishAt() != null) {
                dist = Integer.valueOf(rota.getPrevisionTripDistance())/1000;
                timeText = AppUtils.formatTimeOnly(rota.getStartAt());
                distText = AppUtils.formatTimeOnly(rota.getPrevisionFinishAt());
            }
            holder.dateText.setText(context.getString(R.string.route_start2) + " " +timeText);
            holder.timeText.setText(context.getString(R.string.route_finish2) + " " +distText);
            holder.codeText.setText(context.getString(R.string.route_sessions2) + " " +dist + "km");
            holder.phoneText.setText(context.getString(R.string.route_services2) + " " +serviceSize);

            // A route that is not started shows the ready label.
            if(rota.getStatus().equals("not_started")){
                holder.acceptButton.setVisibility(View.VISIBLE);
                holder.acceptButton.setText(context.getString(R.string.is_ready));
                holder.acceptButton.setBackground(ContextCompat.getDrawable(context, R.drawable.purple_button_selected));
                // The start slide appears only when no service is on_route or arrived and no route
                // was started when the adapter was built.
                if((servicosInit.size()==0) && (startedRoute==null) ){
                    holder.rowContainer.setVisibility(View.VISIBLE);
                    holder.leftSlide.setText(context.getString(R.string.initiate_route));
                    holder.leftSlide.setOnSlideCompleteListener(new RouteStartSlideListener(this, rota));
                    // The company record is looked up by the configured account id and must exist.
                    Empresa empresa = Empresa.find(Empresa.class, "id_cloud = ?", MyApplicationClass.appConfig.getAccountId()).get(0);
                    // Refuse is hidden only when refusing routes is set to "false"; a null setting
                    // still shows it.
                    if(empresa.getRouteAllowBeRefused() != null && empresa.getRouteAllowBeRefused().equals("false")){
                        holder.infoButton.setVisibility(View.GONE);
                    } else {
                        holder.infoButton.setVisibility(View.VISIBLE);
                        holder.infoButton.setImageDrawable(new IconicsDrawable(context).
                                icon(FontAwesome.Icon.faw_trash).
                                color(context.getResources().getColor(R.color.white)).
                                sizeDp(40).paddingDp(6));
                        holder.infoButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setCancelable(false)
                                        .setTitle(context.getString(R.string.deseja_recusar_esta_rota__))
                                        .setMessage(context.getString(R.string.salva_confirmacao))
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // The refusal is recorded before the route is
                                                // deleted locally with deleteRoute's flag set to
                                                // true.
                                                AppUtils.refuseRoute(rota);
                                                dialog.dismiss();
                                                AppUtils.deleteRoute(rota.getIdCloud(), true);
                                            }

                                        })
                                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .show();
                            }
                        });
                    }
                }
            } else if(rota.getStatus().equals("started")){
                // servicesDone is positive while the list still holds service rows of this route.
                // In that case the header only asks to finish them and shows the count over
                // serviceSize, e.g. 3/3 for three rows.
                if(servicesDone>0){
                    holder.acceptButton.setVisibility(View.VISIBLE);
                    holder.acceptButton.setText(context.getString(R.string.route_please_finish));
                    holder.statusRow.setVisibility(View.GONE);
                    holder.addressRow.setVisibility(View.GONE);
                    holder.timeRow.setVisibility(View.GONE);

                    holder.phoneText.setText(context.getString(R.string.service_progress2) + countServicesInRoute(servicos.get(position).getRouteId()) + "/" + serviceSize);
                } else if(rota.getEndLocationType().equals("operational_base")){
                    // With no service rows left and an end base, the address row navigates to the
                    // base and the slide finishes the route.
                    holder.acceptButton.setVisibility(View.GONE);
                    holder.statusRow.setVisibility(View.GONE);
                    holder.timeRow.setVisibility(View.GONE);
                    holder.priceRow.setVisibility(View.GONE);

                    holder.addressRow.setVisibility(View.VISIBLE);
                    holder.addressRow.setOnClickListener(new View.OnClickListener()   {
                        @Override
                        public void onClick(View v) {
                            // Navigation goes to the end base's stored latitude and longitude.
                            AppUtils.openNavigation(rota.getEndLocationBaseLat(), rota.getEndLocationBaseLong(), hostActivity);
                        }
                    });

                    holder.rowContainer.setVisibility(View.VISIBLE);
                    holder.leftSlide.setText(context.getString(R.string.terminate_route));
                    holder.leftSlide.setOnSlideCompleteListener(new SlideView.OnSlideCompleteListener() {
                        @Override
                        public void onSlideComplete(SlideView slideView) {
                            try {
                                Vibrator v = (Vibrator) slideView.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                                v.vibrate(500);
                            } catch (Exception ig){}
                            // finishRoute receives the adapter's startedRoute snapshot, not this
                            // row's route.
                            AppUtils.finishRoute(startedRoute, hostActivity, context);
                        }
                    });
                }
            }
        }
        // RouteEnd rows show the footer card in place of the others while the route still has
        // service rows in the list.
        if("RouteEnd".equals(servicos.get(position).getTitle())) {
            final List<Rota> rotas2 = Rota.find(Rota.class, "id_cloud = ?", servicos.get(position).getRouteId());
            Rota rota2 = rotas2.get(0);
            int serviceSize = countServicesInRoute(servicos.get(position).getRouteId());
            int servicesDone = countServicesInRoute(servicos.get(position).getRouteId());
            // The card switch depends on serviceSize > 0, and a missing route makes get(0) throw
            // before this point.
            if (rota2!=null && serviceSize > 0) {
                holder.cardFooter.setVisibility(View.VISIBLE);
                holder.cardMiddle.setVisibility(View.GONE);
                holder.cardTop.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached, as RecyclerView requires.
        return new ServiceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_customer, parent, false));
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return servicos != null ? servicos.size() : 0;
    }

    /**
     * Asks for confirmation, then opens the dialer with the service's number filled in;
     * ACTION_DIAL does not place the call. A null number shows a toast, and errors are ignored.
     */
    public void callCustomer(final Servico servico, final Context finalCtx){
        AlertDialog.Builder builder = new AlertDialog.Builder(finalCtx);
        builder.setCancelable(false)
                .setTitle(finalCtx.getString(R.string.call_client))
                .setMessage(finalCtx.getString(R.string.salva_confirmacao))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if(servico.getPhoneNumber() == null){
                                Toast.makeText(finalCtx, finalCtx.getString(R.string.sem_dados_call), Toast.LENGTH_SHORT).show();
                            } else {
                                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", servico.getPhoneNumber(), null));
                                hostActivity.startActivity(callIntent);
                            }
                        } catch (Exception ignored){}
                    }

                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * After confirmation, queues a "refused" SyncServicos row that carries the validated value. It
     * then deletes the service and its attachments and, for a join main, each non-main joined
     * service with its attachments. A failure silently skips the rest of that block, but the
     * refresh and the refused_service checklist still run.
     */
    public void refuseService(final Servico servico, Context finalCtx){
        AlertDialog.Builder builder = new AlertDialog.Builder(finalCtx);
        builder.setCancelable(false)
                .setTitle(finalCtx.getString(R.string.deseja_recusar_esta_rota__))
                .setMessage(finalCtx.getString(R.string.salva_confirmacao))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String on_route_date_time = AppUtils.nowUtc();
                        try {
                            SyncServicos check = new SyncServicos();
                            check.setOrderId(servico.getIdCloud());
                            check.setNewStatus("refused");
                            check.setDataHora(on_route_date_time);
                            check.setValidated(servico.getValidated());
                            check.setFlagUpload("notup");
                            check.setUserApiKey(MyApplicationClass.appConfig.getApiKey());
                            check.save();
                            servico.delete();
                            AppUtils.deleteOrderAttachments(servico.getIdCloud());
                            // Joined services are found after the main row is deleted, by
                            // join_main_id and is_join_main "false".
                            if(servico.getIsJoinMain().equals("true")){
                                List<Servico> filho = Servico.find(Servico.class, "join_main_id = ? and is_join_main = ?", new String[]{servico.getIdCloud(),"false"}, null, null, null);
                                for(Servico servicoJoined : filho){
                                    AppUtils.deleteOrderAttachments(servicoJoined.getIdCloud());
                                    servicoJoined.delete();
                                }
                            }

                        } catch (Exception ex) {}
                        // The refresh and checklist run even when the block above failed. The
                        // route is looked up from the deleted service's route id.
                        EventBus.getDefault().post(new LabelItem("refreshListViewPrincipal"));
                        Rota route = null;
                        try {
                            route = Rota.find(Rota.class, "id_cloud = ?", servico.getRouteId()).get(0);
                        } catch (Exception e){}
                        AppUtils.createChecklistToBeFilled(servico, route,null, "refused_service", null);
                        AppUtils.launchTriggeredChecklist("refused_service", hostActivity, finalCtx);
                    }

                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }
}
