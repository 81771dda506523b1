/*
 * Saves a free-text note as an attachment of the current service. clickSave, wired from the
 * layout, writes a sync record tagged as a note, then a local attachment linked to it through the
 * sync record's id, posts a list-refresh event and closes. onCreate must run first, since it loads
 * the shared service, the config and the isChild flag that clickSave depends on; clickCancelar
 * closes without saving.
 */
package com.ralterio.vuuptdriver.servicos;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ralterio.vuuptdriver.MyApplicationClass;
import com.ralterio.vuuptdriver.Principal;
import com.ralterio.vuuptdriver.R;
import com.ralterio.vuuptdriver.entidades.Anexo;
import com.ralterio.vuuptdriver.entidades.Servico;
import com.ralterio.vuuptdriver.entidades.SyncAnexos;
import com.ralterio.vuuptdriver.gps.GPSService;

import app.api.AppUtils;
import app.api.LabelItem;
import app.api.SessionPrefs;

import org.greenrobot.eventbus.EventBus;

public class AddNote extends Activity {

    private SessionPrefs config;
    private Servico servico;
    /**
     * Time of the last accepted save in elapsedRealtime milliseconds, used to debounce the save
     * button.
     */
    private long mLastClickTime = 0;
    private String anexoType = "note";
    private boolean subordinado = false;

    public void clickCancelar(View V) {
        finish();
    }
    public void clickSave(View V) {
        // Ignores taps within 3 seconds of the last accepted one; taps at 10000 and 12500 ms save
        // only once. elapsedRealtime is not affected by changes to the wall clock.
        if (SystemClock.elapsedRealtime() - mLastClickTime < 3000) {
            return;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        TextView nota = findViewById(R.id.editTextNota);
        String agora = AppUtils.nowUtc();

        //Insere em sync
        SyncAnexos syncAnexo = new SyncAnexos();
        GPSService gps = Principal.gpsService;
        // Coordinates are optional; the note is saved without them when there is no GPS service or
        // the location lookup throws.
        if (gps != null) {
            try {
                Location loc = gps.getCurrentLocation();
                syncAnexo.setLatitude(String.valueOf(loc.getLatitude()));
                syncAnexo.setLongitude(String.valueOf(loc.getLongitude()));
                syncAnexo.setGpsDateTime(String.valueOf(loc.getTime()));
            } catch (Exception ex) {
            }
        }
        syncAnexo.setOrderId(servico.getIdCloud());
        // The note text is stored as typed, and an empty note is saved too.
        syncAnexo.setContent(nota.getText().toString());
        syncAnexo.setContentType(anexoType);
        syncAnexo.setDataHora(agora);
        syncAnexo.setFlagUpload("notup");
        syncAnexo.setUserApiKey(MyApplicationClass.appConfig.getApiKey());
        // Replication is flagged only for a joined main service that was not opened as a child.
        if (servico.getIsJoinMain().equals("true") && !subordinado) {
            syncAnexo.setFlagReplicate("true");
        } else {
             syncAnexo.setFlagReplicate("false");
        }

        // The sync record's id becomes the local attachment's idCloud, linking the two rows.
        long idAnexo = syncAnexo.save();

        //Insere anexo no local
        Anexo anexo = new Anexo();
        anexo.setIdCloud(String.valueOf(idAnexo));
        anexo.setOrderId(servico.getIdCloud());
        anexo.setType(anexoType);
        anexo.setContent(nota.getText().toString());
        anexo.setCreatedAt(agora);
        anexo.setCreatedById(config.getUserId());
        anexo.save();

        // Tells the attachment list to reload so the new note appears.
        EventBus.getDefault().post(new LabelItem("refreshListViewAnexos"));
        Toast.makeText(AddNote.this, R.string.anexo_salvo, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_note);
        // A missing isChild key yields false, which is Bundle.getBoolean's default.
        subordinado = getIntent().getExtras().getBoolean("isChild");
        servico = MyApplicationClass.servico;
        config = MyApplicationClass.appConfig;
    }
}
