package network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The app's one Volley queue, built on the application context the first time it is asked for.
 * Requests added with a tag or a row id can later be cancelled through getRequestQueue().cancelAll.
 */
public class RequestQueueManager {

    private static RequestQueueManager instance;
    private final RequestQueue requestQueue;

    private RequestQueueManager(Context context) {
        // Built as Volley.newRequestQueue does on current SDKs, without its legacy Apache HTTP branch.
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), "volley");
        requestQueue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    public static synchronized RequestQueueManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueManager(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> void add(Request<T> request) {
        requestQueue.add(request);
    }

    public <T> void addWithTag(Request<T> request, String tag) {
        request.setTag(tag);
        requestQueue.add(request);
    }

    public <T> void addWithId(Request<T> request, Long id) {
        request.setTag(id);
        requestQueue.add(request);
    }
}
