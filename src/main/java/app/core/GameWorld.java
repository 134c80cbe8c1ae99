/*
 * Runs the in-game screen as a lazily created singleton: it holds the world lists that
 * Network.apply fills from server packets, turns soft-key commands into bot runs or settings
 * screens, and draws a simple camera view. onEvent receives every UiCommand built here, keyed by
 * the command number, and shares one DualChoiceScreen between the massacre and repeat dialogs.
 * update scrolls the chat log and ticks effects each frame; paint draws ground, monsters, dropped
 * items, effects, the player and a four-line chat panel, then the message box on top.
 */
package app.core;

import app.core.main.GameMidlet;
import app.core.main.GameView;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Màn hình trong game và thế giới máy chủ gửi về. Phím mềm: trái bật/tắt tự đánh, giữa tàn sát,
 * phải mở menu cài đặt (hẹn giờ, lặp lệnh, pk).
 */
public final class GameWorld extends MenuScreen implements ActionHandler {
    private static GameWorld instance;

    /**
     * Filled and emptied by Network.apply on its reader thread while the bot and paint threads
     * read them, so a list can change size in the middle of a loop.
     */
    public static ObjectList monsters = new ObjectList();
    public static ObjectList players = new ObjectList();
    public static ObjectList mobSpawns = new ObjectList();
    public static ObjectList partyMembers = new ObjectList();
    public static ObjectList npcs = new ObjectList();
    /**
     * These three tables are replaced as whole new arrays by the server's type 1 packet; they are
     * empty until then, so GameState.indexOf returns -1 for every map.
     */
    public static MapInfo[] mapInfos = new MapInfo[0];
    public static SkillTemplate[] skillDefs = new SkillTemplate[0];
    public static int[] maxHpByLevel = new int[0];
    public static boolean chatOpen;
    /** Dòng cuối đang xem; -1 là nhật ký trống. */
    public static int chatScrollIndex = -1;

    public static Image dotFrames = Image.createImage(3, 12);
    public static Image burstFrames = Image.createImage(20, 80);
    public static Image tallIconFrames = Image.createImage(14, 60);
    public static Image smallIconFrames = Image.createImage(8, 32);
    public static Image smallMarkFrames = Image.createImage(8, 32);
    public static Image squareIconFrames = Image.createImage(14, 56);

    public int multiplier;
    public int[] slotOrder = new int[0];
    public EffectGroup effects = new EffectGroup();

    /**
     * The number given to each command is the type onEvent receives when it is chosen.
     */
    private final UiCommand autoCommand = new UiCommand("Tự đánh", 1, this);
    private final UiCommand massacreCommand = new UiCommand("Tàn sát", 2, this);
    private final UiCommand timerCommand = new UiCommand("Hẹn giờ", 4, this);
    private final UiCommand repeatCommand = new UiCommand("Lặp lệnh", 5, this);
    private final UiCommand pkCommand = new UiCommand("PK", 6, this);
    private final UiCommand startCommand = new UiCommand("Bắt đầu", 7, this);
    private final UiCommand sendCommand = new UiCommand("Gửi", 8, this);
    private final UiCommand closeCommand = new UiCommand("Đóng", 9, this);
    private final DualChoiceScreen choice = new DualChoiceScreen();

    private GameWorld() {
        leftButton = autoCommand;
        centerButton = massacreCommand;
        rightButton = new UiCommand("Menu", 3, this);
    }

    public static GameWorld getInstance() {
        if (instance == null) {
            instance = new GameWorld();
        }
        return instance;
    }

    /**
     * Linear search by id; null when no NPC on the current map has it.
     */
    public static Npc findNpc(int id) {
        for (int i = 0; i < npcs.size(); i++) {
            Npc npc = (Npc) npcs.elementAt(i);
            if (npc.id == id) {
                return npc;
            }
        }
        return null;
    }

    public static void showMessage(String text) {
        MessageQueue.enqueue(text);
    }

