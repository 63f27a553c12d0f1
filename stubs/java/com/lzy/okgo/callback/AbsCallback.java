// Stand-in for OkGo 3.x (com.lzy.okgo): base of the request callbacks. The request converts the
// HTTP reply on a background thread and then calls onSuccess or onError, then onFinish, on the main
// thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

import java.io.IOException;

public abstract class AbsCallback<T> {

    /**
     * Turns a 2xx reply into the body type. Runs on a background thread.
     */
    public abstract T convertResponse(okhttp3.Response response) throws IOException;

    public abstract void onSuccess(Response<T> response);

    /**
     * Does nothing here, while the library's default onError prints the exception's stack trace.
     */
    public void onError(Response<T> response) {
    }

    public void onFinish() {
    }
}
