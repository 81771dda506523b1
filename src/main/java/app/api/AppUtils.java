package app.api;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationCompat;

import com.orm.SugarRecord;
import com.orm.util.NamingHelper;
import com.ralterio.vuuptdriver.ChecklistDispatcher;
import com.ralterio.vuuptdriver.MyApplicationClass;
import com.ralterio.vuuptdriver.Principal;
import com.ralterio.vuuptdriver.R;
import com.ralterio.vuuptdriver.chat.entidades.Canal;
import com.ralterio.vuuptdriver.chat.entidades.CanalPessoa;
import com.ralterio.vuuptdriver.chat.entidades.Media;
import com.ralterio.vuuptdriver.chat.entidades.Pessoa;
import com.ralterio.vuuptdriver.chat.entidades.Texto;
import com.ralterio.vuuptdriver.chat.entidades.TextoPessoa;
import com.ralterio.vuuptdriver.entidades.*;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers shared by the screens, the services and ApiConnector. Times exchanged with the
 * server and stored locally are UTC text "yyyy-MM-dd HH:mm:ss"; the screens show them in local time.
 */
public class AppUtils {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

    // Outboxes whose rows go "notup" -> "isup" while their upload is in flight.
    private static final Class<?>[] OUTBOXES = {SyncServicos.class, SyncRotas.class, SyncTurnos.class, SyncAnexos.class,
            SyncChecklist.class, SyncChatMessages.class, SyncEventos.class};

    // Every table of the logged-in user; ConfigsGerais holds the device settings and stays.
    private static final Class<?>[] USER_TABLES = {Anexo.class, CamposExtra.class, ChecklistAnswer.class, ChecklistForm.class,
            ChecklistFormField.class, ChecklistFormFieldOption.class, ChecklistRule.class, ChecklistRuleCondition.class,
            ChecklistRuleForm.class, ChecklistRuleTrigger.class, ChecklistToBeFilled.class, Cliente.class, Empresa.class,
            Fila.class, GPSLocation.class, HorarioDeTrabalho.class, MotivoSemSucesso.class, Ocorrencia.class, Rota.class,
            RotaActivity.class, Servico.class, SyncAnexos.class, SyncChatMessages.class, SyncChecklist.class,
            SyncEventos.class, SyncRotas.class, SyncServicos.class, SyncTurnos.class, Usuario.class, Canal.class,
            CanalPessoa.class, Media.class, Pessoa.class, Texto.class, TextoPessoa.class};

    private static Picasso picasso;

    //region Dates

