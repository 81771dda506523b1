package app.api;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.ralterio.vuuptdriver.R;
import com.ralterio.vuuptdriver.entidades.Servico;

class ValidateClickListener implements View.OnClickListener {

    final ServiceListAdapter adapter;

    final Servico servico;

    final Dialog dialog;

    final ServiceViewHolder holder;

    ValidateClickListener(ServiceListAdapter adapter, Servico servico, Dialog dialog, ServiceViewHolder holder) {
        this.adapter = adapter;
        this.servico = servico;
        this.dialog = dialog;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        androidx.appcompat.app.a_2.a_3 builder = new androidx.appcompat.app.a_2.a_3(adapter.context);
        builder.d(false)
                .q(adapter.context.getString(R.string.validation_reject))
                .i(adapter.context.getString(R.string.salva_confirmacao))
                .l(android.R.string.yes, new RejectValidationListener(this))
                .j(android.R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .s();
    }
}
