package com.fenbetro.gateway.plugins;

import com.getcapacitor.PluginCall;

/**
 * Runnable whose plugin and call are cast by taskType: 0 expects a FenbetroDeviceInterface and
 * String, any other value a NavigatorPlugin and PluginCall.
 */
public final class BridgeTask implements Runnable {

    public final int taskType;
    public final Object plugin;
    public final String url;
    public final Object call;

    public BridgeTask(Object plugin, String url, Object call, int taskType) {
        this.taskType = taskType;
        this.plugin = plugin;
        this.url = url;
        this.call = call;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0:
                DeviceApiPlugin.FenbetroDeviceInterface.doOpenSettings((DeviceApiPlugin.FenbetroDeviceInterface) this.plugin, this.url, (String) this.call);
                break;
            default:
                NavigatorPlugin.loadUrlFromTask((NavigatorPlugin) this.plugin, this.url, (PluginCall) this.call);
                break;
        }
    }
}
