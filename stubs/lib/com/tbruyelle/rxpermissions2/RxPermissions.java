// Stand-in for com.tbruyelle.rxpermissions2.RxPermissions of the RxPermissions 0.9 library (its AAR
// is not served by Maven Central). Written from the app's callers: new RxPermissions(Activity) and
// requestEach(String...), which emits one Permission per name with the real outcome.
// Names already granted are emitted at once. The others are asked for through a headless framework
// Fragment added to the activity, because the app's activities don't forward
// onRequestPermissionsResult; the fragment emits them when the answer arrives.
package com.tbruyelle.rxpermissions2;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxPermissions {
    static final String TAG = "RxPermissions";

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public Observable<Permission> requestEach(final String... permissions) {
        return Observable.create(new ObservableOnSubscribe<Permission>() {
            @Override
            public void subscribe(ObservableEmitter<Permission> emitter) {
                List<String> missing = new ArrayList<>();
                for (String name : permissions) {
                    // Below API 23 permissions are granted at install time.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                            || activity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED) {
                        emitter.onNext(new Permission(name, true, false));
                    } else {
                        missing.add(name);
                    }
                }
                if (missing.isEmpty()) {
                    emitter.onComplete();
                } else {
                    getFragment().request(missing.toArray(new String[0]), emitter);
                }
            }
        });
    }

    private RequestFragment getFragment() {
        FragmentManager fragmentManager = activity.getFragmentManager();
        RequestFragment fragment = (RequestFragment) fragmentManager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RequestFragment();
            fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            // Fragment.requestPermissions needs the fragment attached to the activity.
            fragmentManager.executePendingTransactions();
        }
        return fragment;
    }

    /** Headless fragment that asks for permissions and receives the answer. */
    public static class RequestFragment extends Fragment {
        private final SparseArray<String[]> pendingNames = new SparseArray<>();
        private final SparseArray<ObservableEmitter<Permission>> pendingEmitters = new SparseArray<>();
        private int nextRequestCode = 1;

        void request(String[] names, ObservableEmitter<Permission> emitter) {
            int requestCode = nextRequestCode++;
            pendingNames.put(requestCode, names);
            pendingEmitters.put(requestCode, emitter);
            requestPermissions(names, requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            String[] names = pendingNames.get(requestCode);
            ObservableEmitter<Permission> emitter = pendingEmitters.get(requestCode);
            if (emitter == null) {
                return;
            }
            pendingNames.remove(requestCode);
            pendingEmitters.remove(requestCode);
            // An interrupted request gives empty arrays; a name without an answer counts as denied.
            List<String> answered = Arrays.asList(permissions);
            for (String name : names) {
                int i = answered.indexOf(name);
                boolean granted = i >= 0 && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                emitter.onNext(new Permission(name, granted,
                        getActivity().shouldShowRequestPermissionRationale(name)));
            }
            emitter.onComplete();
        }
    }
}
