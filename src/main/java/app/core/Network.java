/*
 * Maintains one socket connection and the framing for both directions: send builds a payload from
 * an optional UTF string and ints, write adds a type byte and 16-bit length, and a reader thread
 * started by connect parses incoming frames and hands each to apply. apply updates static world
 * state in GameWorld, GameState, Player, Behavior and the caches, and sets flags other threads
 * poll: GameState.loading is raised by the map, zone and respawn requests and cleared by packet 4,
 * and Automation.responded is cleared by pickUp and set by packet 10. connect, close and write
 * share the instance lock.
 */
package app.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * Kết nối tới máy chủ trò chơi (host và port do cài đặt, mặc định là máy này). Mỗi gói, hai
 * chiều, là: byte loại, short độ dài, rồi dữ liệu ghi bằng DataOutputStream. Luồng đọc áp các gói
 * của máy chủ vào thế giới.
 */
public final class Network implements Runnable {
    /**
     * Read only when connect builds the socket address, so a change takes effect on the next
     * connect.
     */
    public static String host = "127.0.0.1";
    public static int port = 19128;
    private static Network instance;

    private StreamConnection connection;
    private DataOutputStream out;
    private DataInputStream in;

    public static Network instance() {
        if (instance == null) {
            instance = new Network();
        }
        return instance;
    }

    /**
     * On failure connection stays null, so isConnected stays false and Automation.run tries again
     * at the next on time; on success a new reader thread runs this object.
     */
    public synchronized boolean connect() {
        try {
            connection = (StreamConnection) Connector.open("socket://" + host + ":" + port);
            out = connection.openDataOutputStream();
            in = connection.openDataInputStream();
        } catch (IOException e) {
            connection = null;
            GameWorld.showMessage("Không kết nối được máy chủ " + host + ":" + port);
            return false;
        }
        new Thread(this).start();
        return true;
    }

    public boolean isConnected() {
        return connection != null;
    }

    /**
     * A second call, such as the reader thread's after its stream fails, finds connection null and
     * does nothing, so the notice shows once.
     */
    public synchronized void close() {
        if (connection != null) {
            try {
                in.close();
                out.close();
                connection.close();
            } catch (IOException e) {
            }
            connection = null;
            // Clearing out turns later writes into no-ops; in is kept so the reader thread can
            // still compare against it.
            out = null;
            GameWorld.showMessage("Đã ngắt kết nối máy chủ");
        }
    }

    /**
     * Frame: type byte, payload length as a short, payload. The reader reads the length unsigned,
     * so a payload must stay under 65536 bytes. Being synchronized keeps frames from the bot and
     * UI threads from interleaving; a write error closes the connection.
     */
    synchronized void write(int type, byte[] payload) {
        if (out != null) {
            try {
                out.writeByte(type);
                out.writeShort(payload.length);
                out.write(payload);
                out.flush();
            } catch (IOException e) {
                close();
            }
        }
    }

