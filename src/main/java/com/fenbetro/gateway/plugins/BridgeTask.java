package com.fenbetro.gateway.plugins;

import com.getcapacitor.PluginCall;

/**
 * Runnable whose plugin and extra are cast by taskType: 0 expects a FenbetroDeviceInterface and
 * String, any other value a NavigatorPlugin and PluginCall.
 */
public final class BridgeTask implements Runnable {

    public final int taskType;
    public final Object plugin;
    public final String url;
    public final Object screenProfile;

    public BridgeTask(Object target, String str, Object extra, int i) {
        this.taskType = i;
        this.plugin = target;
        this.url = str;
        this.screenProfile = extra;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0:
                DeviceApiPlugin.FenbetroDeviceInterface.doOpenSettings((DeviceApiPlugin.FenbetroDeviceInterface) this.plugin, this.url, (String) this.screenProfile);
                break;
            default:
                NavigatorPlugin.loadUrlFromTask((NavigatorPlugin) this.plugin, this.url, (PluginCall) this.screenProfile);
                break;
        }
    }
}
