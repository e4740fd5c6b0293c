// Stand-in for the phone's part around the app, shared by the console (PhoneConsole) and the tests.
// Called inside the Robolectric sandbox after Robolectric has created the app's MyApplication, it
// makes the Robolectric phone look like a phone that is set up: the framework fix that
// LocalActivityManager needs, Bluetooth and location on, shared storage, the manifest's permissions
// granted, the account server (AccountServer, on a temporary copy of its accounts) running on this
// machine with MacrosConfig.BaseUrl pointing at it, and the HPMT30 controller (SimulatedController)
// in Bluetooth range.
// Use: Phone phone = Phone.setUp(); ... phone.tearDown();
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.norsalio.HPMT30Config_APP.config.MacrosConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

public class Phone {
    public final Application app;
    public final AccountServer accountServer;
    public final SimulatedController controller;

    private Phone(Application app, AccountServer accountServer, SimulatedController controller) {
        this.app = app;
        this.accountServer = accountServer;
        this.controller = controller;
    }

    /** Sets the phone up around the app Robolectric has created; call inside the sandbox. */
    public static Phone setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        fixSystemContext(app);
        app.registerActivityLifecycleCallbacks(new HostedPages());

        // Bluetooth LE present and on. Location (GPS) is on already on Robolectric's phone.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Shared storage: without a storage volume Environment.isExternalStorageManager() throws.
        ShadowEnvironment.addExternalDir("storage");
        PackageInfo info = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);

        AccountServer accountServer = AccountServer.onCopy(System.out);
        accountServer.start(0);
        MacrosConfig.BaseUrl = accountServer.url();

        SimulatedController controller = SimulatedController.install(app);
        return new Phone(app, accountServer, controller);
    }

    public void tearDown() {
        controller.stop();
        accountServer.stop();
    }

    /**
     * Robolectric's ShadowActivity answers getParent() from a field of its own, so a page that
     * LocalActivityManager hosts would have no parent; give it the real one, as a phone does.
     */
    private static class HostedPages implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            try {
                Field parent = Activity.class.getDeclaredField("mParent");
                parent.setAccessible(true);
                if (parent.get(activity) != null) {
                    shadowOf(activity).setParent((Activity) parent.get(activity));
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * LocalActivityManager (the Parameters and Fault tabs) fails on Robolectric SDK 35 unless
     * ActivityThread has a system context and its package manager answers
     * getSdkSandboxPackageName, which Robolectric's IPackageManager proxy throws for.
     */
    private static void fixSystemContext(Application app) throws Exception {
        Context base = app.getBaseContext();
        Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
        Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
        Field systemContext = activityThreadClass.getDeclaredField("mSystemContext");
        systemContext.setAccessible(true);
        systemContext.set(activityThread, base);

        PackageManager packageManager = base.getPackageManager();
        Field mPM = packageManager.getClass().getDeclaredField("mPM");
        mPM.setAccessible(true);
        Object real = mPM.get(packageManager);
        Class<?> iPackageManager = Class.forName("android.content.pm.IPackageManager");
        Object answering = Proxy.newProxyInstance(iPackageManager.getClassLoader(),
                new Class<?>[]{iPackageManager}, (proxy, method, args) -> {
                    if (method.getName().equals("getSdkSandboxPackageName")) {
                        return "com.android.sdksandbox";
                    }
                    try {
                        return method.invoke(real, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
        mPM.set(packageManager, answering);
    }
}
