/*
 * Builds a list of codes from key events. Characters collect in typed until Enter moves them into
 * barcodes, and then the numbered list is redrawn. Save either returns the list to the caller or
 * stores it through AddBarcodeMlkit and posts refreshListViewAnexos so the attachments tab
 * reloads.
 */
package com.ralterio.vuuptdriver.servicos;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.api.LabelItem;

import com.ralterio.vuuptdriver.MyApplicationClass;
import com.ralterio.vuuptdriver.R;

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
    /**
     * Stays -1 unless the caller passes contadorAttBar. It is only sent back, as cont, for the
     * checklist origin.
     */
    private int barCounter = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_barcode_bt);
        listText = findViewById(R.id.listTextBt);
        Bundle extras = getIntent().getExtras();
        // Callers must start this screen with extras, because getExtras returns null when the
        // Intent has none.
        isChild = extras.getBoolean("isChild");
        isBarcode = extras.getBoolean("isBarcode");
        // A missing origem keeps anexo, so only an explicit checklist origin switches to returning
        // a result.
        origin = extras.getString("origem", origin);
        barCounter = extras.getInt("contadorAttBar", barCounter);
        findViewById(R.id.btnCancelBt).setOnClickListener(v -> {
            // Outside the checklist origin no result code is set, so the caller gets the default
            // cancelled result.
            if (origin.equals("checklist")) setResult(39);
            finish();
        });
        findViewById(R.id.btnSaveBt).setOnClickListener(this::submitBarcodes);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are collected. Key-up and other actions pass to the default
        // handling.
        if (event.getAction() != KeyEvent.ACTION_DOWN) return super.dispatchKeyEvent(event);
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER || event.getKeyCode() == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            // An Enter with nothing typed is consumed without adding an empty code, so repeated
            // Enters create no blank entries.
            if (typed.length() > 0) {
                barcodes.add(typed.toString());
                typed.setLength(0);
                StringBuilder sb = new StringBuilder();
                // Rebuilt from the whole list for each new code. After ABC and then 123, the text
                // reads "1 - ABC" and "2 - 123", one per line.
                for (int i = 0; i < barcodes.size(); i++) sb.append(i + 1).append(" - ").append(barcodes.get(i)).append("\n");
                listText.setText(sb);
            }
            return true;
        }
        int c = event.getUnicodeChar();
        // Keys with no character, such as Shift, give 0 and go to the default handling. Every
        // other key is appended and consumed, so no focused view also receives it.
        if (c == 0) return super.dispatchKeyEvent(event);
        typed.append((char) c);
        return true;
    }

    private void submitBarcodes(View v) {
        if (origin.equals("checklist")) {
            Intent intent = new Intent();
            // The codes ABC and 123 become ABC;123. An empty list gives an empty string.
            intent.putExtra("value", TextUtils.join(";", barcodes));
            intent.putExtra("cont", barCounter);
            setResult(40, intent);
            finish();
            return;
        }
        // isBarcode chooses the attachment type. The service passed is whatever
        // MyApplicationClass.servico holds at the moment of saving.
        AddBarcodeMlkit.saveAttachments(barcodes, isBarcode ? "barcode" : "qrcode", MyApplicationClass.servico, isChild);
        // Posted after saving, so that an AttachmentsFragment that is started, and therefore
        // registered, reloads its list.
        EventBus.getDefault().post(new LabelItem("refreshListViewAnexos"));
        finish();
    }
}
