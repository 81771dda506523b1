/*
 * Runs the driver's main screen. It builds one RecyclerView list from local SugarRecord tables:
 * active services, then started and then not-started routes framed by RouteStart and RouteEnd
 * pseudo entries, then accepted services with no route. refreshList rebuilds this list, and
 * searchServices filters it while search text is typed. refreshList also finishes routes that have
 * nothing left, may open an animated dialog that starts the next service when the animation ends,
 * and raises dialogs for assigned route and service offers. Those dialogs' buttons write Sync rows
 * flagged "notup". Static fields hold the bound GPS service and the open dialogs, so each dialog
 * method closes the previous dialog before building another. onCreate builds the drawer before the
 * top bar, starts and binds the background services and sets up the list before the first
 * refreshList; EventBus labels received between onStart and onStop drive the status strips, list
 * refreshes and navigation.
 */
package com.ralterio.vuuptdriver;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.materialdrawer.util.AbstractDrawerImageLoader;
import com.mikepenz.materialdrawer.util.DrawerImageLoader;
import com.orm.SugarRecord;
import com.squareup.picasso.Picasso;
import com.ralterio.vuuptdriver.entidades.Anexo;
import com.ralterio.vuuptdriver.entidades.Cliente;
import com.ralterio.vuuptdriver.entidades.ConfigsGerais;
import com.ralterio.vuuptdriver.entidades.Ocorrencia;
import com.ralterio.vuuptdriver.entidades.Rota;
import com.ralterio.vuuptdriver.entidades.RotaActivity;
import com.ralterio.vuuptdriver.entidades.Servico;
import com.ralterio.vuuptdriver.entidades.SyncEventos;
import com.ralterio.vuuptdriver.entidades.SyncRotas;
import com.ralterio.vuuptdriver.entidades.SyncServicos;
import com.ralterio.vuuptdriver.extras.ReadQRCode;
import com.ralterio.vuuptdriver.gps.GPSService;

import app.api.ApiConnector;
import app.api.AppUtils;
import app.api.LabelItem;
import app.api.ServiceListAdapter;
import app.api.SessionPrefs;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.mikepenz.iconics.IconicsDrawable;

import org.greenrobot.eventbus.EventBus;

import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.AccountHeaderBuilder;

import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.ProfileDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IProfile;

public class Principal extends AppCompatActivity {

    /**
     * Sets the static gpsService when the GPS service binding connects and clears it on
     * disconnect. showEventMenu only reads it after a null check, so an event recorded while
     * unbound is simply saved without coordinates.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Casting to GPSService.LocalBinder is the local-binder pattern: the service object
            // itself is handed over, because it runs in the same process, and its methods are then
            // called directly.
            gpsService = ((GPSService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            gpsService = null;
        }
    };
    /**
     * Static, so it is shared beyond this instance. It is null until the binding connects and null
     * again after a disconnect, which is why every reader must check it first.
     */
    public static GPSService gpsService = null;

    /**
     * The offer and auto-start dialogs are static so any method or later instance can find the one
     * currently open. Each show method dismisses the existing one before creating a replacement,
     * so repeated refreshes never stack windows, and onDestroy closes them.
     */
    public static Dialog serviceOfferDialog = null;
    public static Dialog autoStartDialog = null;
    public static Dialog routeOfferDialog = null;
    /**
     * Animation view inside the auto-start dialog. While it is non-null, closing the dialog goes
     * through cancelAnimation, and the animation's cancel listener dismisses the dialog instead of
     * a direct dismiss call.
     */
    public static LottieAnimationView autoStartAnimation = null;
    /**
     * Status strips at the top of the screen. onCreate hides them all, and EventBus labels handled
     * in onEvento switch each one on or off.
     */
    private LinearLayout layoutNoConnection;
    private LinearLayout layoutUpdating;
    private LinearLayout layoutPowerSaving;
    private LinearLayout layoutStatus;
    private TextView textStatus;
    /**
     * Shows the updating progress as "count/index", taken from ProgressBarUpdating events.
     */
    private TextView textProgress;
    public SearchView searchView;
    private RecyclerView recyclerView;
    /**
     * Created in onCreate from the application context. The service menu and the troubleshooting
     * confirmation run its calls on new threads so the UI thread is not held up.
     */
    private ApiConnector apiConnector;
    /**
     * Same object as MyApplicationClass.appConfig. It supplies the API key stamped on every
     * SyncRotas and SyncServicos row written by the offer dialogs.
     */
    private SessionPrefs sessionPrefs;
    /**
     * Built in setupDrawer. The top bar's timer button and every drawer case call it, so
     * setupDrawer must have run before any of those clicks can happen.
     */
    private Drawer drawerMenu;
    /**
     * Assigned in onCreate before setupTopBar, which paints it white. IconeChat events later
     * repaint it orange or white.
     */
    private ImageView iconChat;
    /**
     * AppCompat's internal clear button of the search field. Tapping the search icon while the bar
     * is open reuses its click handler to clear and hide the bar.
     */
    private ImageView searchCloseButton;
    /**
     * Holds this same activity so the anonymous dialog listener in showEventMenu can pass the
     * activity object to launchTriggeredChecklist.
     */
    private Activity activity;

