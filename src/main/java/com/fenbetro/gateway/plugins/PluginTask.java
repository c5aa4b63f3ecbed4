/*
 * Runnable carrying a script string to a plugin: taskType 0 casts it to DeviceApiPlugin for
 * evaluateJsInWebView, any other value to GeoInjectorPlugin for evaluateScript, so the plugin must
 * match its type.
 */
package com.fenbetro.gateway.plugins;

import com.getcapacitor.Plugin;

public final class PluginTask implements Runnable {

    public final int taskType;
    public final Plugin plugin;
    public final String js;

    public PluginTask(Plugin plugin, String js, int taskType) {
        this.taskType = taskType;
        this.plugin = plugin;
        this.js = js;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 0:
                DeviceApiPlugin.evaluateJsInWebView((DeviceApiPlugin) this.plugin, this.js);
                break;
            default:
                GeoInjectorPlugin.evaluateScript((GeoInjectorPlugin) this.plugin, this.js);
                break;
        }
    }
}