    /**
     * An empty log gives -1, the value the chat panel treats as nothing to show.
     */
    public void scrollToBottom() {
        chatScrollIndex = ChatManager.getInstance().getCurrentLog().lines.size() - 1;
    }

    public void onEvent(int type, Object event) {
        if (type == 1) {
            // Command 1 toggles: a running bot is halted, otherwise a fresh auto-fight task is
            // reset and started.
            if (Automation.enabled) {
                Automation.halt();
            } else {
                AutoFightTask task = new AutoFightTask();
                task.reset();
                Automation.start(task);
            }
        } else if (type == 2) {
            choice.setLabels("Loại quái", "Khu");
            choice.setChoices("Tàn sát loại quái ở khu nào trên bản đồ này?", startCommand, closeCommand, 1, 1);
        } else if (type == 3) {
            MessageBox.getInstance().show("Cài đặt", timerCommand, repeatCommand, pkCommand);
            // While the settings menu shows, the centre soft key becomes the repeat command;
            // closeMenu puts the massacre command back.
            centerButton = repeatCommand;
        } else if (type == 4 || type == 6) {
            closeMenu();
            // Type 4 opens the timer form and type 6 the PK form, each replacing the game screen
            // on the MIDlet's display.
            Display.getDisplay(GameMidlet.instance).setCurrent(type == 4 ? TimerSettingsForm.getInstance() : PkSettingsForm.getInstance());
        } else if (type == 5) {
            closeMenu();
            choice.setLabels("Lệnh", "Số lần");
            choice.setChoices("Gửi một yêu cầu nhiều lần", sendCommand, closeCommand, 0, 1);
        } else if (type == 7 || type == 8) {
            // Like the settings forms, an empty or non-number row does nothing.
            try {
                // The right row is parsed first, so a bad count stops both actions before anything
                // starts; the popup is cleared only after success, leaving the dialog open for
                // another try.
                int count = Integer.parseInt(choice.rightRow.getText());
                if (type == 7) {
                    MassacreTask task = new MassacreTask();
                    // The left row must also parse as a number: the monster type, hunted on the
                    // map the player is on now.
                    task.setTarget(Integer.parseInt(choice.leftRow.getText()), GameState.mapId, count);
                    Automation.start(task);
                } else {
                    new RepeatCommand(choice.leftRow.getText(), count).start();
                }
                GameView.currentPopup = null;
            } catch (NumberFormatException e) {
            }
        } else if (type == 9) {
            GameView.currentPopup = null;
        }
    }

    private void closeMenu() {
        MessageBox.getInstance().hide();
        centerButton = massacreCommand;
    }

    public void show() {
        chatOpen = true;
        super.show();
    }

    public void hide() {
        chatOpen = false;
    }

    /**
     * Lên và xuống cuộn nhật ký trò chuyện khi không có hộp nổi.
     */
    public void update() {
        // Scrolling pauses while any popup is open; key 2 moves one line up and key 8 one line
        // down, kept between 0 and the last line.
        if (GameView.currentPopup == null) {
            int last = ChatManager.getInstance().getCurrentLog().lines.size() - 1;
            if (GameView.keyPressed[2] && chatScrollIndex > 0) {
                chatScrollIndex--;
            }
            if (GameView.keyPressed[8] && chatScrollIndex < last) {
                chatScrollIndex++;
            }
        }
        // The left soft-key label follows Automation.enabled each frame, so it reads "Dừng" while
        // a bot runs.
        autoCommand.caption = Automation.enabled ? "Dừng" : "Tự đánh";
        effects.tickAll((byte) 0, Player.current().state);
    }

