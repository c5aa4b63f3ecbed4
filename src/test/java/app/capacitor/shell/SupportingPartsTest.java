/*
 * Exercises the app's helper classes one group at a time under Robolectric. Each test drives a
 * helper directly and checks its effect on a real or recording collaborator. Every test appends
 * what it observes to the shared seen list and then asserts on fixed positions in that list, so
 * the order of steps inside a test matters. JUnit builds a fresh instance for each test, so seen
 * starts empty every time. One test launches MainActivity through AppHarness and reads evaluated
 * scripts from ShadowRecordingWebView.SCRIPTS.
 */
package app.capacitor.shell;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanResult;
import android.content.ClipDescription;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.ContentInfo;
import android.view.WindowInsetsController;
import android.widget.ArrayAdapter;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.result.ActivityResult;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.emoji2.text.EmojiFontLoader;

import app.compat.back.HandlerExecutor;
import app.compat.back.WindowBackHelper;

import bluetooth.DeviceScanList;
import bluetooth.GattSession;

import com.fenbetro.gateway.AppHarness;
import com.fenbetro.gateway.MainActivity;
import com.fenbetro.gateway.ShadowRecordingWebView;
import com.getcapacitor.JSObject;
import com.getcapacitor.MessageHandler;
import com.getcapacitor.PluginCall;
import com.getcapacitor.cordova.MockCordovaWebViewImpl;
import com.getcapacitor.plugin.SystemBars;

import concurrent.direct.DirectExecutor;

import eventdata.EventData;

import host.SerialExecutor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import loading.LoadCallback;

import org.apache.cordova.NativeToJsMessageQueue;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import support.DecorViewHelper;

import widget.ContentReceiverView;

@RunWith(RobolectricTestRunner.class)
public class SupportingPartsTest {
    /**
     * Collects results in the order they arrive, and later assertions index into it (seen.get(1),
     * subList(2, 4)), so adding an earlier entry shifts every later check.
     */
    private final List<Object> seen = new ArrayList<>();

    @Test
    public void executorsPostRunDirectlyAndRunSeriallyInOrder() {
        var main = new Handler(Looper.getMainLooper());
        // With 0 as the second argument the task is posted to the main looper rather than run at
        // once, so seen stays empty until AppHarness.idle() drains the looper.
        new HandlerExecutor(main, 0).execute(() -> seen.add("posted"));
        assertTrue(seen.isEmpty());
        AppHarness.idle();
        assertEquals(List.of("posted"), seen);
        // A null task is refused with NullPointerException whether the second argument is 0 or 1.
        assertThrows(NullPointerException.class, () -> new HandlerExecutor(main, 0).execute(null));
        assertThrows(NullPointerException.class, () -> new HandlerExecutor(main, 1).execute(null));
        var thread = new HandlerThread("quit");
        thread.start();
        var quit = new Handler(thread.getLooper());
        // After the thread quits, its handler refuses posts: the executor built with 1 turns that
        // into RejectedExecutionException, while the one built with 2 returns without throwing.
        thread.quit();
        assertThrows(RejectedExecutionException.class, () -> new HandlerExecutor(quit, 1).execute(() -> { }));
        new HandlerExecutor(quit, 2).execute(() -> { });
        // DirectExecutor runs the task on the calling thread, so seen.get(1) is the test thread
        // itself.
        DirectExecutor.INSTANCE.execute(() -> seen.add(Thread.currentThread()));
        assertSame(Thread.currentThread(), seen.get(1));

        ArrayDeque<Runnable> pending = new ArrayDeque<>();
        // The deque stands in for the executor underneath: each task SerialExecutor hands down is
        // only queued, and the test runs it by hand.
        var serial = new SerialExecutor(pending::add);
        serial.execute(() -> {
            seen.add("first");
            throw new IllegalStateException("first failed");
        });
        serial.execute(() -> seen.add("second"));
        // The second task is held back while the first is still queued, so only one task has been
        // handed down so far.
        assertEquals(1, pending.size());
        // The first task's exception reaches the caller, yet the next poll still finds the second
        // task, so a failing task does not stall the ones behind it.
        assertThrows(IllegalStateException.class, () -> pending.poll().run());
        pending.poll().run();
        assertEquals(List.of("first", "second"), seen.subList(2, 4));
    }

