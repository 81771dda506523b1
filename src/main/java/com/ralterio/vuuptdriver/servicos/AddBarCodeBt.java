package com.ralterio.vuuptdriver.servicos;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.api.AppUtils;
import app.api.LabelItem;

import com.ralterio.vuuptdriver.MyApplicationClass;
import com.ralterio.vuuptdriver.Principal;
import com.ralterio.vuuptdriver.R;
import com.ralterio.vuuptdriver.entidades.Anexo;
import com.ralterio.vuuptdriver.entidades.Servico;
import com.ralterio.vuuptdriver.entidades.SyncAnexos;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Collects the codes a Bluetooth barcode reader types into the screen like a keyboard, each ended by
 * Enter. For the "checklist" origin they are returned with result 40 ("value" joined by ';', "cont"),
 * cancel gives 39; otherwise they are saved as attachments the way AddBarcodeMlkit saves them.
 */
public class AddBarCodeBt extends AppCompatActivity {

    private final StringBuilder typed = new StringBuilder();
    private final ArrayList<String> barcodes = new ArrayList<>();
    private TextView listText;
    private String origin = "anexo";
    private boolean isChild;
    private boolean isBarcode;
    private int barCounter = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_barcode_bt);
        listText = findViewById(R.id.listTextBt);
        Bundle extras = getIntent().getExtras();
        isChild = extras.getBoolean("isChild");
        isBarcode = extras.getBoolean("isBarcode");
        origin = extras.getString("origem", origin);
        barCounter = extras.getInt("contadorAttBar", barCounter);
        findViewById(R.id.btnCancelBt).setOnClickListener(v -> {
            if (origin.equals("checklist")) setResult(39);
            finish();
        });
        findViewById(R.id.btnSaveBt).setOnClickListener(this::submitBarcodes);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return super.dispatchKeyEvent(event);
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            if (typed.length() > 0) {
                barcodes.add(typed.toString());
                typed.setLength(0);
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < barcodes.size(); i++) sb.append(i + 1).append(" - ").append(barcodes.get(i)).append("\n");
                listText.setText(sb);
            }
            return true;
        }
        int c = event.getUnicodeChar();
        if (c == 0) return super.dispatchKeyEvent(event);
        typed.append((char) c);
        return true;
    }

    private void submitBarcodes(View v) {
        if (origin.equals("checklist")) {
            Intent intent = new Intent();
            intent.putExtra("value", TextUtils.join(";", barcodes));
            intent.putExtra("cont", barCounter);
            setResult(40, intent);
            finish();
            return;
        }
        Servico servico = MyApplicationClass.servico;
        String contentType = isBarcode ? "barcode" : "qrcode";
        for (String barcode : barcodes) {
            String gpsDate = AppUtils.nowUtc();
            SyncAnexos anexo = new SyncAnexos();
            if (Principal.gpsService != null) {
                try {
                    Location location = Principal.gpsService.getCurrentLocation();
                    anexo.setLatitude(String.valueOf(location.getLatitude()));
                    anexo.setLongitude(String.valueOf(location.getLongitude()));
                    anexo.setGpsDateTime(String.valueOf(location.getTime()));
                } catch (Exception e_) {
                }
            }
            anexo.setOrderId(servico.getIdCloud());
            anexo.setContent(barcode);
            anexo.setContentType(contentType);
            anexo.setDataHora(gpsDate);
            anexo.setFlagUpload("notup");
            anexo.setUserApiKey(MyApplicationClass.appConfig.getApiKey());
            anexo.setFlagReplicate(servico.getIsJoinMain().equals("true") && !isChild ? "true" : "false");
            long attachId = anexo.save();
            Anexo anexo_ = new Anexo();
            anexo_.setIdCloud(String.valueOf(attachId));
            anexo_.setOrderId(servico.getIdCloud());
            anexo_.setType(contentType);
            anexo_.setContent(barcode);
            anexo_.setCreatedAt(gpsDate);
            anexo_.setCreatedById(MyApplicationClass.appConfig.getUserId());
            anexo_.save();
        }
        EventBus.getDefault().post(new LabelItem("refreshListViewAnexos"));
        finish();
    }
}
