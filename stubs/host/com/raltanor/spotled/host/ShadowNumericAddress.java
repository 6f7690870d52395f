package com.raltanor.spotled.host;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for Android's numeric-host check (libcore InetAddressUtils, getaddrinfo with
 * AI_NUMERICHOST), test-side only. Robolectric's own shadow resolves the name, so "localhost"
 * counts as an IP address there, and the OSS SDK then refuses the "https://localhost:port" end
 * point of BackendServer ("endpoint should not be format with https://ip"). Like Android, this
 * accepts only IPv4/IPv6 literals and never looks a name up. Use it with
 * {@code @Config(shadows = ShadowNumericAddress.class)} or robolectric.properties
 * {@code shadows=com.raltanor.spotled.host.ShadowNumericAddress}.
 */
@Implements(className = "libcore.net.InetAddressUtils", isInAndroidSdk = false)
public class ShadowNumericAddress {

    @Implementation
    protected static InetAddress parseNumericAddressNoThrow(String address) {
        if (address == null) return null;
        boolean ipv4 = address.matches("\\d{1,3}(\\.\\d{1,3}){3}");
        if (ipv4) {
            for (String part : address.split("\\.")) {
                if (Integer.parseInt(part) > 255) return null;
            }
        }
        boolean ipv6 = address.indexOf(':') >= 0 && address.matches("[0-9A-Fa-f:.]+(%[\\w.]+)?");
        if (!ipv4 && !ipv6) return null;
        try {
            // A literal is parsed without any lookup.
            return InetAddress.getByName(address);
        } catch (UnknownHostException e) {
            return null;
        }
    }
}
