// Stand-in for chatkit (com.stfalcon.chatkit, not served): binds each dialog to a row (layout item_dialog:
// photo, name, last message text and time) and reports taps to the click listener.
package com.stfalcon.chatkit.dialogs;

import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralterio.vuuptdriver.R;
import com.stfalcon.chatkit.commons.ImageLoader;
import com.stfalcon.chatkit.commons.models.IDialog;
import com.stfalcon.chatkit.commons.models.IMessage;

import java.util.ArrayList;
import java.util.List;

public class DialogsListAdapter<DIALOG extends IDialog> extends RecyclerView.Adapter<DialogsListAdapter.Holder> {

    public interface OnDialogClickListener<DIALOG extends IDialog> {
        void onDialogClick(DIALOG dialog);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    private final ImageLoader imageLoader;
    private final List<DIALOG> items = new ArrayList<>();
    private OnDialogClickListener<DIALOG> onDialogClickListener;

    public DialogsListAdapter(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setItems(List<DIALOG> dialogs) {
        items.clear();
        items.addAll(dialogs);
        notifyDataSetChanged();
    }

    public void setOnDialogClickListener(OnDialogClickListener<DIALOG> listener) {
        onDialogClickListener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog, parent, false));
    }

    /**
     * This binds only the name, the photo, and the last message's text and date. Chatkit's dialog
     * rows also show the unread count bubble and the last sender's avatar, which this stub's
     * IDialog does not provide.
     */
    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final DIALOG dialog = items.get(position);
        View row = holder.itemView;
        ((TextView) row.findViewById(R.id.dialogName)).setText(dialog.getDialogName());
        String photo = dialog.getDialogPhoto();
        if (photo != null && !photo.isEmpty())
            imageLoader.loadImage(row.findViewById(R.id.dialogAvatar), photo, null);
        IMessage last = dialog.getLastMessage();
        ((TextView) row.findViewById(R.id.dialogLastMessage)).setText(last == null ? "" : last.getText());
        ((TextView) row.findViewById(R.id.dialogDate)).setText(last == null || last.getCreatedAt() == null ? ""
                : DateFormat.format("dd/MM HH:mm", last.getCreatedAt()));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDialogClickListener != null) onDialogClickListener.onDialogClick(dialog);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
