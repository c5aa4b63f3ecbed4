/*
 * Finds the emoji font provider among the installed content providers and turns it into an
 * EmojiFontConfig whose loader asks that provider for the font. Only providers of system apps are
 * taken. The provider package's signatures go into the FontRequest as its one certificate set.
 */
package compat;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;

import androidx.core.provider.FontRequest;
import androidx.emoji2.text.EmojiFontConfig;
import androidx.emoji2.text.FontRequestLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EmojiFontProviders {
    private EmojiFontProviders() {
    }

    /**
     * The emoji font configuration of the system's emoji font provider, or null when no such
     * provider is installed.
     */
    public static EmojiFontConfig createFontConfig(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("androidx.content.action.LOAD_EMOJI_FONT");
        // Each provider that answers the LOAD_EMOJI_FONT action is checked in the order the
        // package manager returns them, and the first that qualifies wins.
        for (ResolveInfo info : packageManager.queryIntentContentProviders(intent, 0)) {
            ProviderInfo provider = info.providerInfo;
            if (provider == null || provider.applicationInfo == null
                    || (provider.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                // Providers with no provider or application info, or from non-system apps, are
                // skipped.
                continue;
            }
            try {
                Signature[] signatures = packageManager.getPackageInfo(
                        provider.packageName, PackageManager.GET_SIGNATURES).signatures;
                List<byte[]> certificates = new ArrayList<>();
                for (Signature signature : signatures) {
                    certificates.add(signature.toByteArray());
                }
                FontRequest request = new FontRequest(provider.authority, provider.packageName,
                        "emojicompat-emoji-font", Collections.singletonList(certificates));
                return new EmojiFontConfig(new FontRequestLoader(context, request));
            } catch (PackageManager.NameNotFoundException e) {
                // The provider went away: look at the next one.
            }
        }
        // When no provider is installed or none qualifies, emoji font loading gets no config.
        return null;
    }
}
