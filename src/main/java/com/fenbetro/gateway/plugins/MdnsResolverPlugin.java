package com.fenbetro.gateway.plugins;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Minimal mDNS resolver. Sends a DNS A-record query to the mDNS multicast
 * group (224.0.0.251:5353, or the address and port of plugins.MdnsResolver in the
 * Capacitor config) and parses the response. No external dependencies.
 */
@CapacitorPlugin(name = "MdnsResolver")
public class MdnsResolverPlugin extends Plugin {

    private static final String TAG = "MdnsResolver";

    /**
     * Builds a one-question query with all-zero ID and flags; labels are written as length byte
     * plus UTF-8 bytes, e.g. "gateway.local" gives 7 "gateway" 5 "local" 0.
     */
    private byte[] buildMdnsQuery(String hostname) {
        // Build a minimal DNS query packet for A record
        ByteBuffer buf = ByteBuffer.allocate(512);
        // Header
        buf.putShort((short) 0); // Transaction ID
        buf.putShort((short) 0); // Flags (standard query)
        buf.putShort((short) 1); // Questions: 1
        buf.putShort((short) 0); // Answer RRs
        buf.putShort((short) 0); // Authority RRs
        buf.putShort((short) 0); // Additional RRs

        // Question: encode hostname as DNS labels
        String[] parts = hostname.split("\\.");
        for (String part : parts) {
            byte[] bytes = part.getBytes(StandardCharsets.UTF_8);
            // A label over 63 bytes would set the top length bits and read back as a compression
            // pointer.
            buf.put((byte) bytes.length);
            buf.put(bytes);
        }
        buf.put((byte) 0); // End of name

        buf.putShort((short) 1); // Type A
        buf.putShort((short) 1); // Class IN

        // Copies only the bytes written so far, so the packet carries none of the unused 512-byte
        // buffer.
        byte[] result = new byte[buf.position()];
        buf.flip();
        buf.get(result);
        return result;
    }

    /**
     * Returns the first A record whose owner name matches hostname case-insensitively, or null
     * when there is none or the packet is not a response.
     */
    private String parseMdnsResponse(byte[] data, int len, String hostname) {
        if (len < 12) return null;
        ByteBuffer buf = ByteBuffer.wrap(data, 0, len);

        buf.getShort(); // Transaction ID
        int flags = buf.getShort();
        // The top flag bit (QR) marks a response; our own multicast query loops back to this
        // socket and is dropped here.
        if ((flags & 0x8000) == 0) return null; // Not a response

        // Counts are unsigned 16-bit, so they are masked to keep values over 32767 from going
        // negative.
        int qCount = buf.getShort() & 0xFFFF;
        int aCount = buf.getShort() & 0xFFFF;
        buf.getShort(); // NS count
        buf.getShort(); // AR count

        // Skip question section
        for (int i = 0; i < qCount; i++) {
            skipName(buf);
            buf.getShort(); // Type
            buf.getShort(); // Class
        }

        // Parse answers
        for (int i = 0; i < aCount; i++) {
            String name = readName(buf, data);
            int type = buf.getShort() & 0xFFFF;
            buf.getShort(); // Class
            buf.getInt(); // TTL
            int rdLen = buf.getShort() & 0xFFFF;

            // Only a 4-byte type-1 record is read as IPv4; anything else is skipped by its rdLen.
            if (type == 1 && rdLen == 4 && name.equalsIgnoreCase(hostname)) {
                // A record
                int a = buf.get() & 0xFF;
                int b = buf.get() & 0xFF;
                int c = buf.get() & 0xFF;
                int d = buf.get() & 0xFF;
                return a + "." + b + "." + c + "." + d;
            } else {
                // Skip rdata
                for (int j = 0; j < rdLen; j++) buf.get();
            }
        }
        return null;
    }

