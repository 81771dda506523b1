/*
 * Loads the driver's open services from the local SugarRecord store in onCreate, sets missing
 * coordinates to "0" and hands the list to MapReadyCallback. Once the map style loads,
 * StyleLoadedListener calls the package-private helpers here to draw numbered pins, the moving
 * pin, the empty route layer and the driver's pin. It also calls them to zoom and to start route
 * requests. requestRoute only starts a worker thread, and lines are drawn later in onEvento, which
 * EventBus calls only between onStart and onStop. Fields such as style, currentIndex,
 * overviewActive, cardView and the buttons are package-private so the listener classes can read
 * and change them.
 */
package com.ralterio.vuuptdriver;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.orm.SugarRecord;
import com.ralterio.vuuptdriver.entidades.Cliente;
import com.ralterio.vuuptdriver.entidades.Servico;
import com.ralterio.vuuptdriver.gps.GPSService;

import app.api.ApiConnector;
import app.api.AppUtils;
import app.api.LabelItem;
import app.api.ServiceListAdapter;

import java.util.ArrayList;
import java.util.List;

import ng.max.slideview.SlideView;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import androidx.appcompat.app.AppCompatActivity;
import org.greenrobot.eventbus.EventBus;

/**
 * Map of the driver's pending services: one pin per service, a movable pin on the selected one, a
 * details card for it, and route lines drawn when a "DrawLine" LabelItem arrives through EventBus.
 */
public class MapaDeServicos extends AppCompatActivity {

    /**
     * Set to this activity in onCreate; showServiceDetails and drawNumberedMarker read strings and
     * display density through it.
     */
    private Context context;
    private Button statusButton;
    private MapView mapView;
    private TextView loadingText;
    private LinearLayout loadingLayout;
    /**
     * True while the camera frames all services; StyleLoadedListener sets it to true and
     * OverviewToggleListener flips it on each tap.
     */
    boolean overviewActive;
    Button nextButton;
    /**
     * Position of the selected service in the list; NextStopListener and PreviousStopListener keep
     * it between 0 and size-1, so it also indexes the pins and the details card.
     */
    int currentIndex;
    Button previousButton;
    /**
     * Set when the map style loads; onEvento adds route sources to it, so it must be set before a
     * route event is handled.
     */
    Style style;
    Button overviewButton;
    /**
     * Warning card shown while the selected service has latitude "0", the value onCreate gives to
     * services without a location.
     */
    CardView cardView;
    /**
     * Chosen in onCreate from the "veiculo" extra; requestRoute reads it on its worker thread to
     * pick the "BYCYCLE" or "CAR" profile.
     */
    private boolean cyclingMode;


    /* Vincula o GpsService */
    public static GPSService gpsService;

