// Stand-in for in.aabhasjindal.otptextview.OTPListener (library not served; the code's obfuscated l9.a_2).
package in.aabhasjindal.otptextview;

public interface OTPListener {
    void onInteractionListener();

    void onOTPComplete(String otp);
}
