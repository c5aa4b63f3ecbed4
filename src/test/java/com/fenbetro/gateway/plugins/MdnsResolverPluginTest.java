package com.fenbetro.gateway.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenbetro.gateway.AppHarness;
import com.fenbetro.gateway.MainActivity;
import com.fenbetro.gateway.ShadowRecordingWebView;
import com.fenbetro.gateway.ShadowServiceWorkerController;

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
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowServiceWorkerController.class, ShadowRecordingWebView.class})
public class MdnsResolverPluginTest {
    private DatagramSocket responder;
    private final List<String> asked = new CopyOnWriteArrayList<>();
    private MainActivity activity;

    /**
     * Answers each query on 127.0.0.1 as a noisy network would: a query carrying a known answer
     * (10.6.6.6), then a response with an AAAA record, an A record for another name and, unless
     * the name starts with "missing", the A record 10.1.2.3 whose owner is a compression pointer
     * to the question.
     */
    @Before
    public void setUp() throws Exception {
        responder = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[512];
            while (!responder.isClosed()) {
                try {
                    DatagramPacket query = new DatagramPacket(buffer, buffer.length);
                    responder.receive(query);
                    String name = readName(buffer);
                    asked.add(name);
                    byte[] question = Arrays.copyOfRange(buffer, 12, query.getLength());
                    byte[] pointer = {(byte) 0xC0, 12};
                    byte[] other = {5, 'o', 't', 'h', 'e', 'r', 5, 'l', 'o', 'c', 'a', 'l', 0};
                    send(query, packet(0, question, record(pointer, 1, 10, 6, 6, 6)));
                    send(query, packet(0x8400, question, record(pointer, 28, new byte[16]), record(other, 1, 10, 9, 9, 9),
                            name.startsWith("missing") ? new byte[0] : record(pointer, 1, 10, 1, 2, 3)));
                } catch (Exception e) {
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

    private void send(DatagramPacket query, byte[] packet) throws Exception {
        responder.send(new DatagramPacket(packet, packet.length, query.getSocketAddress()));
    }

    private static byte[] packet(int flags, byte[] question, byte[]... answers) throws Exception {
        int count = (int) Arrays.stream(answers).filter(answer -> answer.length > 0).count();
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        packet.write(new byte[] {0, 0, (byte) (flags >> 8), (byte) flags, 0, 1, 0, (byte) count, 0, 0, 0, 0});
        packet.write(question);
        for (byte[] answer : answers) {
            packet.write(answer);
        }
        return packet.toByteArray();
    }

    private static byte[] record(byte[] owner, int type, int... data) throws Exception {
        byte[] bytes = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            bytes[i] = (byte) data[i];
        }
        return record(owner, type, bytes);
    }

    private static byte[] record(byte[] owner, int type, byte[] data) throws Exception {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(owner);
        record.write(new byte[] {0, (byte) type, 0, 1, 0, 0, 0, 120, 0, (byte) data.length});
        record.write(data);
        return record.toByteArray();
    }

    private static String readName(byte[] packet) {
        StringBuilder name = new StringBuilder();
        for (int i = 12; packet[i] != 0; i += packet[i] + 1) {
            name.append(name.length() > 0 ? "." : "").append(new String(packet, i + 1, packet[i], StandardCharsets.UTF_8));
        }
        return name.toString();
    }

    @Test
    public void resolveAnswersTheAddressOfTheAskedName() {
        String answer = AppHarness.call(activity, "MdnsResolver", "resolve", "{\"hostname\":\"Gateway.local.\",\"timeout\":2000}");
        assertTrue(answer, answer.contains("\"success\":true") && answer.contains("\"ip\":\"10.1.2.3\""));
        assertEquals("Gateway.local", asked.get(0));

        answer = AppHarness.call(activity, "MdnsResolver", "resolve", "{}");
        assertTrue(answer, answer.contains("\"ip\":\"10.1.2.3\""));
        assertEquals("gateway.example", asked.get(1));
    }

    @Test
    public void aNameNobodyAnswersIsRejected() {
        String answer = AppHarness.call(activity, "MdnsResolver", "resolve", "{\"hostname\":\"missing.local\",\"timeout\":300}");
        assertTrue(answer, answer.contains("Could not resolve missing.local"));
    }
}