    /**
     * Follows compression pointers, at most 10 jumps, so a pointer loop cannot spin forever.
     */
    private String readName(ByteBuffer buf, byte[] data) {
        StringBuilder sb = new StringBuilder();
        int depth = 0;
        int safePos = -1;
        while (buf.hasRemaining() && depth < 10) {
            int len = buf.get() & 0xFF;
            if (len == 0) break;
            if ((len & 0xC0) == 0xC0) {
                // Compression pointer — jump to offset
                if (safePos == -1) safePos = buf.position() + 1;
                // The offset is the low 14 bits of the two bytes, e.g. 0xC0 0x0C gives 12, the
                // name just after the header.
                int offset = ((len & 0x3F) << 8) | (buf.get() & 0xFF);
                buf.position(offset);
                depth++;
                continue;
            }
            if (sb.length() > 0) sb.append('.');
            byte[] label = new byte[len];
            buf.get(label);
            sb.append(new String(label, StandardCharsets.UTF_8));
        }
        // Without this the answer parse would continue from wherever the last jump left off.
        if (safePos != -1) buf.position(safePos);
        return sb.toString();
    }

    /**
     * Returns the first matching address heard before timeoutMs elapses, or null on timeout or any
     * error.
     */
    private String resolveMdns(String hostname, int timeoutMs) {
        WifiManager wifi = (WifiManager) getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // Android filters incoming multicast unless a multicast lock is held, so replies would
        // never reach the socket.
        WifiManager.MulticastLock lock = wifi.createMulticastLock("gateway-mdns");
        lock.setReferenceCounted(true);
        lock.acquire();

        MulticastSocket socket = null;
        try {
            InetAddress group = InetAddress.getByName(getConfig().getString("address", "224.0.0.251"));
            int port = getConfig().getInt("port", 5353);
            // Binding the group's port is needed to hear responses sent to the multicast group
            // rather than back to the sender; a unicast responder answers the sender's own port.
            socket = new MulticastSocket(group.isMulticastAddress() ? port : 0);
            socket.setSoTimeout(timeoutMs);
            if (group.isMulticastAddress()) socket.joinGroup(group);

            byte[] query = buildMdnsQuery(hostname);
            DatagramPacket sendPkt = new DatagramPacket(query, query.length, group, port);
            socket.send(sendPkt);

            byte[] buf = new byte[1024];
            DatagramPacket recvPkt = new DatagramPacket(buf, buf.length);
            long deadline = System.currentTimeMillis() + timeoutMs;
            // Non-matching packets do not reset the wait; the overall deadline bounds the loop
            // even if traffic keeps arriving.
            while (System.currentTimeMillis() < deadline) {
                try {
                    socket.receive(recvPkt);
                    String ip = parseMdnsResponse(buf, recvPkt.getLength(), hostname);
                    if (ip != null) {
                        Log.i(TAG, "Resolved " + hostname + " -> " + ip);
                        return ip;
                    }
                } catch (SocketTimeoutException e) {
                    break;
                } catch (RuntimeException e) {
                    // A truncated or malformed packet from another device is skipped.
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "mDNS resolve failed", e);
        } finally {
            if (socket != null) {
                try { socket.close(); } catch (Exception ignored) {}
            }
            // Released in finally so the lock is freed on every exit path, including an early
            // return with an address.
            if (lock.isHeld()) lock.release();
        }
        return null;
    }

    private void skipName(ByteBuffer buf) {
        while (buf.hasRemaining()) {
            int len = buf.get() & 0xFF;
            if (len == 0) return;
            if ((len & 0xC0) == 0xC0) { buf.get(); return; } // Pointer
            for (int i = 0; i < len; i++) buf.get();
        }
    }

    @PluginMethod
    public void resolve(PluginCall call) {
        // Defaults to "gateway.example" and 3000 ms when the caller omits them.
        String hostname = call.getString("hostname", "gateway.example");
        int timeout = call.getInt("timeout", 3000);

        // Strip a trailing dot from a fully qualified name
        String mdnsName = hostname.endsWith(".") ?
                hostname.substring(0, hostname.length() - 1) : hostname;

        // Resolution blocks up to the timeout, so it runs off the plugin thread; the call is
        // settled from that worker thread.
        new Thread(() -> {
            String ip = resolveMdns(mdnsName, timeout);
            if (ip != null) {
                JSObject result = new JSObject();
                result.put("ip", ip);
                call.resolve(result);
            } else {
                call.reject("Could not resolve " + mdnsName);
            }
        }).start();
    }
}
