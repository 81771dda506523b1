// Stand-in for the one-time-code field in.aabhasjindal.otptextview.OtpTextView (library not served): a
// numeric EditText of LENGTH digits; each edit tells the listener, the last digit completes the code.
// The success / error / normal states show as the text colour.
package in.aabhasjindal.otptextview;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class OtpTextView extends EditText {
    public static final int LENGTH = 4;
    private OTPListener listener;

    public OtpTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(LENGTH)});
        resetState();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener == null) return;
                listener.onInteractionListener();
                if (s.length() == LENGTH) listener.onOTPComplete(s.toString());
            }
        });
    }

    public void setOtpListener(OTPListener listener) {
        this.listener = listener;
    }

    public void setOTP(String otp) {
        setText(otp);
    }

    public void requestFocusOTP() {
        requestFocus();
    }

    public void showSuccess() {
        setTextColor(Color.rgb(0, 150, 0));
    }

    public void showError() {
        setTextColor(Color.RED);
    }

    public void resetState() {
        setTextColor(Color.BLACK);
    }
}
