// Stand-in for the Bluetooth thermal printer library's print callback (callback.PrinterListener).
package callback;

public interface PrinterListener {
    void onConnecting();

    void onSuccess();

    void onMessage(String message);

    void onConnectionError(String error);

    void onError(String error);
}
