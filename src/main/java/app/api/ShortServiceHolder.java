package app.api;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralterio.vuuptdriver.R;

/**
 * Holder for cards that ShortServiceListAdapter inflates from list_short_service_card. The ids differ
 * from the field names: titleText is customer_to, subtitleText is weight_conv, doneButton is
 * check_btn and notDoneButton is ticket_btn.
 */
public class ShortServiceHolder extends RecyclerView.ViewHolder{
    public TextView titleText;
    public TextView subtitleText;

    public ImageView detailsButton;
    public ImageView checklistButton;
    public ImageView reportButton;
    public ImageView divider;

    public Button doneButton;
    public Button notDoneButton;

    public LinearLayout actionRow;

    public ShortServiceHolder(View view) {
        super(view);

        actionRow = view.findViewById(R.id.action_row);

        titleText = view.findViewById(R.id.customer_to);
        subtitleText = view.findViewById(R.id.weight_conv);
        // The details, checklist, report and divider views are status_img_10, _5, _6 and _8.
        detailsButton = view.findViewById(R.id.status_img_10);
        checklistButton = view.findViewById(R.id.status_img_5);
        reportButton = view.findViewById(R.id.status_img_6);
        doneButton = view.findViewById(R.id.check_btn);
        notDoneButton = view.findViewById(R.id.ticket_btn);

        divider = view.findViewById(R.id.status_img_8);
    }
}
