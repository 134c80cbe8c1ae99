/*
 * Runs PlaybackTask directly on the test thread, with Device.serve giving the stream of what the
 * program sends, so each run's sends can be read back and counted.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import app.core.main.GameView;

import java.io.DataInputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The repeat command's sends, read from a loopback socket. No program runs.
 */
public class PlaybackTaskTest {
    private static DataInputStream sent;

    @BeforeClass
    public static void device() throws Exception {
        Device.init();
        sent = Device.serve();
    }

    @Test
    public void repeatStopsAfterItsCountOrAtOnceWithHp0OrOffTheGameScreen() throws Exception {
        GameView.currentScreen = GameWorld.getInstance();
        Player.current().hp = 10;
        // With hp above 0 and the game world on screen, a count of 3 sends 77 exactly three times.
        // With hp 0, or with another screen current, nothing is sent.
        new PlaybackTask(new RepeatCommand("77", 3)).run();
        for (int i = 0; i < 3; i++) {
            assertEquals("77", Device.frame(sent, 15).readUTF());
        }
        Device.nothingSent(sent);
        Player.current().hp = 0;
        new PlaybackTask(new RepeatCommand("77", 3)).run();
        Device.nothingSent(sent);
        Player.current().hp = 10;
        GameView.currentScreen = new MenuScreen();
        new PlaybackTask(new RepeatCommand("77", 3)).run();
        Device.nothingSent(sent);
    }
}