    //***************************** Barra superior **************************/
    private void setupTopBar(final Context context) {
        /************  Declaração dos botões da barra ********/
        LinearLayout linearLayoutMenu = (LinearLayout) findViewById(R.id.mnuMenu);
        LinearLayout linearLayoutTimer = (LinearLayout) findViewById(R.id.mnuTimer);
        LinearLayout linearLayoutAlert = (LinearLayout) findViewById(R.id.mnuAlert);
        LinearLayout linearLayoutMenuShift = (LinearLayout) findViewById(R.id.mnuShift);
        LinearLayout linearLayoutMenuChat = (LinearLayout) findViewById(R.id.mnuChat);
        /****************************************************/

        /**************************  Visibilidade dos Botões  ***********/

        //Alerta aparece só quando tem registros
        List<Ocorrencia> ocorrencias = SugarRecord.listAll(Ocorrencia.class);
        // n_mnu starts at 4 and loses one for each button hidden below; the result becomes
        // linearLayoutMenu's weight sum. Example: no Ocorrencia rows, shifts on and chat off hide
        // two buttons and give a weight sum of 2.
        int n_mnu = 4;
        // The alert button only makes sense when there is at least one Ocorrencia type to report,
        // so an empty table hides it.
        if (ocorrencias.size() == 0) {
            linearLayoutAlert.setVisibility(View.GONE);
            n_mnu--;
        }
        //Turno
        ConfigsGerais configsGerais = SugarRecord.first(ConfigsGerais.class);
        // A ConfigsGerais row must exist here; SugarRecord.first's result is dereferenced with no
        // null check, for the shift flag and again for the chat flag.
        if (!configsGerais.isTurnoAtivado()) {
            linearLayoutMenuShift.setVisibility(View.GONE);
            n_mnu--;
        }
        //Chat
        if (!configsGerais.isChatEnabled()) {
            linearLayoutMenuChat.setVisibility(View.GONE);
            n_mnu--;
        }
        linearLayoutMenu.setWeightSum(n_mnu);
        /**********************************************/

        ImageView iconMenu = (ImageView) findViewById(R.id.iconMenu);
        ImageView iconAlert = (ImageView) findViewById(R.id.iconAlert);
        ImageView iconMenuShift = (ImageView) findViewById(R.id.iconMenuShift);
        //Ícones definidos via código
        iconMenu.setImageDrawable(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_bars).color(getResources().getColor(R.color.branco)).sizeDp(40).paddingDp(6));
        iconAlert.setImageDrawable(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_exclamation_triangle).color(getResources().getColor(R.color.branco)).sizeDp(40).paddingDp(6));
        iconMenuShift.setImageDrawable(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_clock1).color(getResources().getColor(R.color.branco)).sizeDp(40).paddingDp(6));
        iconChat.setImageDrawable(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_comments1).color(getResources().getColor(R.color.branco)).sizeDp(40).paddingDp(6));

        //Ação do botão de menu
        linearLayoutTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerMenu.openDrawer();
            }
        });

        //Ação do botão do turno
        linearLayoutMenuShift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same shift dialog as drawer position 2.
                showShiftMenu();
            }
        });

        //Ação do botão de alerta
        linearLayoutAlert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // context is the activity passed in from onCreate. After an event is recorded it
                // is used for the Toast and for launching the event checklist.
                showEventMenu(context);
            }
        });

        //Chat
        linearLayoutMenuChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the chat screen directly, with no extras. onNewIntent is the path that
                // forwards a notification's channel.
                startActivity(new Intent(context, Chat.class));
            }
        });
    }
    /********************** fim barra superior **************************/

    //****************************** Inicializa Lateral e botão R ****************************//
    private void setupDrawer(Context context) {

        // Default header image. It is replaced, together with name and email, only when a user is
        // loaded and has a photo URL, so a user without a photo gets the default image with an
        // empty name and email.
        String link = "http://s3.amazonaws.com/example-bucket/images/default/driver.png";
        String name = "";
        String email = "";

        if ((MyApplicationClass.usuario != null) && (!(MyApplicationClass.usuario.getPhotoUrl() == null))) {
            link = MyApplicationClass.usuario.getPhotoUrl();
            name = MyApplicationClass.usuario.getName();
            email = MyApplicationClass.usuario.getEmail();
        }
        // Registers Picasso as the drawer library's image loader. The header's URL icon is then
        // fetched asynchronously, with the library's placeholder drawable shown until the image
        // arrives.
        DrawerImageLoader.init(new AbstractDrawerImageLoader() {

            @Override
            public void set(ImageView imageView, Uri uri, Drawable placeholder, String tag) {
                Picasso.get().load(uri).placeholder(placeholder).into(imageView);
            }
        });

        //create the AccountHeader
        ProfileDrawerItem meuPerfil = new ProfileDrawerItem().withName(name).withEmail(email).withIcon(link);
        // A compact header holding a single profile. The selection list is disabled, profile
        // images are not clickable, and the listeners return fixed values, so the header never
        // switches or opens anything.
        AccountHeader headerResult = new AccountHeaderBuilder()
                .withActivity(this)
                .withHeaderBackground(R.color.cinza)
                .withTextColorRes(R.color.branco)
                .addProfiles(meuPerfil)
                .withOnAccountHeaderListener(new AccountHeader.OnAccountHeaderListener() {
                    @Override
                    public boolean onProfileChanged(View view, IProfile profile, boolean currentProfile) {
                        return false;
                    }
                })
                .withSelectionListEnabled(false)
                .withCompactStyle(true)
                .withProfileImagesClickable(false)
                .withOnAccountHeaderProfileImageListener(new AccountHeader.OnAccountHeaderProfileImageListener() {
                    @Override
                    public boolean onProfileImageClick(View view, IProfile profile, boolean current) {
                        // Returning true consumes the image click, so the header takes no further
                        // action on it.
                        return true;
                    }

                    @Override
                    public boolean onProfileImageLongClick(View view, IProfile profile, boolean current) {
                        return false;
                    }
                })
                .build();

        /* Items do Menu */
        PrimaryDrawerItem mapItem = new PrimaryDrawerItem().withName(R.string.mnu_routes).withSelectable(false).withIcon(FontAwesome.Icon.faw_road).withIconColor(getResources().getColor(R.color.branco));
        PrimaryDrawerItem shiftItem = new PrimaryDrawerItem().withName(R.string.mnu_timer).withSelectable(false).withIcon(FontAwesome.Icon.faw_clock1).withIconColor(getResources().getColor(R.color.branco));
        PrimaryDrawerItem settingsItem = new PrimaryDrawerItem().withName(R.string.mnu_config).withSelectable(false).withIcon(FontAwesome.Icon.faw_cog).withIconColor(getResources().getColor(R.color.branco));
        // serviceMenuItem carries the clean-data label, but it opens showServiceMenu, which offers
        // both a service fetch and the clean-data option.
        PrimaryDrawerItem serviceMenuItem = new PrimaryDrawerItem().withName(R.string.mnu_clean_data).withSelectable(false).withIcon(FontAwesome.Icon.faw_times_circle1).withIconColor(getResources().getColor(R.color.branco));
        PrimaryDrawerItem readQrItem = new PrimaryDrawerItem().withName(R.string.mnu_readqr).withSelectable(false).withIcon(FontAwesome.Icon.faw_qrcode).withIconColor(getResources().getColor(R.color.branco));
        SecondaryDrawerItem privacyPolicyItem = new SecondaryDrawerItem().withName(R.string.mnu_device_other_options);

        // The shift flag chooses which of the two drawers is built. Each click handler's switch
        // must be kept in step with its own addDrawerItems list.
        ConfigsGerais configsGerais = SugarRecord.first(ConfigsGerais.class);
        // Positions in the click handler follow the order given to addItems, counting dividers:
        // mapItem=1, shiftItem=2, readQrItem=3, settingsItem=5, serviceMenuItem=7. Changing the
        // list means renumbering the cases.
        if (configsGerais.isTurnoAtivado()) {
            drawerMenu = new DrawerBuilder()
                    .withActivity(this)
                    .withSelectedItem(-1)
                    .withAccountHeader(headerResult)
                    .addDrawerItems(mapItem, shiftItem, readQrItem, new DividerDrawerItem(), settingsItem, new DividerDrawerItem(), serviceMenuItem)
                    .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                        @Override
                        public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                            // Positions 4 and 6 belong to the dividers and fall through the switch
                            // with no action.
                            switch (position) {
                                case 1:
                                    showMapMenu(context);
                                    drawerMenu.closeDrawer();//Fecha o menu e volta a view
                                    break;
                                case 2:
                                    showShiftMenu();
                                    drawerMenu.closeDrawer();
                                    break;
                                case 3:
                                    Intent readQRIntent = new Intent(context, ReadQRCode.class);
                                    startActivity(readQRIntent);
                                    drawerMenu.closeDrawer();
                                    break;
                                case 5:
                                    Intent telaConfig = new Intent(context, Configuracoes.class);
                                    startActivity(telaConfig);
                                    drawerMenu.closeDrawer();
                                    break;
                                case 7:
                                    showServiceMenu();
                                    drawerMenu.closeDrawer();
                                    break;

                                case -1:
                                    Intent policyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://company.example/politica-de-privacidade"));
                                    startActivity(policyIntent);

                                    drawerMenu.closeDrawer();
                            }

                            // Returning true tells the drawer library the click was handled, so
                            // each case closes the drawer itself with an explicit closeDrawer
                            // call.
                            return true;
                        }
                    })
                    .build();
        } else {
            // Without shifts the positions are mapItem=1, settingsItem=3, serviceMenuItem=5.
            drawerMenu = new DrawerBuilder()
                    .withActivity(this)
                    .withSelectedItem(-1)
                    .withAccountHeader(headerResult)
                    .addDrawerItems(mapItem, new DividerDrawerItem(), settingsItem, new DividerDrawerItem(), serviceMenuItem)
                    .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                        @Override
                        public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {

                            Log.d("Principal", "onItemClick: " + position);

                            // Positions 2 and 4 are dividers here. This variant has no shift or QR
                            // reader entries, so with shifts off the drawer offers no QR reader.
                            switch (position) {
                                case 1:
                                    showMapMenu(context);
                                    drawerMenu.closeDrawer();//Fecha o menu e volta a view
                                    break;
                                case 3:
                                    Intent telaConfig = new Intent(context, Configuracoes.class);
                                    startActivity(telaConfig);
                                    drawerMenu.closeDrawer();
                                    break;
                                case 5:
                                    showServiceMenu();
                                    drawerMenu.closeDrawer();
                                    break;
                                case -1:
                                    Intent policyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://company.example/politica-de-privacidade"));
                                    startActivity(policyIntent);
                                    drawerMenu.closeDrawer();
                            }

                            return true;
                        }
                    })
                    .build();
        }
        // A sticky footer item: its clicks reach the handlers as position -1.
        drawerMenu.addStickyFooterItem(privacyPolicyItem);
    }
    /********************************** Fim Lateral e botão R *****************************/

    //**** INICIO Barra de Pesquisa *****/
    private List<Servico> searchRouteServices(Rota rota, String termo) {
        // Returns an empty list when no service of the route matches, which drops the whole route
        // from the search results. Otherwise it returns RouteStart, the matching active service,
        // the matching accepted services in route order, and RouteEnd.
        List<Servico> servicos = new ArrayList<>();
        try {
            // The first pass only decides whether the route shows at all. It scans active and
            // accepted services together, and a hit in title, address, complement, phone or
            // customer name on any of them makes the route appear.
            String[] restritivoServicoAtivo = new String[]{"on_route", "arrived", "accepted", "true", "false", rota.getIdCloud()};
            // The join filter keeps rows with is_join_main 'true' or is_joined 'false', so a row
            // with is_joined 'true' appears only when it is also the join main. route_sequence is
            // cast to integer so that 10 sorts after 9 instead of after 1.
            List<Servico> servicosAtivos = SugarRecord.find(Servico.class,
                    "(status = ? or status = ? or status = ?) and (is_join_main = ? or is_joined = ?) and route_id = ?", restritivoServicoAtivo, null, "cast(route_sequence as integer)", null);
            boolean mostraRota = false;
            for (Servico servico : servicosAtivos) {
                // Every service needs its Cliente row. An empty lookup makes get(0) throw, and the
                // catch below then returns an empty list for the whole route.
                Cliente cliente = SugarRecord.find(Cliente.class,"id_cloud = ?", servico.getCustomerId()).get(0);
                // termo arrives already lowercased, and each field is lowercased before contains,
                // so matching ignores case; a null field just skips its test. Example: the term
                // 'main' matches the address 'Main Street'.
                if ((servico.getTitle() != null && servico.getTitle().toLowerCase().contains(termo)) ||
                        (servico.getAddress() != null && servico.getAddress().toLowerCase().contains(termo)) ||
                        (servico.getAddressComplement() != null && servico.getAddressComplement().toLowerCase().contains(termo)) ||
                        (servico.getPhoneNumber() != null && servico.getPhoneNumber().toLowerCase().contains(termo)) ||
                        (cliente.getName() != null && cliente.getName().toLowerCase().contains(termo))
                ) {
                    mostraRota=true;
                }
            }
            if (!mostraRota){
                return servicos;
            }
        } catch (Exception e) {
            return servicos;
        }

        // A pseudo entry carries only a title, which marks the entry kind, and the route id that
        // ties it to this route. It has no customer and is never matched against the term.
        Servico servicoPseudo = new Servico();
        servicoPseudo.setTitle("RouteStart");
        servicoPseudo.setRouteId(rota.getIdCloud());
        //Adiciona o servicoPseudo na lista de serviços
        servicos.add(servicoPseudo);

        try {
            // Only the first on_route or arrived service of the route is tested. With none, get(0)
            // throws and the empty catch just adds nothing.
            String[] restritivoServicoAtivo = new String[]{"on_route", "arrived", "true", "false", rota.getIdCloud()};
            Servico servicoAtivo = SugarRecord.find(Servico.class,
                    "(status = ? or status = ?) and (is_join_main = ? or is_joined = ?) and route_id = ?", restritivoServicoAtivo).get(0);

            Cliente cliente = SugarRecord.find(Cliente.class,"id_cloud = ?", servicoAtivo.getCustomerId()).get(0);
            if ((servicoAtivo.getTitle() != null && servicoAtivo.getTitle().toLowerCase().contains(termo)) ||
                    (servicoAtivo.getAddress() != null && servicoAtivo.getAddress().toLowerCase().contains(termo)) ||
                    (servicoAtivo.getAddressComplement() != null && servicoAtivo.getAddressComplement().toLowerCase().contains(termo)) ||
                    (servicoAtivo.getPhoneNumber() != null && servicoAtivo.getPhoneNumber().toLowerCase().contains(termo)) ||
                    (cliente.getName() != null && cliente.getName().toLowerCase().contains(termo))
            ) {
                servicos.add(servicoAtivo);
            }
        } catch (Exception e) {
        }

        // Accepted services follow in numeric route_sequence order. Each one is added only when it
        // matches by itself, unlike the route's visibility, which any single match decides.
        String[] restritivoServico = new String[]{"accepted", "true", "false", rota.getIdCloud()};
        List<Servico> servicosAceitos = SugarRecord.find(Servico.class,
                "(status = ?) and (is_join_main = ? or is_joined = ?) and route_id = ?", restritivoServico, null, "cast(route_sequence as integer)", null);
        for (Servico servico : servicosAceitos) {
            Cliente cliente = SugarRecord.find(Cliente.class,"id_cloud = ?", servico.getCustomerId()).get(0);
            if ((servico.getTitle() != null && servico.getTitle().toLowerCase().contains(termo)) ||
                    (servico.getAddress() != null && servico.getAddress().toLowerCase().contains(termo)) ||
                    (servico.getAddressComplement() != null && servico.getAddressComplement().toLowerCase().contains(termo)) ||
                    (servico.getPhoneNumber() != null && servico.getPhoneNumber().toLowerCase().contains(termo)) ||
                    (cliente.getName() != null && cliente.getName().toLowerCase().contains(termo))
            ) {
                servicos.add(servico);
            }
        }

        servicoPseudo = new Servico();
        servicoPseudo.setTitle("RouteEnd");
        servicoPseudo.setRouteId(rota.getIdCloud());
        //Adiciona o servicoPseudo na lista de serviços
        servicos.add(servicoPseudo);

        return servicos;
    }

    //Filtra a lista principal pelo termo pesquisado
    private void searchServices(String termo) {
        // Builds the filtered list in the same order as refreshList: the matching active service
        // with no route, then started routes, then not-started routes, then matching accepted
        // services with no route. The result replaces the list's adapter.
        List<Servico> servicos = new ArrayList<>();
        try {
            String[] restritivoServicoAtivo = new String[]{"on_route", "arrived", "true", "false"};
            // "route_id is null" limits this to an active service outside any route; routed active
            // services are matched inside searchRouteServices. Only the first such row is tested,
            // and none makes get(0) throw into the empty catch.
            Servico servicoAtivo = SugarRecord.find(Servico.class,
                    "(status = ? or status = ?) and (is_join_main = ? or is_joined = ?) and route_id is null", restritivoServicoAtivo).get(0);

            Cliente cliente = SugarRecord.find(Cliente.class,"id_cloud = ?", servicoAtivo.getCustomerId()).get(0);
            if ((servicoAtivo.getTitle() != null && servicoAtivo.getTitle().toLowerCase().contains(termo)) ||
                    (servicoAtivo.getAddress() != null && servicoAtivo.getAddress().toLowerCase().contains(termo)) ||
                    (servicoAtivo.getAddressComplement() != null && servicoAtivo.getAddressComplement().toLowerCase().contains(termo)) ||
                    (servicoAtivo.getPhoneNumber() != null && servicoAtivo.getPhoneNumber().toLowerCase().contains(termo)) ||
                    (cliente.getName() != null && cliente.getName().toLowerCase().contains(termo))
            ) {
                servicos.add(servicoAtivo);
            }
        } catch (Exception e) {
        }

        //Primeiro as rotas iniciadas, depois as não iniciadas
        List<Rota> rotas = SugarRecord.listAll(Rota.class);
        // Two passes over the routes put every started route before every not-started one. Routes
        // in any other status, such as assigned, never appear in search results.
        if (rotas.size() > 0) {
            for (Rota rota : rotas) {
                if (rota.getStatus().equals("started")) {
                    servicos.addAll(searchRouteServices(rota, termo));
                }
            }

            for (Rota rota : rotas) {
                if (rota.getStatus().equals("not_started")) {
                    servicos.addAll(searchRouteServices(rota, termo));
                }
            }
        }

        //Serviços aceitos sem rota
        String[] restritivoServico = new String[]{"accepted", "true", "false"};
        // Accepted services with no route are ordered numerically by priority, the same ordering
        // refreshList uses for its orphan section.
        List<Servico> servicosAceitos = SugarRecord.find(Servico.class,
                "(status = ?) and (is_join_main = ? or is_joined = ?) and route_id is null", restritivoServico, null, "cast(priority as integer)", null);
        for (Servico servico : servicosAceitos) {
            Cliente cliente = SugarRecord.find(Cliente.class,"id_cloud = ?", servico.getCustomerId()).get(0);
            if ((servico.getTitle() != null && servico.getTitle().toLowerCase().contains(termo)) ||
                    (servico.getAddress() != null && servico.getAddress().toLowerCase().contains(termo)) ||
                    (servico.getAddressComplement() != null && servico.getAddressComplement().toLowerCase().contains(termo)) ||
                    (servico.getPhoneNumber() != null && servico.getPhoneNumber().toLowerCase().contains(termo)) ||
                    (cliente.getName() != null && cliente.getName().toLowerCase().contains(termo))
            ) {
                servicos.add(servico);
            }
        }

        // A new adapter built from the filtered list replaces the current one on every text
        // change; the old list is not updated in place.
        ServiceListAdapter mAdapter = new ServiceListAdapter(servicos, this, this);
        recyclerView.setAdapter(mAdapter);
    }

    //******** Fim barra de pesquisa

    //********** Passa os serviços para o Adapter ************//
    private List<Servico> getRouteServices(Rota rota) {

        //Na rota usa isto
        List<Servico> listaServicoRota = new ArrayList<>();

        //inserindo um serviço pseudo para Start da rota
        Servico servicoPseudo = new Servico();
        servicoPseudo.setTitle("RouteStart"); //Aproveita o title de servico para usar como tipo
        servicoPseudo.setRouteId(rota.getIdCloud());

        //Adiciona o servicoPseudo na lista de serviços
        listaServicoRota.add(servicoPseudo);

        //Serviços que já iniciaram e ou já chegaram
        List<Servico> servicosAtivos = SugarRecord.find(Servico.class,
                "(status = ? or status = ?) and (is_join_main = ? or is_joined = ?) and route_id = ?", "on_route", "arrived", "true", "false", rota.getIdCloud());

        // The route's active services (on_route or arrived) come right after RouteStart, with no
        // ordering clause. They use the same join filter as every other list query.
        for (Servico servico : servicosAtivos) {
            listaServicoRota.add(servico);
        }

        //Servicos Aceitos
        String[] restritivoServico = new String[]{"accepted", "true", "false", rota.getIdCloud()};
        // route_sequence is cast to integer so accepted stops follow the planned order
        // numerically. Example: sequences 2, 10 and 1 come out as 1, 2, 10.
        List<Servico> servicosAceitos = SugarRecord.find(Servico.class,
                "(status = ?) and (is_join_main = ? or is_joined = ?) and route_id = ?", restritivoServico, null, "cast(route_sequence as integer)", null);
        for (Servico servico : servicosAceitos) {
            listaServicoRota.add(servico);
        }

        //Adiciona um serviço pseudo de fim de Rota
        servicoPseudo = new Servico();
        servicoPseudo.setTitle("RouteEnd");
        servicoPseudo.setRouteId(rota.getIdCloud());

        // The list always holds at least the two pseudo entries, so a route with no listed
        // services still shows its start and end frame.
        listaServicoRota.add(servicoPseudo);

        return listaServicoRota;
    }
    //************* FIM Passa os serviços para o Adapter ************//

    //************** Oferta de Rota ****************//
    //Atualiza oferta de rota
    private void showRouteOffer(final Context context) {
        //Caso tenha uma oferta de rota aparecendo para ser aceita
        if ((routeOfferDialog != null) && (routeOfferDialog.isShowing())) {
            // Any open route offer is closed first, then rebuilt below from current data. Calling
            // this repeatedly from refreshList therefore shows one dialog at most.
            routeOfferDialog.dismiss(); //Esconde a tela de ofertas
            routeOfferDialog = null;
        }

        String[] restritivoRotaParaAceitar = new String[]{"assigned"};
        // Only the first assigned route is offered. After it is accepted, refreshList runs this
        // method again and offers the next assigned route, if one exists.
        final List<Rota> rotasParaAceitar = SugarRecord.find(Rota.class, "status = ?", restritivoRotaParaAceitar);
        // When there is an offer, a sound plays and any auto-start dialog is closed first, so the
        // offer does not sit behind an animation that would start a service.
        if (rotasParaAceitar.size() > 0) { //Existe alguma Rota para aceitar

            //Gera o som da oferta de serviço
            AppUtils.playSound(this, R.raw.sound1_newservice);

            //Deleta o serviço Auto Start caso ele exista
            showAutoStart(null, null, false);

            //Somente gerenciamento da tela de oferta de rota
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            // The dialog is built non-cancelable, so it closes only through accept, or through
            // refuse when the refuse button is shown.
            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogView = inflater.inflate(R.layout.dialog_route_offer, null);
            dialogBuilder.setView(dialogView);
            routeOfferDialog = dialogBuilder.create();
            routeOfferDialog.setCancelable(false);

            // Everything that reads route data is inside this try. A number that fails to parse or
            // a missing view skips show(), so the offer just does not appear on this pass.
            try {
                //Botões necessários
                Button btnAceitar = (Button) dialogView.findViewById(R.id.btnAcceptOffer);
                Button btnNegar = (Button) dialogView.findViewById(R.id.btnRefuseOffer);

                //Declarações iniciais
                TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitle);
                TextView tvStartAt = (TextView) dialogView.findViewById(R.id.tvStartAt);
                TextView tvBreakAt = (TextView) dialogView.findViewById(R.id.tvBreakAt);
                TextView tvFinishAt = (TextView) dialogView.findViewById(R.id.tvFinishAt);
                TextView tvTripDistance = (TextView) dialogView.findViewById(R.id.tvTripDistance);
                TextView tvNumberServices = (TextView) dialogView.findViewById(R.id.tvNumberServices);
                TextView tvStartLocation = (TextView) dialogView.findViewById(R.id.tvStartLocation);
                TextView tvEndLocation = (TextView) dialogView.findViewById(R.id.tvEndLocation);

                // Distance is stored as text in metres and shown in whole kilometres by integer
                // division. Example: '12500' gives 12 km and '900' gives 0 km; a missing value
                // also shows 0.
                int previsionTripDistance = (rotasParaAceitar.get(0).getPrevisionTripDistance() != null) ? (Integer.parseInt(rotasParaAceitar.get(0).getPrevisionTripDistance()) / 1000) : 0;
                String previsionNumberOfServices = (rotasParaAceitar.get(0).getPrevisionNumberServices() != null) ? rotasParaAceitar.get(0).getPrevisionNumberServices() : "";

                //Populando informações iniciais
                StringBuilder startDateTime = new StringBuilder();
                // Start shows the time with the short date on the next line. Finish is stacked the
                // same way, but falls back to '-' when no forecast exists.
                startDateTime.append(AppUtils.formatTimeOnly(rotasParaAceitar.get(0).getStartAt()) + "\n" + AppUtils.formatShortDate(rotasParaAceitar.get(0).getStartAt()));

                StringBuilder finishDateTime = new StringBuilder();
                if (rotasParaAceitar.get(0).getPrevisionFinishAt() != null) {
                    finishDateTime.append(AppUtils.formatTimeOnly(rotasParaAceitar.get(0).getPrevisionFinishAt()));
                    finishDateTime.append("\n");
                    finishDateTime.append(AppUtils.formatShortDate(rotasParaAceitar.get(0).getPrevisionFinishAt()));
                } else {
                    finishDateTime.append("-");
                }

                // Breaks are the route's RotaActivity rows of type 'break'. None shows '-', and
                // several show one shared string. Exactly one shows its start time and its length
                // in minutes, e.g. '1800' seconds gives '(30 min)'; if either value is missing the
                // cell stays empty.
                List<RotaActivity> rotaActivity = SugarRecord.find(RotaActivity.class, "route_id = ? and type = ?", rotasParaAceitar.get(0).getIdCloud(), "break");
                StringBuilder breakDateTime = new StringBuilder();
                if (rotaActivity.size() > 0) {
                    if (rotaActivity.size() > 1) {
                        breakDateTime.append(getString(R.string.route_offer_break_multiples));
                    } else {
                        for (RotaActivity rAt : rotaActivity) {
                            if ((rAt.getPrevisionStartAt() != null) && (rAt.getPrevisionBreakTime() != null)) {
                                breakDateTime.append(AppUtils.formatTimeOnly(rAt.getPrevisionStartAt()));
                                breakDateTime.append("\n");
                                breakDateTime.append("(");
                                breakDateTime.append(Integer.parseInt(rAt.getPrevisionBreakTime()) / 60);
                                breakDateTime.append(" min)");
                            }
                        }
                    }
                } else {
                    breakDateTime.append("-");
                }

                tvTitle.setText(rotasParaAceitar.get(0).getName());
                tvStartAt.setText(startDateTime);
                tvBreakAt.setText(breakDateTime.toString());
                tvFinishAt.setText(finishDateTime);
                tvTripDistance.setText(previsionTripDistance + " km");
                tvNumberServices.setText(previsionNumberOfServices);
                tvStartLocation.setText(rotasParaAceitar.get(0).getStartLocationBaseName());
                tvEndLocation.setText(rotasParaAceitar.get(0).getEndLocationBaseName());

                // Accepting moves the route to not_started and each of its services to accepted,
                // all stamped with one UTC time. It queues one SyncRotas row plus one SyncServicos
                // row per service, each flagged 'notup' and carrying the session API key.
                btnAceitar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String now = AppUtils.nowUtc();

                        //Aceita a rota no celular
                        rotasParaAceitar.get(0).setStatus("not_started");
                        rotasParaAceitar.get(0).setUpdatedAt(now);
                        rotasParaAceitar.get(0).setAcceptedAt(now);
                        rotasParaAceitar.get(0).save();

                        SyncRotas syncRota = new SyncRotas();
                        syncRota.setRotaId(rotasParaAceitar.get(0).getIdCloud());
                        syncRota.setNewStatus(rotasParaAceitar.get(0).getStatus());
                        syncRota.setDataHora(rotasParaAceitar.get(0).getAcceptedAt());
                        syncRota.setFlagUpload("notup");
                        syncRota.setUserApiKey(sessionPrefs.getApiKey());
                        syncRota.save();

                        //Atualiza o status de cada um dos serviços aceitos
                        List<Servico> servicosAceitos = SugarRecord.find(Servico.class, "route_id = ?", rotasParaAceitar.get(0).getIdCloud());
                        for (Servico servico : servicosAceitos) {
                            servico.setStatus("accepted");
                            servico.setUpdatedAt(now);
                            servico.setAcceptedAt(now);
                            servico.save();

                            SyncServicos syncService = new SyncServicos();
                            syncService.setOrderId(servico.getIdCloud());
                            syncService.setNewStatus(servico.getStatus());
                            syncService.setDataHora(servico.getAcceptedAt());
                            syncService.setFlagUpload("notup");
                            syncService.setUserApiKey(sessionPrefs.getApiKey());
                            syncService.save();
                        }

                        //Fecha a tela de oferta de rota
                        routeOfferDialog.dismiss();
                        routeOfferDialog = null;

                        //Atualiza a Principal
                        refreshList();
                    }
                });

                // The refuse button is hidden only when a company record exists and its flag is
                // exactly the string 'false'. With no company record, refusal stays available.
                if ((MyApplicationClass.empresa != null) && (MyApplicationClass.empresa.getRouteAllowBeRefused().equals("false"))) {
                    btnNegar.setVisibility(View.GONE);
                } else {
                    btnNegar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A second, non-cancelable confirmation guards the refusal. Choosing
                            // no closes only the confirmation and leaves the offer open.
                            new AlertDialog.Builder(v.getContext())
                                    .setCancelable(false)
                                    .setTitle(getString(R.string.message_refuse_route_offer))
                                    .setMessage(getString(R.string.message_are_you_sure))
                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() { // Perguntar ao usuário se ele está seguro em recusar a rota
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The refusal is recorded through refuseRoute first.
                                            // The offer is then closed, and deleteRoute removes
                                            // the route and the services inside it locally.
                                            AppUtils.refuseRoute(rotasParaAceitar.get(0));
                                            dialog.dismiss();

                                            //Fecha a tela de oferta de rota
                                            routeOfferDialog.dismiss();
                                            routeOfferDialog = null;

                                            //Deleta a rota e os serviços dentro da mesma
                                            AppUtils.deleteRoute(rotasParaAceitar.get(0).getIdCloud(), true);
                                        }
                                    })
                                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                        }
                    });
                }

                routeOfferDialog.show();
            } catch (Exception e) {
            }
        }
    }
    //Atualiza oferta de serviço
    private void showServiceOffer(final Context context) {
        //Caso tenha uma oferta de serviço aparecendo para ser aceita
        if ((serviceOfferDialog != null) && (serviceOfferDialog.isShowing())) {
            // Any open service offer is closed before the current one is built, so refreshes
            // replace the dialog instead of stacking a new one on top.
            serviceOfferDialog.dismiss(); //Esconde a tela de ofertas
            serviceOfferDialog = null;
        }

        //Serviços para receberem Accepted
        String[] listaStatus = new String[]{"assigned", "true", "false"};
        // Every assigned service with no route is offered together in one dialog, filtered by the
        // same join rule as the main list.
        final List<Servico> listaDeServicoParaAceitar = SugarRecord.find(Servico.class,
                "status = ? and (is_join_main = ? or is_joined = ?) and route_id is null", listaStatus);

        // When there is something to offer, a sound plays and any auto-start dialog is closed
        // before the offer is built, as for route offers.
        if (listaDeServicoParaAceitar.size() > 0) { //Existe algum serviço para aceitar

            //Gera o som da oferta de serviço
            AppUtils.playSound(this, R.raw.sound1_newservice);

            //Deleta o serviço Auto Start caso ele exista
            showAutoStart(null, null, false);

            //Somente gerenciamento da tela de oferta de serviço
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            LayoutInflater inflater = LayoutInflater.from(this);
            View dialogView = inflater.inflate(R.layout.dialog_service_offer, null);
            dialogBuilder.setView(dialogView);
            serviceOfferDialog = dialogBuilder.create();
            serviceOfferDialog.setCancelable(false);

            try {
                // The offer reuses the main screen's list adapter to show the services. The large
                // view cache keeps rows that were built once, instead of rebinding them while
                // scrolling.
                final RecyclerView listaDeServicos = (RecyclerView) dialogView.findViewById(R.id.lista_servico_offer);
                listaDeServicos.setLayoutManager(new LinearLayoutManager(this));
                listaDeServicos.setAdapter(new ServiceListAdapter(listaDeServicoParaAceitar, this, this));
                listaDeServicos.setItemViewCacheSize(900);

                //Botões necessários
                Button btnAceitar = (Button) dialogView.findViewById(R.id.btnAcceptServiceList);
                Button btnNegar = (Button) dialogView.findViewById(R.id.btnRefuzeServiceList);

                // Accept applies to the whole list at once. Each service becomes accepted with one
                // shared UTC timestamp and gets a SyncServicos row flagged 'notup'.
                btnAceitar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String now = AppUtils.nowUtc();

                        //Start dos serviços no celular - Coloca como Service Accept
                        for (Servico servico : listaDeServicoParaAceitar) {
                            servico.setStatus("accepted");
                            servico.setUpdatedAt(now);
                            servico.setAcceptedAt(now);
                            servico.save();

                            SyncServicos syncAlterarStatus = new SyncServicos();
                            syncAlterarStatus.setOrderId(servico.getIdCloud());
                            syncAlterarStatus.setNewStatus(servico.getStatus());
                            syncAlterarStatus.setDataHora(servico.getAcceptedAt());
                            syncAlterarStatus.setFlagUpload("notup");
                            syncAlterarStatus.setUserApiKey(sessionPrefs.getApiKey());
                            syncAlterarStatus.save();
                        }

                        //Fecha a tela de oferta
                        serviceOfferDialog.dismiss();
                        serviceOfferDialog = null;

                        //Atualiza a Principal
                        refreshList();
                    }
                });

                // Same rule as for routes, read from the company's service flag: refusal is hidden
                // only when that value is the string 'false'.
                if ((MyApplicationClass.empresa != null) && (MyApplicationClass.empresa.getServiceAllowBeRefused().equals("false"))) {
                    btnNegar.setVisibility(View.GONE);
                } else {
                    btnNegar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                new AlertDialog.Builder(v.getContext())
                                        .setCancelable(false)
                                        .setTitle(getString(R.string.message_refuse_service_offer))
                                        .setMessage(getString(R.string.message_are_you_sure))
                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() { // Perguntar ao usuário se ele está seguro em recusar os serviços
                                            // Refusing queues a 'refused' SyncServicos row for
                                            // each service and deletes each one locally through
                                            // deleteService. refreshList then calls
                                            // showServiceOffer again, which dismisses the
                                            // still-open offer and, with no assigned services
                                            // left, shows nothing.
                                            public void onClick(DialogInterface dialog, int which) {
                                                String now = AppUtils.nowUtc();
                                                for (Servico servico : listaDeServicoParaAceitar) {
                                                    //Registra a recusa do serviço
                                                    SyncServicos syncAlterarStatus = new SyncServicos();
                                                    syncAlterarStatus.setOrderId(servico.getIdCloud());
                                                    syncAlterarStatus.setNewStatus("refused");
                                                    syncAlterarStatus.setDataHora(now);
                                                    syncAlterarStatus.setFlagUpload("notup");
                                                    syncAlterarStatus.setUserApiKey(sessionPrefs.getApiKey());
                                                    syncAlterarStatus.save();

                                                    //Remove o serviço recusado
                                                    AppUtils.deleteService(servico.getIdCloud(), false);
                                                }

                                                dialog.dismiss();

                                                //Atualiza a Principal
                                                refreshList();
                                            }
                                        })
                                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        })
                                        .show();
                            } catch (Exception ex) {
                                Log.d("Principal", "onClick: XXXXXXXXXXXXXXXXXXXXXXX " + ex.getMessage());
                            }
                        }
                    });

                }
                serviceOfferDialog.show();
            } catch (Exception e) {
            }
        }

    }
    //*** INICIO do SERVIÇO AUTOMATICO *************/
    private void showAutoStart(final Servico servico, final Context context, boolean permitirAutoStart) {
        // With permitirAutoStart false this only closes an open auto-start dialog and returns, so
        // callers may pass null for servico and context. When the animation exists it is
        // cancelled, and its cancel listener does the dismiss.
        if (!permitirAutoStart) {
            if ((autoStartDialog != null) && (autoStartDialog.isShowing())) {
                if (autoStartAnimation != null) {
                    autoStartAnimation.cancelAnimation();
                    autoStartAnimation = null;
                } else {
                    autoStartDialog.dismiss(); //Esconde a tela de ofertas
                    autoStartDialog = null;
                }
            }
            return;
        } else {
            //Esconde Dialog anterior
            if (autoStartDialog != null) {
                if (autoStartAnimation != null) {
                    autoStartAnimation.cancelAnimation();
                    autoStartAnimation = null;
                } else {
                    autoStartDialog.dismiss(); //Esconde a tela de ofertas
                    autoStartDialog = null;
                }
            }
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(R.layout.dialog_auto_servico, null);
        dialogBuilder.setView(dialogView);
        autoStartDialog = dialogBuilder.create();
        autoStartDialog.setCancelable(false);

        //Declaração de Elementos
        TextView tvClient = (TextView) dialogView.findViewById(R.id.tvClientAutoStart);
        TextView tvAddress = (TextView) dialogView.findViewById(R.id.tvAddressAutoStart);
        TextView tvTitle = (TextView) dialogView.findViewById(R.id.tvTitleAutoStart);

        TextView tvSchedulesA = (TextView) dialogView.findViewById(R.id.tvSchedulesA);
        TextView tvSchedulesB = (TextView) dialogView.findViewById(R.id.tvSchedulesB);
        TextView tvSchedulesStartDateA = (TextView) dialogView.findViewById(R.id.tvSchedulesStartDateA);
        TextView tvSchedulesStopDateA = (TextView) dialogView.findViewById(R.id.tvSchedulesStopDateA);
        TextView tvSchedulesX = (TextView) dialogView.findViewById(R.id.tvSchedulesX);
        TextView tvSchedulesY = (TextView) dialogView.findViewById(R.id.tvSchedulesY);
        TextView tvSchedulesZ = (TextView) dialogView.findViewById(R.id.tvSchedulesZ);

        Button btnIgnorarServico = (Button) dialogView.findViewById(R.id.btnIgnorarServico);

        // Every schedule label and requirement hint starts hidden; the checks below reveal only
        // those that apply to this service.
        tvSchedulesB.setVisibility(View.GONE);
        tvSchedulesA.setVisibility(View.GONE);
        tvSchedulesX.setVisibility(View.GONE);
        tvSchedulesY.setVisibility(View.GONE);
        tvSchedulesZ.setVisibility(View.GONE);


        tvSchedulesStartDateA.setVisibility(View.GONE);
        tvSchedulesStopDateA.setVisibility(View.GONE);

        LinearLayout linearLayoutQRRequired = (LinearLayout) dialogView.findViewById(R.id.linearLayoutQRRequired);
        LinearLayout linearLayoutAskPackageSize = (LinearLayout) dialogView.findViewById(R.id.linearLayoutAskPackageSize);
        LinearLayout linearLayoutAttachmentRequired = (LinearLayout) dialogView.findViewById(R.id.linearLayoutAttachmentRequired);
        LinearLayout linearLayoutSchedule = (LinearLayout) dialogView.findViewById(R.id.linearLayoutSchedule);

        linearLayoutQRRequired.setVisibility(View.GONE);
        linearLayoutAskPackageSize.setVisibility(View.GONE);
        linearLayoutAttachmentRequired.setVisibility(View.GONE);
        linearLayoutSchedule.setVisibility(View.GONE);

        // The service's Cliente row must exist: get(0) on an empty result throws here, outside any
        // try.
        Cliente cliente = SugarRecord.find(Cliente.class, "id_cloud = ?", servico.getCustomerId()).get(0);

        //Checa se tem Anexos
        long qtdAnexos = SugarRecord.count(Anexo.class, "order_id = ?", new String[]{servico.getIdCloud()});

        //Mostra indicação de leitura de QRCODE para o serviço principal de um agrupamento
        if (servico.getIsJoinMain().equals("true")) {
            linearLayoutQRRequired.setVisibility(View.VISIBLE);
        }
        //Mostra indicação de tamanho do pacote para coletas
        if (servico.getServicoType().equals("pickup")) {
            linearLayoutAskPackageSize.setVisibility(View.VISIBLE);
        }
        //Mostra indicação de anexos do serviço
        if (qtdAnexos > 0) {
            linearLayoutAttachmentRequired.setVisibility(View.VISIBLE);
        }
        tvAddress.setText(servico.getAddress());
        tvClient.setText(cliente.getName());
        tvTitle.setText(servico.getTitle());

        //Mostra informação de agendamentos
        if (servico.getScheduledStart() != null) {

            // Equal start and end show one time with label B. A window shows the start time, the Z
            // separator and the end time with label A. Each date that is not today is added in
            // parentheses, e.g. a window ending tomorrow adds the short date only after the end
            // time.
            linearLayoutSchedule.setVisibility(View.VISIBLE);

            if (servico.getScheduledStart().equals(servico.getScheduledEnd())) {
                tvSchedulesB.setVisibility(View.VISIBLE);
                tvSchedulesStartDateA.setVisibility(View.VISIBLE);

                tvSchedulesStartDateA.setText(" " + AppUtils.formatTimeOnly(servico.getScheduledStart()));

                if (AppUtils.isDateNotToday(servico.getScheduledStart())) {
                    tvSchedulesX.setVisibility(View.VISIBLE);
                    tvSchedulesX.setText("(" + AppUtils.formatShortDate(servico.getScheduledStart()) + ")");
                }
            } else {
                tvSchedulesA.setVisibility(View.VISIBLE);
                tvSchedulesStartDateA.setVisibility(View.VISIBLE);

                tvSchedulesStartDateA.setText(" " + AppUtils.formatTimeOnly(servico.getScheduledStart()) + " ");
                tvSchedulesZ.setVisibility(View.VISIBLE);
                tvSchedulesStopDateA.setVisibility(View.VISIBLE);
                tvSchedulesStopDateA.setText(" " + AppUtils.formatTimeOnly(servico.getScheduledEnd()));


                if (AppUtils.isDateNotToday(servico.getScheduledStart())) {
                    // When the start date is shown, the start time is rewritten without its
                    // trailing space, because the date label follows it.
                    tvSchedulesStartDateA.setText(" " + AppUtils.formatTimeOnly(servico.getScheduledStart()));

                    tvSchedulesX.setVisibility(View.VISIBLE);
                    tvSchedulesX.setText("(" + AppUtils.formatShortDate(servico.getScheduledStart()) + ") ");
                }

                if (AppUtils.isDateNotToday(servico.getScheduledEnd())) {
                    tvSchedulesY.setVisibility(View.VISIBLE);
                    tvSchedulesY.setText("(" + AppUtils.formatShortDate(servico.getScheduledEnd()) + ")");
                }
            }
        }

        autoStartAnimation = (LottieAnimationView) dialogView.findViewById(R.id.lottieAnimationView);

        try {
            autoStartDialog.show();
            autoStartAnimation.setAnimation(R.raw.auto_service);
            // When the animation ends, the service is started through
            // ServiceListAdapter.startService and the dialog closes. A cancel closes the dialog
            // without starting anything, which is how the ignore button and every other closer
            // abort the auto-start.
            autoStartAnimation.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) { }

                @Override
                public void onAnimationEnd(Animator animation) {
                    //Inicia o serviço ao fim da animação
                    ServiceListAdapter.startService(servico, context);

                    if (autoStartDialog != null) {
                        autoStartDialog.dismiss(); //Esconde a tela de ofertas
                        autoStartDialog = null;
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    if (autoStartDialog != null) {
                        autoStartDialog.dismiss(); //Esconde a tela de ofertas
                        autoStartDialog = null;
                    }
                }

                @Override
                public void onAnimationRepeat(Animator animation) { }
            });
            autoStartAnimation.playAnimation();
        } catch (Exception e) {
        }

        // Ignoring never dismisses directly. It cancels the animation and leaves the dismiss to
        // onAnimationCancel.
        btnIgnorarServico.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { autoStartAnimation.cancelAnimation(); }
        });
    }
    //*** FIM DO SERVIÇO AUTOMATICO ****//

    //****************************** Menu Turno Início ***************************************//
    private void showShiftMenu() {
        /*******************Menu Shift*********************/
        CharSequence[] textsCS = {getString(R.string.mnu_item_init_lunch), getString(R.string.mnu_item_init_rest), getString(R.string.mnu_item_init_wait), getString(R.string.mnu_item_end_shift)};

        // Picking an item passes lunch, rest, wait or off to AppUtils.setShiftState in list order
        // and closes the dialog. The negative button closes it with no change.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.mnu_item_shift_title))
                .setCancelable(false)
                .setSingleChoiceItems(textsCS, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0: //Almoco
                                AppUtils.setShiftState("lunch");
                                break;
                            case 1: //Descanso
                                AppUtils.setShiftState("rest");
                                break;
                            case 2: //Livre para pedidos
                                AppUtils.setShiftState("wait");
                                break;
                            case 3: //Off
                                AppUtils.setShiftState("off");
                                break;
                        }

                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
        /*******************Menu Shift*********************/
    }
    //******************************* Menu Turno FIM ********************************//

    //**************************** Menu Serviço Início ****************************//
    private void showServiceMenu() {
        /*******************Menu serviços*********************/
        CharSequence[] textsCS = {getString(R.string.title_service), getString(R.string.mnu_clean_data)};

        // Item 0 calls fetchServices and item 1 calls logout, each on its own new thread so the UI
        // thread is not held while they run. The dialog closes right after the thread starts.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.mnu_service))
                .setCancelable(false)
                .setSingleChoiceItems(textsCS, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0: //Serviço
                                new Thread(new Runnable() {
                                    public void run()  { apiConnector.fetchServices(); }
                                }).start();
                                break;
                            case 1: // Limpa os dados do usuário no dispositivo
                                new Thread(new Runnable() {
                                    public void run() { apiConnector.logout(); }
                                }).start();
                                break;
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
        /*******************fim Menu serviços*********************/
    }

    /**
     * Asks for confirmation, then calls generateBestRoute for the given vehicle off the main thread.
     */
    private void confirmTroubleshooting(final String vehicle) {

        // Nothing runs until yes is pressed. vehicle is the value chosen in chooseVehicle,
        // 'driving' or 'cycling', and it is passed to generateBestRoute unchanged.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getString(R.string.message_troubleshooting_shift))
                .setMessage(getString(R.string.message_are_you_sure))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() { // Perguntar ao usuário se ele está seguro em continuar
                    public void onClick(DialogInterface dialog, int which) {
                        new Thread(new Runnable() {
                            public void run()  { apiConnector.generateBestRoute(vehicle); }
                        }).start();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }
    //****************************** Menu Serviço FIM *****************************//

    //********************************** Menu Mapa Início ***************************//
    private void showMapMenu(final Context context) {
        /*******************Mapa*********************/
        String rota_id = null;
        // rota_id and the open count come from the last started route found in the table. Accepted
        // services of that route that pass the join filter count as open.
        int servicos_em_aberto = 0;

        //Busca uma rota iniciada, caso exista, para dar esta opção ao mapa
        List<Rota> rotas = SugarRecord.listAll(Rota.class);
        for (Rota rota : rotas) {
            if (rota.getStatus().equals("started")) {
                //Existe uma rota Iniciada
                rota_id = rota.getIdCloud();

                String[] restritivoServicoAberto = new String[]{"accepted", "true", "false", rota.getIdCloud()};
                List<Servico> servicos_da_rota = SugarRecord.find(Servico.class,
                        "(status = ?) and (is_join_main = ? or is_joined = ?) and route_id = ?", restritivoServicoAberto, null, "cast(priority as integer)", null);

                servicos_em_aberto = servicos_da_rota.size();
            }
        }

        //Busca serviços órfaos
        String[] restritivoServicoAberto = new String[]{"accepted", "true", "false"};
        // Orphans are accepted services with no route. Whether they exist, together with the
        // started route's open count, picks one of three menus.
        List<Servico> servicos_orfaos = SugarRecord.find(Servico.class,
                "(status = ?) and (is_join_main = ? or is_joined = ?) and route_id is null", restritivoServicoAberto, null, "cast(priority as integer)", null);

        // Example: a started route with 3 open services and no orphans gets a one-item menu. That
        // item opens the map in route mode with the route id.
        if ((rota_id != null) && (servicos_em_aberto > 0) && (servicos_orfaos.size() == 0)) {
            //Possui uma rota iniciada com serviços em aberto e nenhum serviço órfão
            CharSequence[] textsCS = {getString(R.string.mnu_mapa_item1)};
            final String finalRota_id = rota_id;
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setSingleChoiceItems(textsCS, -1, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            if (item == 0) {
                                Intent tmpIntent = new Intent(context, MapaDeServicos.class);
                                tmpIntent.putExtra("veiculo", MyApplicationClass.usuario.getVeiculo());
                                tmpIntent.putExtra("rota", true);
                                tmpIntent.putExtra("rota_id", finalRota_id);
                                startActivity(tmpIntent);
                            }
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } else if ((rota_id != null) && (servicos_em_aberto > 0) && (servicos_orfaos.size() > 0)) {
            // Tem serviços Orfãos e ao mesmo tempo serviços de Rota ativa. Portanto 3 opções são oferecidas
            CharSequence[] textsCS = {getString(R.string.mnu_mapa_item2), getString(R.string.mnu_mapa_item3), getString(R.string.mnu_mapa_item1)};
            final String finalRota_idA = rota_id;
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setSingleChoiceItems(textsCS, -1, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            switch (item) {
                                case 0: //Chama todos os serviços
                                    confirmTroubleshooting(MyApplicationClass.usuario.getVeiculo());
                                    break;
                                case 1: //Chama todos serviço Orphan
                                    Intent tmpIntent = new Intent(context, MapaDeServicos.class);
                                    tmpIntent.putExtra("veiculo", MyApplicationClass.usuario.getVeiculo());
                                    tmpIntent.putExtra("rota", false);
                                    startActivity(tmpIntent);
                                    break;
                                case 2: //Chama a Rota ativa
                                    Intent tmpIntentA = new Intent(context, MapaDeServicos.class);
                                    tmpIntentA.putExtra("veiculo", MyApplicationClass.usuario.getVeiculo());
                                    tmpIntentA.putExtra("rota", true);
                                    tmpIntentA.putExtra("rota_id", finalRota_idA);
                                    startActivity(tmpIntentA);
                                    break;
                            }
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } else if (((rota_id == null) && (servicos_orfaos.size() > 0)) || ((rota_id != null) && (servicos_em_aberto == 0) && (servicos_orfaos.size() > 0))) {
            //Possui um algum Orfao e não tem nenhuma rota iniciada com serviço
            CharSequence[] textsCS = {getString(R.string.mnu_mapa_item2), getString(R.string.mnu_mapa_item3)};
            new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setSingleChoiceItems(textsCS, -1, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            switch (item) {
                                case 0: //Chama todos os serviços
                                    confirmTroubleshooting(MyApplicationClass.usuario.getVeiculo());
                                    break;
                                case 1: //Chama todos serviço Orphan
                                    Intent tmpIntent = new Intent(context, MapaDeServicos.class);
                                    tmpIntent.putExtra("veiculo", MyApplicationClass.usuario.getVeiculo());
                                    tmpIntent.putExtra("rota", false);
                                    startActivity(tmpIntent);
                                    break;
                            }
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }
    //******************************** fim Menu Mapa ****************************//

    //********* Alerta ************//
    private void showEventMenu(final Context context) {
        // Menu entries are the Ocorrencia names in table order. The clicked index therefore maps
        // straight back into the same list to find the event type id.
        final List<Ocorrencia> ocorrencias = SugarRecord.listAll(Ocorrencia.class);
        List<String> ocorrenciasNomes = new ArrayList<String>();
        for (Ocorrencia ocorrencia : ocorrencias) {
            ocorrenciasNomes.add(ocorrencia.getEventName());
        }

        // The array is sized to the name list. An empty table would give an empty menu, but
        // setupTopBar hides the alert button in that case.
        CharSequence[] ocorrenciasNomesCS = ocorrenciasNomes.toArray(new CharSequence[ocorrenciasNomes.size()]);

        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.message_i_what_did_happened))
                .setCancelable(false)
                .setSingleChoiceItems(ocorrenciasNomesCS, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        Servico servico = null;
                        Rota rota = null;
                        try
                        {
                            // The event is tied to the first on_route or arrived service anywhere.
                            // Only when that lookup throws, as get(0) does on no rows, is the last
                            // started route used; with neither, the event is tied to the user.
                            String[] restritivoServicoAtivo = new String[]{"on_route", "arrived", "true", "false"};

                            servico = SugarRecord.find(Servico.class,
                                    "(status = ? or status = ?) and (is_join_main = ? or is_joined = ?)", restritivoServicoAtivo).get(0);
                        }
                        catch (Exception ex){
                            List<Rota> rotas = SugarRecord.listAll(Rota.class);
                            if (rotas.size() > 0){
                                for (Rota rotaS : rotas) {
                                    if (rotaS.getStatus().equals("started")) {
                                        rota = rotaS;
                                    }
                                }
                            }
                        }

                        String now = AppUtils.nowUtc();

                        //Usuário can insert
                        SyncEventos syncOccurrence = new SyncEventos();

                        /************************* Getting Location ******************************/
                        if (gpsService != null) {
                            // Location is best effort: any failure while reading it leaves the
                            // coordinates unset, and the event is still saved.
                            try {

                                Location userLocation = gpsService.getCurrentLocation();
                                syncOccurrence.setLatitude(String.valueOf(userLocation.getLatitude()));
                                syncOccurrence.setLongitude(String.valueOf(userLocation.getLongitude()));
                                // GPS time is the fix time from Location.getTime, in milliseconds
                                // since the epoch, stored as text.
                                syncOccurrence.setGpsDateTime(String.valueOf(userLocation.getTime()));
                            } catch (Exception exp) {
                            }
                        }
                        /*************************** ***************** ******************************/

                        if (servico != null){
                            syncOccurrence.setEntityId(servico.getIdCloud());
                            // The entity type strings are namespaced model names that say which
                            // kind of record the entity id refers to: order, route or user.
                            syncOccurrence.setEntityType("Vuupt\\Models\\Order");
                        } else if (rota != null){
                            syncOccurrence.setEntityId(rota.getIdCloud());
                            syncOccurrence.setEntityType("Vuupt\\Models\\Route");
                        } else {
                            syncOccurrence.setEntityId(MyApplicationClass.usuario.getIdCloud());
                            syncOccurrence.setEntityType("Vuupt\\Models\\User");
                        }

                        // item indexes ocorrencias directly, which works because the names shown
                        // in the menu were built in the same order.
                        syncOccurrence.setEventTypeId(ocorrencias.get(item).getIdCloud());
                        syncOccurrence.setTriggeredAt(now);
                        syncOccurrence.setFlagUpload("notup");
                        syncOccurrence.setUserApiKey(MyApplicationClass.appConfig.getApiKey());
                        // Marked 'notup' like the other Sync rows. The API key comes from
                        // appConfig, which is the same object as sessionPrefs.
                        syncOccurrence.save();

                        Toast.makeText(context, getString(R.string.message_inform_to_central_dispatcher), Toast.LENGTH_SHORT).show();

                        dialog.dismiss();

                        //Abrir Checklist caso checklist de reporte automático
                        AppUtils.createChecklistToBeFilled(null, null, ocorrencias.get(item), "event_reported", null);
                        AppUtils.launchTriggeredChecklist("event_reported", activity, context);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }
    //*********** FIM Alerta ********//

    //******** SplashTurno ***********//
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A started screen returning result code 1 makes this screen rebuild the list; code 2
        // closes this screen.
        if (resultCode == 1) {
            refreshList();
        }

        if (resultCode == 2) {
            finish();
        }
    }

    private void openSplashTurno() {
        // This screen finishes first. SplashTurno then starts with CLEAR_TOP and NEW_TASK, and its
        // intent is built from the application context rather than this activity.
        finish();

        Intent my = new Intent(MyApplicationClass.appContext, SplashTurno.class);
        my.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        my.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(my);
    }
    //******* fim SplashTurno *********//

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_principal);

        // Stored so that anonymous listeners can reach the activity object itself.
        activity = this;

        /**************** Declaração de Iniciáveis *************/

        sessionPrefs = MyApplicationClass.appConfig;
        // apiConnector is tied to the application context rather than this activity, and
        // sessionPrefs is the application-wide config object.
        apiConnector = new ApiConnector(MyApplicationClass.appContext);

        /*******************************************************/

        /*** Elementos necessários *****/
        layoutNoConnection = (LinearLayout) findViewById(R.id.principalNoConnection);
        layoutPowerSaving = (LinearLayout) findViewById(R.id.principalInPowerSaving);
        layoutUpdating = (LinearLayout) findViewById(R.id.principalUpdating); //Layout do progresso de atualização
        layoutStatus = (LinearLayout) findViewById(R.id.principalStatus); //Layout se há um serviço em rota
        textStatus = (TextView) findViewById(R.id.principalStatusText);
        textProgress = (TextView) findViewById(R.id.principalProgressingText);

        //******* Nome de usuario na lateral;
        TextView name = (TextView) findViewById(R.id.nomeDoPassageiro);
        // With no loaded user the name label is left unset.
        if (MyApplicationClass.usuario != null) {
            name.setText(MyApplicationClass.usuario.getName());
        }

        //******* Versão do aplicativo *******//
        TextView version = (TextView) findViewById(R.id.versao_do_aplicativo);

        String versionName = "App v5.14.7";

        version.setText(versionName);

        //////////////////////////////// SearchView /////////////////////////////////////////////////
        searchView = (SearchView) findViewById(R.id.sv_principal);

        //Setando a cor do texto do campo de pesquisa
        EditText searchEditText = (EditText) findViewById(androidx.appcompat.R.id.search_src_text);
        // The search field's text view and clear button are AppCompat internals, looked up by the
        // library's ids only to recolour them and to take over the clear click.
        searchCloseButton = (ImageView) searchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        searchEditText.setTextColor(ContextCompat.getColor(this, R.color.color_text_field_write));
        //Setando a cor do botão de remoção de texto
        searchCloseButton.setColorFilter(ContextCompat.getColor(this, R.color.color_text_field_write));

        // Clearing the query fires onQueryTextChange with empty text, which runs refreshList to
        // restore the full list. The bar is then unfocused and hidden.
        searchCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setQuery("", false);
                searchView.clearFocus();
                searchView.setVisibility(View.GONE);
            }
        });

        //Icones da barra superior
        iconChat = (ImageView) findViewById(R.id.chat_icon);

        ImageView iconSearch = (ImageView) findViewById(R.id.iconSearch);
        // The search icon is set as the view's background, through the older setBackgroundDrawable
        // call, rather than as its image.
        iconSearch.setBackgroundDrawable(new IconicsDrawable(this).icon(FontAwesome.Icon.faw_search).color(getResources().getColor(R.color.color_text_field_write)).sizeDp(26));

        //Mostra ou esconde a barra de pesquisa
        iconSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchView.getVisibility() == View.GONE) {
                    searchView.setVisibility(View.VISIBLE);
                    searchView.requestFocusFromTouch();
                } else {
                    searchCloseButton.performClick();
                }
            }

        });

        // Not iconified, the search field stays expanded whenever the bar is visible, so one tap
        // on the icon is enough to start typing.
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                //FullReset da lista
                if (TextUtils.isEmpty(query)) {
                    refreshList();
                } else {
                    searchServices(query.toLowerCase());
                }
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }
        });

        //Esconde as barras de status
        layoutNoConnection.setVisibility(View.GONE);
        layoutPowerSaving.setVisibility(View.GONE);
        layoutUpdating.setVisibility(View.GONE);
        layoutStatus.setVisibility(View.GONE);

        /**************************  Bota Menu **********************/
        setupDrawer(this);
        /************ Fim Botão R ********************/


        /******************* Verificando dados pelo servidor ****************************/

        apiConnector.checkAppVersion();

        /********************************* Iniciando Serviço de comunicação ********************/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, services must be started with startForegroundService and must
            // then call startForeground; older versions use plain startService. The same two
            // service intents are started either way.
            startForegroundService(MyApplicationClass.threadServiceIntent);
            startForegroundService(MyApplicationClass.gpsServiceIntent); //Inicia o serviço de GPS
        } else {
            startService(MyApplicationClass.threadServiceIntent);
            startService(MyApplicationClass.gpsServiceIntent); //Inicia o serviço de GPS
        }
        // Binding after starting keeps the GPS service alive independently of this binding.
        // onDestroy unbinds, and the connection fills gpsService once the bind completes.
        bindService(MyApplicationClass.gpsServiceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        //************************** Finalizou Iniciador de Thread ********************************//

        //************************* Verificação da forma de entrega ******************************//
        if ((MyApplicationClass.usuario != null) && (MyApplicationClass.usuario.getVeiculo() == null))
            chooseVehicle();
        //**************** Finalizou Verificação da forma de entrega (Carro / bike) **************//

        /********************** RecyclerView (Lista de rotas) *********************************/
        recyclerView = (RecyclerView) findViewById(R.id.principalRecycler);
        // recyclerView must be set before refreshList at the end of onCreate, which puts the
        // adapter on it. The large view cache keeps rows already built instead of rebinding them.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemViewCacheSize(2000);

        //Define a Barra superior
        setupTopBar(this);
        /*************** Final da barra superior *****************/

        /**************** CheckList *********************/
        AppUtils.launchTriggeredChecklist("start_shift", this,this);

        // The trigger names are each passed to launchTriggeredChecklist in a fixed order, with
        // this activity as both activity and context.
        AppUtils.launchTriggeredChecklist("start_service", this,this);

        AppUtils.launchTriggeredChecklist("start_route", this,this);

        AppUtils.launchTriggeredChecklist("end_route", this,this);

        AppUtils.launchTriggeredChecklist("arrived_service", this,this);

        AppUtils.launchTriggeredChecklist("finished_service", this,this);

        AppUtils.launchTriggeredChecklist("event_reported", this,this);

        AppUtils.launchTriggeredChecklist("manually", this, this);
        /**********************************************/


        //Quando vem da Splash, sincroniza novamente
        if (getIntent().getBooleanExtra("fromSplash", false)) { apiConnector.fetchServices(); }

        //Atualiza a lista de serviços Principal
        refreshList();
    }

    //Atualiza General
    private void refreshList() {
        // rotasPendentes excludes services of every locally stored route, whatever its status, so
        // routed services are listed only under their route. Example: routes 7 and 9 give ' and
        // (route_id is null or route_id not in (7,9))'; with no routes it stays empty and excludes
        // nothing.
        String rotasPendentes = "";
        List<Rota> rotas = SugarRecord.listAll(Rota.class);
        if (rotas.size() > 0) {
            rotasPendentes = " and (route_id is null or route_id not in (";
            int n_rotas = 0;
            for (Rota rota : rotas) {
                n_rotas++;
                rotasPendentes += rota.getIdCloud();
                // A comma follows every id except the last one.
                if (n_rotas < rotas.size()) {
                    rotasPendentes += ",";
                }
            }
            rotasPendentes += "))";
        }

        final List<Servico> todosServicos = new ArrayList<>();

        String queryServicosAtivos = "(status = ? or status = ?) and (is_join_main = ? or is_joined = ?)" + rotasPendentes;
        String[] restritivoServicoAtivo = new String[]{"on_route", "arrived", "true", "false"};
        // Active services come first, in no set order, and only those outside any stored route.
        List<Servico> servicosAtivos = SugarRecord.find(Servico.class, queryServicosAtivos, restritivoServicoAtivo);
        todosServicos.addAll(servicosAtivos);

        List<Rota> rotasAtualizadas = SugarRecord.listAll(Rota.class);

        if (rotasAtualizadas.size() > 0) {

            //Se alguma rota iniciada não tem serviços ativos ou aceitos, a rota é concluída
            for (Rota rota : rotasAtualizadas) {
                // A route with no accepted, on_route or arrived services left under the join
                // filter is finished here. This happens only when the route has started and its
                // end location type is 'service'.
                List<Servico> servicoAceito = SugarRecord.find(Servico.class, "(status = ? or status = ? or status = ?) and (is_join_main = ? or is_joined = ?) and route_id = ?",
                        "accepted", "on_route", "arrived", "true", "false", rota.getIdCloud());

                if (servicoAceito.size() == 0) {
                    //Checa se a rota já está iniciada e termina em serviço
                    if ((rota.getStatus().equals("started")) && (rota.getEndLocationType().equals("service"))) {
                        AppUtils.finishRoute(rota, this, this);
                    }
                }
            }
        }

        //Exibe as rotas iniciadas e não iniciadas
        rotasAtualizadas = SugarRecord.listAll(Rota.class, "start_at");
        if (rotasAtualizadas.size() > 0) {
            //Dentro da rotas, exibe primeiro as rotas iniciadas
            for (Rota rota : rotasAtualizadas) {
                if (rota.getStatus().equals("started")) {
                    //Pega os serviços que possuem relacionamento com as rotas
                    List<Servico> tempServicosDaRotas = getRouteServices(rota);

                    //Coloca todos os serviços da rota dentro de todosServicos
                    todosServicos.addAll(tempServicosDaRotas);
                }
            }

            for (Rota rota : rotasAtualizadas) {
                if (rota.getStatus().equals("not_started")) {
                    //Pega os serviços que possuem relacionamento com as rotas
                    List<Servico> tempServicosDaRotas = getRouteServices(rota);

                    //Coloca todos os serviços da rota dentro de todosServicos
                    todosServicos.addAll(tempServicosDaRotas);
                }
            }
        }
        //Find orfãos serviços
        String queryServicosAceitos = "(status = ?) and (is_join_main = ? or is_joined = ?)" + rotasPendentes;
        String[] restritivoServicoAceito = new String[]{"accepted", "true", "false"};
        List<Servico> servicoAceito = SugarRecord.find(Servico.class, queryServicosAceitos, restritivoServicoAceito, null, "cast(priority as integer)", null);
        todosServicos.addAll(servicoAceito);

        ServiceListAdapter mAdapter = new ServiceListAdapter(todosServicos, this, this);
        recyclerView.setAdapter(mAdapter);

        /****** Opção de start automático */
        if (SugarRecord.first(ConfigsGerais.class).isServiceAutoStart()) {
            if (todosServicos.size() > 0) {
                for (Servico servico : todosServicos) {
                    if ("RouteStart".equals(servico.getTitle())) {
                        // The pseudo entry's route id must match a stored route, because get(0)
                        // throws on an empty result.
                        Rota rota = SugarRecord.find(Rota.class, "id_cloud = ?", servico.getRouteId()).get(0);
                        if (rota.getStatus().equals("not_started")) {
                            break; //quebra o laço
                        }
                    } else if ((servico.getStatus() != null)) {
                        if ((!servico.getStatus().equals("on_route") && !servico.getStatus().equals("arrived"))) {
                            showAutoStart(servico, this, true);
                            break;
                        } else {
                            //Já existe um serviço em andamento
                            break; //quebra o laço
                        }
                    } else if (("RouteEnd".equals(servico.getTitle()))) {
                        Rota rota = SugarRecord.find(Rota.class, "id_cloud = ?", servico.getRouteId()).get(0);
                        if (rota.getStatus().equals("started")) {
                            break; //quebra o laço
                        }
                    }
                }
            }

            // An empty list closes any auto-start dialog that is still open.
            if (todosServicos.size() == 0) {
                //Deleta o serviço Auto Start caso ele exista
                showAutoStart(null, null, false);
            }
        }

        //Mostra as ofertas de serviços e de rotas pendentes
        showServiceOffer(getApplicationContext());
        // Offers are checked last, after the list is built. Both receive the application context,
        // while their dialogs are built on this activity.
        showRouteOffer(getApplicationContext());
    }
    //****** Final Atualiza Principal ********//

    //*************** Define se veículo ou bike *************//
    private void chooseVehicle() {
        // Car stores 'driving' and bike stores 'cycling' on the user, then saves it. The dialog
        // can't be cancelled, so a choice is required, and the stored value later goes to the map
        // screen and to generateBestRoute.
        CharSequence[] textsCS = {getString(R.string.car), getString(R.string.bike)};

        new AlertDialog.Builder(this)
                .setTitle(R.string.title_transportation_type)
                .setCancelable(false)
                .setSingleChoiceItems(textsCS, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0: //Carro
                                MyApplicationClass.usuario.setVeiculo("driving");
                                MyApplicationClass.usuario.save();
                                break;
                            case 1: //Bike
                                MyApplicationClass.usuario.setVeiculo("cycling");
                                MyApplicationClass.usuario.save();
                                break;
                        }
                        dialog.dismiss();
                    }
                })
                .show();
    }

    //*************************** Encerrar o aplicativo ***************************
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back moves the whole task to the background instead of finishing this screen, so the
            // list and the services stay in place. Every other key keeps the default handling.
            moveTaskToBack(true);

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    //************************* fim Encerrar o aplicativo *************************

    /*************************** Método de repaginação das entradas ***********************/
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvento(LabelItem lEvent) {
        //************************* Eventos init Serviço ******************************//
        if (lEvent.label.equals("status_onroute") || lEvent.label.equals("status_arrived")) {
            //Troca a cor da barra superior
            layoutStatus.setVisibility(View.VISIBLE);
            // The two status labels both show the strip: on_route paints it light green and
            // arrived dark green, each with its own text. Each incoming event is checked against
            // every label below in turn.
            if (lEvent.label.equals("status_onroute")) {
                //Light Green
                layoutStatus.setBackgroundColor(getResources().getColor(R.color.green));
                textStatus.setTextColor(getResources().getColor(R.color.cinza));
                textStatus.setText(R.string.status_layout_inroute);
            }

            if (lEvent.label.equals("status_arrived")) {
                //Dark Green
                layoutStatus.setBackgroundColor(getResources().getColor(R.color.green_dark));
                textStatus.setTextColor(getResources().getColor(R.color.cinza));
                textStatus.setText(R.string.status_layout_onplace);
            }
        }
        //******************** Fim dos Eventos de Serviço Init *****************//

        //Cancelando auto inicio apenas se estiver aparecendo
        if ((lEvent.label.equals("CancelarAutoIniciarServico"))) {
            // Closes the auto-start dialog through the cancel path, so the pending service is not
            // started.
            showAutoStart(null, null, false);
        }

        //remove verde quando serviço esteja terminado
        if (lEvent.label.equals("status_done")) {
            layoutStatus.setVisibility(View.GONE);
        }

        if (lEvent.label.equals("ProgressBarUpdating")) {
            layoutUpdating.setVisibility(View.VISIBLE);
            // Shows count, then index, after the updating text. Example: count 3 and index 10 show
            // '3/10'.
            textProgress.setText(getString(R.string.updating_data) + " " + lEvent.count + "/" + lEvent.index);
        }

        if (lEvent.label.equals("ProgressBarStop")) {
            //Troca a barra
            layoutUpdating.setVisibility(View.GONE);
        }

        if (lEvent.label.equals("powerSavingOff")) {
            layoutPowerSaving.setVisibility(View.GONE);
        }

        if (lEvent.label.equals("powerSavingOn")) {
            layoutPowerSaving.setVisibility(View.VISIBLE);
        }

        if (lEvent.label.equals("iconConnected")) {
            layoutNoConnection.setVisibility(View.GONE);
        }

        if (lEvent.label.equals("iconDisconnected")) {
            layoutNoConnection.setVisibility(View.VISIBLE);
        }

        if (lEvent.label.equals("CallSplashTurno")) {
            // When the shift is off, an end_shift checklist is created before the shift splash
            // opens; otherwise the splash opens directly. A loaded user is required here.
            if (MyApplicationClass.usuario.getShift().equals("off")) {
                AppUtils.createChecklistToBeFilled(null, null, null, "end_shift", null);
                openSplashTurno();
            } else {
                openSplashTurno();
            }
        }

        if (lEvent.label.equals("MenuExit")) {
            // Both exit labels only finish this screen. onDestroy then closes the dialogs, unbinds
            // GPS and calls stopServices.
            finish();
        }

        if (lEvent.label.equals("finalizarTudoEDeleteUserDataAndQuit")) {
            finish();
        }

        //Atualiza a lista da principal
        if (lEvent.label.equals("refreshListViewPrincipal")) {
            refreshList();
        }

        if (lEvent.label.equals("rolaRecycler")) {
            // recyclerView stays null until onCreate sets it.
            if (recyclerView == null) {
                return;
            }
            recyclerView.smoothScrollToPosition(lEvent.count);
        }

        if (lEvent.label.equals("IconeChat")) {
            // 'newMessage' paints the chat icon orange; any other detail restores it to white.
            if (lEvent.detail.equals("newMessage")) {
                iconChat.setImageDrawable(new IconicsDrawable(getApplicationContext()).icon(FontAwesome.Icon.faw_comments1).color(getApplicationContext().getResources().getColor(R.color.orange)).sizeDp(40).paddingDp(6));
            } else {
                iconChat.setImageDrawable(new IconicsDrawable(getApplicationContext()).icon(FontAwesome.Icon.faw_comments1).color(getApplicationContext().getResources().getColor(R.color.branco)).sizeDp(40).paddingDp(6));
            }
        }
    }
    /************************* Fim do método de repaginação das entradas********************/

    //Abre o chat quando a tela é chamada por uma notificação de chat
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the screen is reopened by a chat notification, the flag and the channel id are
        // passed on to Chat unchanged.
        if (intent.getBooleanExtra("chatNotification", false)) {
            String chatChannelId = intent.getStringExtra("chatChannelId");
            Intent chatIntent = new Intent(this, Chat.class);
            chatIntent.putExtra("chatNotification", true);
            chatIntent.putExtra("chatChannelId", chatChannelId);
            startActivity(chatIntent);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Returning after a stop rebuilds the list, because EventBus refresh events posted while
        // stopped were not received.
        refreshList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only between onStart and onStop, so onEvento touches views only while the
        // screen is visible. onRestart makes up for the events missed meanwhile.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The static dialogs would otherwise outlive this instance while still attached to its
        // window, so any open offers are closed here.
        if ((serviceOfferDialog != null) && (serviceOfferDialog.isShowing())) {
            serviceOfferDialog.dismiss(); //Esconde a tela de ofertas
            serviceOfferDialog = null;
        }

        if ((routeOfferDialog != null) && (routeOfferDialog.isShowing())) {
            routeOfferDialog.dismiss(); //Esconde a tela de ofertas
            routeOfferDialog = null;
        }

        // The auto-start dialog is closed the same way, its countdown cancelled.
        showAutoStart(null, null, false);

        // The GPS binding made in onCreate is released.
        unbindService(serviceConnection);

        AppUtils.stopServices();
    }
}