    public static String nowUtc() {
        SimpleDateFormat format = new SimpleDateFormat(DATE_TIME, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    public static Date parseUtcDate(String text) {
        return parse(text, true);
    }

    /**
     * A text with a time is read as UTC when utc is set, else as local wall time; a bare date is a
     * local calendar day. Null, "null" or unreadable text gives null.
     */
    private static Date parse(String text, boolean utc) {
        if (text == null) return null;
        try {
            if (!hasTime(text)) return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text);
            SimpleDateFormat format = new SimpleDateFormat(DATE_TIME, Locale.US);
            if (utc) format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    // Unreadable text gives "".
    private static String format(String text, String pattern, boolean utc) {
        Date date = parse(text, utc);
        return date == null ? "" : new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String currentDateTime() {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    public static String formatTimeOnly(String text) { return format(text, "HH:mm", true); }

    public static String formatShortDate(String text) { return format(text, "dd/MM", true); }

    public static String formatScheduleDate(String text) { return format(text, "dd/MM/yyyy", true); }

    public static String formatTime(String text) { return format(text, "HH:mm", true); }

    // Extra field values are shown as entered, without a time zone shift.
    public static String formatDate(String text) { return format(text, "dd/MM/yyyy", false); }

    public static String formatDateTime(String text) { return format(text, "dd/MM/yyyy HH:mm", false); }

    // Schedules may hold a date ("2024-05-02") or a date and time ("2024-05-02 13:00:00").
    public static boolean hasTime(String text) {
        return text != null && text.trim().length() > 10;
    }

    public static boolean isDateNotToday(String text) {
        String day = format(text, "yyyyMMdd", true);
        return !day.isEmpty() && !day.equals(format(nowUtc(), "yyyyMMdd", true));
    }

    public static int booleanLabelRes(String value) {
        return "true".equals(value) ? R.string.campo_sim : R.string.campo_nao;
    }
    //endregion

    //region Files, images, sound, navigation

    public static byte[] fileToBytes(String path) throws IOException {
        File file = new File(path);
        byte[] bytes = new byte[(int) file.length()];
        DataInputStream input = new DataInputStream(new FileInputStream(file));
        try {
            input.readFully(bytes);
        } finally {
            input.close();
        }
        return bytes;
    }

    /**
     * The stream is read once into memory: the first decode reads only the size, the second decodes
     * with the sample factor for reqWidth x reqHeight.
     */
    public static Bitmap decodeSampledBitmap(InputStream input, int reqWidth, int reqHeight) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        int read;
        while ((read = input.read(chunk)) != -1) buffer.write(chunk, 0, read);
        byte[] data = buffer.toByteArray();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    // Largest power of two that keeps both sides at least as large as requested.
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while ((options.outHeight / (inSampleSize * 2)) >= reqHeight && (options.outWidth / (inSampleSize * 2)) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    // One loader for the process, downloading through the app's OkHttp client.
    public static synchronized Picasso buildPicasso(Context context) {
        if (picasso == null) {
            picasso = new Picasso.Builder(context.getApplicationContext())
                    .downloader(new OkHttp3Downloader(MyApplicationClass.httpClient)).build();
        }
        return picasso;
    }

    public static void playSound(Context context, int rawRes) {
        MediaPlayer player = MediaPlayer.create(context, rawRes);
        if (player == null) return;
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }

    // Any navigation app (Google Maps, Waze...) answers a geo: intent.
    public static void openNavigation(String latitude, String longitude, Activity activity) {
        Uri uri = Uri.parse("geo:" + latitude + "," + longitude + "?q=" + latitude + "," + longitude);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException ignored) { }
    }
    //endregion

    //region App state

    public static boolean isAppInForeground() {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(info);
        return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }

    public static boolean isAppInRecentTasks() {
        ActivityManager manager = (ActivityManager) MyApplicationClass.appContext.getSystemService(Context.ACTIVITY_SERVICE);
        return !manager.getAppTasks().isEmpty();
    }

    // With shifts disabled the driver always counts as working.
    public static boolean isShiftOn() {
        ConfigsGerais config = SugarRecord.first(ConfigsGerais.class);
        if (config != null && !config.isTurnoAtivado()) return true;
        return MyApplicationClass.usuario != null && !"off".equals(MyApplicationClass.usuario.getShift());
    }

    public static void stopServices() {
        MyApplicationClass.appContext.stopService(MyApplicationClass.gpsServiceIntent);
        MyApplicationClass.appContext.stopService(MyApplicationClass.threadServiceIntent);
    }
    //endregion

    //region Local data

    /**
     * Wipes the user's rows (device settings stay) and the session, stops the services and asks
     * every open screen to close.
     */
    public static void deleteUserDataAndQuit(SessionPrefs session) {
        for (Class<?> table : USER_TABLES) SugarRecord.deleteAll(table);
        session.clearSession();
        MyApplicationClass.usuario = null;
        MyApplicationClass.empresa = null;
        stopServices();
        EventBus.getDefault().post(new LabelItem("finalizarTudoEDeleteUserDataAndQuit"));
    }

    /**
     * Rows left "isup" by an upload that never finished (e.g. the process was killed) go back to
     * "notup"; withLocations also covers the GPSLocation history.
     */
    public static void resetUploadFlags(boolean withLocations) {
        List<Class<?>> tables = new ArrayList<>(Arrays.asList(OUTBOXES));
        if (withLocations) tables.add(GPSLocation.class);
        for (Class<?> table : tables) {
            SugarRecord.executeQuery("UPDATE " + NamingHelper.toSQLName(table) + " SET FLAG_UPLOAD = ? WHERE FLAG_UPLOAD = ?", "notup", "isup");
        }
    }

    // Renumbers the priorities of the services outside routes that the list and the map show 1..n
    // in their present order, so they read without gaps or ties; routes' services keep their sequence.
    public static void adjustServicesPriorities() {
        List<Servico> servicos = SugarRecord.find(Servico.class, "(status = ? or status = ? or status = ?) and (is_join_main = ? or is_joined = ?) and route_id is null",
                new String[]{"accepted", "on_route", "arrived", "true", "false"}, null, "cast(priority as integer), id", null);
        for (int i = 0; i < servicos.size(); i++) {
            String priority = String.valueOf(i + 1);
            if (!priority.equals(servicos.get(i).getPriority())) {
                servicos.get(i).setPriority(priority);
                servicos.get(i).save();
            }
        }
    }

    /**
     * Deletes the service, its joined children and their attachments. Queued uploads stay.
     * refresh posts refreshListViewPrincipal.
     */
    public static void deleteService(String idCloud, boolean refresh) {
        for (Servico child : SugarRecord.find(Servico.class, "join_main_id = ? and is_join_main = ?", idCloud, "false")) {
            if (!idCloud.equals(child.getIdCloud())) deleteService(child.getIdCloud(), false);
        }
        SugarRecord.deleteAll(Servico.class, "id_cloud = ?", idCloud);
        deleteOrderAttachments(idCloud);
        if (refresh) EventBus.getDefault().post(new LabelItem("refreshListViewPrincipal"));
    }

    // Deletes the route with its services and activities. refresh posts refreshListViewPrincipal.
    public static void deleteRoute(String idCloud, boolean refresh) {
        for (Servico servico : SugarRecord.find(Servico.class, "route_id = ?", idCloud)) {
            deleteService(servico.getIdCloud(), false);
        }
        SugarRecord.deleteAll(RotaActivity.class, "route_id = ?", idCloud);
        SugarRecord.deleteAll(Rota.class, "id_cloud = ?", idCloud);
        if (refresh) EventBus.getDefault().post(new LabelItem("refreshListViewPrincipal"));
    }

    /**
     * Local attachments (rows and files) of an order are kept while the service exists or has
     * uploads queued; after that they are deleted.
     */
    public static void deleteOrderAttachments(String orderId) {
        if (SugarRecord.count(Servico.class, "id_cloud = ?", new String[]{orderId}) > 0
                || SugarRecord.count(SyncAnexos.class, "order_id = ?", new String[]{orderId}) > 0) return;
        for (Anexo anexo : SugarRecord.find(Anexo.class, "order_id = ?", orderId)) {
            if (anexo.getContent() != null && new File(anexo.getContent()).isFile()) new File(anexo.getContent()).delete();
            anexo.delete();
        }
    }

    // Deletes the image files named by fields[].filename of an uploaded answer.
    public static void deleteChecklistImages(String respostaJson) {
        try {
            JSONArray fields = new JSONObject(respostaJson).getJSONArray("fields");
            for (int i = 0; i < fields.length(); i++) {
                String filename = fields.getJSONObject(i).optString("filename", null);
                if (filename != null) new File(filename).delete();
            }
        } catch (JSONException ignored) { }
    }
    //endregion

    //region Push and chat

    /**
     * Dispatches an FCM data message ("message" = type, "data" = JSON of the order, attachment or
     * route): single records are fetched again or deleted, list changes refetch all services.
     */
    public static void processGcmMessage(Map<String, String> message) {
        JSONObject data;
        try {
            data = new JSONObject(message.get("data"));
        } catch (JSONException e) {
            return;
        }
        String orderId = data.optString("order_id", data.optString("id"));
        String routeId = data.optString("route_id", data.optString("id"));
        ApiConnector connector = new ApiConnector(MyApplicationClass.appContext);

        switch (message.get("message")) {
            case "OrderAssigned":
            case "OrderUpdated":
            case "AttachmentAdded":
                connector.fetchService(orderId);
                break;
            case "OrderUnassigned":
            case "OrderCanceled":
                deleteService(orderId, true);
                break;
            case "RouteAssigned":
            case "RouteUpdated":
                connector.fetchRoute(routeId);
                break;
            case "RouteCanceled":
            case "RouteUnassigned":
                deleteRoute(routeId, true);
                break;
            default: // OrdersAssigned, OrdersUnassigned, OrderBestRoute
                connector.fetchServices();
        }
    }

    /**
     * Notifies a received chat message (id = channel id, which Chat cancels); a tap opens the
     * channel through Principal. The chat icon of Principal turns orange.
     */
    public static void showChatNotification(JSONObject sender, Texto texto, Context context, SessionPrefs session) {
        EventBus.getDefault().post(new LabelItem("IconeChat", "newMessage"));

        Intent intent = new Intent(context, Principal.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("chatNotification", true);
        intent.putExtra("chatChannelId", texto.getChatChannelId());
        int id = Integer.parseInt(texto.getChatChannelId());
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        String body = texto.getBody();
        if (!"text".equals(texto.getType()) || body == null || body.isEmpty()) body = context.getString(R.string.chat_nova_midia);

        MyApplicationClass.notificationManager.notify(id, new NotificationCompat.Builder(context, "my_channel_02")
                .setSmallIcon(R.drawable.ic_stat_notification)
                .setColor(context.getResources().getColor(R.color.colorPrimary))
                .setContentTitle(sender.optString("name"))
                .setContentText(body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .build());
    }
    //endregion

    //region Shift

    /**
     * Records a shift change (on, lunch, rest, wait, off) locally and in the SyncTurnos outbox.
     * lastShiftStartAt is the start of the present state and is cleared by "off". Any state other
     * than "on" posts CallSplashTurno.
     */
    public static void setShiftState(String state) {
        String now = nowUtc();
        Usuario usuario = MyApplicationClass.usuario;
        usuario.setShift(state);
        usuario.setLastShiftStartAt(state.equals("off") ? null : now);
        usuario.save();

        SyncTurnos turno = new SyncTurnos();
        turno.setTypeInterval(state);
        turno.setDataHora(now);
        turno.setFlagUpload("notup");
        turno.setUserApiKey(MyApplicationClass.appConfig.getApiKey());
        turno.save();

        if (!state.equals("on")) EventBus.getDefault().post(new LabelItem("CallSplashTurno"));
    }
    //endregion

    //region Checklists

    /**
     * Queues a checklist of every form of the rules that have this trigger and whose conditions
     * all hold. The entity is the service, else the route, else the driver. A null secondaryTitle
     * becomes the service title, route name or event name.
     */
    public static void createChecklistToBeFilled(Servico servico, Rota rota, Ocorrencia ocorrencia, String trigger, String secondaryTitle) {
        String entityId = servico != null ? servico.getIdCloud() : rota != null ? rota.getIdCloud() : MyApplicationClass.appConfig.getUserId();
        if (secondaryTitle == null) {
            secondaryTitle = servico != null ? servico.getTitle() : rota != null ? rota.getName() : ocorrencia != null ? ocorrencia.getEventName() : null;
        }
        for (ChecklistRuleTrigger ruleTrigger : SugarRecord.find(ChecklistRuleTrigger.class, "trigger = ?", trigger)) {
            String ruleId = ruleTrigger.getChecklistRuleIdCloud();
            if (!conditionsMatch(ruleId, servico, rota, ocorrencia)) continue;
            for (ChecklistRuleForm ruleForm : SugarRecord.find(ChecklistRuleForm.class, "checklist_rule_id_cloud = ?", ruleId)) {
                addChecklist(ruleForm, trigger, entityId, secondaryTitle);
            }
        }
    }

    private static void addChecklist(ChecklistRuleForm ruleForm, String trigger, String entityId, String secondaryTitle) {
        ChecklistToBeFilled checklist = new ChecklistToBeFilled();
        checklist.setChecklist_form_id(ruleForm.getChecklistFormIdCloud());
        checklist.setChecklist_rules_id(ruleForm.getChecklistRuleIdCloud());
        checklist.setTrigger(trigger);
        checklist.setEntityId(entityId);
        checklist.setSecondaryTitle(secondaryTitle);
        checklist.save();
    }

    /**
     * Every condition must hold. operator "!=" / "not_equals", "in" / "not_in" (value is a list
     * such as [1,2] or 1,2); anything else compares equal. A field the entities do not carry has
     * no value and fails an equal or "in" test.
     */
    private static boolean conditionsMatch(String ruleId, Servico servico, Rota rota, Ocorrencia ocorrencia) {
        for (ChecklistRuleCondition condition : SugarRecord.find(ChecklistRuleCondition.class, "checklist_rule_id_cloud = ?", ruleId)) {
            String actual = conditionField(condition.getField(), servico, rota, ocorrencia);
            String value = String.valueOf(condition.getValue());
            String operator = String.valueOf(condition.getOperator());
            boolean equal = value.equals(actual);
            boolean in = actual != null && Arrays.asList(value.replaceAll("[\\[\\]\"\\s]", "").split(",")).contains(actual);
            boolean holds = operator.equals("!=") || operator.equals("not_equals") ? !equal
                    : operator.equals("in") ? in : operator.equals("not_in") ? !in : equal;
            if (!holds) return false;
        }
        return true;
    }

    private static String conditionField(String field, Servico servico, Rota rota, Ocorrencia ocorrencia) {
        switch (String.valueOf(field)) {
            case "service_type": return servico == null ? null : servico.getServicoType();
            case "customer_id": return servico == null ? null : servico.getCustomerId();
            case "route_id": return rota != null ? rota.getIdCloud() : servico == null ? null : servico.getRouteId();
            case "event_type_id": return ocorrencia == null ? null : ocorrencia.getIdCloud();
            case "transport_mode": return MyApplicationClass.usuario == null ? null : MyApplicationClass.usuario.getVeiculo();
            default: return null;
        }
    }

    // Opens the first pending checklist of this trigger, if any.
    public static void launchTriggeredChecklist(String trigger, Activity activity, Context context) {
        if (SugarRecord.count(ChecklistToBeFilled.class, "trigger = ?", new String[]{trigger}) == 0) return;
        Intent intent = new Intent(context, ChecklistDispatcher.class);
        intent.putExtra("trigger", trigger);
        activity.startActivity(intent);
    }
    //endregion

    //region Services and routes

    private static Rota routeOf(Servico servico) {
        List<Rota> rotas = SugarRecord.find(Rota.class, "id_cloud = ?", String.valueOf(servico.getRouteId()));
        return rotas.isEmpty() ? null : rotas.get(0);
    }

    // Finishes an arrived service with success.
    public static void confirmFinishService(final Servico servico, final Context context, final Activity activity) {
        new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(R.string.concluir)
                .setMessage(R.string.message_are_you_sure)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        closeService(servico, "done", "success", null, null, context, activity);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    /**
     * Finishes an arrived service without success, with the reason the driver picks (or just a
     * confirmation when the account has none), or asks the server to recreate it on a chosen day.
     */
    public static void showFailedServiceDialog(final Servico servico, final Context context, final Activity activity) {
        final List<MotivoSemSucesso> motivos = SugarRecord.listAll(MotivoSemSucesso.class);
        String[] descricoes = new String[motivos.size()];
        for (int i = 0; i < descricoes.length; i++) descricoes[i] = motivos.get(i).getDescription();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(R.string.servico_sem_sucesso)
                .setNegativeButton(android.R.string.no, null)
                .setNeutralButton(R.string.reagendar_servico, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        final Calendar today = Calendar.getInstance();
                        new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, int year, int month, int day) {
                                String scheduledFor = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day);
                                closeService(servico, "recreate", null, null, scheduledFor, context, activity);
                            }
                        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
                    }
                });
        if (descricoes.length > 0) {
            builder.setItems(descricoes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    closeService(servico, "done", "failed", motivos.get(which).getIdCloud(), null, context, activity);
                }
            });
        } else {
            builder.setMessage(R.string.message_are_you_sure).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    closeService(servico, "done", "failed", null, null, context, activity);
                }
            });
        }
        builder.show();
    }

    /**
     * The service leaves the list as "done" and its change is queued for syncServices; then the
     * finished_service checklists are created and opened.
     */
    private static void closeService(Servico servico, String newStatus, String statusDone, String failedReasonId, String scheduledFor, Context context, Activity activity) {
        String now = nowUtc();
        servico.setStatus("done");
        servico.setStatusDone(statusDone);
        servico.setCompletedAt(now);
        servico.setUpdatedAt(now);
        servico.save();

        SyncServicos sync = new SyncServicos();
        sync.setOrderId(servico.getIdCloud());
        sync.setNewStatus(newStatus);
        sync.setStatusDone(statusDone);
        sync.setFailedReasonId(failedReasonId);
        sync.setScheduledFor(scheduledFor);
        sync.setValidated(servico.getValidated());
        sync.setDataHora(now);
        sync.setFlagUpload("notup");
        sync.setUserApiKey(MyApplicationClass.appConfig.getApiKey());
        sync.save();

        EventBus.getDefault().post(new LabelItem("status_done"));
        EventBus.getDefault().post(new LabelItem("refreshListViewPrincipal"));

        createChecklistToBeFilled(servico, routeOf(servico), null, "finished_service", null);
        launchTriggeredChecklist("finished_service", activity, context);
    }

    // Reports an event about this service (SyncEventos outbox), then its event_reported checklists.
    public static void showEventReportDialog(final Servico servico, final Context context, final Activity activity) {
        final List<Ocorrencia> ocorrencias = SugarRecord.listAll(Ocorrencia.class);
        String[] nomes = new String[ocorrencias.size()];
        for (int i = 0; i < nomes.length; i++) nomes[i] = ocorrencias.get(i).getEventName();

        new AlertDialog.Builder(activity)
                .setTitle(R.string.message_i_what_did_happened)
                .setItems(nomes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        SyncEventos evento = new SyncEventos();
                        if (Principal.gpsService != null) {
                            try {
                                Location location = Principal.gpsService.getCurrentLocation();
                                evento.setLatitude(String.valueOf(location.getLatitude()));
                                evento.setLongitude(String.valueOf(location.getLongitude()));
                                evento.setGpsDateTime(String.valueOf(location.getTime()));
                            } catch (Exception ignored) { }
                        }
                        evento.setEntityId(servico.getIdCloud());
                        evento.setEntityType("Vuupt\\Models\\Order");
                        evento.setEventTypeId(ocorrencias.get(which).getIdCloud());
                        evento.setTriggeredAt(nowUtc());
                        evento.setFlagUpload("notup");
                        evento.setUserApiKey(MyApplicationClass.appConfig.getApiKey());
                        evento.save();

                        Toast.makeText(context, R.string.message_inform_to_central_dispatcher, Toast.LENGTH_SHORT).show();

                        createChecklistToBeFilled(servico, routeOf(servico), ocorrencias.get(which), "event_reported", null);
                        launchTriggeredChecklist("event_reported", activity, context);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    // Lists the forms of the "manually" rules that apply to this service and opens the one chosen.
    public static void showManualChecklistDialog(final Servico servico, final Context context, final Activity activity) {
        final List<ChecklistRuleForm> ruleForms = new ArrayList<>();
        List<String> nomes = new ArrayList<>();
        for (ChecklistRuleTrigger ruleTrigger : SugarRecord.find(ChecklistRuleTrigger.class, "trigger = ?", "manually")) {
            if (!conditionsMatch(ruleTrigger.getChecklistRuleIdCloud(), servico, routeOf(servico), null)) continue;
            for (ChecklistRuleForm ruleForm : SugarRecord.find(ChecklistRuleForm.class, "checklist_rule_id_cloud = ?", ruleTrigger.getChecklistRuleIdCloud())) {
                List<ChecklistForm> forms = SugarRecord.find(ChecklistForm.class, "id_cloud = ?", ruleForm.getChecklistFormIdCloud());
                if (forms.isEmpty()) continue;
                ruleForms.add(ruleForm);
                nomes.add(forms.get(0).getName());
            }
        }

        new AlertDialog.Builder(activity)
                .setTitle(R.string.checklist_escolha)
                .setItems(nomes.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        addChecklist(ruleForms.get(which), "manually", servico.getIdCloud(), servico.getTitle());
                        launchTriggeredChecklist("manually", activity, context);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    public static void refuseRoute(Rota rota) {
        queueRouteStatus(rota, "refused", nowUtc());
    }

    // Queues the route's new status for upload.
    private static void queueRouteStatus(Rota rota, String status, String dataHora) {
        SyncRotas sync = new SyncRotas();
        sync.setRotaId(rota.getIdCloud());
        sync.setNewStatus(status);
        sync.setDataHora(dataHora);
        sync.setFlagUpload("notup");
        sync.setUserApiKey(MyApplicationClass.appConfig.getApiKey());
        sync.save();
    }

    // The route leaves the list as "finished", the change is queued, then end_route checklists open.
    public static void finishRoute(Rota rota, Activity activity, Context context) {
        String now = nowUtc();
        rota.setStatus("finished");
        rota.setDoneFinishedAt(now);
        rota.setUpdatedAt(now);
        rota.save();

        queueRouteStatus(rota, "finished", now);

        EventBus.getDefault().post(new LabelItem("refreshListViewPrincipal"));
        createChecklistToBeFilled(null, rota, null, "end_route", null);
        launchTriggeredChecklist("end_route", activity, context);
    }
    //endregion
}
