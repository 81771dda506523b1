/*
 * Confirm handler for rejecting a validation. It marks the service validated "false" and saves it,
 * closes the OTP dialog, switches the row's detail button to the finish style and text, shows a
 * toast and posts a list refresh.
 */
package app.api;

import android.content.DialogInterface;
import android.widget.Toast;

import com.ralterio.vuuptdriver.R;

class RejectValidationListener implements DialogInterface.OnClickListener {

    final ValidateClickListener owner;

    RejectValidationListener(ValidateClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any non-null validated value stops bindStatusActions from offering the OTP step again,
        // so the button becomes the finish action.
        owner.servico.setValidated("false");
        owner.servico.save();
        owner.dialog.dismiss();
        owner.holder.detailButton.setBackground(owner.adapter.context.getResources().getDrawable(R.drawable.purple_button));
        owner.holder.detailButton.setText(owner.adapter.context.getString(R.string.concluir));
        Toast.makeText(owner.adapter.context, owner.adapter.context.getString(R.string.provalidation_rejected), Toast.LENGTH_SHORT).show();
        org.greenrobot.eventbus.EventBus.getDefault().post(new LabelItem("refreshListViewPrincipal"));
    }

}
