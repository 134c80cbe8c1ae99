/*
 * Starts the game once: it reads settings from application properties into static fields, builds
 * the fonts and canvas, shows the world, connects, and then runs the canvas on its own thread.
 * Settings must be read before the connection opens, because they set the host and port.
 * destroyApp closes the connection.
 */
package app.core.main;

import app.core.BotConfig;
import app.core.Callback;
import app.core.CanvasHolder;
import app.core.GameWorld;
import app.core.MathUtil;
import app.core.MenuScreen;
import app.core.Network;
import app.core.Player;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet của trò chơi. Cài đặt đọc một lần từ thuộc tính ứng dụng (JAD): Server-Host,
 * Server-Port và các cờ của bot, tắt khi không có.
 */
public final class GameMidlet extends MIDlet {
    public static GameMidlet instance;

    public GameMidlet() {
        instance = this;
    }

    protected void startApp() {
        // A MIDlet can get startApp again after a pause; a canvas that is already set means
        // everything is built, so setup is skipped.
        if (CanvasHolder.canvas != null) {
            return;
        }
        readSettings();
        MathUtil.initTables();
        Callback.menuFont = new Callback(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0xFFFFFF);
        Callback.chatFont = new Callback(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0xE0E0A0);
        MainCanvas canvas = new MainCanvas();
        CanvasHolder.canvas = canvas;
        // Screen size is stored from the canvas before the soft-key height and world setup below.
        GameView.screenWidth = canvas.getWidth();
        GameView.screenHeight = canvas.getHeight();
        MenuScreen.updateSoftKeyHeight();
        GameWorld.getInstance().show();
        Display.getDisplay(this).setCurrent(canvas);
        Network.instance().connect();
        // The canvas is Runnable and runs on its own thread, started last, after the connection is
        // requested.
        new Thread(canvas).start();
    }

    private void readSettings() {
        if (getAppProperty("Server-Host") != null) {
            Network.host = getAppProperty("Server-Host");
        }
        if (getAppProperty("Server-Port") != null) {
            // A port that is not a number throws NumberFormatException and stops startup; the same
            // holds for number() and for the path and cycleMaps values.
            Network.port = Integer.parseInt(getAppProperty("Server-Port"));
        }
        GameView.touchMode = flag("touchMode");
        BotConfig.pkMode = flag("pkMode");
        BotConfig.hd9xMode = flag("hd9xMode");
        Player.autoAttack = flag("autoAttack");
        Player.autoFight = flag("autoFight");
        Player.autoSkill = flag("autoSkill");
        Player.autoTarget = flag("autoTarget");
        Player.attackAll = flag("attackAll");
        Player.pvpLeft = flag("pvpLeft");
        Player.pvpRight = flag("pvpRight");
        Player.pvpMode = flag("pvpMode");
        Player.pvpEnabledFlag = flag("pvpEnabledFlag");
        Player.partyEnabled = flag("partyEnabled");
        Player.partyFlag = flag("partyFlag");
        Player.lowHpFlag = flag("lowHpFlag");
        Player.lowHpPercent = number("lowHpPercent", Player.lowHpPercent);
        BotConfig.walkMode = flag("walkMode");
        // path: "x,y x,y ..."; cycleMaps: "zone zone ...".
        String[] list = list("path");
        for (int i = 0; i < list.length; i++) {
            // Each path entry is split at its comma: "120,340" adds 120 to pathXs and 340 to
            // pathYs, keeping both lists the same length.
            String[] point = MathUtil.split(list[i], ",", 0);
            BotConfig.pathXs.addElement(new Integer(Integer.parseInt(point[0])));
            BotConfig.pathYs.addElement(new Integer(Integer.parseInt(point[1])));
        }
        BotConfig.cycleEnabled = flag("cycleEnabled");
        list = list("cycleMaps");
        // With no cycleMaps entries, the existing array is left as it is.
        if (list.length > 0) {
            BotConfig.cycleMaps = new int[list.length];
            for (int i = 0; i < list.length; i++) {
                BotConfig.cycleMaps[i] = Integer.parseInt(list[i]);
            }
        }
        BotConfig.attackRange = number("attackRange", BotConfig.attackRange);
        BotConfig.targetX = number("targetX", BotConfig.targetX);
        BotConfig.targetY = number("targetY", BotConfig.targetY);
        BotConfig.spawnRange = number("spawnRange", BotConfig.spawnRange);
        BotConfig.skipSpawns = flag("skipSpawns");
        BotConfig.skipLoot = flag("skipLoot");
        // Null when the property is absent.
        BotConfig.leaderName = getAppProperty("leaderName");
        BotConfig.actionDelay = number("actionDelay", BotConfig.actionDelay);
    }

    private boolean flag(String name) {
        // Only the exact text true turns a flag on; TRUE, yes or absence turn it off, and an off
        // flag overrides any earlier value.
        return "true".equals(getAppProperty(name));
    }

    private int number(String name, int absent) {
        // An absent property keeps the caller's default, which is usually the field's current
        // value.
        return getAppProperty(name) == null ? absent : Integer.parseInt(getAppProperty(name));
    }

    /** The property's values, split at single spaces; none when absent. */
    private String[] list(String name) {
        return getAppProperty(name) == null ? new String[0] : MathUtil.split(getAppProperty(name), " ", 0);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        Network.instance().close();
    }
}
