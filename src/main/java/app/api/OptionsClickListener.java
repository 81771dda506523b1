/*
 * Click handler for a service row's paperclip button. It shows a non-cancelable single-choice
 * dialog of attachment actions for the captured service, and OptionsDialogListener sends the
 * chosen index to the adapter's open methods.
 */
package app.api;

import android.content.DialogInterface;
import android.view.View;

import com.ralterio.vuuptdriver.R;
import com.ralterio.vuuptdriver.entidades.Servico;

class OptionsClickListener implements View.OnClickListener {

    final ServiceListAdapter adapter;

    final Servico servico;

    OptionsClickListener(ServiceListAdapter adapter, Servico servico) {
        this.adapter = adapter;
        this.servico = servico;
    }

    @Override
    public void onClick(View v) {

        // The order of these items is the contract with OptionsDialogListener, which switches on
        // indexes 0 to 6. Reordering here needs the same change there.
        final CharSequence[] items = new CharSequence[]{
                adapter.context.getString(R.string.note),
                adapter.context.getString(R.string.tipo_camera),
                adapter.context.getString(R.string.tipo_galeria),
                adapter.context.getString(R.string.assinatura),
                adapter.context.getString(R.string.select_document),
                adapter.context.getString(R.string.ler_qr_code),
                adapter.context.getString(R.string.ler_barcode)
        };
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(adapter.context);
                // -1 means no item starts checked. The negative button only closes the dialog.
                builder.setTitle(adapter.context.getString(R.string.attached)).setCancelable(false).
                setSingleChoiceItems(items, -1, new OptionsDialogListener(this)).
                setNegativeButton(android.R.string.no,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }
}
