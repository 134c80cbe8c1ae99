package app.core;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts once per test run the server stand-in from stubs/ on port 19129, then the program
 * (GameMidlet) in the headless emulator against it. Each line the stand-in prints is kept.
 */
public final class Fixture {
    public static final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
    private static Process server;

    public static void start() throws Exception {
        start("src/test/resources/test.jad");
    }

    /** As start(), with the program's settings read from this JAD file. */
    public static synchronized void start(String jad) throws Exception {
        if (server != null) {
            return;
        }
        server = new ProcessBuilder("java", "stubs/StubServer.java", "19129").redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), "UTF-8"));
        String line;
        while ((line = out.readLine()) != null && !line.contains("listening")) {
        }
        Thread reader = new Thread(() -> {
            try {
                for (String next; (next = out.readLine()) != null; ) {
                    lines.add(next);
                }
            } catch (Exception e) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        // No off-time (default 3:00 GMT+7) cuts the tests' connection unless a test sets one.
        BotConfig.offHour = -1;
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "app.core.main.GameMidlet",
                "--propertiesjad", jad});
        await(() -> Player.ready && GameState.mapId == 1 && GameWorld.monsters.size() > 0);
    }

    /** Waits up to 30 s for the condition. */
    public static boolean await(BooleanSupplier condition) {
        return await(condition, 30000L);
    }

    public static boolean await(BooleanSupplier condition, long ms) {
        long start = System.currentTimeMillis();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() - start > ms) {
                return false;
            }
            BotConfig.sleep(50L);
        }
        return true;
    }

    /** Waits up to 60 s for the stand-in to print a command starting with prefix, after line from. */
    public static int awaitCommand(int from, String prefix) {
        return awaitCommand(from, prefix, 60000L);
    }

    public static int awaitCommand(int from, String prefix, long ms) {
        await(() -> indexOf(from, prefix) >= 0, ms);
        return indexOf(from, prefix);
    }

    /** Waits up to ms for each command in this order after line from; returns the last one's line. */
    public static int inOrder(int from, long ms, String... prefixes) {
        int at = from - 1;
        for (String prefix : prefixes) {
            at = awaitCommand(at + 1, prefix, ms);
            if (at < 0) {
                throw new AssertionError("no " + prefix);
            }
        }
        return at;
    }

    public static int indexOf(int from, String prefix) {
        synchronized (lines) {
            for (int i = from; i < lines.size(); i++) {
                if (lines.get(i).startsWith("CMD " + prefix)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** Stops any running mode and brings the player back alive to map 1 zone 0 at 100,200. */
    public static void home() {
        Automation.halt();
        BotConfig.sleep(300L);
        if (Player.current().hp <= 0) {
            Network.instance().requestRespawn();
            GameState.refresh();
        }
        if (GameState.mapId != 1) {
            GameState.travelTo(1);
        }
        if (GameState.zone != 0) {
            Network.instance().changeZone(0, -1);
            GameState.refresh();
        }
        Player.moveTo(100, 200);
        await(() -> GameWorld.monsters.size() > 0);
    }
}
