// Stands in for com.tbruyelle.rxpermissions (RxPermissions 0.9, RxJava 1): runtime permission requests as
// Observables, handed on to the platform's permission API through a headless fragment.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.subjects.PublishSubject;

public class RxPermissions {

    private static final String TAG = "RxPermissions";
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Emits once: true when every permission is granted. */
    public Observable<Boolean> request(String... permissions) {
        return requestEach(permissions).toList().map(list -> {
            for (Permission p : list) if (!p.granted) return false;
            return true;
        });
    }

    /** Emits one Permission per name, then completes. */
    public Observable<Permission> requestEach(String... permissions) {
        // With no names this emits nothing and request then gives true; the library throws
        // IllegalArgumentException when no permission is given.
        List<String> missing = new ArrayList<>();
        List<Observable<Permission>> results = new ArrayList<>();
        for (String name : permissions) {
            if (isGranted(name)) results.add(Observable.just(new Permission(name, true)));
            else missing.add(name);
        }
        if (!missing.isEmpty()) {
            results.add(fragment().request(missing.toArray(new String[0])));
        }
        return Observable.concat(Observable.from(results));
    }

    /** Emits once: true when any of the permissions should get a rationale. */
    public Observable<Boolean> shouldShowRequestPermissionRationale(Activity activity, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return Observable.just(false);
        // True here when any ungranted permission wants a rationale; the library answers true only
        // when every ungranted permission wants one.
        for (String p : permissions) {
            if (!isGranted(p) && activity.shouldShowRequestPermissionRationale(p)) return Observable.just(true);
        }
        return Observable.just(false);
    }

    private RequestFragment fragment() {
        FragmentManager fm = activity.getFragmentManager();
        RequestFragment f = (RequestFragment) fm.findFragmentByTag(TAG);
        if (f == null) {
            f = new RequestFragment();
            fm.beginTransaction().add(f, TAG).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
        return f;
    }

    public static class RequestFragment extends Fragment {
        private static final int REQUEST_CODE = 42;
        private final List<PublishSubject<Permission>> pending = new ArrayList<>();
        private String[] asked;

        public RequestFragment() {
            setRetainInstance(true);
        }

        Observable<Permission> request(String[] permissions) {
            PublishSubject<Permission> subject = PublishSubject.create();
            return subject.doOnSubscribe(() -> {
                pending.add(subject);
                asked = permissions;
                requestPermissions(permissions, REQUEST_CODE);
            });
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != REQUEST_CODE) return;
            String[] names = permissions.length > 0 ? permissions : asked;
            List<PublishSubject<Permission>> subjects = new ArrayList<>(pending);
            pending.clear();
            for (PublishSubject<Permission> s : subjects) {
                for (int i = 0; i < names.length; i++) {
                    boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    s.onNext(new Permission(names[i], granted));
                }
                s.onCompleted();
            }
        }
    }
}
