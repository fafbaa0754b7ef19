package hd.tintint.l.android;

import android.os.AsyncTask;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import com.facebook.FacebookSdk;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.internal.FirebaseInstanceIdInternal;
import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;

/**
 * The manifest's TTApp as Robolectric hosts it. Android installs the manifest's content providers,
 * FirebaseInitProvider, FacebookInitProvider and androidx.startup's InitializationProvider among
 * them, before Application.onCreate; Robolectric installs none, so their one step each is taken
 * here. The host has no Google Play services either, which hand Firebase
 * Messaging its push token on a device: a fixed token stands in for them. Each test is a new
 * process to the app, while the JVM keeps its static fields: the database singletons, which hold
 * the context of the process that opened them, and the in-memory cookie jar start empty again.
 */
public class TestTTApp extends TTApp {
    public static final String PUSH_TOKEN = "robolectric-push-token";

    @Override
    public void onCreate() {
        forget(app.db.DatabaseHelper.class, "instance");
        forget(hd.tintint.l.android.database.DBAgent.class, "instance");
        forget(app.project.AppDatabase.class, "singleton");
        forget(app.project.AppDatabase.class, "db");
        app.network.ApiClient.INSTANCE.getCookieStore().clear();
        // ProcessLifecycleOwner is one per JVM: it starts each process with no activity counted
        // and no observer, as a new process has it
        forget(AppInitializer.class, "sInstance");
        Object process = ProcessLifecycleOwner.get();
        set(ProcessLifecycleOwner.class, process, "registry", new LifecycleRegistry((LifecycleOwner) process));
        set(ProcessLifecycleOwner.class, process, "startedCounter", 0);
        set(ProcessLifecycleOwner.class, process, "resumedCounter", 0);
        set(ProcessLifecycleOwner.class, process, "pauseSent", true);
        set(ProcessLifecycleOwner.class, process, "stopSent", true);
        Robolectric.setupContentProvider(InitializationProvider.class);
        FirebaseApp.initializeApp(this);
        FacebookSdk.sdkInitialize(this);
        super.onCreate();
        try {
            Field iid = FirebaseMessaging.class.getDeclaredField("iid");
            iid.setAccessible(true);
            iid.set(FirebaseMessaging.getInstance(), new FirebaseInstanceIdInternal() {
                public String getId() { return "robolectric"; }
                public String getToken() { return PUSH_TOKEN; }
                public Task<String> getTokenTask() { return Tasks.forResult(PUSH_TOKEN); }
                public void deleteToken(String senderId, String scope) { }
                public void addNewTokenListener(NewTokenListener listener) { }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Server answers, background tasks and threads still on their way belong to the test that started them:
     * they are let in before Robolectric clears the main looper, so none lands in the next test and
     * none holds up its tasks behind them (AsyncTasks run one at a time).
     */
    @Override
    public void onTerminate() {
        try {
            CountDownLatch tasksDone = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(tasksDone::countDown);
            tasksDone.await(30, TimeUnit.SECONDS);
            // and the app's own threads (the editor's page previews), which read the database; the
            // HTTP clients' own are awaited below
            long end = System.currentTimeMillis() + 30_000;
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                if (thread.getKey() != Thread.currentThread() && !thread.getKey().getName().startsWith("OkHttp") && Arrays.stream(thread.getValue()).anyMatch(f -> f.getClassName().matches("(app|editor|com\\.cyvetra|hd\\.tintint)\\..*"))) {
                    thread.getKey().join(Math.max(1, end - System.currentTimeMillis()));
                }
            }
            Field client = app.http.WebServiceClient.class.getDeclaredField("httpClient");
            client.setAccessible(true);
            awaitCalls((OkHttpClient) client.get(app.http.WebServiceClient.getInstance()));
            awaitCalls((OkHttpClient) app.network.ApiClient.INSTANCE.getRetrofit().callFactory());
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        super.onTerminate();
    }

    private static void awaitCalls(OkHttpClient client) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; client.dispatcher().runningCallsCount() > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
    }

    private static void forget(Class<?> type, String field) {
        set(type, null, field, null);
    }

    private static void set(Class<?> type, Object target, String field, Object value) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(target, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
