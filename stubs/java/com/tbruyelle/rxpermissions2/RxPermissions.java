// Stand-in for the RxPermissions library (com.tbruyelle.rxpermissions2): request(String...) asks the
// activity for runtime permissions through a headless platform fragment and emits, as an RxJava 2
// Observable<Boolean>, whether all of them were granted. Already granted permissions emit true at once.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.subjects.AsyncSubject;

public class RxPermissions {

    private static final String TAG = "RxPermissions";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /**
     * Emits once: true if every permission is granted (asking the user for the missing ones),
     * false otherwise. The question is asked on the main thread; the answer comes on it too.
     */
    public Observable<Boolean> request(final String... permissions) {
        return Observable.defer(new Callable<ObservableSource<Boolean>>() {
            @Override
            public ObservableSource<Boolean> call() {
                // An empty permission list reaches this check and emits true. The library instead
                // throws IllegalArgumentException when asked for no permissions.
                if (isGranted(permissions)) {
                    return Observable.just(true);
                }
                final AsyncSubject<Boolean> subject = AsyncSubject.create();
                Runnable ask = new Runnable() {
                    @Override
                    public void run() {
                        getFragment().request(permissions, subject);
                    }
                };
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    ask.run();
                } else {
                    new Handler(Looper.getMainLooper()).post(ask);
                }
                return subject;
            }
        });
    }

    private boolean isGranted(String[] permissions) {
        // Before Android 6 permissions are granted at install time.
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private PermissionsFragment getFragment() {
        FragmentManager fragmentManager = activity.getFragmentManager();
        PermissionsFragment fragment = (PermissionsFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionsFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }

    /** The headless fragment that asks and receives the answer. */
    public static class PermissionsFragment extends Fragment {

        private final SparseArray<AsyncSubject<Boolean>> pending = new SparseArray<>();
        /**
         * Each request gets its own code here. The library uses one fixed request code and keys
         * its pending subjects by permission name.
         */
        private int nextRequestCode = 1;

        void request(String[] permissions, AsyncSubject<Boolean> subject) {
            int requestCode = nextRequestCode++;
            pending.put(requestCode, subject);
            requestPermissions(permissions, requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            AsyncSubject<Boolean> subject = pending.get(requestCode);
            if (subject == null) {
                return;
            }
            pending.remove(requestCode);
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            subject.onNext(granted);
            subject.onComplete();
        }
    }
}