    @Test
    public void backCallbacksReachTheActivitysDispatcher() {
        ActivityController<ComponentActivity> controller = Robolectric.buildActivity(ComponentActivity.class);
        ComponentActivity activity = controller.get();
        var dispatcher = new OnBackPressedDispatcher();
        // When the runnable is run before the activity is created, the dispatcher's
        // invokedDispatcher field stays null; after controller.setup() the same field holds the
        // activity's window back dispatcher.
        new DispatchRunnable(1, activity, dispatcher).run();
        assertNull(ReflectionHelpers.getField(dispatcher, "invokedDispatcher"));
        controller.setup();
        OnBackInvokedDispatcher back = WindowBackHelper.getBackDispatcher(activity);
        assertSame(back, ReflectionHelpers.getField(dispatcher, "invokedDispatcher"));

        OnBackInvokedCallback callback = () -> { };
        // Records each call as text, so the assertion can check both the priority and that the
        // very same callback object was passed through.
        var recording = new OnBackInvokedDispatcher() {
            public void registerOnBackInvokedCallback(int priority, OnBackInvokedCallback registered) {
                seen.add("register " + priority + (registered == callback));
            }

            public void unregisterOnBackInvokedCallback(OnBackInvokedCallback unregistered) {
                seen.add("unregister " + (unregistered == callback));
            }
        };
        WindowBackHelper.registerBackCallback(recording, callback);
        WindowBackHelper.unregisterBackCallback(recording, callback);
        // registerBackCallback registers with priority 0, and unregister receives the same
        // callback.
        assertEquals(List.of("register 0true", "unregister true"), seen);
        // A null argument fails with a NullPointerException whose message names the missing
        // argument, "dispatcher" or "callback".
        assertTrue(assertThrows(NullPointerException.class, () -> WindowBackHelper.registerBackCallback(null, callback)).getMessage().contains("dispatcher"));
        assertTrue(assertThrows(NullPointerException.class, () -> WindowBackHelper.unregisterBackCallback(recording, null)).getMessage().contains("callback"));

        var bundle = new Bundle();
        bundle.putParcelable("result", new ActivityResult(7, null));
        // getParcelableCompat reads the ActivityResult back out of the bundle, and result code 7
        // survives the round trip.
        assertEquals(7, ((ActivityResult) WindowBackHelper.getParcelableCompat("result", bundle)).getResultCode());
    }

    @Test
    public void keyboardContentGoesToTheReceivingView() {
        var activity = Robolectric.setupActivity(ComponentActivity.class);
        var view = new ContentReceiverView(activity);
        // When takeAll[0] is true, the listener consumes the whole payload by returning null; when
        // it is false, the listener returns the payload unchanged, meaning nothing was taken.
        boolean[] takeAll = {true};
        view.setOnReceiveContentListener(new String[] {"image/*"}, (v, payload) -> {
            seen.add(payload);
            return takeAll[0] ? null : payload;
        });
        var content = new InputContentInfoCompat(Uri.parse("content://keyboard/cat.png"),
                new ClipDescription("cat", new String[] {"image/png"}), Uri.parse("https://example.com/cat"));
        var extras = new Bundle();
        extras.putString("from", "keyboard");
        var listener = new InputContentListener(view);

        // With flag 0 the listener gets a ContentInfo whose clip URI, label, link URI and
        // input-method source come from the keyboard content, and the caller's extras bundle is
        // passed on as the same object; commitContent answers true because everything was
        // consumed.
        assertTrue(listener.commitContent(new DecorViewHelper(content), 0, extras));
        var received = (ContentInfo) seen.get(0);
        assertEquals("content://keyboard/cat.png cat https://example.com/cat " + ContentInfo.SOURCE_INPUT_METHOD, received.getClip().getItemAt(0).getUri()
                + " " + received.getClip().getDescription().getLabel() + " " + received.getLinkUri() + " " + received.getSource());
        assertSame(extras, received.getExtras());

        takeAll[0] = false;
        // With flag 1 and nothing consumed, commitContent answers false, and the listener gets a
        // copy of the extras that also carries the wrapped InputContentInfo under the androidx
        // key, while the caller's bundle gains no such key.
        assertFalse(listener.commitContent(new DecorViewHelper(content), 1, extras));
        Bundle copied = ((ContentInfo) seen.get(1)).getExtras();
        assertEquals("keyboard", copied.getString("from"));
        assertSame(content.unwrap(), copied.getParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO"));
        assertFalse(extras.containsKey("androidx.core.view.extra.INPUT_CONTENT_INFO"));

        // Swaps the content's URI token for a proxy whose every method throws SecurityException.
        ReflectionHelpers.setField(content.unwrap(), "mUriToken", java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {com.android.internal.inputmethod.IInputContentUriToken.class}, (proxy, method, args) -> {
                    throw new SecurityException("refused");
                }));
        // With the token refusing, commitContent with flag 1 answers false and the listener is not
        // called, so seen keeps its two entries.
        assertFalse(listener.commitContent(new DecorViewHelper(content), 1, extras));
        assertEquals(2, seen.size());
    }

