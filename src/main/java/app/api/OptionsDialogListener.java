/*
 * Single-choice listener for the attachment dialog. It maps the tapped index to the adapter method
 * that publishes the service and starts the matching capture activity, then dismisses the dialog.
 */
package app.api;

import android.content.DialogInterface;

class OptionsDialogListener implements DialogInterface.OnClickListener {

    final OptionsClickListener owner;

    OptionsDialogListener(OptionsClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Indexes follow the item array built in OptionsClickListener: 5 (QR code) passes false
        // and 6 (barcode) passes true to openBarcode. Any other index only dismisses.
        switch (which) {
            case 0:
                owner.adapter.openNote(owner.servico);
                break;
            case 1:
                owner.adapter.openCamera(owner.servico);
                break;
            case 2:
                owner.adapter.openGallery(owner.servico);
                break;
            case 3:
                owner.adapter.openSignature(owner.servico);
                break;
            case 4:
                owner.adapter.openDocument(owner.servico);
                break;
            case 5:
                owner.adapter.openBarcode(false, owner.servico);
                break;
            case 6:
                owner.adapter.openBarcode(true, owner.servico);
                break;
        }
        dialog.dismiss();
    }
}
