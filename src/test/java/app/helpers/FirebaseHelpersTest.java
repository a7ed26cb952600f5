/*
 * Robolectric tests for the Firebase helpers in WidgetUtils. They cover the proxy retention
 * setting, the lookup of the messaging prefs file, version component specs, the posted init task
 * and version string parsing. Proxy retention is checked through the messaging SharedPreferences
 * and the request counter of the IpcClient singleton. Each test reads that counter before acting
 * and compares it afterwards.
 */
package app.helpers;

import static arsenal.widget.util.WidgetUtils.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.content.pm.PackageInfo;
import app.firebase.result.PostedResultTask;
import components.*;
import extractors.VersionExtractor;
import factories.*;
import gms.*;
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin;
import io.flutter.plugins.firebase.core.GeneratedAndroidFirebaseCore.CoreFirebaseOptions;
import java.util.*;
import messaging.MessagingClient;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import platform.LibraryVersionInfo;
import tasks.TaskCompletionSource;
import version.VersionInfo;

@RunWith(RobolectricTestRunner.class)
public class FirebaseHelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("com.google.firebase.messaging", 0);

    /**
     * Registers a package named com.google.android.gms with the given long version code, then
     * builds a client on a CloudRpc for the app.
     */
    private MessagingClient withGms(long versionCode) {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.setLongVersionCode(versionCode);
        shadowOf(app.getPackageManager()).installPackage(gms);
        return new MessagingClient(new CloudRpc(app));
    }

    @Test
    public void proxyRetentionStoredAndSentOnlyOnChange() {
        MessagingClient client = withGms(241100000);
        IpcClient ipc = IpcClient.getInstance(app);
        // nextId is read before and after as the count of requests sent.
        int sent = ipc.nextId;
        setProxyRetention(app, client, true);
        assertTrue(prefs.getBoolean("proxy_retention", false));
        setProxyRetention(app, client, true);
        // The second call with the same value sends nothing, so exactly one request went out
        // across both calls.
        assertEquals(sent + 1, ipc.nextId);
    }

    @Test
    public void proxyRetentionFailsOnOldService() {
        int sent = IpcClient.getInstance(app).nextId;
        // 241099999 is one below the 241100000 used above; at that version nothing is stored and
        // no request is sent.
        setProxyRetention(app, withGms(241099999), true);
        assertFalse(prefs.contains("proxy_retention"));
        assertEquals(sent, IpcClient.getInstance(app).nextId);
    }

    @Test
    public void messagingPrefsFallBackToGivenContext() {
        assertSame(prefs, getMessagingPrefs(app));
        // When the application context is null, the helper falls back to the given context and
        // still finds the same prefs instance.
        assertSame(prefs, getMessagingPrefs(new ContextWrapper(app) {
            @Override public Context getApplicationContext() { return null; }
        }));
    }

    @Test
    public void versionComponents() {
        // A library component provides LibraryVersionInfo, has no dependencies and holds the name
        // and version in a constant factory.
        ComponentSpec lib = libraryVersionComponent("fire-core", "2.1");
        QualifiedType<LibraryVersionInfo> info = QualifiedType.of(LibraryVersionInfo.class);
        assertEquals(Set.of(info), lib.provided);
        assertTrue(lib.dependencies.isEmpty());
        LibraryVersionInfo v = (LibraryVersionInfo) ((ConstantFactory) lib.factory).value;
        assertEquals("fire-core 2.1", v.name + " " + v.version);

        VersionExtractor extractor = c -> "9";
        // A context-based component depends on a required Context and keeps the given extractor
        // unchanged in its factory.
        ComponentSpec ctx = fromContext("fire-android", extractor);
        assertEquals(Set.of(info), ctx.provided);
        ComponentDependency dep = ctx.dependencies.iterator().next();
        assertEquals(QualifiedType.of(Context.class), dep.type);
        assertTrue(dep.required);
        assertSame(extractor, ((ContextExtractorFactory) ctx.factory).extractor);
    }

    @Test
    public void postedTaskInitialisesApp() {
        FlutterFirebaseCorePlugin plugin = new FlutterFirebaseCorePlugin();
        CoreFirebaseOptions options = new CoreFirebaseOptions();
        TaskCompletionSource done = new TaskCompletionSource();
        // Running the task stores the options under "fan" and completes with a map of the name and
        // the options; null options fail it with IllegalArgumentException.
        new PostedResultTask(plugin, options, "fan", done).run();
        assertSame(options, plugin.apps.get("fan"));
        assertEquals(Map.of("name", "fan", "options", options), done.getResult());
        TaskCompletionSource failed = new TaskCompletionSource();
        new PostedResultTask(plugin, null, "bad", failed).run();
        assertTrue(failed.getException() instanceof IllegalArgumentException);
    }

    @Test
    public void parseVersionInfoNeedsThreeParts() {
        // "1.22.3-rc.1" splits into 1, 22 and 3 with suffix "rc.1"; with no suffix it is "", and
        // fewer than three parts, blank text or null give null.
        VersionInfo v = parseVersionInfo("1.22.3-rc.1");
        assertEquals("1 22 3 rc.1", v.major + " " + v.minor + " " + v.patch + " " + v.suffix);
        assertEquals("", parseVersionInfo("4.5.6").suffix);
        assertNull(parseVersionInfo("1.2"));
        assertNull(parseVersionInfo(" "));
        assertNull(parseVersionInfo(null));
    }
}
