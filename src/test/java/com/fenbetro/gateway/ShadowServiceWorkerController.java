/*
 * Gives Robolectric a ServiceWorkerController whose settings are null and whose client setter does
 * nothing.
 */
package com.fenbetro.gateway;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no service worker controller; the bridge only sets its client.
 */
@Implements(ServiceWorkerController.class)
public class ShadowServiceWorkerController {
    @Implementation
    protected static ServiceWorkerController getInstance() {
        // Each getInstance call builds a new controller, and nothing it is given is kept.
        return new ServiceWorkerController() {
            @Override
            public ServiceWorkerWebSettings getServiceWorkerWebSettings() {
                // A caller asking for service worker settings gets null, so only setting the
                // client works.
                return null;
            }

            @Override
            public void setServiceWorkerClient(ServiceWorkerClient client) {
            }
        };
    }
}
