/*
 * Runs on a background thread after a wrong code: it waits one second so the error state stays
 * visible, then posts to the view's thread to clear the OTP field and reset its state, ignoring
 * any exception.
 */
package app.api;

class OtpResetRunnable implements Runnable{

    final OtpValidationListener owner;

    OtpResetRunnable(OtpValidationListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(1000);
            owner.otpView.post(new Runnable() {
                @Override
                public void run() {
                    owner.otpView.setOTP("");
                    owner.otpView.resetState();
                }
            });
        } catch (Exception ignored){}
    }
}
