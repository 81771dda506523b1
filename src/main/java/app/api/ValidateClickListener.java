/*
 * Click handler for the reject button of the OTP dialog. It asks for a non-cancelable yes/no
 * confirmation. On yes, RejectValidationListener uses the adapter, service, OTP dialog and row
 * holder kept here to record the rejection and update the row.
 */
package app.api;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.ralterio.vuuptdriver.R;
import com.ralterio.vuuptdriver.entidades.Servico;

class ValidateClickListener implements View.OnClickListener {

    final ServiceListAdapter adapter;

    final Servico servico;

    /**
     * The OTP dialog, which RejectValidationListener closes after saving. This confirmation is a
     * separate dialog.
     */
    final Dialog dialog;

    /**
     * Row whose detail button is restyled once the rejection is saved.
     */
    final ServiceViewHolder holder;

    ValidateClickListener(ServiceListAdapter adapter, Servico servico, Dialog dialog, ServiceViewHolder holder) {
        this.adapter = adapter;
        this.servico = servico;
        this.dialog = dialog;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(adapter.context);
        builder.setCancelable(false)
                .setTitle(adapter.context.getString(R.string.validation_reject))
                .setMessage(adapter.context.getString(R.string.salva_confirmacao))
                .setPositiveButton(android.R.string.yes, new RejectValidationListener(this))
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }
}
