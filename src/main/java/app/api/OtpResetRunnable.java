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
            owner.otpView.setOTP("");
            owner.otpView.g();
        } catch (Exception ignored){}
    }
}
