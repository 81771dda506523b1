/*
 * OTP listener for the validation dialog. When all digits are typed, it compares them with the
 * service's code. A match enables the finish button and hides the keyboard; a mismatch shows the
 * error and starts OtpResetRunnable to clear the field a second later.
 */
package app.api;

import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.ralterio.vuuptdriver.entidades.Servico;

import in.aabhasjindal.otptextview.OTPListener;
import in.aabhasjindal.otptextview.OtpTextView;

class OtpValidationListener implements OTPListener {

    final Servico servico;

    final Button confirmButton;

    final OtpTextView otpView;

    final InputMethodManager inputManager;

    OtpValidationListener(ServiceListAdapter adapter, Servico servico, Button button, OtpTextView otp, InputMethodManager manager) {
        this.servico = servico;
        this.confirmButton = button;
        this.otpView = otp;
        this.inputManager = manager;
    }

    @Override
    public void onOTPComplete(String otp) {
        // the code to validate is the last four characters of the service id
        String finalDigits = servico.getIdCloud().substring(servico.getIdCloud().length() -4);
        // For an id ending in 7421 the expected code is "7421". Ids shorter than four characters
        // make substring throw.
        if (finalDigits.equals(otp)) {
            confirmButton.setEnabled(true);
            otpView.showSuccess();
            inputManager.toggleSoftInput(InputMethodManager.HIDE_IMPLICIT_ONLY, 0);
        } else {
            otpView.showError();
            new Thread(new OtpResetRunnable(this)).start();
        }
    }

    @Override
    public void onInteractionListener() {

    }
}
