// Stand-in for in.aabhasjindal.otptextview.OTPListener (library not served).
package in.aabhasjindal.otptextview;

public interface OTPListener {
    void onInteractionListener();

    void onOTPComplete(String otp);
}
