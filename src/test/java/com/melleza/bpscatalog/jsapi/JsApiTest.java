/*
 * Exercises JsApiBridge's JSON message protocol for the analytics, authentication, configuration
 * and device services. A message names a service, an action and data. activate returns a JSON
 * answer at once, while call returns null and any result arrives later as JavaScript evaluated on
 * the activity's web view, in the form window.onNativeUpdate("service", {...});. updates() runs
 * the main looper task by task to collect those pushes, and reports() reads what analytics logged
 * under the ReportingBackend tag. Robolectric shadows supply the package manager, connectivity
 * state and alert dialogs the services consult.
 */
package com.melleza.bpscatalog.jsapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.*;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.webkit.WebView;

import com.melleza.bpscatalog.*;
import com.melleza.bpscatalog.entitlement.EntitlementService;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class JsApiTest {
    private Context context;
    private WebView webView;
    private JsApiBridge bridge;
    private EntitlementService entitlement;

    @Before
    public void setUp() {
        // Launching the activity creates the web view whose evaluated scripts updates() reads; the
        // bridge and the entitlement service come from the shared application graph.
        LibraryActivity activity = Robolectric.setupActivity(LibraryActivity.class);
        context = activity.getApplicationContext();
        webView = activity.findViewById(R.id.web_view);
        dagger.ObjectGraph graph = MainApplication.getApplication().getApplicationGraph();
        bridge = graph.get(JsApiBridge.class);
        entitlement = graph.get(EntitlementService.class);
        // Runs pending startup tasks now so they don't run inside a later updates() call and get
        // counted as pushes.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes the message with single quotes and converts every one to a double quote, so service,
     * action and data must not contain a literal apostrophe; post("a", "call", "{}") sends
     * {"service":"a","action":"call","data":{}}.
     */
    private String post(String service, String action, String data) {
        return bridge.postMessage(("{'service':'" + service + "','action':'" + action + "','data':" + data + "}").replace('\'', '"'));
    }

    private JSONObject activate(String service) throws Exception {
        return new JSONObject(post(service, "activate", "{}"));
    }

    /**
     * Calls never answer synchronously; null is the only accepted return.
     */
    private void call(String service, String data) {
        assertNull(post(service, "call", data));
    }

    /**
     * Takes the script evaluated last before starting, then runs one main-looper task at a time
     * until idle. Whenever the last evaluated script is a different object, it must wrap this
     * service's update; the text between the prefix and the final ");" is parsed and its "update"
     * object kept. For example, window.onNativeUpdate("deviceService", {"update":{...}}); yields
     * {...}.
     */
    private List<JSONObject> updates(String service) throws Exception {
        List<JSONObject> result = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        String last = shadowOf(webView).getLastEvaluatedJavascript(), prefix = "window.onNativeUpdate(\"" + service + "\", ";
        while (!looper.isIdle()) {
            looper.runOneTask();
            String script = shadowOf(webView).getLastEvaluatedJavascript();
            if (script != last) {
                assertTrue(script, script.startsWith(prefix) && script.endsWith(");"));
                result.add(new JSONObject(script.substring(prefix.length(), script.length() - 2)).getJSONObject("update"));
                last = script;
            }
        }
        return result;
    }

    /**
     * Messages logged under the ReportingBackend tag, in the order they were logged.
     */
    private static List<String> reports() {
        return ShadowLog.getLogsForTag("ReportingBackend").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static void assertContains(String text, String... parts) {
        for (String part : parts)
            assertTrue(part + " not in " + text, text.contains(part));
    }

    // analyticsService
    @Test
    public void analyticsEventsReachTheReportingBackend() throws Exception {
        assertEquals("analyticsService", activate("analyticsService").getString("path"));
        // Shared tail that closes variables, event and data; entitlementCategory single is
        // expected to come out as purchaseType=SINGLE.
        String vars = "'variables':{'entitlementCategory':'single','productId':'p1','folioManifestId':'f1',"
                + "'purchasePrice':'1.99','stackId':'s1','customVariable10':'c10'}}}";
        call("analyticsService", "{'method':'trackPurchaseStart','event':{" + vars);
        call("analyticsService", "{'method':'trackPurchaseComplete','event':{" + vars);
        call("analyticsService", "{'method':'trackCustomEvent','event':{'analyticsEvent':'customEvent3',"
                + "'variables':{'productId':'p3','screenId':'sc3','customVariable1':'c1'}}}");
        List<String> logs = reports();
        assertEquals(logs.toString(), 3, logs.size());
        for (String log : logs.subList(0, 2))
            assertContains(log, "productId=p1", "folioManifestId=f1", "stackId=s1", "customVariable10=c10", "purchaseType=SINGLE");
        assertContains(logs.get(0), "event=FOLIO_PURCHASE_START");
        // The purchase price is reported only on completion, not on start.
        assertFalse(logs.get(0), logs.get(0).contains("purchasePrice"));
        assertContains(logs.get(1), "event=FOLIO_PURCHASE_COMPLETE", "purchasePrice=1.99");
        // customEvent3 maps to CUSTOM_EVENT3, with its variables passed through.
        assertContains(logs.get(2), "event=CUSTOM_EVENT3", "productId=p3", "screenId=sc3", "customVariable1=c1");
    }

    @Test
    public void analyticsIgnoresUnsupportedOrIncompleteCalls() throws Exception {
        activate("analyticsService");
        // Unknown method name.
        call("analyticsService", "{'method':'trackSomething','event':{'variables':{'productId':'p'}}}");
        // No variables object: productId sits directly on the event.
        call("analyticsService", "{'method':'trackPurchaseStart','event':{'productId':'p'}}");
        // customEvent11 is not accepted, unlike customEvent3.
        call("analyticsService", "{'method':'trackCustomEvent','event':{'analyticsEvent':'customEvent11','variables':{'productId':'p'}}}");
        assertEquals(new ArrayList<String>(), reports());
    }

    // authenticationService
    @Test
    public void authenticationPushesSignInAndSignOut() throws Exception {
        // activate's answer carries the current state: signed out, with an empty user name and
        // token.
        JSONObject update = activate("authenticationService").getJSONObject("update");
        assertFalse(update.getBoolean("isUserAuthenticated"));
        assertEquals("", update.getString("userName"));
        assertEquals("", update.getString("token"));

        // Signing in through the entitlement service, not the bridge, still pushes an update to
        // the page.
        entitlement.signIn("ann", "pw");
        update = updates("authenticationService").get(0);
        assertTrue(update.getBoolean("isUserAuthenticated"));
        assertEquals("ann", update.getString("userName"));

        entitlement.signOut();
        assertFalse(updates("authenticationService").get(0).getBoolean("isUserAuthenticated"));
    }

    @Test
    public void displaySignInOpensTheDialogOnlyWhileSignedOut() throws Exception {
        activate("authenticationService");
        // The dialog appears only after the main looper runs, hence the idle before looking for
        // it.
        call("authenticationService", "{'method':'displaySignIn'}");
        idle();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Clears the recorded dialog so any dialog from the second call could be told apart from
        // the first.
        ShadowAlertDialog.reset();
        entitlement.signIn("ann", "pw");
        call("authenticationService", "{'method':'displaySignIn'}");
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    // configurationService
    @Test
    public void configurationAnswersInitAndCanOpenUrl() throws Exception {
        // The init answer gives the package id, the app version and the reported viewer version.
        JSONObject update = activate("configurationService").getJSONObject("update");
        assertEquals("com.melleza.bpscatalog", update.getString("applicationID"));
        assertEquals("1.0", update.getString("applicationVersion"));
        assertEquals("31.4.0", update.getString("adobeApplicationVersion"));

        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = "com.example.viewer";
        resolveInfo.activityInfo.name = "com.example.viewer.ViewActivity";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("viewer://open")), resolveInfo);

        assertTrue(canOpen("viewer://open", "cb1"));
        assertFalse(canOpen("nothing://here", "cb2"));
    }

    /**
     * Each canOpenURL call must produce exactly one push that echoes the callbackId and carries
     * urlCanBeOpened.
     */
    private boolean canOpen(String url, String callbackId) throws Exception {
        call("configurationService", "{'method':'canOpenURL','url':'" + url + "','callbackId':'" + callbackId + "'}");
        List<JSONObject> answers = updates("configurationService");
        assertEquals(1, answers.size());
        assertEquals(callbackId, answers.get(0).getString("callbackId"));
        return answers.get(0).getBoolean("urlCanBeOpened");
    }

    @Test
    public void canOpenUrlWithoutUrlOrCallbackIdAnswersNothing() throws Exception {
        activate("configurationService");
        // No url here, and an empty callbackId next; neither may produce a push.
        call("configurationService", "{'method':'canOpenURL','callbackId':'cb1'}");
        call("configurationService", "{'method':'canOpenURL','url':'http://example.com','callbackId':''}");
        assertEquals(0, updates("configurationService").size());
    }

    // deviceService
    @Test
    public void deviceAnswersInitAndPushesDisconnection() throws Exception {
        // The same ANDROID_ID is expected as both deviceId and omnitureVisitorId.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network, expected as isOnline true and networkType WIFI.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        JSONObject update = activate("deviceService").getJSONObject("update");
        assertEquals("dev1", update.getString("deviceId"));
        assertEquals("dev1", update.getString("omnitureVisitorId"));
        assertEquals("Android " + Build.VERSION.RELEASE, update.getString("os"));
        assertEquals(Build.MODEL, update.getString("deviceName"));
        assertTrue(update.getBoolean("isPurchasingEnabled"));
        assertTrue(update.getBoolean("isOnline"));
        assertEquals("WIFI", update.getString("networkType"));

        // With no active network, the connectivity broadcast must push exactly one update:
        // offline, with networkType UNKNOWN.
        shadowOf(cm).setActiveNetworkInfo(null);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        List<JSONObject> changes = updates("deviceService");
        assertEquals(1, changes.size());
        assertEquals("UNKNOWN", changes.get(0).getString("networkType"));
        assertFalse(changes.get(0).getBoolean("isOnline"));
    }
}
