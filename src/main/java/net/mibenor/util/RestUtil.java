/*
 * Holds one static AsyncHttpClient shared by every caller. Settings such as retries and timeout
 * apply to all later posts until they are changed again.
 */
package net.mibenor.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Cliente HTTP compartido por todas las pantallas.
 */
public class RestUtil {

    /**
     * Shared process-wide state: any screen that changes its settings affects every other screen's
     * requests.
     */
    private static AsyncHttpClient cliente = new AsyncHttpClient();

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        cliente.post(url, params, responseHandler);
    }

    /**
     * The timeout is in milliseconds, as AsyncHttpClient defines it.
     */
    public static void setMaxRetriesAndTimeout(int reintentos, int tiempo) {
        cliente.setMaxRetriesAndTimeout(reintentos, tiempo);
    }
}
