/*
 * Binds the views of a service card layout to public fields, so an adapter can fill and toggle
 * them without repeated id lookups. The constructor is the only logic. It resolves each field by
 * id once, then hides a fixed group of buttons, detail rows and text slots. As a result, a freshly
 * built card shows only the header, address, card sections, action buttons and slides until
 * binding code reveals more.
 */
package app.api;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralterio.vuuptdriver.R;

import ng.max.slideview.SlideView;

/**
 * Field names often differ from their layout ids, so check the id in the constructor before
 * changing which view a field drives.
 */
public class ServiceViewHolder extends RecyclerView.ViewHolder{
    public ImageButton editButton;
    public ImageButton deleteButton;
    public ImageButton callButton;
    public ImageButton shareButton;
    public ImageButton noteButton;
    public ImageButton photoButton;
    public ImageButton signButton;
    public ImageButton infoButton;
    public ImageButton mapButton;
    public TextView headerText;

    /**
     * Seven generic text slots, bound to extra_field_a through extra_field_g, all hidden at
     * construction.
     */
    public TextView extraTextA;
    public TextView extraTextB;
    public TextView extraTextC;
    public TextView extraTextD;
    public TextView extraTextE;
    public TextView extraTextF;
    public TextView extraTextG;

    public TextView hiddenNoteText;
    public TextView addressText;
    public TextView weightText;
    public TextView footerText;
    public TextView distanceText;
    /**
     * Eight optional detail rows, bound to detailsRow_a through detailsRow_h, all hidden at
     * construction.
     */
    public LinearLayout detailRowA;
    public LinearLayout detailRowB;
    public LinearLayout detailRowC;
    public LinearLayout detailRowD;
    public LinearLayout detailRowE;
    public LinearLayout detailRowF;
    public LinearLayout detailRowG;
    public LinearLayout detailRowH;
    public LinearLayout statusRow;
    public LinearLayout timeRow;
    public LinearLayout priceRow;
    public LinearLayout addressRow;
    public TextView dateText;
    public TextView timeText;
    public TextView phoneText;
    public TextView orderText;
    public TextView clientText;
    public TextView valueText;
    public TextView etaText;
    public Button acceptButton;
    public Button rejectButton;
    public Button detailButton;
    public ImageView statusIcon;
    public ImageView typeIcon;
    public RecyclerView itemList;
    public LinearLayout rowContainer;
    public CardView cardTop;
    public CardView cardMiddle;
    public CardView cardBottom;
    public CardView cardFooter;
    public TextView codeText;
    public SlideView rightSlide;
    public SlideView leftSlide;

