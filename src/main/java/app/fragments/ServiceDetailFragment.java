/*
 * Shows one service record from the local SugarRecord tables as a detail screen and lets the user
 * attach a note, photo, gallery image, signature, document, barcode or QR code to it. onCreate
 * takes the service from the static MyApplicationClass.servico and the isChild flag from the
 * arguments. onCreateView then fills the title, address, customer, optional sender, schedule and
 * the 35 service and 35 customer extra-field slots, and wires the add button. A tap on the button
 * runs a choice dialog, then handleAddAttachment, then, on API 23 and up, a permission request
 * whose result callback opens the chosen screen; older versions open it at once.
 */
package app.fragments;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.orm.SugarRecord;
import com.ralterio.vuuptdriver.MyApplicationClass;
import com.ralterio.vuuptdriver.R;
import com.ralterio.vuuptdriver.entidades.CamposExtra;
import com.ralterio.vuuptdriver.entidades.Cliente;
import com.ralterio.vuuptdriver.entidades.ConfigsGerais;
import com.ralterio.vuuptdriver.entidades.Empresa;
import com.ralterio.vuuptdriver.entidades.Servico;
import com.ralterio.vuuptdriver.servicos.AddBarCodeBt;
import com.ralterio.vuuptdriver.servicos.AddBarcodeMlkit;
import com.ralterio.vuuptdriver.servicos.AddDocument;
import com.ralterio.vuuptdriver.servicos.AddGallery;
import com.ralterio.vuuptdriver.servicos.AddNote;
import com.ralterio.vuuptdriver.servicos.AddPhotoCameraX;
import com.ralterio.vuuptdriver.servicos.AddSignature;

