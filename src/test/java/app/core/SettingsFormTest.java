/*
 * Each test fills the form's text fields in order and calls its command listener directly. It then
 * reads the static values in BotConfig and PkSettingsForm to see what was saved.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.core.main.GameMidlet;

import java.util.Arrays;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The timer and PK forms' saving, field by field. Their commands go back to the program's canvas,
 * so the program runs.
 */
public class SettingsFormTest {
    @BeforeClass
    public static void start() throws Exception {
        Fixture.start();
    }

    private static void command(Form form, Command command, String... values) {
        // The values fill the form's items from index 0, so their order must match the order of
        // the fields in the form.
        for (int i = 0; i < values.length; i++) {
            ((TextField) form.get(i)).setString(values[i]);
        }
        ((CommandListener) form).commandAction(command, form);
    }

    private static void save(Form form, String... values) throws Exception {
        // saveCommand is private, so it is read by reflection.
        java.lang.reflect.Field save = form.getClass().getDeclaredField("saveCommand");
        save.setAccessible(true);
        command(form, (Command) save.get(form), values);
    }

    private static String timer() {
        // Off hour and minute come first, then on hour and minute, in the same order as the form's
        // four fields.
        return Arrays.toString(new int[] {BotConfig.offHour, BotConfig.offMinute, BotConfig.onHour, BotConfig.onMinute});
    }

    private static String pk() {
        return Arrays.toString(new int[] {BotConfig.pkWaitZone, BotConfig.pkFightZone, BotConfig.pkMap,
            PkSettingsForm.targetX, PkSettingsForm.targetY});
    }

    @Test
    public void timerSavesOffThenOnAndNothingWithABadField() throws Exception {
        Form form = TimerSettingsForm.getInstance();
        save(form, "1", "2", "3", "4");
        assertEquals("[1, 2, 3, 4]", timer());
        // Only all four at 0 restore the defaults.
        save(form, "0", "0", "0", "5");
        assertEquals("[0, 0, 0, 5]", timer());
        // A field that is not a number, such as - or an empty one, makes the save keep all
        // previous values, not only that field's.
        save(form, "7", "-", "9", "9");
        assertEquals("[0, 0, 0, 5]", timer());
        save(form, "", "8", "8", "8");
        assertEquals("[0, 0, 0, 5]", timer());
        // The exit command saves nothing even when the values are valid, and it returns the
        // display to the program's canvas.
        command(form, new Command("Thoát", Command.EXIT, 0), "8", "8", "8", "8");
        assertEquals("[0, 0, 0, 5]", timer());
        assertTrue(Fixture.await(() -> Display.getDisplay(GameMidlet.instance).getCurrent() == CanvasHolder.canvas));
    }

    @Test
    public void pkSavesAllFieldsAndNothingWithABadField() throws Exception {
        Form form = PkSettingsForm.getInstance();
        save(form, "1", "2", "3", "40", "50");
        assertEquals("[1, 2, 3, 40, 50]", pk());
        // The empty map field rejects the whole save, so zones 4 and 5 are not kept either.
        save(form, "4", "5", "", "60", "70");
        assertEquals("[1, 2, 3, 40, 50]", pk());
        save(form, "6", "7", "8", "90", "-");
        assertEquals("[1, 2, 3, 40, 50]", pk());
        command(form, new Command("Thoát", Command.EXIT, 0), "9", "9", "9", "9", "9");
        assertEquals("[1, 2, 3, 40, 50]", pk());
    }
}
