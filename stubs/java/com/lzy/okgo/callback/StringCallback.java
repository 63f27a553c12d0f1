// Stand-in for OkGo 3.x (com.lzy.okgo): a callback whose body is the reply text.
package com.lzy.okgo.callback;

import java.io.IOException;

public abstract class StringCallback extends AbsCallback<String> {

    @Override
    public String convertResponse(okhttp3.Response response) throws IOException {
        return response.body().string();
    }
}