    /**
     * Payload is the UTF string if given, then each int as four big-endian bytes; move(10, 20)
     * becomes type 1, length 8, then the two ints.
     */
    private void send(int type, String text, int[] values) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream msg = new DataOutputStream(buffer);
        try {
            if (text != null) {
                msg.writeUTF(text);
            }
            for (int i = 0; values != null && i < values.length; i++) {
                msg.writeInt(values[i]);
            }
        } catch (IOException e) {
        }
        write(type, buffer.toByteArray());
    }

    public void move(int x, int y) {
        send(1, null, new int[] {x, y});
    }

    public void stopMoving() {
        send(2, null, null);
    }

    public void sendAttack(int monsterId) {
        send(3, null, new int[] {monsterId});
    }

    public void selectSkill(int skillId) {
        send(4, null, new int[] {skillId});
    }

    /** Dùng chiêu đã chọn lên bản thân. */
    public void confirm() {
        send(5, null, null);
    }

    /** Dùng chiêu đã chọn lên các quái và người chơi trong hai hàng. */
    public void sendTargets(ObjectList monsters, ObjectList players, int kind) {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream msg = new DataOutputStream(buffer);
        try {
            msg.writeByte(monsters.size());
            for (int i = 0; i < monsters.size(); i++) {
                msg.writeInt(((Monster) monsters.elementAt(i)).id);
            }
            msg.writeByte(players.size());
            for (int i = 0; i < players.size(); i++) {
                msg.writeInt(((Player) players.elementAt(i)).id);
            }
            msg.writeByte(kind);
        } catch (IOException e) {
        }
        write(6, buffer.toByteArray());
    }

    public void sendChat(String text) {
        send(7, text, null);
    }

    public void pickUp(int itemId) {
        // Cleared before the request goes out, so Automation.awaitResponse waits for the reply to
        // this pick-up, which packet 10 sets.
        Automation.responded = false;
        send(8, null, new int[] {itemId});
    }

    /** Đổi sang khu zone; slotCode -1 là qua NPC 13, khác là ô túi giữ chìa khóa. */
    public void changeZone(int zone, int slotCode) {
        // loading is raised before sending so GameState.refresh waits until packet 4 brings the
        // new map, or five seconds pass.
        GameState.loading = true;
        send(9, null, new int[] {zone, slotCode});
    }

    public void changeMap(int mapId) {
        GameState.loading = true;
        send(10, null, new int[] {mapId});
    }

    public void requestRespawn() {
        GameState.loading = true;
        send(11, null, null);
    }

    public void sendAction(int npcId, int action, int arg) {
        send(12, null, new int[] {npcId, action, arg});
    }

    public void sendPartyHeal(int memberId) {
        send(13, null, new int[] {memberId});
    }

    /** Gửi yêu cầu của lệnh lặp. */
    public void send(String payload) {
        send(15, payload, null);
    }

    public void run() {
        // The stream is captured when the thread starts; after a reconnect replaces in, a failing
        // older reader sees input != in and leaves the new connection open.
        DataInputStream input = in;
        try {
            while (true) {
                int type = input.readUnsignedByte();
                byte[] payload = new byte[input.readUnsignedShort()];
                input.readFully(payload);
                // apply runs on this reader thread, so world lists change while the bot and paint
                // threads use them.
                apply(type, payload);
            }
        } catch (IOException e) {
            if (input == in) {
                close();
            }
        }
    }

    /**
     * Áp một gói của máy chủ vào thế giới.
     */
    static void apply(int type, byte[] payload) throws IOException {
        // Each packet gets its own stream over its payload; reading past its end throws
        // EOFException, which run treats like a socket error and closes the connection.
        DataInputStream d = new DataInputStream(new ByteArrayInputStream(payload));
        Player me = Player.current();
        GameWorld world = GameWorld.getInstance();
        switch (type) {
        case 1:
            // Type 1 rebuilds the static tables. Skill, sprite and monster templates are stored at
            // the slot named by their own id, not in read order, so lookups such as skillDefs[id]
            // index by id.
            world.multiplier = d.readInt();
            GameWorld.maxHpByLevel = new int[d.readShort()];
            for (int i = 0; i < GameWorld.maxHpByLevel.length; i++) {
                GameWorld.maxHpByLevel[i] = d.readInt();
            }
            GameWorld.skillDefs = new SkillTemplate[d.readShort()];
            for (int i = 0; i < GameWorld.skillDefs.length; i++) {
                SkillTemplate t = new SkillTemplate();
                t.id = d.readInt();
                t.kind = d.readByte();
                t.cooldownId = d.readInt();
                t.name = d.readUTF();
                GameWorld.skillDefs[t.id] = t;
            }
            // CooldownSkill shares the same array object.
            CooldownSkill.templates = GameWorld.skillDefs;
            GameWorld.mapInfos = new MapInfo[d.readShort()];
            for (int i = 0; i < GameWorld.mapInfos.length; i++) {
                MapInfo m = new MapInfo();
                m.id = d.readInt();
                m.name = d.readUTF();
                m.zones = d.readByte();
                GameWorld.mapInfos[i] = m;
            }
            SpriteCache.items = new SpriteData[d.readShort()];
            for (int i = 0; i < SpriteCache.items.length; i++) {
                SpriteData s = new SpriteData();
                s.id = d.readInt();
                s.name = d.readUTF();
                s.category = d.readByte();
                s.special = d.readBoolean();
                SpriteCache.items[s.id] = s;
            }
            Monster.all = new Monster[d.readShort()];
            for (int i = 0; i < Monster.all.length; i++) {
                Monster m = new Monster();
                m.typeId = d.readInt();
                m.name = d.readUTF();
                Monster.all[m.typeId] = m;
            }
            break;
        case 2:
            me.id = d.readInt();
            me.name = d.readUTF();
            me.jobInfo.classId = d.readByte();
            me.level = d.readShort();
            readStats(d, me);
            me.skills.removeAllElements();
            for (int n = d.readByte(), i = 0; i < n; i++) {
                Skill s = new Skill();
                s.def = GameWorld.skillDefs[d.readInt()];
                s.cooldownMs = d.readInt();
                s.rangeX = d.readInt();
                s.rangeY = d.readInt();
                s.maxTargets = d.readByte();
                s.cost = d.readInt();
                me.skills.addElement(s);
            }
            // The first skill listed becomes the selected one; ready is raised only once the
            // player is complete.
            me.currentSkill = (Skill) me.skills.firstElement();
            Player.ready = true;
            break;
        case 3:
            readStats(d, me);
            break;
        case 4:
            GameState.mapId = d.readInt();
            GameState.zone = d.readInt();
            GameState.groundY = d.readInt();
            world.slotOrder = new int[d.readByte()];
            for (int i = 0; i < world.slotOrder.length; i++) {
                world.slotOrder[i] = d.readInt();
            }
            GameWorld.npcs.removeAllElements();
            for (int n = d.readShort(), i = 0; i < n; i++) {
                Npc npc = new Npc();
                npc.id = d.readInt();
                npc.posX = d.readInt();
                npc.posY = d.readInt();
                npc.state = d.readByte();
                GameWorld.npcs.addElement(npc);
            }
            // A map change drops everything tied to the old map, clears the target, and lowers
            // loading last, which ends the wait in GameState.refresh.
            GameWorld.monsters.removeAllElements();
            GameWorld.players.removeAllElements();
            GameWorld.mobSpawns.removeAllElements();
            Behavior.clearMonsters();
            Behavior.clearPlayers();
            me.target = null;
            GameState.loading = false;
            break;
        case 5: {
            int id = d.readInt();
            // Type 5 updates the monster with this id or adds a new one, then passes it to
            // Behavior.addMonster.
            Monster m = (Monster) find(GameWorld.monsters, id);
            if (m == null) {
                m = new Monster();
                m.id = id;
                GameWorld.monsters.addElement(m);
            }
            m.typeId = d.readInt();
            // The name comes from the template table; a type beyond it gets an empty name.
            m.name = m.typeId < Monster.all.length ? Monster.all[m.typeId].name : "";
            m.hp = d.readInt();
            m.maxHp = d.readInt();
            m.tileX = d.readInt();
            m.tileY = d.readInt();
            m.worldX = d.readInt();
            m.worldY = d.readInt();
            m.status = d.readByte();
            m.aggro = d.readByte();
            m.elite = d.readBoolean();
            m.burning = d.readBoolean();
            m.frozen = d.readBoolean();
            m.marked = d.readBoolean();
            Behavior.addMonster(m);
            break;
        }
        case 6: {
            Monster m = (Monster) find(GameWorld.monsters, d.readInt());
            if (m != null) {
                GameWorld.monsters.removeElement(m);
                Behavior.removeMonster(m);
            }
            break;
        }
        case 7: {
            int id = d.readInt();
            Player p = (Player) find(GameWorld.players, id);
            if (p == null) {
                p = new Player();
                p.id = id;
                GameWorld.players.addElement(p);
            }
            p.name = d.readUTF();
            p.posX = d.readInt();
            p.posY = d.readInt();
            p.hp = d.readInt();
            p.state = d.readByte();
            p.team = d.readByte();
            p.party = d.readInt();
            Behavior.addPlayer(p);
            break;
        }
        case 8:
            GameWorld.players.removeElement(find(GameWorld.players, d.readInt()));
            break;
        case 9: {
            MobSpawn s = new MobSpawn();
            s.spawnId = d.readInt();
            // The item id is narrowed to a short before the sprite lookup.
            s.info = SpriteCache.get((short) d.readInt());
            s.spawnX = d.readInt();
            s.spawnY = d.readInt();
            s.originX = d.readInt();
            s.originY = d.readInt();
            GameWorld.mobSpawns.addElement(s);
            break;
        }
        case 10: {
            int id = d.readInt();
            for (int i = 0; i < GameWorld.mobSpawns.size(); i++) {
                MobSpawn s = (MobSpawn) GameWorld.mobSpawns.elementAt(i);
                if (s.spawnId == id) {
                    // Marking state 2 tells any other holder of this object that it was picked up;
                    // a true trailing boolean is the reply awaitResponse polls for.
                    s.state = 2;
                    GameWorld.mobSpawns.removeElement(s);
                }
            }
            if (d.readBoolean()) {
                Automation.responded = true;
            }
            break;
        }
        case 11:
            // Arguments are evaluated left to right, so the first UTF string read becomes the
            // first argument.
            ChatManager.getInstance().getCurrentLog().addMessage(d.readUTF(), d.readUTF());
            break;
        case 12:
            GameWorld.showMessage(d.readUTF());
            break;
        case 13:
            me.freeSlots = d.readByte();
            // The bot loots only with more than two free slots; past that the bag goes to town.
            me.needsReturn = me.freeSlots <= 2;
            me.bag.removeAllElements();
            for (int n = d.readByte(), i = 0; i < n; i++) {
                me.bag.addElement(new Integer(d.readInt()));
            }
            break;
        case 14:
            GameWorld.partyMembers.removeAllElements();
            for (int n = d.readByte(), i = 0; i < n; i++) {
                PartyMember member = new PartyMember();
                member.id = d.readInt();
                // Each member links to this player or to a known player with the same id; an
                // unknown id leaves player null.
                member.player = member.id == me.id ? me : (Player) find(GameWorld.players, member.id);
                GameWorld.partyMembers.addElement(member);
            }
            break;
        case 60:
        case 61:
            // Behavior gets the raw payload; d still reads it from the start, so type 61 reads its
            // own fields independently.
            Behavior.onPacket((byte) type, payload);
            if (type == 61 && d.readInt() == me.id) {
                int template = d.readInt();
                // For this player only, any buff with the same template is removed, scanning
                // backwards so removal skips no entry, then a fresh one is added with the current
                // second as start and the duration in ms: 30 becomes 30000.
                for (int i = me.buffs.size() - 1; i >= 0; i--) {
                    if (((CooldownSkill) me.buffs.elementAt(i)).template.id == template) {
                        me.buffs.removeElementAt(i);
                    }
                }
                me.buffs.addElement(new CooldownSkill((byte) template, (int) (System.currentTimeMillis() / 1000L), d.readInt() * 1000, (short) 1));
            }
            break;
        default:
            break;
        }
    }

    /**
     * Shared stat layout of packets 2 and 3, read in this fixed order; a mount below 0 means none.
     */
    private static void readStats(DataInputStream d, Player me) throws IOException {
        me.hp = d.readInt();
        me.maxHp = d.readInt();
        me.mana = d.readInt();
        me.posX = d.readInt();
        me.posY = d.readInt();
        me.state = d.readByte();
        me.pvp = d.readBoolean();
        me.partner = d.readInt();
        int mount = d.readInt();
        me.mountSkill = mount < 0 ? null : new Integer(mount);
        Player.eventProgress = d.readInt();
    }

    /**
     * Linear search by id; null when absent.
     */
    private static Entity find(ObjectList list, int id) {
        for (int i = 0; i < list.size(); i++) {
            Entity e = (Entity) list.elementAt(i);
            if (e.id == id) {
                return e;
            }
        }
        return null;
    }

    // Names the copies use.
    public static Network get() { return instance(); }
    public static Network getInstance() { return instance(); }
    public void attackMonster(int monsterId) { sendAttack(monsterId); }
    public void confirmSkill() { confirm(); }
    public void stopMove() { stopMoving(); }
    public void moveToIndex(int zone, int slotCode) { changeZone(zone, slotCode); }
    public void sendChangeMap(int zone, int slotCode) { changeZone(zone, slotCode); }
    public void reload() { requestRespawn(); }
    public void reloadMap() { requestRespawn(); }
    public void returnToTown() { requestRespawn(); }
    public void sendNpcAction(int npcId, int action, int arg) { sendAction(npcId, action, arg); }
    public void sendRevive(int memberId) { sendPartyHeal(memberId); }
    public void sendSkillTargets(ObjectList monsters, ObjectList players, int kind) { sendTargets(monsters, players, kind); }
    public void sendAttackAll(ObjectList monsters, ObjectList players, int kind) { sendTargets(monsters, players, kind); }
    public void chat(String text) { sendChat(text); }
    public void castSkill(int skillId) { selectSkill(skillId); }
    public void castBuff() { confirm(); }
    public void stop() { stopMoving(); }
    public void leaveCombat() { stopMoving(); }
    public void attack(int monsterId) { sendAttack(monsterId); }
    public void selectMonster(int monsterId) { sendAttack(monsterId); }
    public void selectSlot(int zone, int slotCode) { changeZone(zone, slotCode); }
    public void openNpcMenu(int npcId, int action, int arg) { sendAction(npcId, action, arg); }
    public void revive(int memberId) { sendPartyHeal(memberId); }
    public void attack(ObjectList monsters, ObjectList players, int kind) { sendTargets(monsters, players, kind); }
    public void request(String payload) { send(payload); }
    public void sendRequest(String payload) { send(payload); }
}