    /**
     * The view must come from a layout holding these ids. findViewById returns null for a missing
     * id, and the views hidden here are dereferenced at once, so a missing one throws
     * NullPointerException in this constructor. Any other missing view just leaves its field null
     * until something uses it.
     */
    public ServiceViewHolder(View view) {
        super(view);

        editButton  = (ImageButton) view.findViewById(R.id.edit_btn);
        deleteButton = (ImageButton) view.findViewById(R.id.delete_btn);
        // Call, map, photo, sign and info start GONE, so a card shows them only if binding code
        // sets them VISIBLE. RecyclerView reuses holders, so a visibility set for one item carries
        // over to the next item bound here unless it is set again.
        callButton = (ImageButton) view.findViewById(R.id.call_btn); callButton.setVisibility(view.GONE);
        mapButton = (ImageButton) view.findViewById(R.id.map_btn); mapButton.setVisibility(view.GONE);
        shareButton = (ImageButton) view.findViewById(R.id.share_btn);
        noteButton = (ImageButton) view.findViewById(R.id.note_btn);
        photoButton = (ImageButton) view.findViewById(R.id.image_btn); photoButton.setVisibility(view.GONE);
        signButton = (ImageButton) view.findViewById(R.id.sign_btn); signButton.setVisibility(view.GONE);
        infoButton = (ImageButton) view.findViewById(R.id.info_btn); infoButton.setVisibility(view.GONE);

        rowContainer = (LinearLayout) view.findViewById(R.id.row_container);
        statusRow = (LinearLayout) view.findViewById(R.id.status_row);
        timeRow = (LinearLayout) view.findViewById(R.id.time_row);
        priceRow = (LinearLayout) view.findViewById(R.id.price_row);
        addressRow = (LinearLayout) view.findViewById(R.id.address_row);
        statusIcon = (ImageView) view.findViewById(R.id.status_img);
        typeIcon = (ImageView) view.findViewById(R.id.type_img);

        detailRowA = (LinearLayout) view.findViewById(R.id.detailsRow_a);
        detailRowB = (LinearLayout) view.findViewById(R.id.detailsRow_b);
        detailRowC = (LinearLayout) view.findViewById(R.id.detailsRow_c);
        detailRowD = (LinearLayout) view.findViewById(R.id.detailsRow_d);
        detailRowE = (LinearLayout) view.findViewById(R.id.detailsRow_e);
        detailRowF = (LinearLayout) view.findViewById(R.id.detailsRow_f);
        detailRowG = (LinearLayout) view.findViewById(R.id.detailsRow_g);
        detailRowH = (LinearLayout) view.findViewById(R.id.detailsRow_h);

        // All eight detail rows start collapsed. GONE also removes their space from the layout, so
        // the card stays short until a row is shown.
        detailRowA.setVisibility(view.GONE);
        detailRowB.setVisibility(view.GONE);
        detailRowC.setVisibility(view.GONE);
        detailRowD.setVisibility(view.GONE);
        detailRowE.setVisibility(view.GONE);
        detailRowF.setVisibility(view.GONE);
        detailRowG.setVisibility(view.GONE);
        detailRowH.setVisibility(view.GONE);

        // The top, middle and bottom cards are looked up but not hidden, so they keep the
        // visibility the layout gives them.
        cardTop = (CardView) view.findViewById(R.id.card_top);
        cardMiddle = (CardView) view.findViewById(R.id.card_middle);
        cardBottom = (CardView) view.findViewById(R.id.card_bottom);

        cardFooter = (CardView) view.findViewById(R.id.card_footer);


        // headerText reads customer_name, hiddenNoteText reads customer_note and phoneText reads
        // customer_phone. The field names do not match these ids.
        headerText = (TextView) view.findViewById(R.id.customer_name);
        addressText = (TextView) view.findViewById(R.id.customer_address);
        hiddenNoteText = (TextView) view.findViewById(R.id.customer_note);
        dateText = (TextView) view.findViewById(R.id.date_text);
        timeText = (TextView) view.findViewById(R.id.time_text);
        phoneText = (TextView) view.findViewById(R.id.customer_phone);
        codeText = (TextView) view.findViewById(R.id.code_text);


        // orderText is bound to code2_text and clientText to customer2_text, not to ids named
        // after the fields.
        orderText = (TextView) view.findViewById(R.id.code2_text);
        clientText = (TextView) view.findViewById(R.id.customer2_text);
        valueText = (TextView) view.findViewById(R.id.value_text);
        distanceText = (TextView) view.findViewById(R.id.distance_text);

        etaText = (TextView) view.findViewById(R.id.eta_text);
        weightText = (TextView) view.findViewById(R.id.weight_text);

        extraTextA = (TextView) view.findViewById(R.id.extra_field_a);
        extraTextB = (TextView) view.findViewById(R.id.extra_field_b);
        extraTextC = (TextView) view.findViewById(R.id.extra_field_c);
        extraTextD = (TextView) view.findViewById(R.id.extra_field_d);
        extraTextE = (TextView) view.findViewById(R.id.extra_field_e);
        extraTextF = (TextView) view.findViewById(R.id.extra_field_f);
        extraTextG = (TextView) view.findViewById(R.id.extra_field_g);

        // footerText is bound to the id serv_fy.
        footerText = (TextView) view.findViewById(R.id.serv_fy);

        // Hides the seven extra slots and the note text. These calls are independent, so their
        // order does not matter.
        extraTextE.setVisibility(view.GONE);
        extraTextF.setVisibility(view.GONE);
        extraTextG.setVisibility(view.GONE);
        extraTextA.setVisibility(view.GONE);
        extraTextB.setVisibility(view.GONE);
        extraTextC.setVisibility(view.GONE);
        extraTextD.setVisibility(view.GONE);
        hiddenNoteText.setVisibility(view.GONE);

        // The accept, reject and details buttons are left at their layout visibility. No listeners
        // are attached here.
        acceptButton = (Button) view.findViewById(R.id.accept_btn);
        rejectButton = (Button) view.findViewById(R.id.reject_btn);
        detailButton = (Button) view.findViewById(R.id.details_btn);

        // Two SlideView widgets from the slideview library, looked up only. Their slide handling
        // is attached elsewhere, if at all.
        leftSlide = (SlideView) view.findViewById(R.id.left_slide);
        rightSlide = (SlideView) view.findViewById(R.id.right_slide);

        // A nested list inside the card. It is only looked up here, with no adapter or layout
        // manager set.
        itemList = (RecyclerView) view.findViewById(R.id.item_recycler);
    }

}
