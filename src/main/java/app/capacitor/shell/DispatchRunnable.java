/*
 * Runnable that routes on mode to one of several small actions, reading its two Object slots as
 * the types that mode expects. The actions cover ending the splash's pre-draw hold, attaching a
 * back-invoker observer, bringing the launch splash view forward before its fade, handing queued
 * native-to-JS messages to the eval bridge, chaining a serial executor, passing on a Typeface or
 * an event, timing out a GATT connection and adding a scan result to a list. If a mode and its
 * argument types do not match, run() fails with ClassCastException.
 */
package app.capacitor.shell;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanResult;
import android.graphics.Typeface;
import android.view.ViewGroup;

import androidx.activity.BackInvokerObserver;
import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedDispatcher;

import bluetooth.DeviceScanList;
import bluetooth.GattSession;

import checks.Checks;

import com.getcapacitor.cordova.MockCordovaWebViewImpl;

import eventdata.EventData;

import events.EventSink;

import host.SerialExecutor;

import launchsplash.SplashViewProvider;

import org.apache.cordova.NativeToJsMessageQueue;

import support.DecorViewHelper;

import widget.TypefaceCallback;

public final class DispatchRunnable implements Runnable {
    public final Object first;
    public final Object second;
    public final int mode;

    public DispatchRunnable(int mode, Object first, Object second) {
        this.mode = mode;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            // PreDrawListener posts mode 0 after showDuration. Only with autoHide does it clear
            // showing and detach the listener. Without autoHide the listener stays attached and
            // keeps cancelling draws.
            case 0:
                PreDrawListener preDrawListener = (PreDrawListener) this.first;
                if (((SplashRequest) this.second).autoHide) {
                    SplashHost splashHost = (SplashHost) preDrawListener.owner;
                    splashHost.showing = false;
                    splashHost.preDrawListener = null;
                    splashHost.contentView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                    return;
                }
                return;
            case 1:
                ComponentActivity lifecycleOwner = (ComponentActivity) this.first;
                OnBackPressedDispatcher dispatcher = (OnBackPressedDispatcher) this.second;
                // The observer is added to the activity's lifecycle, so it receives that
                // activity's later lifecycle events together with the dispatcher.
                lifecycleOwner.getLifecycle().addObserver(new BackInvokerObserver(0, dispatcher, lifecycleOwner));
                return;
            case 2:
                ViewGroup container = (ViewGroup) this.first;
                Checks.checkParameter("$container", container);
                container.endViewTransition(null);
                throw null;
            case 3:
                DecorViewHelper decorViewHelper = (DecorViewHelper) this.first;
                SplashAnimator splashAnimator = (SplashAnimator) this.second;
                ((SplashViewProvider) decorViewHelper.payload).getView().bringToFront();
                splashAnimator.animateHide(decorViewHelper);
                return;
            case 4:
                ((MockCordovaWebViewImpl.CapacitorEvalBridgeMode) this.first).onNativeToJsMessageAvailable((NativeToJsMessageQueue) this.second);
                return;
            case 5:
                SerialExecutor serialExecutor = (SerialExecutor) this.first;
                Runnable runnable = (Runnable) this.second;
                try {
                    runnable.run();
                    return;
                } finally {
                    // The finally block calls scheduleNext even when the task throws, so one
                    // failing task does not stall the tasks queued behind it.
                    serialExecutor.scheduleNext();
                }
            case 6:
                ((TypefaceCallback) this.first).onTypeface((Typeface) this.second);
                return;
            case 7:
                ((EventSink) this.first).deliver((EventData) this.second);
                return;
            case 8:
                GattSession session = (GattSession) this.first;
                BluetoothGatt bluetoothGatt = (BluetoothGatt) this.second;
                // A connection timeout resets state to 0, disconnects and closes the Gatt handle
                // when there is one, then runs cleanup and reports "Connection timeout." for the
                // "connect" operation.
                session.state = 0;
                // When no BluetoothGatt was obtained, both calls are skipped, but cleanup and the
                // report still run.
                if (bluetoothGatt != null) {
                    bluetoothGatt.disconnect();
                }
                if (bluetoothGatt != null) {
                    bluetoothGatt.close();
                }
                session.cleanup();
                session.report("connect", "Connection timeout.");
                return;
            default:
                // Builds a label such as "[00:11:22:33:44:55] Unknown" for a device with no name,
                // adds it to entries and refreshes the adapter when one is attached. A device seen
                // in several results is added once per result.
                DeviceScanList scanList = (DeviceScanList) this.first;
                ScanResult scanResult = (ScanResult) this.second;
                String address = scanResult.getDevice().getAddress();
                String name = scanResult.getDevice().getName();
                if (name == null) {
                    name = "Unknown";
                }
                String label = "[" + address + "] " + name;
                scanList.entries.add(label);
                if (scanList.adapter != null) {
                    scanList.adapter.notifyDataSetChanged();
                    return;
                }
                return;
        }
    }
}
