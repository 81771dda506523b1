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
 * from the field names: titleText is customer_to, subtitleText is weight_conv, acceptButton2 is
 * check_btn and rejectButton2 is ticket_btn.
 */
public class ShortServiceHolder extends RecyclerView.ViewHolder{
    public TextView titleText;
    public TextView subtitleText;

    public ImageView iconA;
    public ImageView iconB;
    public ImageView iconC;
    public ImageView iconD;

    public Button acceptButton2;
    public Button rejectButton2;

    public LinearLayout actionRow;

    public ShortServiceHolder(View view) {
        super(view);

        LinearLayout innerCardMain = (LinearLayout) view.findViewById(R.id.inner_card_main);
        actionRow = (LinearLayout) view.findViewById(R.id.action_row);

        titleText = (TextView) view.findViewById(R.id.customer_to);
        subtitleText = (TextView) view.findViewById(R.id.weight_conv);
        // iconA to iconD map to status_img_10, _5, _6 and _8, which is not numeric order.
        iconA = (ImageView) view.findViewById(R.id.status_img_10);
        iconB = (ImageView) view.findViewById(R.id.status_img_5);
        iconC = (ImageView) view.findViewById(R.id.status_img_6);
        acceptButton2 = (Button) view.findViewById(R.id.check_btn);
        rejectButton2 = (Button) view.findViewById(R.id.ticket_btn);

        iconD = (ImageView) view.findViewById(R.id.status_img_8);
    }
}
