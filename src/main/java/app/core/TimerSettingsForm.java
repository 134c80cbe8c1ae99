/*
 * Edits the off time and the on-again time in BotConfig through four numeric fields. The fields
 * are prefilled from the current values when getInstance first builds the one shared form. Saving
 * parses all four fields and writes them, or restores the default times when all four are zero.
 * Both commands then return the display to the game canvas.
 */
package app.core;

import app.core.main.GameMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public final class TimerSettingsForm extends Form
        implements CommandListener {

    private TextField onHourField;      // giờ on lại
    private TextField onMinuteField;    // phút on lại
    private TextField offHourField;     // giờ off
    private TextField offMinuteField;   // phút off

    private Command saveCommand;
    private static TimerSettingsForm instance;

    static {
        Static.regClass(46);
        cinitclone();
    }

    public TimerSettingsForm() {
        super("Cài up time on off. Cài 0 all on off theo mặc định");

        // Prefill reads BotConfig once, at construction; later changes made elsewhere are not
        // shown until clears drops the instance.
        offHourField = new TextField("Giờ off", "" + BotConfig.offHour, 3, TextField.NUMERIC);
        append(offHourField);

        offMinuteField = new TextField("Phút off ", "" + BotConfig.offMinute, 3, TextField.NUMERIC);
        append(offMinuteField);

        onHourField = new TextField("Giờ on lại", "" + BotConfig.onHour, 3, TextField.NUMERIC);
        append(onHourField);

        onMinuteField = new TextField("Phút on lại", "" + BotConfig.onMinute, 3, TextField.NUMERIC);
        append(onMinuteField);

        saveCommand = new Command("Lưu", Command.OK, 0);
        addCommand(saveCommand);
        addCommand(new Command("Thoát", Command.EXIT, 0));
        setCommandListener(this);
    }

    public static TimerSettingsForm getInstance() {
        if (instance == null) {
            instance = new TimerSettingsForm();
        }
        return instance;
    }

    @Override
    public final void commandAction(Command cmd, Displayable displayable) {
        if (cmd == saveCommand) {
            try {
                // Every field is read before any is saved, so an invalid one saves none.
                int offHour = Integer.parseInt(offHourField.getString());
                int offMinute = Integer.parseInt(offMinuteField.getString());
                int onHour = Integer.parseInt(onHourField.getString());
                // Values are stored as parsed with no range check; fields accept at most 3 digits,
                // and only empty or non-numeric input fails.
                int onMinute = Integer.parseInt(onMinuteField.getString());
                // All four fields at 0 restore the defaults of off at 3:00 and on at 3:45.
                if (offHour == 0 && offMinute == 0 && onHour == 0 && onMinute == 0) {
                    // Mặc định
                    BotConfig.offHour = 3;
                    BotConfig.offMinute = 0;
                    BotConfig.onHour = 3;
                    BotConfig.onMinute = 45;
                    // Only the reset to defaults shows a message; a custom save shows none.
                    GameWorld.showMessage("Đã đặt giờ về mặc định");
                } else {
                    BotConfig.offHour = offHour;
                    BotConfig.offMinute = offMinute;
                    BotConfig.onHour = onHour;
                    BotConfig.onMinute = onMinute;
                }
            } catch (Exception e) {
                // A failure leaves all four BotConfig times unchanged.
                GameWorld.showMessage("Nhập sai, chưa lưu");
            }
        }
        // This runs after both save and exit.
        Display.getDisplay(GameMidlet.instance).setCurrent(CanvasHolder.canvas);
        CanvasHolder.canvas.setFullScreenMode(true);
    }

    public static void cinitclone() {
    }

    /**
     * Dropping the instance makes the next getInstance rebuild the form with current BotConfig
     * values.
     */
    public static void clears() {
        instance = null;
    }
}
