package app.core.main;

import app.core.BotConfig;
import app.core.Callback;
import app.core.CanvasHolder;
import app.core.GameWorld;
import app.core.MathUtil;
import app.core.MenuScreen;
import app.core.Network;
import app.core.Player;

import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

import lib.Display;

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
        if (CanvasHolder.canvas != null) {
            return;
        }
        readSettings();
        MathUtil.initTables();
        Callback.menuFont = new Callback(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0xFFFFFF);
        Callback.chatFont = new Callback(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0xE0E0A0);
        MainCanvas canvas = new MainCanvas();
        CanvasHolder.canvas = canvas;
        GameView.screenWidth = canvas.getWidth();
        GameView.screenHeight = canvas.getHeight();
        MenuScreen.updateSoftKeyHeight();
        GameWorld.getInstance().show();
        Display.getDisplay(this).setCurrent(canvas);
        Network.instance().connect();
        new Thread(canvas).start();
    }

    private void readSettings() {
        if (getAppProperty("Server-Host") != null) {
            Network.host = getAppProperty("Server-Host");
        }
        if (getAppProperty("Server-Port") != null) {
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
        if (getAppProperty("lowHpPercent") != null) {
            Player.lowHpPercent = Integer.parseInt(getAppProperty("lowHpPercent"));
        }
    }

    private boolean flag(String name) {
        return "true".equals(getAppProperty(name));
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        Network.instance().close();
    }
}
