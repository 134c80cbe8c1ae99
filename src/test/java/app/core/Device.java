package app.core;

import app.core.main.GameView;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import javax.microedition.lcdui.Font;

/**
 * MicroEmulator's default device without a MIDlet, the fonts and a 176 x 220 screen: enough for
 * the classes whose static state needs the device, with no frame loop running.
 */
public final class Device {
    private static boolean ready;

    public static synchronized void init() throws Exception {
        if (ready) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        java.lang.reflect.Field emulator = org.microemu.app.Headless.class.getDeclaredField("emulator");
        emulator.setAccessible(true);
        ((org.microemu.app.Common) emulator.get(new org.microemu.app.Headless())).initParams(new java.util.ArrayList<>(Arrays.asList("--rms", "memory")),
                new org.microemu.app.util.DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                org.microemu.device.j2se.J2SEDevice.class);
        Callback.menuFont = new Callback(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0xFFFFFF);
        Callback.chatFont = new Callback(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0xE0E0A0);
        GameView.screenWidth = 176;
        GameView.screenHeight = 220;
        ready = true;
    }

    /**
     * Connects Network to a loopback socket and returns what it sends: frames of a type byte, an
     * unsigned short length and the payload.
     */
    public static DataInputStream serve() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            Network.host = "127.0.0.1";
            Network.port = server.getLocalPort();
            if (!Network.instance().connect()) {
                throw new IllegalStateException("no connection");
            }
            Socket socket = server.accept();
            socket.setSoTimeout(5000);
            return new DataInputStream(socket.getInputStream());
        }
    }

    /** Asserts that nothing more was sent: the next frame is a marker sent now. */
    public static void nothingSent(DataInputStream in) throws Exception {
        Network.instance().stopMoving();
        if (in.readUnsignedByte() != 2 || in.readUnsignedShort() != 0) {
            throw new AssertionError("something was sent");
        }
    }

    /** Skips frames up to the next one of this type and returns its payload. */
    public static DataInputStream frame(DataInputStream in, int type) throws Exception {
        while (true) {
            int t = in.readUnsignedByte();
            byte[] payload = new byte[in.readUnsignedShort()];
            in.readFully(payload);
            if (t == type) {
                return new DataInputStream(new java.io.ByteArrayInputStream(payload));
            }
        }
    }
}
