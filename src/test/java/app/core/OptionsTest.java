/*
 * Fixture starts the program only once per run, so options.jad takes effect only if this class is
 * the first to call it.
 */
package app.core;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The bot's own options, read at start from options.jad, against the server stand-in.
 */
public class OptionsTest {
    @BeforeClass
    public static void start() throws Exception {
        Fixture.start("src/test/resources/options.jad");
    }

    @Test
    public void walkModeAttacksFromEachPointInTurnTheZoneListIsFollowedAndNothingIsPickedUp() {
        Fixture.home();
        int from = Fixture.lines.size();
        // The left button starts walk mode, which is expected to move to 40,200 and attack, then
        // move to 300,200 and attack. Then, with walkMode off, a massacre task must visit zones 2,
        // 0 and 2, never zone 1, and no PICKUP may appear anywhere in the log.
        GameWorld.getInstance().leftButton.perform();
        try {
            Fixture.inOrder(from, 60000L, "MOVE 40 200", "ATTACK", "MOVE 300 200", "ATTACK");
            Fixture.home();
            BotConfig.walkMode = false;
            from = Fixture.lines.size();
            MassacreTask task = new MassacreTask();
            task.setTarget(1, 1, 2);
            Automation.start(task);
            Fixture.inOrder(from, 90000L, "ZONE 2", "ZONE 0", "ZONE 2");
            assertEquals(-1, Fixture.indexOf(from, "ZONE 1"));
            assertEquals(-1, Fixture.indexOf(0, "PICKUP"));
        } finally {
            Automation.halt();
        }
    }
}
