/*
 * Edits PK settings in a form. The wait zone, fight zone and map go to BotConfig, and the X and Y
 * coordinates go to static targetX and targetY, which default to 35 and 96. getInstance builds one
 * shared form on first use. Both commands return the display to the game canvas in full-screen
 * mode, and saving writes values only when all five fields parse.
 */
package app.core;

import app.core.main.GameMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

public final class PkSettingsForm extends Form
        implements CommandListener {

    private TextField waitZoneField;
    private TextField fightZoneField;
    private TextField mapField;
    private TextField xField;
    private TextField yField;

    private Command saveCommand;
    private static PkSettingsForm instance;

    public static int targetX;
    public static int targetY;

    static {
        Static.regClass(43);
        cinitclone();
    }

    public PkSettingsForm() {
        // Each field starts empty, takes at most 3 digits and is numeric; because the form is
        // reused, text typed earlier is still there when it opens again.
        super("Cài khu chờ pk và đánh pk");

        waitZoneField = new TextField("Khu chờ pk ", "", 3, TextField.NUMERIC);
        append(waitZoneField);

        fightZoneField = new TextField("Khu đánh pk ", "", 3, TextField.NUMERIC);
        append(fightZoneField);

        mapField = new TextField("Máp đánh pk ", "", 3, TextField.NUMERIC);
        append(mapField);

        xField = new TextField("Tọa độ X(Mặc định :35) ", "", 3, TextField.NUMERIC);
        append(xField);

        yField = new TextField("Tọa độ Y(Mặc định :96) ", "", 3, TextField.NUMERIC);
        append(yField);

        saveCommand = new Command("Lưu", Command.OK, 0);
        addCommand(saveCommand);
        addCommand(new Command("Thoát", Command.EXIT, 0));
        setCommandListener(this);
    }

    public static PkSettingsForm getInstance() {
        if (instance == null) {
            instance = new PkSettingsForm();
        }
        return instance;
    }

    @Override
    public final void commandAction(Command cmd, Displayable displayable) {
        if (cmd == saveCommand) {
            // Every field is read before any is saved, so an empty or invalid one saves none.
            try {
                int waitZone = Integer.parseInt(waitZoneField.getString());
                int fightZone = Integer.parseInt(fightZoneField.getString());
                int map = Integer.parseInt(mapField.getString());
                int x = Integer.parseInt(xField.getString());
                int y = Integer.parseInt(yField.getString());
                BotConfig.pkWaitZone = waitZone;
                BotConfig.pkFightZone = fightZone;
                BotConfig.pkMap = map;
                targetX = x;
                targetY = y;
            } catch (Exception e) {
                GameWorld.showMessage("Nhập sai, chưa lưu");
            }
        }
        // This runs for both save and exit, including after a failed save.
        Display.getDisplay(GameMidlet.instance).setCurrent(CanvasHolder.canvas);
        CanvasHolder.canvas.setFullScreenMode(true);
    }

    /**
     * The defaults 35 and 96 match the field labels; clears sets both to 0 and drops the instance
     * so the next getInstance builds a new form.
     */
    public static void cinitclone() {
        targetX = 35;
        targetY = 96;
    }

    public static void clears() {
        instance = null;
        targetX = 0;
        targetY = 0;
    }
}
