/*
 * Holds one GeoInjectorPlugin reference in a final field.
 */
package com.fenbetro.gateway.plugins;

public final class GeoInjectorHolder {
    public final GeoInjectorPlugin plugin;

    public GeoInjectorHolder(GeoInjectorPlugin geoInjectorPlugin) {
        this.plugin = geoInjectorPlugin;
    }
}