    @Test
    public void handOffsReportDeliverAndList() {
        var session = new GattSession();
        // State 2 is set only so that the reset to 0 below can be seen.
        session.state = 2;
        session.waiters.put("connect", seen::add);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(device);
        // Given the session and a GATT handle, the runnable built with 8 closes the handle, sets
        // the state to 0 and gives the "connect" waiter an EventData whose message is "Connection
        // timeout.".
        new DispatchRunnable(8, session, gatt).run();
        assertEquals(0, session.state);
        assertTrue(shadowOf(gatt).isClosed());
        assertEquals("Connection timeout.", ((EventData) seen.get(0)).message);
        session.waiters.put("write", seen::add);
        // DispatchTask hands the "Written." message to the waiter registered under "write".
        new DispatchTask(session, "write", "Written.", 4).run();
        assertEquals("Written.", ((EventData) seen.get(1)).message);

        var event = new EventData("k", "m");
        // The runnables built with 7 and 6 each pass their argument straight to the given
        // callback, so the same EventData and Typeface objects land in seen.
        new DispatchRunnable(7, (events.EventSink) seen::add, event).run();
        new DispatchRunnable(6, (widget.TypefaceCallback) seen::add, Typeface.MONOSPACE).run();
        assertEquals(List.of(event, Typeface.MONOSPACE), seen.subList(2, 4));

        var scanList = new DeviceScanList();
        // The first result is handled while adapter is still null and the device has no name, yet
        // it is still listed as "Unknown". Naming the device and scanning again adds a second
        // entry for the same address instead of replacing the first.
        new DispatchRunnable(9, scanList, new ScanResult(device, null, -50, 0)).run();
        scanList.adapter = new ArrayAdapter<>(RuntimeEnvironment.getApplication(), 0, scanList.entries);
        shadowOf(device).setName("Gateway");
        new DispatchRunnable(9, scanList, new ScanResult(device, null, -50, 0)).run();
        assertEquals(List.of("[00:11:22:33:44:55] Unknown", "[00:11:22:33:44:55] Gateway"), scanList.entries);
    }

    @Test
    public void emojiFontLoadReportsAMissingProviderAndShutsItsExecutorDown() {
        // Core size 0, at most one thread, and idle threads kept for one second.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
        // No emoji font provider is available here, so the task reports the failure through
        // onFailed with that message and shuts the executor down afterwards.
        new DispatchTask(new EmojiFontLoader(RuntimeEnvironment.getApplication()), new LoadCallback() {
            public void onLoaded(Typeface typeface) {
                seen.add(typeface);
            }

            public void onFailed(Throwable throwable) {
                seen.add(throwable.getMessage());
            }
        }, executor, 1).run();
        assertEquals(List.of("EmojiCompat font provider not available on this device."), seen);
        assertTrue(executor.isShutdown());
    }

    @Test
    public void capacitorAndCordovaHandOffsReachTheBridgeAndWebView() {
        MainActivity activity = AppHarness.launch().get();
        var messages = (MessageHandler) shadowOf(AppHarness.webView(activity)).getJavascriptInterface("androidBridge");
        // Calls the Navigator plugin's loadUrl through a PluginCall with callback id 41.
        // AppHarness.answer then waits until the page is answered for that id before the loaded
        // URL is checked.
        new SplashShowTask(activity.getBridge(), activity.getBridge().getPlugin("Navigator"), "loadUrl",
                new PluginCall(messages, "Navigator", "41", "loadUrl", new JSObject().put("url", "http://10.0.0.7/")), 1).run();
        AppHarness.answer(activity, "41");
        assertEquals("http://10.0.0.7/", shadowOf(AppHarness.webView(activity)).getLastLoadedUrl());

        var bars = (SystemBars) activity.getBridge().getPlugin("SystemBars").getInstance();
        // Runs SystemBars setStyle with style LIGHT, which must set the light navigation bars flag
        // on the window's insets controller.
        new SplashShowTask(bars, "", "", new PluginCall(messages, "SystemBars", "42", "setStyle", new JSObject().put("style", "LIGHT")), 2).run();
        WindowInsetsController insets = activity.getWindow().getInsetsController();
        assertTrue((insets.getSystemBarsAppearance() & WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS) != 0);

        MockCordovaWebViewImpl cordova = ReflectionHelpers.getField(activity.getBridge(), "cordovaWebView");
        // Evaluates a script through the Cordova web view held by the bridge.
        new DispatchTask(cordova, "window.evaluated = 1", null, 3).run();
        // A queue whose only bridge mode is a no-op mode at index 0, holding one script that the
        // Capacitor evaluation mode must then deliver to the WebView.
        var queue = new NativeToJsMessageQueue();
        queue.addBridgeMode(new NativeToJsMessageQueue.NoOpBridgeMode());
        queue.setBridgeMode(0);
        queue.addJavaScript("window.queued = 2");
        new DispatchRunnable(4, new MockCordovaWebViewImpl.CapacitorEvalBridgeMode(AppHarness.webView(activity),
                ReflectionHelpers.getField(cordova, "cordova")), queue).run();
        // Draining the main looper lets the posted evaluations run before SCRIPTS is checked. The
        // queued script is matched with contains rather than as a whole entry.
        AppHarness.idle();
        assertTrue(ShadowRecordingWebView.SCRIPTS.contains("window.evaluated = 1"));
        assertTrue(ShadowRecordingWebView.SCRIPTS.stream().anyMatch(script -> script.contains("window.queued = 2")));
    }
}
