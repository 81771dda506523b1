// Stand-in for the animated dialog dialogs.CustomDialog (library not served): an AlertDialog showing the given
// view, which fades in over the given duration; dismiss() closes the dialog the builder showed.
package dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public class CustomDialog {
    public static class Builder {
        private final AlertDialog.Builder builder;
        private AlertDialog dialog;
        private View view;
        private long duration;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder setView(View view) {
            this.view = view;
            builder.setView(view);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            builder.setCancelable(cancelable);
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            builder.setOnDismissListener(listener);
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public AlertDialog show() {
            dialog = builder.show();
            if (view != null) {
                view.setAlpha(0f);
                view.animate().alpha(1f).setDuration(duration);
            }
            return dialog;
        }

        public void dismiss() {
            if (dialog != null) dialog.dismiss();
        }
    }
}
