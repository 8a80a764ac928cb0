// Stands in for the parts of the Android system that Robolectric leaves to the test: it grants permissions, turns NFC on, opens screens from their launcher entries, runs started services, hands bound services' binders to their callers and ends the services.
package standin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.nfc.NfcAdapter;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * Keeps one Service per class name in a static map, cleared whenever Robolectric's application
 * object changes, so bindable, run and endServices all reach the same instance. The bound set
 * marks which services had their binder handed out, so only those get onUnbind. run drains
 * started-service intents and idles the main looper in 50 ms steps.
 */
public final class Host {
    private static final Map<String, Service> services = new HashMap<>();
    private static final Set<String> bound = new HashSet<>();
    private static Application servicesApp = null;

    private Host() {
    }

    /** 每个服务只有一个实例, 被启动和被绑定的是同一个 */
    @SuppressWarnings("unchecked")
    private static <T extends Service> T service(Class<T> cls, Intent intent) {
        if (servicesApp != RuntimeEnvironment.getApplication()) {
            services.clear();
            bound.clear();
            servicesApp = RuntimeEnvironment.getApplication();
        }
        Service service = services.get(cls.getName());
        if (service == null) {
            service = Robolectric.buildService(cls, intent).create().get();
            services.put(cls.getName(), service);
        }
        return (T) service;
    }

    /** 用户授予应用申请的运行时权限 */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** 手机有 NFC 且已打开 */
    public static void nfcOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(true);
    }

    /** 启动器: 在 ACTION_MAIN + CATEGORY_LAUNCHER 的查询结果里找到 cls 的入口, 像用户点它一样打开界面 */
    public static <T extends Activity> ActivityController<T> launch(Class<T> cls) {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(main, 0)) {
            if (entry.activityInfo.name.equals(cls.getName())) {
                Intent intent = new Intent(main).setClassName(entry.activityInfo.packageName, entry.activityInfo.name)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                return Robolectric.buildActivity(cls, intent).setup();
            }
        }
        throw new AssertionError("no launcher entry for " + cls.getName());
    }

    /** 系统创建服务, 把 onBind 的 binder 交给绑定它的调用者 */
    public static <T extends Service> T bindable(Class<T> cls) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, cls);
        T service = service(cls, intent);
        bound.add(cls.getName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, cls), service.onBind(intent));
        return service;
    }

    /** 绑定服务的界面都已关掉: 系统解绑 (onUnbind) 并销毁 (onDestroy) 它创建的服务, 之后再用到时重新创建 */
    public static void endServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Service service : services.values()) {
            if (bound.contains(service.getClass().getName())) {
                service.onUnbind(new Intent(app, service.getClass()));
            }
            service.onDestroy();
        }
        services.clear();
        bound.clear();
    }

    /** 运行已 startService 的服务, 并让主线程处理消息: 模拟时间前进 millis 毫秒, 真实时间至少同样长 */
    public static void run(long millis) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        for (long t = 0; t < millis; t += 50) {
            Intent started;
            while ((started = app.getNextStartedService()) != null) {
                startService(started);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static void startService(Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            // Flags are always 0 and startId always 1, while Android gives each start request a
            // new, increasing startId, so a service calling stopSelf(startId) sees the same id
            // every time.
            service(cls, intent).onStartCommand(intent, 0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