    // Método para realizar a conexão serviço de GPS
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast holds only for a binder from GPSService in this process, which is what
            // bindGpsService binds; the static handle is then seen by the polling thread in
            // waitForLocationAndAddAgent.
            GPSService.LocalBinder binder = (GPSService.LocalBinder) service;
            gpsService = binder.getService();
        }
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Cleared so the polling loop treats the service as absent instead of reading a
            // disconnected instance.
            gpsService = null;
        }
    };



    /**
     * Leaves out points with a 0 coordinate, which onCreate uses for services without a location.
     * Two or more kept points are fitted with 10 px padding. Otherwise the camera centres on the
     * kept point, or on the first entry of the unfiltered list when none is kept.
     */
    void zoomToPoints(ArrayList<LatLng> listaDePontos, MapboxMap mapboxMap){

        ArrayList<LatLng> listaDePontosValida = new ArrayList<>();

        for (LatLng latLng : listaDePontos) {
            if(latLng.getLatitude() != 0 && latLng.getLongitude() != 0){
                listaDePontosValida.add(latLng);
            }
        }

        // Example: with three services where one lacks a location, two points remain and the
        // camera fits their bounds; with only one located service, the camera centres on that
        // service.
        if(listaDePontosValida.size() > 1){
            //now zoom with a method
            LatLngBounds latLngBounds = new LatLngBounds.Builder()
                    .includes(listaDePontosValida)
                    .build();

            /* zoom automatico */
            mapboxMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 10));
        }else{
            // The original list is read only when the filter kept no point.
            mapboxMap.animateCamera(CameraUpdateFactory.newLatLng((listaDePontosValida.isEmpty() ? listaDePontos : listaDePontosValida).get(0)));
        }

    }



    /**
     * The route is requested only when the filtered list still holds two or more points. The
     * call runs on a new thread and this method returns at once.
     */
    void requestRoute(ArrayList<LatLng>  listaDePontos){
        if(listaDePontos.size() > 1) {
            /* faz a busca da rota */

            ArrayList<LatLng> listaDePontosValida = new ArrayList<>();

            for (LatLng latLng : listaDePontos) {
                if(latLng.getLatitude() != 0 && latLng.getLongitude() != 0){
                    listaDePontosValida.add(latLng);
                }
            }


            // The thread object is built before the size check below and is discarded unstarted
            // when fewer than two valid points remain.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    ApiConnector apiConnector = new ApiConnector(MyApplicationClass.appContext);

                    if(cyclingMode){
                        apiConnector.generatePolyline(listaDePontosValida, "BYCYCLE");
                    }else{
                        apiConnector.generatePolyline(listaDePontosValida, "CAR");
                    }

                }
            });

            // Example: the list [driver position, 0,0] passes the outer check, but filtering
            // leaves one point, so no request is made.
            if(listaDePontosValida.size() > 1) {
                t.start();
            }
        }

    }

    /**
     * Registers the red icon, the caller's source (MapReadyCallback passes "start-point") and a
     * symbol layer on it; the stop listeners later find that source by id and replace its point,
     * so the pin moves without new layers. StyleLoadedListener calls this after addServiceLayers,
     * so the pin draws above the service pins.
     */
    void addMovingPin(GeoJsonSource source, Style style){
        Drawable drawable = getResources().getDrawable(R.drawable.marker_icon_red_5);

        style.addImage("marker_icon_red_contorno", drawable);

        style.addSource(source);

// Add the symbol layer icon to map for future use
        SymbolLayer markerStyleLayer = new SymbolLayer("layer-pin-movel", source.getId())
                .withProperties(PropertyFactory.iconImage("marker_icon_red_contorno"),
                        PropertyFactory.iconIgnorePlacement(true),
                        PropertyFactory.iconAllowOverlap(true));
        style.addLayer(markerStyleLayer);

    }




    /**
     * Fills the card for listaServicos[posicao], and every navigation tap calls it again. The
     * client is looked up by customer id and the first match is used, so at least one local
     * Cliente must exist for that id; with none, get(0) throws.
     */
    void showServiceDetails(List<Servico> listaServicos, int posicao){
        LinearLayout linearLayoutShowadicionarCabecalho = findViewById(R.id.linearlayoutcomboptionscabecalho);
        LinearLayout linearLayoutShowWazeGoogleMaps = findViewById(R.id.linearlayoutshowwazegoogle);
        LinearLayout linearLayoutShowJuncaoLayout = findViewById(R.id.linearlayoutshowjuncao);
        LinearLayout linearLayoutShowExtra = findViewById(R.id.linearlayoutshowextra);
        TextView txtOrdemLista = findViewById(R.id.txtordemlista);
        TextView txtCliente = findViewById(R.id.txtclientecomboservico);
        TextView txtEnderecoCompleto = findViewById(R.id.txtenderecocomboservico);
        TextView txtTitulo = findViewById(R.id.txttitulocomboservico);
        TextView txtComboservicostatus = findViewById(R.id.txtcomboservicostatus);
        TextView txtHoraAgendada = findViewById(R.id.txthoraagendada);
        SlideView slideView = findViewById(R.id.slide_to_act_view);

        // Every optional section is hidden first, so nothing from the previously shown service
        // stays visible.
        linearLayoutShowadicionarCabecalho.setVisibility(View.GONE);
        linearLayoutShowWazeGoogleMaps.setVisibility(View.GONE);
        linearLayoutShowJuncaoLayout.setVisibility(View.GONE);
        linearLayoutShowExtra.setVisibility(View.GONE);
        txtComboservicostatus.setVisibility(View.GONE);
        txtHoraAgendada.setVisibility(View.GONE);
        slideView.setVisibility(View.GONE);

        /* pega o cliente no banco local de dados */
        Cliente clienteLocal = SugarRecord.find(Cliente.class, "id_cloud = ?",
                listaServicos.get(posicao).getCustomerId()).get(0);

        // The join flag is stored as the text "true", not as a boolean.
        if(listaServicos.get(posicao).getIsJoinMain().equals("true")) {
            /* se for um serviço do tipo juncao */
            linearLayoutShowJuncaoLayout.setVisibility(View.VISIBLE);
        }else{
            linearLayoutShowJuncaoLayout.setVisibility(View.GONE);
        }

        // The number matches the label on the service's pin from buildMarkerDrawables: priority
        // without a route, previsionSequence on a planned route.
        if(listaServicos.get(posicao).getRouteId() == null){
            /* aqui é se o serviço não sendo uma rota planejada */
            txtOrdemLista.setText(String.valueOf(listaServicos.get(posicao).getPriority()));
        }else{
            /* rota planejada */
            txtOrdemLista.setText(String.valueOf(listaServicos.get(posicao).getPrevisionSequence()));
        }


        txtTitulo.setText(listaServicos.get(posicao).getTitle());
        txtEnderecoCompleto.setText(listaServicos.get(posicao).getAddress());
        txtCliente.setText(clienteLocal.getName());

        // The time is always shown when scheduled; the short date is added only when the scheduled
        // day is not today.
        if(listaServicos.get(posicao).getScheduledStart() != null){
            txtHoraAgendada.setVisibility(View.VISIBLE);
            txtHoraAgendada.setText(AppUtils.formatTimeOnly(listaServicos.get(posicao).getScheduledStart()));

            if(AppUtils.isDateNotToday(listaServicos.get(posicao).getScheduledStart())){
                txtComboservicostatus.setVisibility(View.VISIBLE);
                txtComboservicostatus.setText(AppUtils.formatShortDate(listaServicos.get(posicao).getScheduledStart()));
            }
        }

        // "on_route" labels the button for arrival and "arrived" labels it for completion. Any
        // other status, such as "accepted", shows the slide view that starts the service.
        if(listaServicos.get(posicao).getStatus().equals("on_route")){
            linearLayoutShowadicionarCabecalho.setVisibility(View.VISIBLE);
            linearLayoutShowWazeGoogleMaps.setVisibility(View.VISIBLE);
            slideView.setVisibility(View.GONE);
            statusButton.setText(context.getString(R.string.cheguei));
        }else if(listaServicos.get(posicao).getStatus().equals("arrived")){
            linearLayoutShowadicionarCabecalho.setVisibility(View.VISIBLE);
            linearLayoutShowWazeGoogleMaps.setVisibility(View.VISIBLE);
            slideView.setVisibility(View.GONE);
            statusButton.setText(context.getString(R.string.concluido));
        }else{
            slideView.setVisibility(View.VISIBLE);
        }


        // Counts visible sections so they share the header through its weight sum; example: with
        // the Waze/Google row and the join row visible, the value is 2.
        float tamanhoLayout = 0;

        if(linearLayoutShowWazeGoogleMaps.getVisibility() == View.VISIBLE){
            tamanhoLayout++;
        }
        if(linearLayoutShowJuncaoLayout.getVisibility() == View.VISIBLE){
            tamanhoLayout++;
        }
        if(linearLayoutShowExtra.getVisibility() == View.VISIBLE){
            tamanhoLayout++;
        }

        // Hidden again and shown only when at least one section counted, which overrides the
        // VISIBLE set in the status branch above.
        linearLayoutShowadicionarCabecalho.setVisibility(View.GONE);

        if(tamanhoLayout > 0){
            linearLayoutShowadicionarCabecalho.setVisibility(View.VISIBLE);
            linearLayoutShowadicionarCabecalho.setWeightSum(tamanhoLayout);
        }

        /* set do slide-view */
        slideView.setText(context.getString(R.string.desconsiderar));
        // A new listener replaces the old one on each call and captures posicao, so sliding acts
        // on the service shown most recently.
        slideView.setOnSlideCompleteListener(new SlideView.OnSlideCompleteListener() {
            @Override
            public void onSlideComplete(SlideView slideView) {
                /* start the service and finish this activity */
                try {
                    // The vibration sits in a try block with an empty catch, so a failure there
                    // still lets the service start and the activity close.
                    Vibrator v = (Vibrator) slideView.getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(500);
                }catch (Exception e){
                }


                ServiceListAdapter.startService(listaServicos.get(posicao), context);

                finish();
            }
        });

    }


    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; example: 11 dp at density 1.5
     * gives 16.5 + 0.5 = 17 px.
     */
    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ((float) dp * density + 0.5f);
    }

    /**
     * Builds one icon per service, in list order, so index i matches source i from
     * buildGeoJsonSources when addServiceLayers pairs them.
     */
    List<Drawable> buildMarkerDrawables(List<Servico> listaServicos, int iconReference){
        List<Drawable> places = new ArrayList<>();

        for (Servico servico : listaServicos) {
            if(servico.getRouteId() == null){
                /* e não é uma rota automática, então a prioridade é simples de ser verificada */
                places.add(drawNumberedMarker(iconReference, String.valueOf(servico.getPriority())));
            }else{
                /* é uma rota e a ordem é especificada com base na sequencia do planejamento */
                places.add(drawNumberedMarker(iconReference, String.valueOf(servico.getPrevisionSequence())));
            }
        }
        return places;
    }

    /**
     * Each service's idCloud becomes a source id, so the ids must be distinct within the list.
     * Services without a location get a point at 0,0, because onCreate set their coordinates to
     * "0".
     */
    ArrayList<GeoJsonSource> buildGeoJsonSources(List<Servico> listaServicos){
        ArrayList<GeoJsonSource> geoJsonSources = new ArrayList<>();

        // transforma os serviços em geoJsonSource e faz a array
        for (Servico servico : listaServicos) {
            geoJsonSources.add(new GeoJsonSource(
                    servico.getIdCloud(),
                    Feature.fromGeometry(Point.fromLngLat(
                            Float.valueOf(servico.getLongitude()),
                            Float.valueOf(servico.getLatitude())))));
        }
        return geoJsonSources;
    }

    /**
     * Services with "0" coordinates become 0,0 entries, which zoomToPoints and requestRoute drop
     * by checking for zero.
     */
    ArrayList<LatLng> toLatLngList(List<Servico> listaServicos){
        ArrayList<LatLng> places = new ArrayList<>();
        for (Servico servico : listaServicos) {
            LatLng latLng = new LatLng();
            latLng.setLatitude(Double.valueOf(servico.getLatitude()));
            latLng.setLongitude(Double.valueOf(servico.getLongitude()));
            places.add(latLng);
        }
        return places;
    }

    /**
     * "line-layer" points at source "rota-desenhada", which does not exist yet; onEvento adds that
     * source later and the line appears. Pin layers are placed above it, so routes draw under the
     * pins. The places list must be at least as long as geoJsonSources.
     */
    void addServiceLayers(ArrayList<GeoJsonSource> geoJsonSources, List<Drawable> places, Style style){

        LineLayer routeLayer = new LineLayer("line-layer", "rota-desenhada");

        style.addLayer(routeLayer);

        // adiciona a layer dos pins de serviços
        for(int drawableCount = 0; drawableCount < geoJsonSources.size(); drawableCount++) {
            // Image names use the list index, while layer ids use the source id.
            style.addImage(("marker_icon_preto-" + drawableCount), (places.get(drawableCount)));

            style.addSource(geoJsonSources.get(drawableCount));

            // Add the symbol layer icon to map for future use
            SymbolLayer markerStyleLayer = new SymbolLayer(("layer-todos-os-pins-" + geoJsonSources.get(drawableCount).getId()), geoJsonSources.get(drawableCount).getId())
                    .withProperties(PropertyFactory.iconImage(("marker_icon_preto-" + drawableCount)),
                            PropertyFactory.iconIgnorePlacement(true),
                            PropertyFactory.iconAllowOverlap(true));

            // Add the newly styled marker layer to the map
            style.addLayerAbove(markerStyleLayer, "line-layer");
        }
    }

    /**
     * Shows the loading layout and polls the static gpsService on a background thread, for up to
     * about 20 seconds, until a fix with nonzero latitude appears. It then adds the blue "eu" pin
     * and asks for a route from the driver to the first service in listaDePontos.
     */
    void waitForLocationAndAddAgent(Style style, ArrayList<LatLng> listaDePontos){
        loadingLayout.setVisibility(LinearLayout.VISIBLE);
        loadingText.setText(getString(R.string.buscandolocalizacao));

        new Thread(new Runnable() {
            @Override
            public void run() {
                int seconds_waited = 1;

                // Exits after 20 sleeps with seconds_waited at 21; the fix is checked again below, so
                // one that arrived during the last wait still counts.
                while(seconds_waited <= 20 && (gpsService == null || gpsService.lastLocation == null || gpsService.lastLocation.getLatitude() == 0)){
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                    }
                    seconds_waited++;
                }

                // Without a fix, the loading layout stays up with the no-GPS message, and no agent
                // pin or route request follows.
                if(gpsService == null || gpsService.lastLocation == null || gpsService.lastLocation.getLatitude() == 0) {
                    // Views and the Style are changed only from the UI thread, hence runOnUiThread
                    // from the worker.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingLayout.setVisibility(LinearLayout.VISIBLE);
                            loadingText.setText(getString(R.string.asausenciagps));
                        }
                    });
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            Drawable driverLocation = getResources().getDrawable(R.drawable.marker_icon_blue_5);

                            style.addImage("marker_icon_pos_agente", driverLocation);

                            GeoJsonSource agentSource = new GeoJsonSource(
                                    "eu", Feature.fromGeometry(Point.fromLngLat(
                                    gpsService.lastLocation.getLongitude(), gpsService.lastLocation.getLatitude())));

                            style.addSource(agentSource);

                            // Add the symbol layer icon to map for future use
                            SymbolLayer markerStyleLayer = new SymbolLayer("layer-agente", agentSource.getId())
                                    .withProperties(PropertyFactory.iconImage("marker_icon_pos_agente"),
                                            PropertyFactory.iconIgnorePlacement(true),
                                            PropertyFactory.iconAllowOverlap(true));

                            style.addLayer(markerStyleLayer);

                            loadingLayout.setVisibility(LinearLayout.GONE);

                            // Driver first, then the first service; if that service has no
                            // location, requestRoute filters it out and makes no request.
                            ArrayList<LatLng> listaDePontosParaBusca = new ArrayList<>();

                            listaDePontosParaBusca.add(0, new LatLng(Double.valueOf(gpsService.lastLocation.getLatitude()), Double.valueOf(gpsService.lastLocation.getLongitude())));
                            listaDePontosParaBusca.add(listaDePontos.get(0));

                            requestRoute(listaDePontosParaBusca);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * The decoded resource is copied as a mutable ARGB_8888 bitmap because Canvas can only draw
     * into a mutable bitmap. The number is then painted centred in white bold text.
     */
    private Drawable drawNumberedMarker(int iconReference, String number) {
        Bitmap bm =
                BitmapFactory.decodeResource(getResources(), iconReference);

        // Set handler Canvas
        Bitmap bitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
        Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTypeface(tf);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dpToPx(context, 11));

        Rect textRect = new Rect();
        paint.getTextBounds(number, 0, number.length(), textRect);

        Canvas canvas = new Canvas(bitmap);

        // If the text is bigger than the canvas, reduce the font size
        if (textRect.width() >= (canvas.getWidth() - 4))     // the padding on either sides is considered
            paint.setTextSize(dpToPx(context, 7));        // Scaling needs to be used for different dpi's

        // Calculate the positions
        int xPos = (canvas.getWidth() / 2) - 2;

        // Ascent is negative, so subtracting half of descent + ascent moves the baseline down to
        // centre the glyphs; example: height 40, ascent -16, descent 4 gives 20 + 6 = 26.
        int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint.ascent()) / 2)) ;

        // Draw number
        canvas.drawText(number, xPos, yPos, paint);

        Drawable newdraw = new BitmapDrawable(getResources(), bitmap);

        return newdraw;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mapbox is initialised before setContentView, because the MapView in the layout needs it
        // at inflation.
        Mapbox.getInstance(this, "YOUR_MAPBOX_ACCESS_TOKEN");

        setContentView(R.layout.activity_map_view);
        context = this;



        bindGpsService();

        /* vincula os atributos recebidos */
        Intent intent = getIntent();
        String tipoveiculo = intent.getStringExtra("veiculo");
        boolean rotaenviada = intent.getBooleanExtra("rota", false);
        String idrotaenviado = intent.getStringExtra("rota_id");

        // The "veiculo" extra must be present, because equals is called on it directly.
        if(tipoveiculo.equals("cycling")) {
            cyclingMode = true;
        } else {
            cyclingMode = false;
        }

        cardView = findViewById(R.id.avisocard);
        loadingLayout = findViewById(R.id.idloadinglayoutservicemap);
        statusButton = findViewById(R.id.botaoconcluirservicostatuscombo);
        loadingText = findViewById(R.id.txtwaitingforlocation);
        loadingLayout.setVisibility(View.GONE);
        mapView = findViewById(R.id.mapView3);

        List<Servico> servicoList;
        // The casts make text sequences sort as numbers, so "10" comes after "9"; the same filters
        // apply to both queries, and only the route condition and the sort column differ.
        if(rotaenviada) {
            servicoList = SugarRecord.find(Servico.class, "(status = ? or status = ? or status = ?) and (is_join_main = ? or is_joined = ?) and route_id = ?", new String[]{
                            "accepted", "on_route", "arrived", "true", "false", idrotaenviado},
                    null,
                    "cast(route_sequence as integer)",
                    null);
        } else {
            servicoList = SugarRecord.find(Servico.class, "(status = ? or status = ? or status = ?) and (is_join_main = ? or is_joined = ?) and route_id is null", new String[]{
                            "accepted", "on_route", "arrived", "true", "false"},
                    null, "cast(priority as integer)", null);
        }

        List<Servico> listaServicos = new ArrayList<>();

        // vai percorrer o for e definir localização "0" para qualquer serviço sem localização
        for (Servico servico : servicoList) {
            // The "0" placeholders exist only in memory; nothing here saves them back to the
            // store.
            if(servico.getLatitude() == null || servico.getLongitude() == null){
                servico.setLatitude("0");
                servico.setLongitude("0");
            }

            listaServicos.add(servico);
        }

        // verifica se existe pelo menos um serviço na lista para poder mostrar o mapa.
        if(listaServicos.size() > 0) {

            // With an empty list the map is never requested, so StyleLoadedListener never runs and
            // style stays null.
            mapView.getMapAsync(new MapReadyCallback(this, listaServicos));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // bindGpsService ran in onCreate, so the binding is released even if it never connected.
        unbindService(serviceConnection);
        gpsService = null;

        // The MapView needs each lifecycle call forwarded, here and in the overrides below.
        mapView.onDestroy();
    }

    /* recebe o evento da rota a ser desenhada no mapa */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvento(LabelItem label) {
        if(label.label.equals("DrawLine")){
            // The route arrives as an encoded polyline with precision 5.
            LineString lineString = LineString.fromPolyline(label.detail, 5);
            FeatureCollection featureCollection = FeatureCollection.fromFeature(Feature.fromGeometry(lineString));
            GeoJsonSource source = new GeoJsonSource("rota-desenhada", featureCollection);

            /* cria o layer e verifica se o ponto inicial já existe ou não no mapa */
            try{
                // The first route event takes "rota-desenhada", which "line-layer" already draws.
                // A later event fails here because that id exists, and is drawn through its own
                // source and layer below "line-layer" in a different colour.
                style.addSource(source);
            }catch (Exception e){
                GeoJsonSource source2 = new GeoJsonSource("rota-desenhada-com-minhaposicao", featureCollection);

                style.addSource(source2);
                LineLayer lineLayer = new LineLayer("line-layer-agente", "rota-desenhada-com-minhaposicao");
                style.addLayerBelow(lineLayer, "line-layer");
                lineLayer.setProperties(PropertyFactory.lineWidth(4.5f), PropertyFactory.lineColor(Color.parseColor("#e55000")));

                return;
            }

            // This styles the layer that addServiceLayers created, once its source exists.
            LineLayer lineLayer = (LineLayer) style.getLayer("line-layer");
            lineLayer.setProperties(PropertyFactory.lineWidth(4.5f), PropertyFactory.lineColor(Color.parseColor("#e55e5e")));
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so route events posted while the activity is stopped are
        // not delivered here.
        EventBus.getDefault().register(this);
        mapView.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        mapView.onStop();
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed; gpsService is filled later by
     * onServiceConnected, so it can still be null right after this call.
     */
    public void bindGpsService(){
        Intent intent = new Intent(getApplicationContext(), GPSService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
}
