// Stand-in for okhttputils (com.zhy.http.okhttp): base of the request callbacks. parseNetworkResponse
// runs on a background thread; the other methods are called on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The library's onBefore, onAfter and validateReponse hooks are absent here.
 */
public abstract class Callback<T> {

    /**
     * Turns a 2xx reply into the result.
     */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    /**
     * progress is the fraction read so far (0 to 1) of total bytes.
     */
    public void inProgress(float progress, long total, int id) {
    }

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