    public void paint(GameGraphics g) {
        super.paint(g);
        Player me = Player.current();
        // The camera centres on the player: with a 240 px wide screen and posX 500, camX is 380,
        // so a monster at tileX 420 is drawn from x 420 - 380 - 6 = 34.
        int camX = me.posX - GameView.screenWidth / 2;
        int camY = me.posY - GameView.screenHeight / 2;
        g.setColor(0x406020);
        g.fillRect(0, GameState.groundY - camY, GameView.screenWidth, 2);
        for (int i = 0; i < monsters.size(); i++) {
            Monster m = (Monster) monsters.elementAt(i);
            // Monsters with status above 1 are drawn red, the rest grey.
            g.setColor(m.status > 1 ? 0xC04040 : 0x606060);
            g.fillRect(m.tileX - camX - 6, m.tileY - camY - 16, 12, 16);
        }
        for (int i = 0; i < mobSpawns.size(); i++) {
            MobSpawn s = (MobSpawn) mobSpawns.elementAt(i);
            g.setColor(0xE0C000);
            g.fillRect(s.spawnX - camX - 3, s.spawnY - camY - 6, 6, 6);
        }
        // Effects are drawn in two passes; the second comes after the player box, so what it
        // paints covers the player.
        effects.drawAll(g, -camX, -camY);
        g.setColor(0x40A0FF);
        g.fillRect(me.posX - camX - 6, me.posY - camY - 20, 12, 20);
        effects.drawFront(g, -camX, -camY);
        // Until the map table arrives, or for a map not in it, the header shows "..." instead of a
        // name.
        int map = GameState.indexOf(GameState.mapId);
        Callback.menuFont.drawString(g, (map < 0 ? "..." : mapInfos[map].name) + " khu " + GameState.zone + "  HP " + me.hp + "/" + me.maxHp, 4, 4, Graphics.TOP | Graphics.LEFT);
        // The chat panel shows four lines ending at chatScrollIndex; "cN" starts a line in colour N.
        ObjectList lines = ChatManager.getInstance().getCurrentLog().lines;
        for (int i = Math.max(0, chatScrollIndex - 3), y = 20; i <= chatScrollIndex && i < lines.size(); i++, y += 13) {
            String line = (String) lines.elementAt(i);
            if (line.length() > 1 && line.charAt(0) == 'c' && Character.isDigit(line.charAt(1))) {
                line = line.substring(2);
            }
            Callback.chatFont.drawString(g, line, 4, y, Graphics.TOP | Graphics.LEFT);
        }
        // Painted last so the message box lies over the world and the chat.
        MessageBox.getInstance().paint(g);
    }

    // Names the copies use.
    public static ObjectList party = partyMembers;
    /**
     * Same ObjectList object as mobSpawns, fixed at class load, so it sees each item Network adds
     * or removes; it does not follow a reassignment of mobSpawns.
     */
    public static ObjectList groundItems = mobSpawns;
    public static ObjectList spawns = mobSpawns;
    public static MapInfo[] maps;
    public static MapInfo[] mapTable;
    public static MapInfo[] zones;
    public static MapInfo[] targetTypes;
    public static SkillTemplate[] itemDefs;
    public static SkillTemplate[] skillCodes;
    public static SkillTemplate[] skillEffects;
    public static SkillTemplate[] skillTable;
    public static Image markerFrames = tallIconFrames;
    public static Image iconFrames = tallIconFrames;
    public static Image smallMarkerFrames = smallIconFrames;
    public static Image smallMarkerAltFrames = smallMarkFrames;
    public static Image smallIconAltFrames = smallMarkFrames;
    public static Image squareMarkerFrames = squareIconFrames;
    public int[] groupOrder = new int[0];
    public int[] loads = new int[0];
    public int[] mapSlotCounts = new int[0];
    public int[] zonePlayerCounts = new int[0];
    public int zoomLevel;
    public int maxHp;
    public int level;
    public static GameWorld getWorld() { return getInstance(); }
    public static GameWorld instance() { return getInstance(); }
    public static void chat(String text) { showMessage(text); }
    public static void showNotice(String text) { showMessage(text); }
}
