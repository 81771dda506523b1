// Stand-in for the chat socket client (socket.*, not served): the server URL and the headers sent with every
// request and subscription.
package socket;

import java.util.HashMap;
import java.util.Map;

public class SocketConfig {
    public String url;
    public Map<String, String> headers = new HashMap<>();
}
