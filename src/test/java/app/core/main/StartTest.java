/*
 * Drives the running app with simulated key presses on the shared canvas and checks the screens,
 * popups, automation tasks and settings that result. Fixture.start runs once for the whole class,
 * so every test works on the same live app, and some tests call Fixture.home before pressing keys.
 * press, type and save are the only ways input reaches the app. Effects that arrive later, such as
 * display switches, task state, logged server commands and effect ticks, are polled with
 * Fixture.await rather than asserted at once.
 */
package app.core.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.core.Automation;
import app.core.BotConfig;
import app.core.CanvasHolder;
import app.core.DualChoiceScreen;
import app.core.Fixture;
import app.core.GameWorld;
import app.core.MassacreTask;
import app.core.MessageBox;
import app.core.PkSettingsForm;
import app.core.Player;
import app.core.TimerSettingsForm;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The start and the screens a user reaches from the game screen's soft keys, driven by key
 * presses on the canvas.
 */
public class StartTest {
    @BeforeClass
    public static void start() throws Exception {
        Fixture.start();
    }

    /**
     * The key goes straight to the canvas's keyPressed, and the 150 ms sleep gives the app time to
     * handle it before the next key or assert.
     */
    private static void press(int code) {
        CanvasHolder.canvas.keyPressed(code);
        BotConfig.sleep(150L);
    }

    /**
     * Each character's code is sent as a key code, so "x1" presses 'x' and then '1'.
     */
    private static void type(String text) {
        for (int i = 0; i < text.length(); i++) {
            press(text.charAt(i));
        }
    }

    /**
     * values[i] goes into the form's i-th item, which must be a TextField or the cast fails; items
     * past the given values keep their text.
     */
    private static void save(Form form, String... values) throws Exception {
        for (int i = 0; i < values.length; i++) {
            ((TextField) form.get(i)).setString(values[i]);
        }
        // saveCommand is read by reflection from the form's own class and passed to its
        // commandAction, the same path as choosing that command on screen.
        java.lang.reflect.Field save = form.getClass().getDeclaredField("saveCommand");
        save.setAccessible(true);
        ((javax.microedition.lcdui.CommandListener) form).commandAction((Command) save.get(form), form);
    }

    @Test
    public void startShowsTheGameScreenWithItsSoftKeys() {
        assertSame(GameWorld.getInstance(), GameView.currentScreen);
        assertSame(CanvasHolder.canvas, Display.getDisplay(GameMidlet.instance).getCurrent());
        assertEquals("Tự đánh", GameWorld.getInstance().leftButton.caption);
        assertEquals("Tàn sát", GameWorld.getInstance().centerButton.caption);
        assertEquals("Menu", GameWorld.getInstance().rightButton.caption);
    }

    @Test
    public void massacrePopupStartsOnlyOnNumbers() {
        Fixture.home();
        press(-5);
        assertTrue(GameView.currentPopup instanceof DualChoiceScreen);
        // With nothing typed, this key leaves the popup open and starts no task.
        press(-6);
        assertNull(Automation.current);
        assertTrue(GameView.currentPopup instanceof DualChoiceScreen);
        // The typed text holds a letter, yet the MassacreTask that starts has type 1.
        type("x1");
        press(-2);
        type("0");
        press(-6);
        assertNull(GameView.currentPopup);
        assertTrue(Automation.current instanceof MassacreTask);
        assertEquals(1, ((MassacreTask) Automation.current).type);
        // The task runs on its own, so its toString is polled; halting it keeps the task from
        // running into later tests.
        assertTrue(Fixture.await(() -> Automation.current.toString().startsWith("Tàn sát")));
        Automation.halt();
    }

    @Test
    public void timerFormWithAllZerosRestoresTheDefaults() throws Exception {
        press(-7);
        assertTrue(MessageBox.getInstance().visible);
        press(-6);
        assertFalse(MessageBox.getInstance().visible);
        Form form = TimerSettingsForm.getInstance();
        assertTrue(Fixture.await(() -> Display.getDisplay(GameMidlet.instance).getCurrent() == form));
        // Saving 1, 2, 3, 4 makes onMinute the fourth value, 4; saving all zeros then gives off
        // 3:00 and on 3:45.
        save(form, "1", "2", "3", "4");
        assertEquals(4, BotConfig.onMinute);
        save(form, "0", "0", "0", "0");
        assertEquals(3, BotConfig.offHour);
        assertEquals(0, BotConfig.offMinute);
        assertEquals(3, BotConfig.onHour);
        assertEquals(45, BotConfig.onMinute);
        BotConfig.offHour = -1;
        assertTrue(Fixture.await(() -> Display.getDisplay(GameMidlet.instance).getCurrent() == CanvasHolder.canvas));
    }

    @Test
    public void pkFormSavesAndReturnsToTheCanvas() throws Exception {
        // Two presses of this key reach the PK form, where the timer test needed one press and
        // then the key that hides the MessageBox.
        press(-7);
        press(-7);
        Form form = PkSettingsForm.getInstance();
        assertTrue(Fixture.await(() -> Display.getDisplay(GameMidlet.instance).getCurrent() == form));
        // The five values land in order in pkWaitZone, pkFightZone, pkMap and the form's static
        // targetX and targetY.
        save(form, "1", "2", "2", "150", "200");
        assertEquals(1, BotConfig.pkWaitZone);
        assertEquals(2, BotConfig.pkFightZone);
        assertEquals(2, BotConfig.pkMap);
        assertEquals(150, PkSettingsForm.targetX);
        assertEquals(200, PkSettingsForm.targetY);
        assertTrue(Fixture.await(() -> Display.getDisplay(GameMidlet.instance).getCurrent() == CanvasHolder.canvas));
    }

    @Test
    public void repeatCommandSendsItsRequestCountTimes() {
        Fixture.home();
        // Only log lines after this index are counted, so SEND lines from earlier activity are
        // ignored.
        int from = Fixture.lines.size();
        press(-7);
        press(-5);
        assertTrue(GameView.currentPopup instanceof DualChoiceScreen);
        type("77");
        press(-2);
        type("3");
        press(-6);
        assertNull(GameView.currentPopup);
        // 77 is the request and 3 the count, and the server logs one "CMD SEND 77" line per
        // request it receives, so three such lines are awaited.
        assertTrue(Fixture.await(() -> Fixture.lines.stream().skip(from).filter(l -> l.equals("CMD SEND 77")).count() == 3));
    }

    @Test
    public void castSkillEffectIsDrawnAndTickedAway() {
        GameWorld world = GameWorld.getInstance();
        // playEffect puts an entry in the world's effects list at once, and the list only empties
        // as ticks run, hence the await.
        Player.current().playEffect(GameWorld.skillDefs[1], 0);
        assertFalse(world.effects.items.isEmpty());
        assertTrue(Fixture.await(() -> world.effects.items.isEmpty()));
    }
}
