// Stand-in for afinal (net.tsz.afinal): the callback of a FinalHttp request, called on the main
// thread.
package net.tsz.afinal.http;

/**
 * afinal's onLoading progress hook is absent here.
 */
public abstract class AjaxCallBack<T> {

    public void onStart() {
    }

    public void onSuccess(T t) {
    }

    /**
     * errorNo is the HTTP status of a non-2xx reply, 0 when there was no reply.
     */
    public void onFailure(Throwable t, int errorNo, String strMsg) {
    }
}
