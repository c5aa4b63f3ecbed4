/*
 * Runnable that defers one device action to whichever thread runs it, passing the device and
 * callback id unchanged to a static helper on FenbetroDeviceInterface.
 */
package com.fenbetro.gateway.plugins;

public final class DeviceCommandTask implements Runnable {

    public final int taskType;
    public final DeviceApiPlugin.FenbetroDeviceInterface device;
    public final String callbackId;

    public DeviceCommandTask(int taskType, DeviceApiPlugin.FenbetroDeviceInterface device, String callbackId) {
        this.taskType = taskType;
        this.device = device;
        this.callbackId = callbackId;
    }

    @Override
    public final void run() {
        // Type 0 calls doOpenWifiSettings, 1 calls doGetScreenBrightness, and every other value,
        // negatives included, falls to doOpenHotspotSettings.
        switch (this.taskType) {
            case 0:
                DeviceApiPlugin.FenbetroDeviceInterface.doOpenWifiSettings(this.device, this.callbackId);
                return;
            case 1:
                DeviceApiPlugin.FenbetroDeviceInterface.doGetScreenBrightness(this.device, this.callbackId);
                return;
            default:
                DeviceApiPlugin.FenbetroDeviceInterface.doOpenHotspotSettings(this.device, this.callbackId);
                return;
        }
    }
}
