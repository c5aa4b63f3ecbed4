package com.fenbetro.gateway.plugins;

import static org.junit.Assert.*;

import com.fenbetro.gateway.AppHarness;
import com.fenbetro.gateway.MainActivity;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MdnsResolverPluginTest {
    private DatagramSocket responder;
    private final List<String> asked = new CopyOnWriteArrayList<>();
    private MainActivity activity;

    // Answers each query on 127.0.0.1 as a noisy network would: a query carrying a known answer, a
    // response pointing past its end, then a response with an AAAA record, an A record for another
    // name and, unless the name starts with "missing", the A record 10.1.2.3 whose owner points to
    // the question.
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the plugin's
        // configuration.
        responder = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        var thread = new Thread(() -> {
            byte[] buffer = new byte[512];
            while (!responder.isClosed()) {
                try {
                    var query = new DatagramPacket(buffer, buffer.length);
                    responder.receive(query);
                    String name = readName(buffer);
                    asked.add(name);
                    // Everything after the 12-byte header is the question, echoed back in each
                    // reply.
                    byte[] question = Arrays.copyOfRange(buffer, 12, query.getLength());
                    // A compression pointer to offset 12, where the question's name starts.
                    byte[] pointer = {(byte) 0xC0, 12};
                    byte[] other = {5, 'o', 't', 'h', 'e', 'r', 5, 'l', 'o', 'c', 'a', 'l', 0};
                    // Flags 0 leave the response bit clear, so this packet is a query even though
                    // it carries the answer 6.6.6.6.
                    send(query, 0, question, record(pointer, 1, 10, 6, 6, 6));
                    // Flags 0x8400 mark an authoritative response, but its owner points to offset
                    // 99, beyond the end of the packet.
                    send(query, 0x8400, question, record(new byte[] {(byte) 0xC0, 99}, 1, 10, 6, 6, 6));
                    byte[] aaaa = record(pointer, 28, new int[16]);
                    byte[] otherName = record(other, 1, 10, 9, 9, 9);
                    if (name.startsWith("missing")) {
                        send(query, 0x8400, question, aaaa, otherName);
                    } else {
                        send(query, 0x8400, question, aaaa, otherName, record(pointer, 1, 10, 1, 2, 3));
                    }
                } catch (Exception e) {
                    // receive fails once tearDown closes the socket, which ends the thread.
                    return;
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        activity = AppHarness.launch().get();
        activity.getBridge().getConfig().getPluginConfiguration("MdnsResolver").getConfigJSON()
                .put("address", "127.0.0.1").put("port", responder.getLocalPort());
    }

    @After
    public void tearDown() {
        responder.close();
    }

    private void send(DatagramPacket query, int flags, byte[] question, byte[]... answers) throws Exception {
        var packet = new ByteArrayOutputStream();
        // Header: id 0, then only the high byte of flags (0x8400 gives 0x84, 0x00), one question,
        // and answers.length answers held in a single byte.
        packet.write(new byte[] {0, 0, (byte) (flags >> 8), 0, 0, 1, 0, (byte) answers.length, 0, 0, 0, 0});
        packet.write(question);
        for (byte[] answer : answers) {
            packet.write(answer);
        }
        responder.send(new DatagramPacket(packet.toByteArray(), packet.size(), query.getSocketAddress()));
    }

    private static byte[] record(byte[] owner, int type, int... data) throws Exception {
        var record = new ByteArrayOutputStream();
        record.write(owner);
        // Class 1, a TTL of 120 seconds and a one-byte data length follow. Each int of data
        // becomes one byte, so record(pointer, 1, 10, 1, 2, 3) encodes the A record 10.1.2.3.
        record.write(new byte[] {0, (byte) type, 0, 1, 0, 0, 0, 120, 0, (byte) data.length});
        Arrays.stream(data).forEach(record::write);
        return record.toByteArray();
    }

    private static String readName(byte[] packet) {
        var name = new StringBuilder();
        // Walks length-prefixed labels from offset 12 until a zero length, so 7 Gateway 5 local 0
        // reads as Gateway.local.
        for (int i = 12; packet[i] != 0; i += packet[i] + 1) {
            name.append(name.length() > 0 ? "." : "").append(new String(packet, i + 1, packet[i], StandardCharsets.UTF_8));
        }
        return name.toString();
    }

    @Test
    public void resolveAnswersTheAddressOfTheAskedNameOrRejects() {
        String answer = AppHarness.call(activity, "MdnsResolver", "resolve", "{\"hostname\":\"Gateway.local.\",\"timeout\":2000}");
        assertTrue(answer, answer.contains("\"success\":true") && answer.contains("\"ip\":\"10.1.2.3\""));
        // The trailing dot is dropped from the name sent, and its case is kept.
        assertEquals("Gateway.local", asked.get(0));

        answer = AppHarness.call(activity, "MdnsResolver", "resolve", "{}");
        assertTrue(answer, answer.contains("\"ip\":\"10.1.2.3\""));
        // Without a hostname, the resolver asks for gateway.example.
        assertEquals("gateway.example", asked.get(1));

        answer = AppHarness.call(activity, "MdnsResolver", "resolve", "{\"hostname\":\"missing.local\",\"timeout\":300}");
        assertTrue(answer, answer.contains("Could not resolve missing.local"));
    }
}
