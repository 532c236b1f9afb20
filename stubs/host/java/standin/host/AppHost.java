// Stand-in for the phone under the app: launches it under Robolectric, prints each screen as text and plays the user's commands from standard input.
package standin.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AppHost {

    /** The same host on a tablet (xlarge) screen. */
    @Config(qualifiers = "xlarge")
    public static class Tablet extends AppHost {
    }

    private static final String HELP = "commands: tap TEXT, tap outside (beside a popup), type TEXT, scroll, back, location LAT LON, offline, network wifi|mobile, allow, deny, push TEXT [EF], notification, link URL, js OBJECT.METHOD [ARG], apps none|all, quit";
    private static final long VIRTUAL_MS = 4000, REAL_CAP_MS = 15000, QUIET_MS = 400;

    private PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Set<Activity> stopped = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Map<Activity, Activity> requesters = new IdentityHashMap<>();
    private final Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Map<WebView, Object[]> loads = new IdentityHashMap<>();
    private final Map<WebView, String> pages = new IdentityHashMap<>();
    private final Map<WebView, String> addresses = new IdentityHashMap<>();
    private final List<Notification> notifications = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private Application app;
    private String pkg;
    private Intent resultFor;
    private Activity resultFrom;
    private ShadowActivity.PermissionsRequest permission;
    private Activity permissionFrom;
    private int toasts, startIds;
    private View skip;

    @Test
    public void run() throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        boolean echo = System.console() == null;
        String line = null;
        try {
            launch();
            while (!stack.isEmpty() && (line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) continue;
                if (echo) out.println("> " + line);
                if (line.equals("quit")) break;
                perform(line);
            }
        } catch (Throwable t) {
            out.println("== app stopped: " + t + " ==");
            throw t;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the server if need be, sends the push host's INSTANCE_ID_EVENT, launches the app and shows its first screen. */
    public void launch() throws Exception {
        ShadowLog.stream = System.err; // the app's log goes to the host's log file
        if (System.getProperty("minjus.server") == null) {
            System.setProperty("minjus.server", "http://localhost:" + StandInServer.start(0));
        }
        app = RuntimeEnvironment.getApplication();
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true); // a finger, not a keypad: lists select no row
        pkg = app.getPackageName();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        launch.setClassName(pkg, launcher != null ? launcher.activityInfo.name : "net.cytenix.minjus.ui.activities.SplashActivity");
        // A fresh install gets its push token: the push host sends the INSTANCE_ID_EVENT once.
        startService(new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(pkg));
        open(launch, -1, null);
        settle();
        show();
    }

    /** Runs one command and shows the screen after it. */
    public void perform(String line) throws Exception {
        String answer = command(line);
        if (answer != null) {
            out.println(answer);
            return;
        }
        settle();
        show();
    }

    /** For tests: what the host prints from here on goes to the returned buffer instead. */
    public java.io.ByteArrayOutputStream capture() {
        java.io.ByteArrayOutputStream buffer = new java.io.ByteArrayOutputStream();
        out = new PrintStream(buffer, true, StandardCharsets.UTF_8);
        return buffer;
    }

    /** The activity on top, for tests. */
    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    // ---- commands

    private String command(String line) throws Exception {
        String[] words = line.split("\\s+", 2);
        String arg = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "tap": return tap(arg);
            case "type": return type(arg);
            case "scroll": return scroll();
            case "back": back(); return null;
            case "location": return location(arg);
            case "offline": return offline();
            case "network": return network(arg);
            case "allow": return answer(true);
            case "deny": return answer(false);
            case "push": push(arg); return null;
            case "notification": return notification();
            case "link": return link(arg);
            case "js": return js(arg);
            case "apps": shadowOf(app).checkActivities(arg.equals("none")); return null;
            default: return HELP;
        }
    }

    private String tap(String text) {
        Activity activity = top();
        List<Dialog> dialogs = dialogs(activity);
        View root = dialogs.isEmpty() ? activity.getWindow().getDecorView() : window(dialogs);
        View cover = cover(root, null);
        List<View> views = new ArrayList<>();
        collect(cover != null ? cover : root, views, new ArrayList<>());
        View view = find(views, text);
        if (view != null) {
            if (!link(view, text)) click(view);
            return null;
        }
        if (cover != null && text.equals("outside")) { // a tap beside the popup, on its backdrop
            cover.performClick();
            return null;
        }
        MenuItem item = dialogs.isEmpty() && cover == null ? menuItem(activity, text) : null;
        if (item == null) return "(nothing on screen shows \"" + text + "\")";
        Menu menu = menu(activity);
        if (!menu.performIdentifierAction(item.getItemId(), 0)) activity.onMenuItemSelected(0, item);
        return null;
    }

    private String type(String text) {
        Activity activity = top();
        List<Dialog> dialogs = dialogs(activity);
        View root = dialogs.isEmpty() ? activity.getWindow().getDecorView() : window(dialogs);
        View focus = root.findFocus();
        EditText field = focus instanceof EditText ? (EditText) focus : null;
        if (field == null) {
            List<View> views = new ArrayList<>();
            collect(root, views, null);
            for (View v : views) {
                if (v instanceof EditText) {
                    field = (EditText) v;
                    break;
                }
            }
        }
        if (field == null) return "(no text field on screen)";
        field.requestFocus();
        field.setText(text);
        field.setSelection(field.length());
        int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        // Each type command replaces the field's whole text in one step and then sends the field's
        // IME action, or SEARCH when the field sets none, so every entry ends as if the keyboard's
        // action key were pressed; on Android the text changes key by key and no editor action is
        // sent until the user presses that key.
        field.onEditorAction(action == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_SEARCH : action);
        return null;
    }

    /** A swipe up by one screen on the first list or scroll view (popup or dialog first) that can go further down. */
    private String scroll() {
        Activity activity = top();
        List<Dialog> dialogs = dialogs(activity);
        View root = dialogs.isEmpty() ? activity.getWindow().getDecorView() : window(dialogs);
        View cover = cover(root, null);
        View target = scrollable(cover != null ? cover : root);
        if (target == null) return "(nothing on screen scrolls further down)";
        if (target instanceof AbsListView) ((AbsListView) target).scrollListBy(target.getHeight());
        else target.scrollBy(0, target.getHeight());
        return null;
    }

    private static View scrollable(View v) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v.canScrollVertically(1)) return v;
        if (!(v instanceof ViewGroup)) return null;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View found = scrollable(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private void back() {
        if (permission != null) {
            answer(false);
            return;
        }
        if (resultFor != null) { // back from the other app to the one that asked for its result
            Intent request = resultFor;
            resultFor = null;
            shadowOf(resultFrom).receiveResult(request, Activity.RESULT_CANCELED, null);
            return;
        }
        Activity activity = top();
        List<Dialog> dialogs = dialogs(activity);
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        KeyEvent up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
        if (dialogs.isEmpty()) {
            activity.dispatchKeyEvent(down);
            activity.dispatchKeyEvent(up);
        } else {
            Dialog dialog = dialogs.get(dialogs.size() - 1);
            dialog.dispatchKeyEvent(down);
            dialog.dispatchKeyEvent(up);
        }
    }

    private String location(String arg) {
        // Both the GPS and the network provider get the same fix, with a 10 m accuracy and the
        // current time; on a device each provider reports fixes of its own. A latitude or
        // longitude that does not parse throws, and that ends the whole run.
        String[] parts = arg.split("[\\s,]+");
        if (parts.length < 2) return "(location LAT LON)";
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(manager);
        shadow.setLocationEnabled(true);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(Double.parseDouble(parts[0]));
            fix.setLongitude(Double.parseDouble(parts[1]));
            fix.setAccuracy(10);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadow.setProviderEnabled(provider, true);
            shadow.setLastKnownLocation(provider, fix);
            shadow.simulateLocation(fix);
        }
        return null;
    }

    /** The phone reports no connection (what the app checks itself); the stand-in server still answers. */
    private String offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        return null;
    }

    /** The phone's connection: on Wi-Fi or on mobile data only (as it starts). */
    private String network(String arg) {
        boolean wifi = arg.equals("wifi");
        if (!wifi && !arg.equals("mobile")) return "(network wifi|mobile)";
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo w = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        NetworkInfo m = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(manager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, w);
        shadowOf(manager).setActiveNetworkInfo(wifi ? w : m);
        return null;
    }

    private String answer(boolean allow) {
        if (permission == null) return "(no permission request on screen)";
        String[] names = permission.requestedPermissions;
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) shadowOf(app).grantPermissions(names);
        else shadowOf(app).denyPermissions(names);
        int code = permission.requestCode;
        permission = null;
        // As the system's answer does, the activity may ask again afterwards.
        ReflectionHelpers.setField(Activity.class, permissionFrom, "mHasCurrentPermissionsRequest", false);
        permissionFrom.onRequestPermissionsResult(code, names, results);
        return null;
    }

    private void push(String arg) throws Exception {
        int brace = arg.indexOf('{');
        String text = (brace < 0 ? arg : arg.substring(0, brace)).trim().replaceAll("^\"(.*)\"$", "$1");
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(pkg);
        if (!text.isEmpty()) message.putExtra("message", text);
        if (brace >= 0) message.putExtra("ef", arg.substring(brace).trim());
        startService(message);
    }

    private String notification() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = notifications.size() - 1; i >= 0; i--) {
            Notification n = notifications.get(i);
            for (StatusBarNotification posted : shadowOf(manager).getActiveNotifications()) {
                if (posted.getNotification() != n) continue;
                if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) manager.cancel(posted.getTag(), posted.getId());
                PendingIntent tap = n.contentIntent;
                Intent target = tap == null ? null : shadowOf(tap).getSavedIntent();
                if (target != null && (target.getComponent() != null || target.getAction() != null)) tap.send();
                return null;
            }
        }
        return "(no notification)";
    }

    /** The shown page follows a link (relative to the page's address): its WebViewClient decides, else the page loads it. */
    private String link(String url) {
        WebView web = web();
        if (web == null) return "(no web page on screen)";
        String base = addresses.get(web);
        String target = base == null || url.contains(":") ? url : java.net.URI.create(base).resolve(url).toString();
        WebViewClient client = shadowOf(web).getWebViewClient();
        if (client == null || !client.shouldOverrideUrlLoading(web, target)) web.loadUrl(target);
        return null;
    }

    /** The shown page's script calls a method of an object the app put on the page (addJavascriptInterface). */
    private String js(String arg) throws Exception {
        String[] words = arg.split("\\s+", 2);
        int dot = words[0].indexOf('.');
        WebView web = web();
        Object target = web == null || dot < 0 ? null : shadowOf(web).getJavascriptInterface(words[0].substring(0, dot));
        if (target == null) return "(the page has no script object " + words[0] + ")";
        for (java.lang.reflect.Method m : target.getClass().getMethods()) {
            if (m.getName().equals(words[0].substring(dot + 1)) && m.isAnnotationPresent(android.webkit.JavascriptInterface.class)
                    && m.getParameterCount() == (words.length > 1 ? 1 : 0)) {
                // Only public methods marked @JavascriptInterface with zero or one parameter are
                // found, and the argument always goes in as the raw String after the name. A page
                // script on Android can also pass numbers or booleans and call methods with more
                // parameters.
                if (words.length > 1) m.invoke(target, words[1]);
                else m.invoke(target);
                return null;
            }
        }
        return "(no script method " + words[0] + ")";
    }

    /** The last web view shown on the top activity. */
    private WebView web() {
        List<WebView> webs = new ArrayList<>();
        webViews(top().getWindow().getDecorView(), webs);
        return webs.isEmpty() ? null : webs.get(webs.size() - 1);
    }

    // ---- the phone's part between commands

    /** Runs the app until it rests: the main looper, background work, its timers up to a few seconds, and what it starts. */
    private void settle() throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long budget = VIRTUAL_MS, start = now(), lastWork = start;
        while (now() - start < REAL_CAP_MS) {
            boolean work = false;
            if (!looper.isIdle()) {
                looper.idle();
                work = true;
            }
            if (events()) work = true;
            if (work) {
                lastWork = now();
                continue;
            }
            if (busy()) {
                lastWork = now();
            } else if (now() - lastWork >= 50) {
                long next = looper.getNextScheduledTaskTime().toMillis();
                long wait = next - SystemClock.uptimeMillis();
                // Delayed tasks run only while their wait fits the VIRTUAL_MS budget left for this
                // command. A task posted further ahead waits for the idle steps of later commands,
                // whereas on Android timers fire as real time passes, with or without user input.
                if (next > 0 && wait <= budget) {
                    long step = Math.min(Math.max(wait, 100), budget);
                    looper.idleFor(Duration.ofMillis(step));
                    budget -= step;
                    lastWork = now();
                    continue;
                }
                if (now() - lastWork >= QUIET_MS) break;
            }
            Thread.sleep(10);
        }
        for (ActivityController<? extends Activity> c : stack) layout(c.get().getWindow().getDecorView(), true);
        for (Dialog d : dialogs(top())) layout(d.getWindow().getDecorView(), false);
    }

    private static long now() {
        return Instant.now().toEpochMilli();
    }

    private static boolean busy() {
        Executor pool = AsyncTask.THREAD_POOL_EXECUTOR;
        return pool instanceof ThreadPoolExecutor
                && (((ThreadPoolExecutor) pool).getActiveCount() > 0 || !((ThreadPoolExecutor) pool).getQueue().isEmpty());
    }

    /** Handles what the app asked of the phone since the last look; true if anything was started or ended. */
    private boolean events() throws Exception {
        boolean did = false;
        ShadowApplication shadow = shadowOf(app);
        ShadowActivity.IntentForResult started;
        while ((started = shadow.getNextStartedActivityForResult()) != null) {
            open(started.intent, started.requestCode, top());
            did = true;
        }
        Intent service;
        while ((service = shadow.getNextStartedService()) != null) {
            startService(service);
            did = true;
        }
        did |= reap();
        List<Toast> shown = shadow.getShownToasts();
        while (toasts < shown.size()) events.add("toast: " + toastText(shown.get(toasts++)));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (StatusBarNotification posted : shadowOf(manager).getActiveNotifications()) {
            Notification n = posted.getNotification();
            if (!seen.add(n)) continue;
            notifications.add(n);
            events.add("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " — "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        Activity activity = top();
        if (activity != null) {
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request != null && seen.add(request)) {
                boolean granted = true;
                for (String name : request.requestedPermissions) {
                    granted &= activity.checkSelfPermission(name) == PackageManager.PERMISSION_GRANTED;
                }
                permission = request;
                permissionFrom = activity;
                if (granted) answer(true); // the system asks no one for what is already granted
                did = true;
            }
            List<WebView> webs = new ArrayList<>();
            webViews(activity.getWindow().getDecorView(), webs);
            for (WebView web : webs) did |= load(web);
        }
        return did;
    }

    /** Plays a web view's part for a new load: the page "loads" at once, a script call is noted. */
    private boolean load(WebView web) {
        ShadowWebView shadow = shadowOf(web);
        Object[] now = {shadow.getLastLoadedUrl(), shadow.getLastLoadDataWithBaseURL(), shadow.getLastLoadData()};
        Object[] before = loads.getOrDefault(web, new Object[3]);
        loads.put(web, now);
        boolean did = false;
        for (int i = 0; i < now.length; i++) {
            if (now[i] == null || now[i].equals(before[i])) continue;
            did = true;
            String url = i == 0 ? (String) now[0] : i == 1 ? ((ShadowWebView.LoadDataWithBaseURL) now[1]).baseUrl : null;
            if (url != null && url.startsWith("javascript:")) {
                events.add("script: " + url.substring("javascript:".length()));
                continue;
            }
            if (url != null) addresses.put(web, url);
            String data = i == 1 ? ((ShadowWebView.LoadDataWithBaseURL) now[1]).data : i == 2 ? ((ShadowWebView.LoadData) now[2]).data : null;
            // The page counts as loaded at once: nothing is fetched for a URL, and the printed
            // page is the URL itself, or the given HTML reduced to text. onPageStarted (with a
            // null favicon) and onPageFinished then fire back to back. A real WebView fetches the
            // content and can report errors in between.
            pages.put(web, data == null ? url : (url == null || url.isEmpty() ? "" : url + " ") + "html: " + plain(data));
            WebViewClient client = shadow.getWebViewClient();
            if (client != null) {
                client.onPageStarted(web, url, null);
                client.onPageFinished(web, url);
            }
        }
        return did;
    }

    private static String plain(String html) {
        String text = html.replaceAll("(?s)<(script|style).*?</\\1>", " ").replaceAll("<[^>]*>", " ")
                .replace("&nbsp;", " ").replace("&amp;", "&").replaceAll("\\s+", " ").trim();
        return text.length() > 400 ? text.substring(0, 400) + "…" : text;
    }

    private static String toastText(Toast toast) {
        try {
            Field text = ShadowToast.class.getDeclaredField("text");
            text.setAccessible(true);
            return String.valueOf(text.get(Shadow.extract(toast)));
        } catch (ReflectiveOperationException e) {
            return ShadowToast.getTextOfLatestToast();
        }
    }

    // ---- activities and services

    /** Shows an activity the app started, as Android would; an intent for another app is printed. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void open(Intent intent, int requestCode, Activity from) throws Exception {
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) return; // shown as the permission request
        ActivityInfo info = activityInfo(intent);
        if (info == null) {
            events.add("intent: " + describe(intent));
            if (requestCode >= 0 && from != null) {
                resultFor = intent;
                resultFrom = from;
            }
            return;
        }
        int flags = intent.getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) close(stack.remove(stack.size() - 1));
        } else if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            int at = stack.size() - 1;
            while (at >= 0 && !stack.get(at).get().getClass().getName().equals(info.name)) at--;
            if (at >= 0) {
                while (stack.size() > at + 1) close(stack.remove(stack.size() - 1));
                boolean singleTop = (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || info.launchMode != ActivityInfo.LAUNCH_MULTIPLE;
                if (singleTop) {
                    ActivityController<? extends Activity> same = stack.get(at);
                    same.newIntent(intent);
                    resume(same);
                    return;
                }
                close(stack.remove(at));
            }
        }
        Activity below = top();
        // The activity below is paused and stopped before the new one is created. On Android the
        // previous activity is paused first, but it is stopped only once the new one is showing.
        if (below != null && stopped.add(below)) stack.get(stack.size() - 1).pause().stop();
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(info.name);
        // Without CLEAR_TOP or CLEAR_TASK, each start builds a fresh instance on top, whatever the
        // manifest launch mode or FLAG_ACTIVITY_SINGLE_TOP says. Android would instead hand the
        // intent to a singleTop activity already on top through onNewIntent.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity((Class) type, intent).setup();
        stack.add(controller);
        if (requestCode >= 0 && from != null) requesters.put(controller.get(), from);
    }

    private ActivityInfo activityInfo(Intent intent) throws Exception {
        PackageManager pm = app.getPackageManager();
        ComponentName component = intent.getComponent();
        if (component != null) {
            try {
                return pkg.equals(component.getPackageName()) ? pm.getActivityInfo(component, 0) : null;
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        for (ResolveInfo r : pm.queryIntentActivities(intent, 0)) {
            if (pkg.equals(r.activityInfo.packageName)) return r.activityInfo;
        }
        return null;
    }

    /** Destroys finished activities; the one below the top comes back (with the result it asked for). */
    private boolean reap() {
        boolean did = false, topGone = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            Activity activity = c.get();
            if (!activity.isFinishing() && !activity.isDestroyed()) continue;
            topGone |= i == stack.size() - 1;
            stack.remove(i);
            close(c);
            Activity requester = requesters.remove(activity);
            if (requester != null && stack.contains(controllerOf(requester))) {
                ShadowActivity result = shadowOf(activity);
                shadowOf(requester).receiveResult(activity.getIntent(), result.getResultCode(), result.getResultIntent());
            }
            did = true;
        }
        if (topGone && !stack.isEmpty()) resume(stack.get(stack.size() - 1));
        return did;
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> c : stack) if (c.get() == activity) return c;
        return null;
    }

    private void resume(ActivityController<? extends Activity> c) {
        if (stopped.remove(c.get())) c.restart().resume().postResume();
    }

    private void close(ActivityController<? extends Activity> c) {
        Activity activity = c.get();
        if (activity.isDestroyed()) return;
        if (!stopped.remove(activity)) c.pause().stop();
        c.destroy();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void startService(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        String name = null;
        if (component != null) {
            if (pkg.equals(component.getPackageName())) name = component.getClassName();
        } else {
            ResolveInfo r = app.getPackageManager().resolveService(intent, 0);
            if (r != null && pkg.equals(r.serviceInfo.packageName)) name = r.serviceInfo.name;
        }
        // Every start builds and creates a new service instance, running onCreate before each
        // onStartCommand, with start ids counting up across all services, and no instance is ever
        // destroyed. Android keeps one running instance per service and calls only onStartCommand
        // for later starts.
        if (name != null) Robolectric.buildService((Class) Class.forName(name), intent).create().startCommand(0, ++startIds);
    }

    // ---- the screen

    private void show() {
        Activity activity = top();
        if (activity == null) {
            out.println("== (app closed) ==");
            flushEvents();
            return;
        }
        out.println("== " + activity.getClass().getSimpleName() + " ==");
        List<View> views = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        View root = activity.getWindow().getDecorView();
        skip = cover(root, null);
        collect(root, views, titles);
        skip = null;
        if (!titles.isEmpty()) out.println("title: " + String.join(" / ", titles));
        Menu menu = menu(activity);
        List<String> items = new ArrayList<>();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && item.getTitle() != null && item.getTitle().length() > 0) items.add(item.getTitle().toString());
        }
        if (!items.isEmpty()) out.println("menu: " + String.join(" | ", items));
        print(views, "");
        View popup = cover(root, null);
        if (popup != null) {
            out.println("popup:");
            List<View> inPopup = new ArrayList<>();
            collect(popup, inPopup, null);
            print(inPopup, "  ");
        }
        for (Dialog dialog : dialogs(activity)) {
            out.println("dialog:");
            List<View> inDialog = new ArrayList<>();
            collect(dialog.getWindow().getDecorView(), inDialog, null);
            print(inDialog, "  ");
        }
        if (permission != null) {
            out.println("permission request: " + String.join(", ", permission.requestedPermissions) + "  [allow] [deny]");
        }
        flushEvents();
    }

    private void flushEvents() {
        for (String event : events) out.println(event);
        events.clear();
    }

    /** One line per text; the texts of one list row, or of one horizontal bar, on one line. */
    private void print(List<View> views, String indent) {
        StringBuilder line = null;
        Object group = null;
        for (View v : views) {
            String text = label(v);
            if (text == null) continue;
            Object key = group(v);
            if (line != null && key != null && key == group) {
                line.append(" | ").append(text);
                continue;
            }
            if (line != null) out.println(line);
            boolean row = key instanceof View && isList(((View) key).getParent());
            boolean marked = row && (((View) key).isSelected() || ((View) key).isActivated());
            line = new StringBuilder(indent).append(row ? marked ? "* " : "- " : "").append(text.replace("\n", "\n" + indent));
            group = key;
        }
        if (line != null) out.println(line);
    }

    private String label(View v) {
        if (v instanceof WebView) return pages.containsKey(v) ? "web: " + pages.get(v) : null;
        if (v instanceof VideoView) return "video: " + shadowOf((VideoView) v).getVideoURIString() + (((VideoView) v).isPlaying() ? " (playing)" : "");
        String mark = v.isSelected() && !(v.getParent() instanceof View && ((View) v.getParent()).isSelected()) ? "*" : "";
        if (v instanceof EditText) {
            EditText field = (EditText) v;
            return "[input: " + (field.length() > 0 ? field.getText() : "(" + field.getHint() + ")") + "]";
        }
        if (v instanceof CompoundButton) {
            return (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") + ((TextView) v).getText() + mark;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            if (text == null || text.toString().trim().isEmpty()) return null;
            return v instanceof Button ? "[" + text + "]" + mark : text.toString().trim() + mark;
        }
        return "[" + v.getContentDescription() + "]" + mark;
    }

    /** Depth-first, the shown views with something to read or tap; with titles, a toolbar's texts go there instead. */
    private void collect(View v, List<View> views, List<String> titles) {
        if (v.getVisibility() != View.VISIBLE || v == skip) return;
        if (titles != null && (v instanceof Toolbar || v instanceof android.widget.Toolbar)) {
            List<View> inside = new ArrayList<>();
            collect(v, inside, null);
            for (View t : inside) {
                String text = t instanceof Button || t.getClass().getSimpleName().contains("ActionMenuItemView") ? null : label(t);
                if (t instanceof TextView && text != null) titles.add(text);
            }
            return;
        }
        CharSequence description = v.getContentDescription();
        if (v instanceof TextView || v instanceof WebView || v instanceof VideoView) {
            views.add(v);
            return;
        }
        Object row = group(v); // in a list row, a described image shows its state (selected) even if the row takes the tap
        boolean inRow = row instanceof View && isList(((View) row).getParent());
        if (description != null && description.length() > 0 && (v.isClickable() || inRow)) views.add(v);
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), views, titles);
        }
    }

    /** The topmost clickable view laid over the whole of its parent's other children (a popup's backdrop), if any. */
    private static View cover(View v, View found) {
        if (v.getVisibility() != View.VISIBLE || !(v instanceof ViewGroup)) return found;
        ViewGroup group = (ViewGroup) v;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (i > 0 && child.getVisibility() == View.VISIBLE && child.isClickable() && child.getLeft() == 0 && child.getTop() == 0
                    && child.getWidth() == group.getWidth() && child.getHeight() == group.getHeight()) found = child;
            found = cover(child, found);
        }
        return found;
    }

    private static void webViews(View v, List<WebView> webs) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof WebView) webs.add((WebView) v);
        else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) webViews(((ViewGroup) v).getChildAt(i), webs);
        }
    }

    /** The list row a view sits in, else the horizontal bar it sits in, else null. */
    private static Object group(View v) {
        for (View x = v; x.getParent() instanceof View; x = (View) x.getParent()) {
            if (isList(x.getParent())) return x;
        }
        ViewParent parent = v.getParent();
        return parent instanceof LinearLayout && ((LinearLayout) parent).getOrientation() == LinearLayout.HORIZONTAL ? parent : null;
    }

    private static boolean isList(ViewParent parent) {
        return parent instanceof AdapterView;
    }

    private static void layout(View root, boolean fill) {
        if (root.getWidth() > 0 && !root.isLayoutRequested()) return;
        DisplayMetrics screen = root.getResources().getDisplayMetrics();
        int mode = fill ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST;
        root.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, mode), View.MeasureSpec.makeMeasureSpec(screen.heightPixels, mode));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
    }

    /** The showing dialogs of the activity, oldest first. */
    private static List<Dialog> dialogs(Activity activity) {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && owner(d) == activity) shown.add(d);
        }
        return shown;
    }

    private static Activity owner(Dialog dialog) {
        Context c = dialog.getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    private static View window(List<Dialog> dialogs) {
        return dialogs.get(dialogs.size() - 1).getWindow().getDecorView();
    }

    private static Menu menu(Activity activity) {
        List<View> all = new ArrayList<>();
        toolbars(activity.getWindow().getDecorView(), all);
        return all.isEmpty() ? null : ((Toolbar) all.get(0)).getMenu();
    }

    private static void toolbars(View v, List<View> found) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof Toolbar) found.add(v);
        else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) toolbars(((ViewGroup) v).getChildAt(i), found);
        }
    }

    private static MenuItem menuItem(Activity activity, String text) {
        Menu menu = menu(activity);
        List<MenuItem> items = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible() && item.isEnabled() && item.getTitle() != null) {
                items.add(item);
                titles.add(item.getTitle().toString());
            }
        }
        int at = best(titles, text);
        return at < 0 ? null : items.get(at);
    }

    /** The view showing the text: the same text, else the same ignoring case, else containing it. */
    private View find(List<View> views, String text) {
        List<String> labels = new ArrayList<>();
        for (View v : views) {
            CharSequence shown = v instanceof EditText ? null : v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
            labels.add(shown == null ? "" : shown.toString().trim());
        }
        int at = best(labels, text);
        return at < 0 ? null : views.get(at);
    }

    private static int best(List<String> labels, String text) {
        for (int pass = 0; pass < 3; pass++) {
            for (int i = 0; i < labels.size(); i++) {
                String label = labels.get(i);
                if (pass == 0 ? label.equals(text) : pass == 1 ? label.equalsIgnoreCase(text)
                        : label.toLowerCase().contains(text.toLowerCase())) return i;
            }
        }
        return -1;
    }

    /** A tap on a link in a text: the link's own click, when the tapped text is the link's. */
    private static boolean link(View view, String text) {
        if (!(view instanceof TextView) || !(((TextView) view).getText() instanceof Spanned)) return false;
        Spanned shown = (Spanned) ((TextView) view).getText();
        for (ClickableSpan span : shown.getSpans(0, shown.length(), ClickableSpan.class)) {
            if (shown.subSequence(shown.getSpanStart(span), shown.getSpanEnd(span)).toString().trim().equalsIgnoreCase(text.trim())) {
                span.onClick(view);
                return true;
            }
        }
        return false;
    }

    /** A tap: the view's own click, else its list row's item click, else the nearest ancestor that takes clicks; a disabled one takes it and does nothing. */
    private static void click(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable() && !v.isEnabled()) return;
            if (v.hasOnClickListeners() || v instanceof CompoundButton) {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable()) {
                v.performClick();
                return;
            }
        }
    }

    /** An intent for another app, as text: action, data, type, component and extras. */
    private static String describe(Intent intent) {
        StringBuilder b = new StringBuilder(intent.getAction() == null ? "(no action)" : intent.getAction());
        if (intent.getData() != null) b.append(" data=").append(intent.getData());
        if (intent.getType() != null) b.append(" type=").append(intent.getType());
        if (intent.getComponent() != null) b.append(" component=").append(intent.getComponent().flattenToShortString());
        Bundle extras = intent.getExtras();
        if (extras != null && !extras.isEmpty()) {
            b.append(" extras={");
            String sep = "";
            for (String key : new TreeSet<>(extras.keySet())) {
                Object value = extras.get(key);
                b.append(sep).append(key).append('=').append(value instanceof Intent ? "{" + describe((Intent) value) + "}"
                        : value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
                sep = ", ";
            }
            b.append('}');
        }
        return b.toString();
    }
}