import app.api.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class ServiceDetailFragment extends Fragment {

    /**
     * Set once in onCreate from the static MyApplicationClass.servico and read all through
     * onCreateView, so that static must already hold the service when this fragment is created.
     * Assigning a different object to the static afterwards does not change this reference, since
     * only the reference is stored here.
     */
    private Servico service;
    /**
     * Stored only after onCreateView looks it up. Its click listener is the only caller of
     * handleAddAttachment, so every attachment flow in this class starts from this button.
     */
    private Button addButton;
    /**
     * Copied from the "isChild" argument in onCreate and forwarded unchanged as the "isChild"
     * extra of every screen this fragment starts, scanner, note, signature, camera, document and
     * gallery alike. It stays false until onCreate runs.
     */
    private boolean childMode = false;

    /**
     * The framework calls this with the requestCode that handleAddAttachment passed to
     * requestPermissions, together with results in the order the permissions were listed there.
     * Index 0 is the storage permission and index 1 the camera permission, and both must be
     * granted. An empty array, which the framework delivers when the request is interrupted, also
     * shows the denial toast.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
            // The toast is the only feedback on denial; no screen opens, and the user has to tap
            // the add button again to retry.
            Toast.makeText(getContext(), getString(R.string.permissao_negada), Toast.LENGTH_LONG).show();
        } else {
            // Maps each code back to the action it stands for: 1 note, 2 barcode, 3 signature, 4
            // camera, 6 document, 7 gallery, 8 QR code. These values must stay in step with the
            // switch in handleAddAttachment. A code with no case here, such as the 0 that an
            // unmatched action produces, gets past the grant check and then opens nothing.
            switch (requestCode) {
                case 1:
                    openNoteEditor();
                    break;
                case 2:
                    // true puts the scanner in barcode mode; the QR code case further down reuses
                    // the same method with false.
                    openBarcodeScanner(true);
                    break;
                case 3:
                    openSignatureCapture();
                    break;
                case 4:
                    openCameraCapture();
                    break;
                case 6:
                    openDocumentPicker();
                    break;
                case 7:
                    openGalleryPicker();
                    break;
                case 8:
                    openBarcodeScanner(false);
                    break;
            }
        }
    }

    /**
     * Runs before onCreateView, which depends on both fields being set here.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // getArguments() must return a Bundle, so the fragment has to be created with arguments
        // set; a Bundle without the "isChild" key yields false.
        this.childMode = getArguments().getBoolean("isChild");
        this.service = MyApplicationClass.servico;
    }

    /**
     * Builds the whole view in one pass: inflate, fill the fixed header fields, the sender and the
     * schedule, fill the extra-field slots, then attach the add button. Nothing in this class
     * writes to these views afterwards, so the screen shows the service and customer as they were
     * when the view was created.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // These nineteen locals are declared outside the inner try but assigned and read only
        // inside it; every other slot view is declared at the line where it is looked up.
        TextView textView;
        TextView textView1;
        TextView textView2;
        TextView textView3;
        TextView textView4;
        TextView textView5;
        TextView textView6;
        TextView textView7;
        TextView textView8;
        TextView textView9;
        TextView textView10;
        TextView textView11;
        TextView textView12;
        TextView textView13;
        TextView textView14;
        TextView textView15;
        TextView textView16;
        TextView textView17;
        TextView textView18;
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; attaching here as well would add it twice.
        View inflate = layoutInflater.inflate(R.layout.fragment_detalhe_servico, viewGroup, false);
        // Everything that fills the view sits in this try. If any lookup fails, the remaining
        // fields keep their layout defaults and the inflated view is still returned. This
        // includes a missing customer or company row, which makes get(0) throw on the empty list.
        // The add button is wired after the try, so it works either way.
        try {
            // The customer is matched on its cloud id column, not the local row id. get(0) takes
            // the first row returned, so if several rows share the id only that first one feeds
            // the customer name and all customer extra fields.
            List<Cliente> q = SugarRecord.find(Cliente.class, "id_cloud = ?", this.service.getCustomerId());
            Cliente customer = q.get(0);

            String address = this.service.getAddress();
            String address_complement = this.service.getAddressComplement();
            TextView customerNameText = inflate.findViewById(R.id.txtClienteNome);
            TextView addressText = inflate.findViewById(R.id.txtServicoEndereco);
            TextView titleText = inflate.findViewById(R.id.txtServicoTitulo);
            TextView auxText1 = inflate.findViewById(R.id.txtServicoAux1);
            TextView auxText2 = inflate.findViewById(R.id.txtServicoAux2);
            LinearLayout senderRow = inflate.findViewById(R.id.linearLayoutRemetente);
            TextView senderNameText = inflate.findViewById(R.id.txtRemetenteNome);
            TextView senderAddressText = inflate.findViewById(R.id.txtRemetenteEndereco);
            //Apenas mostra o remetente se tá configurado isso para o app
            List<Empresa> qe = SugarRecord.find(Empresa.class, "id_cloud = ?", MyApplicationClass.appConfig.getAccountId());
            Empresa empresa = qe.get(0);
            // The setting is stored as text, so only the exact string "false" hides the sender
            // block. Any other value shows the block whenever the service's sender is stored.
            if (empresa.getServiceAllowAgentViewSender().equals("false")) {
                senderRow.setVisibility(View.GONE);
            } else if (this.service.getSenderId() != null && SugarRecord.count(Cliente.class, "id_cloud = ?", new String[]{this.service.getSenderId()}) > 0) {
                List<Cliente> qs = SugarRecord.find(Cliente.class, "id_cloud = ?", this.service.getSenderId());
                Cliente sender = qs.get(0);
                // The address is set plain first and then overwritten when a complement exists.
                // For address "A" and complement "B" the final text is "A (B)". Only a null
                // complement keeps the plain address; any other value, even a blank one, adds the
                // parentheses.
                senderNameText.setText(sender.getName());
                senderAddressText.setText(sender.getAddress());
                if (sender.getAddressComplement() != null) {
                    senderAddressText.setText(sender.getAddress() + " (" + sender.getAddressComplement() + ")");
                }
            } else {
                senderRow.setVisibility(View.GONE);
            }
            // The title always comes from the service. Both auxiliary lines are hidden
            // unconditionally, and nothing in this class shows them again.
            titleText.setText(this.service.getTitle());
            auxText1.setVisibility(View.GONE);
            auxText2.setVisibility(View.GONE);
            // Same pattern as the sender: the complement, when not null, goes in parentheses after
            // the address, replacing the plain text set just before.
            addressText.setText(address);
            if (address_complement != null) {
                addressText.setText(address + " (" + address_complement + ")");
            }
            // Set after the sender and address so that a failure above, caught by the outer try,
            // leaves the customer name at its layout default.
            customerNameText.setText(customer.getName());
            // Every schedule piece is hidden first, so whatever the layout declares, only the
            // pieces the chosen branch turns visible end up on screen. Without this step a range
            // could show next to the single-date label, or the other way round.
            LinearLayout scheduleRow = inflate.findViewById(R.id.linearLayoutAgendamento);
            TextView startDateText = inflate.findViewById(R.id.txtAgendadoInicioData);
            TextView endDateText = inflate.findViewById(R.id.txtAgendadoFimData);
            TextView startTimeText = inflate.findViewById(R.id.txtAgendadoInicioHora);
            TextView endTimeText = inflate.findViewById(R.id.txtAgendadoFimHora);
            TextView scheduledLabel = inflate.findViewById(R.id.txtAgendadoLabel);
            TextView fromLabel = inflate.findViewById(R.id.txtAgendadoDeLabel);
            TextView untilLabel = inflate.findViewById(R.id.txtAgendadoAte);
            startDateText.setVisibility(View.GONE);
            endDateText.setVisibility(View.GONE);
            startTimeText.setVisibility(View.GONE);
            endTimeText.setVisibility(View.GONE);
            scheduledLabel.setVisibility(View.GONE);
            fromLabel.setVisibility(View.GONE);
            untilLabel.setVisibility(View.GONE);
            // A null start hides the whole schedule row, whatever the end holds.
            if (this.service.getScheduledStart() != null) {
                scheduleRow.setVisibility(View.VISIBLE);
                // Equal start and end values mean a single appointment: the scheduled label, one
                // date and, when AppUtils.hasTime reports a time in the start, that time in
                // parentheses. A null end never equals a non-null start, so it goes to the range
                // branch instead.
                if (this.service.getScheduledStart().equals(this.service.getScheduledEnd())) {
                    scheduledLabel.setVisibility(View.VISIBLE);
                    startDateText.setVisibility(View.VISIBLE);
                    // The leading space separates the date from the label before it.
                    startDateText.setText(" " + AppUtils.formatScheduleDate(this.service.getScheduledStart()));
                    if (AppUtils.hasTime(this.service.getScheduledStart())) {
                        startTimeText.setVisibility(View.VISIBLE);
                        startTimeText.setText("(" + AppUtils.formatTime(this.service.getScheduledStart()) + ")");
                    }
                } else {
                    // A range shows the from label, the start date, the until label and the end
                    // date. Each date gets a leading space, and the start date also a trailing
                    // space that keeps it apart from the until label.
                    fromLabel.setVisibility(View.VISIBLE);
                    startDateText.setVisibility(View.VISIBLE);
                    startDateText.setText(" " + AppUtils.formatScheduleDate(this.service.getScheduledStart()) + " ");
                    untilLabel.setVisibility(View.VISIBLE);
                    endDateText.setVisibility(View.VISIBLE);
                    endDateText.setText(" " + AppUtils.formatScheduleDate(this.service.getScheduledEnd()));
                    // When the start carries a time, the start date is rewritten without its
                    // trailing space and the space moves after the time instead, so the text reads
                    // start date, "(start time) ", until label, end date.
                    if (AppUtils.hasTime(this.service.getScheduledStart())) {
                        startDateText.setText(" " + AppUtils.formatScheduleDate(this.service.getScheduledStart()));
                        startTimeText.setVisibility(View.VISIBLE);
                        startTimeText.setText("(" + AppUtils.formatTime(this.service.getScheduledStart()) + ") ");
                    }
                    // The end time is tested on its own, so a range can show a time on one end
                    // only.
                    if (AppUtils.hasTime(this.service.getScheduledEnd())) {
                        endTimeText.setVisibility(View.VISIBLE);
                        endTimeText.setText("(" + AppUtils.formatTime(this.service.getScheduledEnd()) + ")");
                    }
                }
            } else {
                // Hiding the row also hides its children, which were already hidden above.
                scheduleRow.setVisibility(View.GONE);
            }
            // Errors while filling the extra fields must not keep the add button from being set up
            try {
                // All extra-field definitions are loaded once and filtered by entity in the two
                // loops below. Each definition carries an entity, a type and a slot number, all
                // compared as strings.
                List<CamposExtra> listAll = SugarRecord.listAll(CamposExtra.class);
                LinearLayout serviceFieldsRow = inflate.findViewById(R.id.linearLayoutCamposServico);
                // Each slot is a pair: a label view for the definition name and a value view for
                // its content. Service slots 1 to 35 come in blocks of five per type: text 1-5,
                // number 6-10, date 11-15, time 16-20, datetime 21-25, list 26-30, boolean 31-35.
                // The local numbering does not follow the ids everywhere, for example textView3 is
                // serviceField3 while textView4 is serviceField2Value, so match views by id when
                // editing.
                textView = inflate.findViewById(R.id.serviceField1);
                textView1 = inflate.findViewById(R.id.serviceField1Value);
                textView2 = inflate.findViewById(R.id.serviceField2);
                textView4 = inflate.findViewById(R.id.serviceField2Value);
                textView3 = inflate.findViewById(R.id.serviceField3);
                textView5 = inflate.findViewById(R.id.serviceField3Value);
                textView6 = inflate.findViewById(R.id.serviceField4);
                textView7 = inflate.findViewById(R.id.serviceField4Value);
                textView8 = inflate.findViewById(R.id.serviceField5);
                textView9 = inflate.findViewById(R.id.serviceField5Value);
                textView10 = inflate.findViewById(R.id.serviceField6);
                textView11 = inflate.findViewById(R.id.serviceField6Value);
                textView12 = inflate.findViewById(R.id.serviceField7);
                textView13 = inflate.findViewById(R.id.serviceField7Value);
                textView14 = inflate.findViewById(R.id.serviceField8);
                textView15 = inflate.findViewById(R.id.serviceField8Value);
                textView16 = inflate.findViewById(R.id.serviceField9);
                textView17 = inflate.findViewById(R.id.serviceField9Value);
                textView18 = inflate.findViewById(R.id.serviceField10);
                // From here on each local is declared on the line that finds it, keeping the same
                // label then value order per slot.
                TextView textView107 = inflate.findViewById(R.id.serviceField10Value);
                TextView textView108 = inflate.findViewById(R.id.serviceField11);
                TextView textView109 = inflate.findViewById(R.id.serviceField11Value);
                TextView textView110 = inflate.findViewById(R.id.serviceField12);
                TextView textView111 = inflate.findViewById(R.id.serviceField12Value);
                TextView textView112 = inflate.findViewById(R.id.serviceField13);
                TextView textView113 = inflate.findViewById(R.id.serviceField13Value);
                TextView textView114 = inflate.findViewById(R.id.serviceField14);
                TextView textView115 = inflate.findViewById(R.id.serviceField14Value);
                TextView textView116 = inflate.findViewById(R.id.serviceField15);
                TextView textView117 = inflate.findViewById(R.id.serviceField15Value);
                TextView textView118 = inflate.findViewById(R.id.serviceField16);
                TextView textView119 = inflate.findViewById(R.id.serviceField16Value);
                TextView textView120 = inflate.findViewById(R.id.serviceField17);
                TextView textView121 = inflate.findViewById(R.id.serviceField17Value);
                TextView textView122 = inflate.findViewById(R.id.serviceField18);
                TextView textView123 = inflate.findViewById(R.id.serviceField18Value);
                TextView textView124 = inflate.findViewById(R.id.serviceField19);
                TextView textView125 = inflate.findViewById(R.id.serviceField19Value);
                TextView textView126 = inflate.findViewById(R.id.serviceField20);
                TextView textView127 = inflate.findViewById(R.id.serviceField20Value);
                TextView textView128 = inflate.findViewById(R.id.serviceField21);
                TextView textView129 = inflate.findViewById(R.id.serviceField21Value);
                TextView textView130 = inflate.findViewById(R.id.serviceField22);
                TextView textView131 = inflate.findViewById(R.id.serviceField22Value);
                TextView textView132 = inflate.findViewById(R.id.serviceField23);
                TextView textView133 = inflate.findViewById(R.id.serviceField23Value);
                TextView textView134 = inflate.findViewById(R.id.serviceField24);
                TextView textView135 = inflate.findViewById(R.id.serviceField24Value);
                TextView textView136 = inflate.findViewById(R.id.serviceField25);
                TextView textView137 = inflate.findViewById(R.id.serviceField25Value);
                TextView textView138 = inflate.findViewById(R.id.serviceField26);
                TextView textView139 = inflate.findViewById(R.id.serviceField26Value);
                TextView textView140 = inflate.findViewById(R.id.serviceField27);
                TextView textView141 = inflate.findViewById(R.id.serviceField27Value);
                TextView textView142 = inflate.findViewById(R.id.serviceField28);
                TextView textView143 = inflate.findViewById(R.id.serviceField28Value);
                TextView textView144 = inflate.findViewById(R.id.serviceField29);
                TextView textView145 = inflate.findViewById(R.id.serviceField29Value);
                TextView textView146 = inflate.findViewById(R.id.serviceField30);
                TextView textView147 = inflate.findViewById(R.id.serviceField30Value);
                TextView textView148 = inflate.findViewById(R.id.serviceField31);
                TextView textView149 = inflate.findViewById(R.id.serviceField31Value);
                TextView textView150 = inflate.findViewById(R.id.serviceField32);
                TextView textView151 = inflate.findViewById(R.id.serviceField32Value);
                TextView textView152 = inflate.findViewById(R.id.serviceField33);
                TextView textView153 = inflate.findViewById(R.id.serviceField33Value);
                TextView textView154 = inflate.findViewById(R.id.serviceField34);
                TextView textView155 = inflate.findViewById(R.id.serviceField34Value);
                TextView textView156 = inflate.findViewById(R.id.serviceField35);
                TextView textView157 = inflate.findViewById(R.id.serviceField35Value);
                // The customer slots repeat the service layout under the customer ids: 35 label
                // and value pairs, in the same blocks of five for text, number, date, time,
                // datetime, list and boolean.
                LinearLayout customerFieldsRow = inflate.findViewById(R.id.linearLayoutCamposCliente);
                TextView textView158 = inflate.findViewById(R.id.customerField1);
                TextView textView159 = inflate.findViewById(R.id.customerField1Value);
                TextView textView160 = inflate.findViewById(R.id.customerField2);
                TextView textView161 = inflate.findViewById(R.id.customerField2Value);
                TextView textView162 = inflate.findViewById(R.id.customerField3);
                TextView textView163 = inflate.findViewById(R.id.customerField3Value);
                TextView textView164 = inflate.findViewById(R.id.customerField4);
                TextView textView165 = inflate.findViewById(R.id.customerField4Value);
                TextView textView166 = inflate.findViewById(R.id.customerField5);
                TextView textView167 = inflate.findViewById(R.id.customerField5Value);
                TextView textView168 = inflate.findViewById(R.id.customerField6);
                TextView textView169 = inflate.findViewById(R.id.customerField6Value);
                TextView textView170 = inflate.findViewById(R.id.customerField7);
                TextView textView171 = inflate.findViewById(R.id.customerField7Value);
                TextView textView172 = inflate.findViewById(R.id.customerField8);
                TextView textView173 = inflate.findViewById(R.id.customerField8Value);
                TextView textView174 = inflate.findViewById(R.id.customerField9);
                TextView textView175 = inflate.findViewById(R.id.customerField9Value);
                TextView textView176 = inflate.findViewById(R.id.customerField10);
                TextView textView177 = inflate.findViewById(R.id.customerField10Value);
                TextView textView178 = inflate.findViewById(R.id.customerField11);
                TextView textView179 = inflate.findViewById(R.id.customerField11Value);
                TextView textView180 = inflate.findViewById(R.id.customerField12);
                TextView textView181 = inflate.findViewById(R.id.customerField12Value);
                TextView textView182 = inflate.findViewById(R.id.customerField13);
                TextView textView183 = inflate.findViewById(R.id.customerField13Value);
                TextView textView184 = inflate.findViewById(R.id.customerField14);
                TextView textView185 = inflate.findViewById(R.id.customerField14Value);
                TextView textView186 = inflate.findViewById(R.id.customerField15);
                TextView textView187 = inflate.findViewById(R.id.customerField15Value);
                TextView textView188 = inflate.findViewById(R.id.customerField16);
                TextView textView189 = inflate.findViewById(R.id.customerField16Value);
                TextView textView190 = inflate.findViewById(R.id.customerField17);
                TextView textView191 = inflate.findViewById(R.id.customerField17Value);
                TextView textView192 = inflate.findViewById(R.id.customerField18);
                TextView textView193 = inflate.findViewById(R.id.customerField18Value);
                TextView textView194 = inflate.findViewById(R.id.customerField19);
                TextView textView195 = inflate.findViewById(R.id.customerField19Value);
                TextView textView196 = inflate.findViewById(R.id.customerField20);
                TextView textView197 = inflate.findViewById(R.id.customerField20Value);
                TextView textView198 = inflate.findViewById(R.id.customerField21);
                TextView textView199 = inflate.findViewById(R.id.customerField21Value);
                TextView textView200 = inflate.findViewById(R.id.customerField22);
                TextView textView201 = inflate.findViewById(R.id.customerField22Value);
                TextView textView202 = inflate.findViewById(R.id.customerField23);
                TextView textView203 = inflate.findViewById(R.id.customerField23Value);
                TextView textView204 = inflate.findViewById(R.id.customerField24);
                TextView textView205 = inflate.findViewById(R.id.customerField24Value);
                TextView textView206 = inflate.findViewById(R.id.customerField25);
                TextView textView207 = inflate.findViewById(R.id.customerField25Value);
                TextView textView208 = inflate.findViewById(R.id.customerField26);
                TextView textView209 = inflate.findViewById(R.id.customerField26Value);
                TextView textView210 = inflate.findViewById(R.id.customerField27);
                TextView textView211 = inflate.findViewById(R.id.customerField27Value);
                TextView textView212 = inflate.findViewById(R.id.customerField28);
                TextView textView213 = inflate.findViewById(R.id.customerField28Value);
                TextView textView214 = inflate.findViewById(R.id.customerField29);
                TextView textView215 = inflate.findViewById(R.id.customerField29Value);
                TextView textView216 = inflate.findViewById(R.id.customerField30);
                TextView textView217 = inflate.findViewById(R.id.customerField30Value);
                TextView textView218 = inflate.findViewById(R.id.customerField31);
                TextView textView219 = inflate.findViewById(R.id.customerField31Value);
                TextView textView220 = inflate.findViewById(R.id.customerField32);
                TextView textView221 = inflate.findViewById(R.id.customerField32Value);
                TextView textView222 = inflate.findViewById(R.id.customerField33);
                TextView textView223 = inflate.findViewById(R.id.customerField33Value);
                TextView textView224 = inflate.findViewById(R.id.customerField34);
                TextView textView225 = inflate.findViewById(R.id.customerField34Value);
                TextView textView226 = inflate.findViewById(R.id.customerField35);
                TextView textView227 = inflate.findViewById(R.id.customerField35Value);
                // The service block becomes visible as soon as
                // CamposExtra.qtdCamposExtra("service") is above zero, even if no definition later
                // finds a value to show; each label and value pair is revealed only inside the
                // loop.
                if (CamposExtra.qtdCamposExtra("service") > 0) {
                    serviceFieldsRow.setVisibility(View.VISIBLE);
                    // For each service definition, the type picks the block and the number picks
                    // the place inside it. Example: type "list" with number "3" falls in block
                    // 26-30 at its third place, slot 28, so the definition name goes to
                    // serviceField28 and the service's third list value to serviceField28Value. A
                    // type or number outside the handled set matches no branch and is skipped.
                    for (CamposExtra campoExtra : listAll) {
                        // A definition whose entity, type or number is null throws here or in a
                        // switch, since a switch on a null String throws. That ends the inner try
                        // and leaves every later service and customer slot unfilled, while the
                        // slots already set stay.
                        if (campoExtra.getEntity().equals("service")) {
                            if (campoExtra.getType().equals("text")) {
                                // Text values are shown as stored. The value test treats both a
                                // Java null and the literal text "null" as absent; an absent value
                                // leaves both views of the pair untouched.
                                switch (campoExtra.getNumber()) {
                                    case "1":
                                        // The break inside the if and the one after it both leave
                                        // the switch, so a missing value simply skips the slot.
                                        if (!(this.service.getField_text_1() == null || this.service.getField_text_1().equals("null"))) {
                                            textView.setText(campoExtra.getName());
                                            textView.setVisibility(View.VISIBLE);
                                            textView1.setVisibility(View.VISIBLE);
                                            textView1.setText(this.service.getField_text_1());
                                            break;
                                        }
                                        break;
                                    case "2":
                                        if (!(this.service.getField_text_2() == null || this.service.getField_text_2().equals("null"))) {
                                            textView2.setText(campoExtra.getName());
                                            textView2.setVisibility(View.VISIBLE);
                                            textView4.setVisibility(View.VISIBLE);
                                            textView4.setText(this.service.getField_text_2());
                                            break;
                                        }
                                        break;
                                    case "3":
                                        if (!(this.service.getField_text_3() == null || this.service.getField_text_3().equals("null"))) {
                                            textView3.setText(campoExtra.getName());
                                            textView3.setVisibility(View.VISIBLE);
                                            textView5.setVisibility(View.VISIBLE);
                                            textView5.setText(this.service.getField_text_3());
                                            break;
                                        }
                                        break;
                                    case "4":
                                        if (!(this.service.getField_text_4() == null || this.service.getField_text_4().equals("null"))) {
                                            textView6.setText(campoExtra.getName());
                                            textView6.setVisibility(View.VISIBLE);
                                            textView7.setVisibility(View.VISIBLE);
                                            textView7.setText(this.service.getField_text_4());
                                            break;
                                        }
                                        break;
                                    case "5":
                                        if (!(this.service.getField_text_5() == null || this.service.getField_text_5().equals("null"))) {
                                            textView8.setText(campoExtra.getName());
                                            textView8.setVisibility(View.VISIBLE);
                                            textView9.setVisibility(View.VISIBLE);
                                            textView9.setText(this.service.getField_text_5());
                                            break;
                                        }
                                        break;
                                }
                            }
                            // Number values are written as returned by the getter, with no
                            // formatting.
                            if (campoExtra.getType().equals("number")) {
                                switch (campoExtra.getNumber()) {
                                    case "1":
                                        // Same absent test as for text: null or the text "null"
                                        // leaves slot pair 6 as it was.
                                        if (!(this.service.getField_number_1() == null || this.service.getField_number_1().equals("null"))) {
                                            textView10.setText(campoExtra.getName());
                                            textView10.setVisibility(View.VISIBLE);
                                            textView11.setVisibility(View.VISIBLE);
                                            textView11.setText(this.service.getField_number_1());
                                            break;
                                        }
                                        break;
                                    case "2":
                                        if (!(this.service.getField_number_2() == null || this.service.getField_number_2().equals("null"))) {
                                            textView12.setText(campoExtra.getName());
                                            textView12.setVisibility(View.VISIBLE);
                                            textView13.setVisibility(View.VISIBLE);
                                            textView13.setText(this.service.getField_number_2());
                                            break;
                                        }
                                        break;
                                    case "3":
                                        if (!(this.service.getField_number_3() == null || this.service.getField_number_3().equals("null"))) {
                                            textView14.setText(campoExtra.getName());
                                            textView14.setVisibility(View.VISIBLE);
                                            textView15.setVisibility(View.VISIBLE);
                                            textView15.setText(this.service.getField_number_3());
                                            break;
                                        }
                                        break;
                                    case "4":
                                        if (!(this.service.getField_number_4() == null || this.service.getField_number_4().equals("null"))) {
                                            textView16.setText(campoExtra.getName());
                                            textView16.setVisibility(View.VISIBLE);
                                            textView17.setVisibility(View.VISIBLE);
                                            textView17.setText(this.service.getField_number_4());
                                            break;
                                        }
                                        break;
                                    case "5":
                                        if (!(this.service.getField_number_5() == null || this.service.getField_number_5().equals("null"))) {
                                            textView18.setText(campoExtra.getName());
                                            textView18.setVisibility(View.VISIBLE);
                                            textView107.setVisibility(View.VISIBLE);
                                            textView107.setText(this.service.getField_number_5());
                                            break;
                                        }
                                        break;
                                }
                            }
                            // Date values, unlike text and number, go through AppUtils.formatDate
                            // before display; the absent test still runs on the raw value.
                            if (campoExtra.getType().equals("date")) {
                                switch (campoExtra.getNumber()) {
                                    case "1":
                                        if (!(this.service.getField_date_1() == null || this.service.getField_date_1().equals("null"))) {
                                            textView108.setText(campoExtra.getName());
                                            textView108.setVisibility(View.VISIBLE);
                                            textView109.setVisibility(View.VISIBLE);
                                            textView109.setText(AppUtils.formatDate(this.service.getField_date_1()));
                                            break;
                                        }
                                        break;
                                    case "2":
                                        if (!(this.service.getField_date_2() == null || this.service.getField_date_2().equals("null"))) {
                                            textView110.setText(campoExtra.getName());
                                            textView110.setVisibility(View.VISIBLE);
                                            textView111.setVisibility(View.VISIBLE);
                                            textView111.setText(AppUtils.formatDate(this.service.getField_date_2()));
                                            break;
                                        }
                                        break;
                                    case "3":
                                        if (!(this.service.getField_date_3() == null || this.service.getField_date_3().equals("null"))) {
                                            textView112.setText(campoExtra.getName());
                                            textView112.setVisibility(View.VISIBLE);
                                            textView113.setVisibility(View.VISIBLE);
                                            textView113.setText(AppUtils.formatDate(this.service.getField_date_3()));
                                            break;
                                        }
                                        break;
                                    case "4":
                                        if (!(this.service.getField_date_4() == null || this.service.getField_date_4().equals("null"))) {
                                            textView114.setText(campoExtra.getName());
                                            textView114.setVisibility(View.VISIBLE);
                                            textView115.setVisibility(View.VISIBLE);
                                            textView115.setText(AppUtils.formatDate(this.service.getField_date_4()));
                                            break;
                                        }
                                        break;
                                    case "5":
                                        if (!(this.service.getField_date_5() == null || this.service.getField_date_5().equals("null"))) {
                                            textView116.setText(campoExtra.getName());
                                            textView116.setVisibility(View.VISIBLE);
                                            textView117.setVisibility(View.VISIBLE);
                                            textView117.setText(AppUtils.formatDate(this.service.getField_date_5()));
                                            break;
                                        }
                                        break;
                                }
                            }
                            // Time values are written as returned, with no formatting call.
                            if (campoExtra.getType().equals("time")) {
                                switch (campoExtra.getNumber()) {
                                    case "1":
                                        if (!(this.service.getField_time_1() == null || this.service.getField_time_1().equals("null"))) {
                                            textView118.setText(campoExtra.getName());
                                            textView118.setVisibility(View.VISIBLE);
                                            textView119.setVisibility(View.VISIBLE);
                                            textView119.setText(this.service.getField_time_1());
                                            break;
                                        }
                                        break;
                                    case "2":
                                        if (!(this.service.getField_time_2() == null || this.service.getField_time_2().equals("null"))) {
                                            textView120.setText(campoExtra.getName());
                                            textView120.setVisibility(View.VISIBLE);
                                            textView121.setVisibility(View.VISIBLE);
                                            textView121.setText(this.service.getField_time_2());
                                            break;
                                        }
                                        break;
                                    case "3":
                                        if (!(this.service.getField_time_3() == null || this.service.getField_time_3().equals("null"))) {
                                            textView122.setText(campoExtra.getName());
                                            textView122.setVisibility(View.VISIBLE);
                                            textView123.setVisibility(View.VISIBLE);
                                            textView123.setText(this.service.getField_time_3());
                                            break;
                                        }
                                        break;
                                    case "4":
                                        if (!(this.service.getField_time_4() == null || this.service.getField_time_4().equals("null"))) {
                                            textView124.setText(campoExtra.getName());
                                            textView124.setVisibility(View.VISIBLE);
                                            textView125.setVisibility(View.VISIBLE);
                                            textView125.setText(this.service.getField_time_4());
                                            break;
                                        }
                                        break;
                                    case "5":
                                        if (!(this.service.getField_time_5() == null || this.service.getField_time_5().equals("null"))) {
                                            textView126.setText(campoExtra.getName());
                                            textView126.setVisibility(View.VISIBLE);
                                            textView127.setVisibility(View.VISIBLE);
                                            textView127.setText(this.service.getField_time_5());
                                            break;
                                        }
                                        break;
                                }
                            }
                            // Datetime values go through AppUtils.formatDateTime before display.
                            if (campoExtra.getType().equals("datetime")) {
                                switch (campoExtra.getNumber()) {
                                    case "1":
                                        if (!(this.service.getField_datetime_1() == null || this.service.getField_datetime_1().equals("null"))) {
                                            textView128.setText(campoExtra.getName());
                                            textView128.setVisibility(View.VISIBLE);
                                            textView129.setVisibility(View.VISIBLE);
                                            textView129.setText(AppUtils.formatDateTime(this.service.getField_datetime_1()));
                                            break;
                                        }
                                        break;
                                    case "2":
                                        if (!(this.service.getField_datetime_2() == null || this.service.getField_datetime_2().equals("null"))) {
                                            textView130.setText(campoExtra.getName());
                                            textView130.setVisibility(View.VISIBLE);
                                            textView131.setVisibility(View.VISIBLE);
                                            textView131.setText(AppUtils.formatDateTime(this.service.getField_datetime_2()));
                                            break;
                                        }
                                        break;
                                    case "3":
                                        if (!(this.service.getField_datetime_3() == null || this.service.getField_datetime_3().equals("null"))) {
                                            textView132.setText(campoExtra.getName());
                                            textView132.setVisibility(View.VISIBLE);
                                            textView133.setVisibility(View.VISIBLE);
                                            textView133.setText(AppUtils.formatDateTime(this.service.getField_datetime_3()));
                                            break;
                                        }
                                        break;
                                    case "4":
                                        if (!(this.service.getField_datetime_4() == null || this.service.getField_datetime_4().equals("null"))) {
                                            textView134.setText(campoExtra.getName());
                                            textView134.setVisibility(View.VISIBLE);
                                            textView135.setVisibility(View.VISIBLE);
                                            textView135.setText(AppUtils.formatDateTime(this.service.getField_datetime_4()));
                                            break;
                                        }
                                        break;
                                    case "5":
                                        if (!(this.service.getField_datetime_5() == null || this.service.getField_datetime_5().equals("null"))) {
                                            textView136.setText(campoExtra.getName());
                                            textView136.setVisibility(View.VISIBLE);
                                            textView137.setVisibility(View.VISIBLE);
                                            textView137.setText(AppUtils.formatDateTime(this.service.getField_datetime_5()));
                                            break;
                                        }
                                        break;
                                }
                            }
                            // List values are written as returned by the getter.
                            if (campoExtra.getType().equals("list")) {
                                switch (campoExtra.getNumber()) {
                                    case "1":
                                        if (!(this.service.getField_list_1() == null || this.service.getField_list_1().equals("null"))) {
                                            textView138.setText(campoExtra.getName());
                                            textView138.setVisibility(View.VISIBLE);
                                            textView139.setVisibility(View.VISIBLE);
                                            textView139.setText(this.service.getField_list_1());
                                            break;
                                        }
                                        break;
                                    case "2":
                                        if (!(this.service.getField_list_2() == null || this.service.getField_list_2().equals("null"))) {
                                            textView140.setText(campoExtra.getName());
                                            textView140.setVisibility(View.VISIBLE);
                                            textView141.setVisibility(View.VISIBLE);
                                            textView141.setText(this.service.getField_list_2());
                                            break;
                                        }
                                        break;
                                    case "3":
                                        if (!(this.service.getField_list_3() == null || this.service.getField_list_3().equals("null"))) {
                                            textView142.setText(campoExtra.getName());
                                            textView142.setVisibility(View.VISIBLE);
                                            textView143.setVisibility(View.VISIBLE);
                                            textView143.setText(this.service.getField_list_3());
                                            break;
                                        }
                                        break;
                                    case "4":
                                        if (!(this.service.getField_list_4() == null || this.service.getField_list_4().equals("null"))) {
                                            textView144.setText(campoExtra.getName());
                                            textView144.setVisibility(View.VISIBLE);
                                            textView145.setVisibility(View.VISIBLE);
                                            textView145.setText(this.service.getField_list_4());
                                            break;
                                        }
                                        break;
                                    case "5":
                                        if (!(this.service.getField_list_5() == null || this.service.getField_list_5().equals("null"))) {
                                            textView146.setText(campoExtra.getName());
                                            textView146.setVisibility(View.VISIBLE);
                                            textView147.setVisibility(View.VISIBLE);
                                            textView147.setText(this.service.getField_list_5());
                                            break;
                                        }
                                        break;
                                }
                            }
                            // Boolean values are turned into a string resource id by
                            // AppUtils.booleanLabelRes and read with getString, so the shown word
                            // follows the app's current locale.
                            if (campoExtra.getType().equals("boolean")) {
                                switch (campoExtra.getNumber()) {
                                    case "1":
                                        if (!(this.service.getField_boolean_1() == null || this.service.getField_boolean_1().equals("null"))) {
                                            textView148.setText(campoExtra.getName());
                                            textView148.setVisibility(View.VISIBLE);
                                            textView149.setVisibility(View.VISIBLE);
                                            textView149.setText(getString(AppUtils.booleanLabelRes(this.service.getField_boolean_1())));
                                            break;
                                        }
                                        break;
                                    case "2":
                                        if (!(this.service.getField_boolean_2() == null || this.service.getField_boolean_2().equals("null"))) {
                                            textView150.setText(campoExtra.getName());
                                            textView150.setVisibility(View.VISIBLE);
                                            textView151.setVisibility(View.VISIBLE);
                                            textView151.setText(getString(AppUtils.booleanLabelRes(this.service.getField_boolean_2())));
                                            break;
                                        }
                                        break;
                                    case "3":
                                        if (!(this.service.getField_boolean_3() == null || this.service.getField_boolean_3().equals("null"))) {
                                            textView152.setText(campoExtra.getName());
                                            textView152.setVisibility(View.VISIBLE);
                                            textView153.setVisibility(View.VISIBLE);
                                            textView153.setText(getString(AppUtils.booleanLabelRes(this.service.getField_boolean_3())));
                                            break;
                                        }
                                        break;
                                    case "4":
                                        if (!(this.service.getField_boolean_4() == null || this.service.getField_boolean_4().equals("null"))) {
                                            textView154.setText(campoExtra.getName());
                                            textView154.setVisibility(View.VISIBLE);
                                            textView155.setVisibility(View.VISIBLE);
                                            textView155.setText(getString(AppUtils.booleanLabelRes(this.service.getField_boolean_4())));
                                            break;
                                        }
                                        break;
                                    case "5":
                                        if (!(this.service.getField_boolean_5() == null || this.service.getField_boolean_5().equals("null"))) {
                                            textView156.setText(campoExtra.getName());
                                            textView156.setVisibility(View.VISIBLE);
                                            textView157.setVisibility(View.VISIBLE);
                                            textView157.setText(getString(AppUtils.booleanLabelRes(this.service.getField_boolean_5())));
                                            break;
                                        }
                                        break;
                                }
                            }
                        }
                    }
                }
                // Same visibility rule as the service block, counted for "customer"; the values
                // come from the customer row found at the top of the outer try.
                if (CamposExtra.qtdCamposExtra("customer") > 0) {
                    customerFieldsRow.setVisibility(View.VISIBLE);
                    // Walks the same listAll a second time, keeping only customer definitions.
                    // Text, number, time, list and boolean values follow the service rules; date
                    // and datetime values here are written as returned by the getter, with no
                    // AppUtils formatting call.
                    for (CamposExtra campoExtra2 : listAll) {
                        if (campoExtra2.getEntity().equals("customer")) {
                            if (campoExtra2.getType().equals("text")) {
                                switch (campoExtra2.getNumber()) {
                                    case "1":
                                        if (!(customer.getField_text_1() == null || customer.getField_text_1().equals("null"))) {
                                            textView158.setText(campoExtra2.getName());
                                            textView158.setVisibility(View.VISIBLE);
                                            textView159.setVisibility(View.VISIBLE);
                                            textView159.setText(customer.getField_text_1());
                                            break;
                                        }
                                        break;
                                    case "2":
                                        if (!(customer.getField_text_2() == null || customer.getField_text_2().equals("null"))) {
                                            textView160.setText(campoExtra2.getName());
                                            textView160.setVisibility(View.VISIBLE);
                                            textView161.setVisibility(View.VISIBLE);
                                            textView161.setText(customer.getField_text_2());
                                            break;
                                        }
                                        break;
                                    case "3":
                                        if (!(customer.getField_text_3() == null || customer.getField_text_3().equals("null"))) {
                                            textView162.setText(campoExtra2.getName());
                                            textView162.setVisibility(View.VISIBLE);
                                            textView163.setVisibility(View.VISIBLE);
                                            textView163.setText(customer.getField_text_3());
                                            break;
                                        }
                                        break;
                                    case "4":
                                        if (!(customer.getField_text_4() == null || customer.getField_text_4().equals("null"))) {
                                            textView164.setText(campoExtra2.getName());
                                            textView164.setVisibility(View.VISIBLE);
                                            textView165.setVisibility(View.VISIBLE);
                                            textView165.setText(customer.getField_text_4());
                                            break;
                                        }
                                        break;
                                    case "5":
                                        if (!(customer.getField_text_5() == null || customer.getField_text_5().equals("null"))) {
                                            textView166.setText(campoExtra2.getName());
                                            textView166.setVisibility(View.VISIBLE);
                                            textView167.setVisibility(View.VISIBLE);
                                            textView167.setText(customer.getField_text_5());
                                            break;
                                        }
                                        break;
                                }
                            }
                            // Customer number values land in slots 6-10, written as returned.
                            if (campoExtra2.getType().equals("number")) {
                                switch (campoExtra2.getNumber()) {
                                    case "1":
                                        if (!(customer.getField_number_1() == null || customer.getField_number_1().equals("null"))) {
                                            textView168.setText(campoExtra2.getName());
                                            textView168.setVisibility(View.VISIBLE);
                                            textView169.setVisibility(View.VISIBLE);
                                            textView169.setText(customer.getField_number_1());
                                            break;
                                        }
                                        break;
                                    case "2":
                                        if (!(customer.getField_number_2() == null || customer.getField_number_2().equals("null"))) {
                                            textView170.setText(campoExtra2.getName());
                                            textView170.setVisibility(View.VISIBLE);
                                            textView171.setVisibility(View.VISIBLE);
                                            textView171.setText(customer.getField_number_2());
                                            break;
                                        }
                                        break;
                                    case "3":
                                        if (!(customer.getField_number_3() == null || customer.getField_number_3().equals("null"))) {
                                            textView172.setText(campoExtra2.getName());
                                            textView172.setVisibility(View.VISIBLE);
                                            textView173.setVisibility(View.VISIBLE);
                                            textView173.setText(customer.getField_number_3());
                                            break;
                                        }
                                        break;
                                    case "4":
                                        if (!(customer.getField_number_4() == null || customer.getField_number_4().equals("null"))) {
                                            textView174.setText(campoExtra2.getName());
                                            textView174.setVisibility(View.VISIBLE);
                                            textView175.setVisibility(View.VISIBLE);
                                            textView175.setText(customer.getField_number_4());
                                            break;
                                        }
                                        break;
                                    case "5":
                                        if (!(customer.getField_number_5() == null || customer.getField_number_5().equals("null"))) {
                                            textView176.setText(campoExtra2.getName());
                                            textView176.setVisibility(View.VISIBLE);
                                            textView177.setVisibility(View.VISIBLE);
                                            textView177.setText(customer.getField_number_5());
                                            break;
                                        }
                                        break;
                                }
                            }
                            // Customer date slots 11-15; the raw value is written with no
                            // formatting call.
                            if (campoExtra2.getType().equals("date")) {
                                switch (campoExtra2.getNumber()) {
                                    case "1":
                                        if (!(customer.getField_date_1() == null || customer.getField_date_1().equals("null"))) {
                                            textView178.setText(campoExtra2.getName());
                                            textView178.setVisibility(View.VISIBLE);
                                            textView179.setVisibility(View.VISIBLE);
                                            textView179.setText(customer.getField_date_1());
                                            break;
                                        }
                                        break;
                                    case "2":
                                        if (!(customer.getField_date_2() == null || customer.getField_date_2().equals("null"))) {
                                            textView180.setText(campoExtra2.getName());
                                            textView180.setVisibility(View.VISIBLE);
                                            textView181.setVisibility(View.VISIBLE);
                                            textView181.setText(customer.getField_date_2());
                                            break;
                                        }
                                        break;
                                    case "3":
                                        if (!(customer.getField_date_3() == null || customer.getField_date_3().equals("null"))) {
                                            textView182.setText(campoExtra2.getName());
                                            textView182.setVisibility(View.VISIBLE);
                                            textView183.setVisibility(View.VISIBLE);
                                            textView183.setText(customer.getField_date_3());
                                            break;
                                        }
                                        break;
                                    case "4":
                                        if (!(customer.getField_date_4() == null || customer.getField_date_4().equals("null"))) {
                                            textView184.setText(campoExtra2.getName());
                                            textView184.setVisibility(View.VISIBLE);
                                            textView185.setVisibility(View.VISIBLE);
                                            textView185.setText(customer.getField_date_4());
                                            break;
                                        }
                                        break;
                                    case "5":
                                        if (!(customer.getField_date_5() == null || customer.getField_date_5().equals("null"))) {
                                            textView186.setText(campoExtra2.getName());
                                            textView186.setVisibility(View.VISIBLE);
                                            textView187.setVisibility(View.VISIBLE);
                                            textView187.setText(customer.getField_date_5());
                                            break;
                                        }
                                        break;
                                }
                            }
                            // Customer time slots 16-20.
                            if (campoExtra2.getType().equals("time")) {
                                switch (campoExtra2.getNumber()) {
                                    case "1":
                                        if (!(customer.getField_time_1() == null || customer.getField_time_1().equals("null"))) {
                                            textView188.setText(campoExtra2.getName());
                                            textView188.setVisibility(View.VISIBLE);
                                            textView189.setVisibility(View.VISIBLE);
                                            textView189.setText(customer.getField_time_1());
                                            break;
                                        }
                                        break;
                                    case "2":
                                        if (!(customer.getField_time_2() == null || customer.getField_time_2().equals("null"))) {
                                            textView190.setText(campoExtra2.getName());
                                            textView190.setVisibility(View.VISIBLE);
                                            textView191.setVisibility(View.VISIBLE);
                                            textView191.setText(customer.getField_time_2());
                                            break;
                                        }
                                        break;
                                    case "3":
                                        if (!(customer.getField_time_3() == null || customer.getField_time_3().equals("null"))) {
                                            textView192.setText(campoExtra2.getName());
                                            textView192.setVisibility(View.VISIBLE);
                                            textView193.setVisibility(View.VISIBLE);
                                            textView193.setText(customer.getField_time_3());
                                            break;
                                        }
                                        break;
                                    case "4":
                                        if (!(customer.getField_time_4() == null || customer.getField_time_4().equals("null"))) {
                                            textView194.setText(campoExtra2.getName());
                                            textView194.setVisibility(View.VISIBLE);
                                            textView195.setVisibility(View.VISIBLE);
                                            textView195.setText(customer.getField_time_4());
                                            break;
                                        }
                                        break;
                                    case "5":
                                        if (!(customer.getField_time_5() == null || customer.getField_time_5().equals("null"))) {
                                            textView196.setText(campoExtra2.getName());
                                            textView196.setVisibility(View.VISIBLE);
                                            textView197.setVisibility(View.VISIBLE);
                                            textView197.setText(customer.getField_time_5());
                                            break;
                                        }
                                        break;
                                }
                            }
                            // Customer datetime slots 21-25; the raw value is written with no
                            // formatting call.
                            if (campoExtra2.getType().equals("datetime")) {
                                switch (campoExtra2.getNumber()) {
                                    case "1":
                                        if (!(customer.getField_datetime_1() == null || customer.getField_datetime_1().equals("null"))) {
                                            textView198.setText(campoExtra2.getName());
                                            textView198.setVisibility(View.VISIBLE);
                                            textView199.setVisibility(View.VISIBLE);
                                            textView199.setText(customer.getField_datetime_1());
                                            break;
                                        }
                                        break;
                                    case "2":
                                        if (!(customer.getField_datetime_2() == null || customer.getField_datetime_2().equals("null"))) {
                                            textView200.setText(campoExtra2.getName());
                                            textView200.setVisibility(View.VISIBLE);
                                            textView201.setVisibility(View.VISIBLE);
                                            textView201.setText(customer.getField_datetime_2());
                                            break;
                                        }
                                        break;
                                    case "3":
                                        if (!(customer.getField_datetime_3() == null || customer.getField_datetime_3().equals("null"))) {
                                            textView202.setText(campoExtra2.getName());
                                            textView202.setVisibility(View.VISIBLE);
                                            textView203.setVisibility(View.VISIBLE);
                                            textView203.setText(customer.getField_datetime_3());
                                            break;
                                        }
                                        break;
                                    case "4":
                                        if (!(customer.getField_datetime_4() == null || customer.getField_datetime_4().equals("null"))) {
                                            textView204.setText(campoExtra2.getName());
                                            textView204.setVisibility(View.VISIBLE);
                                            textView205.setVisibility(View.VISIBLE);
                                            textView205.setText(customer.getField_datetime_4());
                                            break;
                                        }
                                        break;
                                    case "5":
                                        if (!(customer.getField_datetime_5() == null || customer.getField_datetime_5().equals("null"))) {
                                            textView206.setText(campoExtra2.getName());
                                            textView206.setVisibility(View.VISIBLE);
                                            textView207.setVisibility(View.VISIBLE);
                                            textView207.setText(customer.getField_datetime_5());
                                            break;
                                        }
                                        break;
                                }
                            }
                            // Customer list slots 26-30.
                            if (campoExtra2.getType().equals("list")) {
                                switch (campoExtra2.getNumber()) {
                                    case "1":
                                        if (!(customer.getField_list_1() == null || customer.getField_list_1().equals("null"))) {
                                            textView208.setText(campoExtra2.getName());
                                            textView208.setVisibility(View.VISIBLE);
                                            textView209.setVisibility(View.VISIBLE);
                                            textView209.setText(customer.getField_list_1());
                                            break;
                                        }
                                        break;
                                    case "2":
                                        if (!(customer.getField_list_2() == null || customer.getField_list_2().equals("null"))) {
                                            textView210.setText(campoExtra2.getName());
                                            textView210.setVisibility(View.VISIBLE);
                                            textView211.setVisibility(View.VISIBLE);
                                            textView211.setText(customer.getField_list_2());
                                            break;
                                        }
                                        break;
                                    case "3":
                                        if (!(customer.getField_list_3() == null || customer.getField_list_3().equals("null"))) {
                                            textView212.setText(campoExtra2.getName());
                                            textView212.setVisibility(View.VISIBLE);
                                            textView213.setVisibility(View.VISIBLE);
                                            textView213.setText(customer.getField_list_3());
                                            break;
                                        }
                                        break;
                                    case "4":
                                        if (!(customer.getField_list_4() == null || customer.getField_list_4().equals("null"))) {
                                            textView214.setText(campoExtra2.getName());
                                            textView214.setVisibility(View.VISIBLE);
                                            textView215.setVisibility(View.VISIBLE);
                                            textView215.setText(customer.getField_list_4());
                                            break;
                                        }
                                        break;
                                    case "5":
                                        if (!(customer.getField_list_5() == null || customer.getField_list_5().equals("null"))) {
                                            textView216.setText(campoExtra2.getName());
                                            textView216.setVisibility(View.VISIBLE);
                                            textView217.setVisibility(View.VISIBLE);
                                            textView217.setText(customer.getField_list_5());
                                            break;
                                        }
                                        break;
                                }
                            }
                            // Customer boolean slots 31-35, converted through
                            // AppUtils.booleanLabelRes and getString like the service booleans.
                            if (campoExtra2.getType().equals("boolean")) {
                                switch (campoExtra2.getNumber()) {
                                    case "1":
                                        if (!(customer.getField_boolean_1() == null || customer.getField_boolean_1().equals("null"))) {
                                            textView218.setText(campoExtra2.getName());
                                            textView218.setVisibility(View.VISIBLE);
                                            textView219.setVisibility(View.VISIBLE);
                                            textView219.setText(getString(AppUtils.booleanLabelRes(customer.getField_boolean_1())));
                                            break;
                                        }
                                        break;
                                    case "2":
                                        if (!(customer.getField_boolean_2() == null || customer.getField_boolean_2().equals("null"))) {
                                            textView220.setText(campoExtra2.getName());
                                            textView220.setVisibility(View.VISIBLE);
                                            textView221.setVisibility(View.VISIBLE);
                                            textView221.setText(getString(AppUtils.booleanLabelRes(customer.getField_boolean_2())));
                                            break;
                                        }
                                        break;
                                    case "3":
                                        if (!(customer.getField_boolean_3() == null || customer.getField_boolean_3().equals("null"))) {
                                            textView222.setText(campoExtra2.getName());
                                            textView222.setVisibility(View.VISIBLE);
                                            textView223.setVisibility(View.VISIBLE);
                                            textView223.setText(getString(AppUtils.booleanLabelRes(customer.getField_boolean_3())));
                                            break;
                                        }
                                        break;
                                    case "4":
                                        if (!(customer.getField_boolean_4() == null || customer.getField_boolean_4().equals("null"))) {
                                            textView224.setText(campoExtra2.getName());
                                            textView224.setVisibility(View.VISIBLE);
                                            textView225.setVisibility(View.VISIBLE);
                                            textView225.setText(getString(AppUtils.booleanLabelRes(customer.getField_boolean_4())));
                                            break;
                                        }
                                        break;
                                    case "5":
                                        if (!(customer.getField_boolean_5() == null || customer.getField_boolean_5().equals("null"))) {
                                            textView226.setText(campoExtra2.getName());
                                            textView226.setVisibility(View.VISIBLE);
                                            textView227.setVisibility(View.VISIBLE);
                                            textView227.setText(getString(AppUtils.booleanLabelRes(customer.getField_boolean_5())));
                                            break;
                                        }
                                        break;
                                }
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        } catch (Exception unused) {
        }
        // This runs after the outer try, so a failure while filling the view still leaves the
        // button working.
        this.addButton = inflate.findViewById(R.id.btnAddAnexo);
        // Opens a choice dialog that back and outside taps cannot cancel, so it closes only
        // through an item choice or the negative button.
        this.addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ServiceDetailFragment.this.getContext()).setCancelable(false);
                // The order of this array fixes the indexes the switch below reads: 0 note, 1
                // photo, 2 gallery, 3 signature, 4 document, 5 barcode, 6 QR code. Changing the
                // order means changing the cases to match.
                CharSequence[] choices = new CharSequence[]{ServiceDetailFragment.this.getString(R.string.anexo_note), ServiceDetailFragment.this.getString(R.string.anexo_photo), ServiceDetailFragment.this.getString(R.string.anexo_gallery), ServiceDetailFragment.this.getString(R.string.anexo_signature), ServiceDetailFragment.this.getString(R.string.anexo_document), ServiceDetailFragment.this.getString(R.string.anexo_barcode), ServiceDetailFragment.this.getString(R.string.anexo_qrcode)};
                // -1 means no item starts checked, so the first tap on any item fires this
                // listener at once.
                builder.setSingleChoiceItems(choices, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Indexes become action strings, which handleAddAttachment turns into
                        // request codes in a different order. Example: tapping the second item,
                        // index 1, sends "clickAddPhoto", which becomes request code 4 and, once
                        // both permissions are granted, opens the camera screen.
                        switch (i) {
                            case 0:
                                ServiceDetailFragment.this.handleAddAttachment("clickAddComment");
                                break;
                            case 1:
                                ServiceDetailFragment.this.handleAddAttachment("clickAddPhoto");
                                break;
                            case 2:
                                ServiceDetailFragment.this.handleAddAttachment("clickAddGallery");
                                break;
                            case 3:
                                ServiceDetailFragment.this.handleAddAttachment("clickAddSignature");
                                break;
                            case 4:
                                ServiceDetailFragment.this.handleAddAttachment("clickAddDocument");
                                break;
                            case 5:
                                ServiceDetailFragment.this.handleAddAttachment("clickAddBarcode");
                                break;
                            case 6:
                                ServiceDetailFragment.this.handleAddAttachment("clickAddQRcode");
                                break;
                            default:
                                break;
                        }
                        // Dismissed after the action has been started, and also for an index no
                        // case covers.
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                }).show();
            }
        });
        return inflate;
    }

    /**
     * Routes an action string to its screen. On API 23 and up it only sets the request code and
     * asks for permissions, leaving the opening to onRequestPermissionsResult. Below that, runtime
     * permissions do not apply and the screen opens directly. An unknown action opens nothing on
     * either path, though on the newer path the permission request still goes out with code 0.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void handleAddAttachment(String action) {
        // Stays 0 for an action no case matches; onRequestPermissionsResult has no case for 0.
        int requestCode = 0;
        if (Build.VERSION.SDK_INT >= 23) {
            // These codes must match the cases in onRequestPermissionsResult; neither switch uses
            // 5.
            switch (action) {
                case "clickAddComment":
                    requestCode = 1;
                    break;
                case "clickAddBarcode":
                    requestCode = 2;
                    break;
                case "clickAddSignature":
                    requestCode = 3;
                    break;
                case "clickAddPhoto":
                    requestCode = 4;
                    break;
                case "clickAddDocument":
                    requestCode = 6;
                    break;
                case "clickAddGallery":
                    requestCode = 7;
                    break;
                case "clickAddQRcode":
                    requestCode = 8;
                    break;
            }
            // The same two permissions are requested for every action, note and signature
            // included, and always in this order, because onRequestPermissionsResult reads the
            // results by index: storage at 0, camera at 1.
            List<String> arrayList = new ArrayList<>();
            arrayList.add("android.permission.WRITE_EXTERNAL_STORAGE");
            arrayList.add("android.permission.CAMERA");
            if (arrayList.size() > 0) {
                // Returns right after the request; the screen opens later from the result
                // callback, not here.
                requestPermissions(arrayList.toArray(new String[arrayList.size()]), requestCode);
                return;
            }
            return;
        }
        // Pre-23 path: opens the same screens the result callback would, with the same barcode and
        // QR flags.
        switch (action) {
            case "clickAddComment":
                openNoteEditor();
                break;
            case "clickAddBarcode":
                openBarcodeScanner(true);
                break;
            case "clickAddSignature":
                openSignatureCapture();
                break;
            case "clickAddPhoto":
                openCameraCapture();
                break;
            case "clickAddDocument":
                openDocumentPicker();
                break;
            case "clickAddGallery":
                openGalleryPicker();
                break;
            case "clickAddQRcode":
                openBarcodeScanner(false);
                break;
        }
    }

    /**
     * Picks the scanner by the setting in the first ConfigsGerais row: with Bluetooth barcode
     * enabled it starts AddBarCodeBt, otherwise AddBarcodeMlkit. The flag travels as the
     * "isBarcode" extra, true for the barcode choice and false for the QR code choice, and both
     * scanners get "isChild".
     */
    private void openBarcodeScanner(boolean barcode) {
        ConfigsGerais configsGerais = SugarRecord.first(ConfigsGerais.class);
        if (configsGerais.isBarcodeBluetoothEnabled()) {
            // The two Bluetooth intents differ only in their isBarcode value, and neither carries
            // "origem".
            if (barcode) {
                Intent intent = new Intent(getContext(), AddBarCodeBt.class);
                intent.putExtra("isChild", this.childMode);
                intent.putExtra("isBarcode", true);
                startActivity(intent);
                return;
            }
            Intent intent2 = new Intent(getContext(), AddBarCodeBt.class);
            intent2.putExtra("isChild", this.childMode);
            intent2.putExtra("isBarcode", false);
            startActivity(intent2);
        } else if (barcode) {
            // The camera-based scanner also receives "origem" set to "anexo", which the Bluetooth
            // scanner intents do not carry.
            Intent intent3 = new Intent(getContext(), AddBarcodeMlkit.class);
            intent3.putExtra("origem", "anexo");
            intent3.putExtra("isChild", this.childMode);
            intent3.putExtra("isBarcode", true);
            startActivity(intent3);
        } else {
            Intent intent4 = new Intent(getContext(), AddBarcodeMlkit.class);
            intent4.putExtra("origem", "anexo");
            intent4.putExtra("isChild", this.childMode);
            intent4.putExtra("isBarcode", false);
            startActivity(intent4);
        }
    }

    /**
     * Starts the note screen with only the isChild extra.
     */
    private void openNoteEditor() {
        Intent intent = new Intent(getContext(), AddNote.class);
        intent.putExtra("isChild", this.childMode);
        startActivity(intent);
    }

    /**
     * Starts the signature screen with only the isChild extra.
     */
    private void openSignatureCapture() {
        Intent intent = new Intent(getContext(), AddSignature.class);
        intent.putExtra("isChild", this.childMode);
        startActivity(intent);
    }

    /**
     * Sets "origem" to "anexo", like the gallery and camera-based scanner intents, alongside
     * isChild.
     */
    private void openCameraCapture() {
        Intent intent = new Intent(getContext(), AddPhotoCameraX.class);
        intent.putExtra("origem", "anexo");
        intent.putExtra("isChild", this.childMode);
        startActivity(intent);
    }

    /**
     * Starts the document screen with only the isChild extra.
     */
    private void openDocumentPicker() {
        Intent intent = new Intent(getContext(), AddDocument.class);
        intent.putExtra("isChild", this.childMode);
        startActivity(intent);
    }

    /**
     * Sets "origem" to "anexo" alongside isChild, as the camera intent does.
     */
    private void openGalleryPicker() {
        Intent intent = new Intent(getContext(), AddGallery.class);
        intent.putExtra("origem", "anexo");
        intent.putExtra("isChild", this.childMode);
        startActivity(intent);
    }
}
