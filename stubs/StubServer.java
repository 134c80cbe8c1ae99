/*
 * StubServer: a plain stand-in for the game's server, written for this project's
 * tests and manual runs. It holds a tiny world (one player, a few maps, monsters,
 * dropped items, one other player, the boss event's maps) and speaks the wire
 * protocol of app.core.Network: TCP; every message, both ways, is byte type,
 * unsigned short length, then the payload written with DataOutputStream (int, UTF,
 * byte, boolean).
 *
 * ## Client -> server (commands)
 *
 * | type | name        | payload |
 * |------|-------------|---------|
 * | 1    | MOVE        | int x, int y                     (player walks/teleports to x,y) |
 * | 2    | STOP        | -                                 (stop moving) |
 * | 3    | ATTACK      | int monsterId                     (basic attack on one monster with the selected skill) |
 * | 4    | SKILL       | int skillId                       (select skill) |
 * | 5    | CONFIRM     | -                                 (cast the selected skill on self: a buff; skill 67 mounts the player) |
 * | 6    | TARGETS     | byte nMonsters, int id * n, byte nPlayers, int id * n, byte kind (cast the selected skill on them) |
 * | 7    | CHAT        | UTF text |
 * | 8    | PICKUP      | int itemId                        (pick up the dropped item with this id) |
 * | 9    | ZONE        | int zone, int slotCode            (change zone in this map; slotCode -1 = through NPC 13, else a bag index of key item 37/35) |
 * | 10   | MAP         | int mapId                         (travel to another map; a map change dismounts) |
 * | 11   | RESPAWN     | -                                 (revive: hp restored, back to the map's spawn point) |
 * | 12   | ACTION      | int npcId, int action, int arg    (talk to an NPC; 12,3,0 = sell the bag in town: bag emptied) |
 * | 13   | PARTY_HEAL  | int memberId |
 * | 14   | ROUTE       | int flags, int startX, int startY, byte n, (int x, int y) * n |
 * | 15   | SEND        | UTF payload                       (the repeat command's request; server just logs it) |
 *
 * The server prints one line per command it receives, e.g. `CMD MOVE 120 200`.
 *
 * ## Server -> client
 * | type | name         | payload |
 * |------|--------------|---------|
 * | 1    | INIT         | int multiplier; short n, int maxHpByLevel * n; short n, (int id, byte kind, int cooldownId, UTF name) * n  [skill templates, index = id]; short n, (int id, UTF name, byte zones) * n [maps]; short n, (int id, UTF name, byte category, boolean special) * n [item templates, index = id]; short n, (int typeId, UTF name) * n [monster types, index = typeId] |
 * | 2    | ME           | int id, UTF name, byte classId, short level, STATS fields; byte n, (int skillId, int cooldownMs, int rangeX, int rangeY, byte maxTargets, int cost) * n [first = current skill] |
 * | 3    | STATS        | int hp, int maxHp, int mana, int x, int y, byte state, boolean pvp, int partnerId (-1 none), int mountSkill (-1 none), int eventProgress   (own player changed) |
 * | 4    | MAP          | int mapId, int zoneId, int groundY; byte nZones, int playersInZone * nZones; short nNpcs, (int id, int x, int y, byte state) * n   (client clears monsters, players, items) |
 * | 5    | MONSTER      | int id, int typeId, int hp, int maxHp, int x, int y, int homeX, int homeY, byte status, byte aggro, boolean elite, boolean burning, boolean frozen, boolean marked  (add or update; status 0/1 = dead/inactive, 2 = alive) |
 * | 6    | MONSTER_GONE | int id |
 * | 7    | PLAYER       | int id, UTF name, int x, int y, int hp, byte state, byte team, int party (add or update another player) |
 * | 8    | PLAYER_GONE  | int id |
 * | 9    | ITEM         | int id, int templateId, int x, int y, int fromX, int fromY  (an item lies on the ground) |
 * | 10   | ITEM_GONE    | int id, boolean byMe |
 * | 11   | CHAT         | UTF sender, UTF text |
 * | 12   | NOTICE       | UTF text   (scrolling notice) |
 * | 13   | BAG          | byte freeSlots, byte n, int templateId * n |
 * | 14   | PARTY        | byte n, int playerId * n |
 * | 60   | SKILL_USED   | int casterId, int skillId |
 * | 61   | BUFF         | int casterId, int skillId, int seconds  (a buff of template skillId now on the caster for `seconds`) |
 *
 * The boss event: maps 157, 158 and 159 hold monsters of types 199, 200 and 198, which neither
 * hit nor drop. Each kill there adds 1 to the event progress; the third kill on a map drops the
 * map's boss item (category 19) on its spot: 892,240 / 931,432 / 588,600 (the map's ground).
 *
 * JDK only, Java 8 source level. Start with:  java stubs/StubServer.java [port]
 * Listens on 127.0.0.1 (default port 19128), one client at a time; the world is
 * reset for every new client. One line per received command goes to stdout.
 */
import java.io.*;
import java.net.*;
import java.util.*;

public class StubServer {
    // maps, index = id (null: no such map): name, zones, ground y
    static final String[] MAP_NAMES = new String[160];
    static final int[] MAP_ZONES = new int[160], GROUND = new int[160];
    // the boss event's maps, their monster type and the spot of their boss item
    static final int[] EVENT_MAPS = {157, 158, 159}, EVENT_TYPES = {199, 200, 198};
    static final int[] EVENT_X = {892, 931, 588}, EVENT_Y = {240, 432, 600};
    // skill templates, index = id: name, kind, cooldownId (3..66 are unused)
    static final String[] SKILL_NAMES = new String[68];
    static final int[] SKILL_KINDS = new int[68], SKILL_COOLDOWN_IDS = new int[68];
    // monster types, index = typeId
    static final String[] MONSTER_NAMES = new String[201];
    static {
        for (int i = 1; i <= 22; i++) { MAP_NAMES[i] = "Bản đồ " + i; MAP_ZONES[i] = 1; GROUND[i] = 200; }
        MAP_NAMES[1] = "Đồng cỏ"; MAP_ZONES[1] = 3;
        MAP_NAMES[2] = "Rừng"; MAP_ZONES[2] = 3;
        MAP_NAMES[22] = "Làng";
        for (int i = 0; i < EVENT_MAPS.length; i++) {
            MAP_NAMES[EVENT_MAPS[i]] = "Hang boss " + (i + 1); MAP_ZONES[EVENT_MAPS[i]] = 1; GROUND[EVENT_MAPS[i]] = EVENT_Y[i];
        }
        for (int i = 0; i < SKILL_NAMES.length; i++) { SKILL_NAMES[i] = "Chiêu " + i; SKILL_COOLDOWN_IDS[i] = -1; }
        SKILL_NAMES[0] = "Đánh"; SKILL_KINDS[0] = 1;
        SKILL_NAMES[1] = "Chém"; SKILL_KINDS[1] = 1;
        SKILL_NAMES[2] = "Hồi máu"; SKILL_KINDS[2] = 2; SKILL_COOLDOWN_IDS[2] = 2;
        SKILL_NAMES[67] = "Cưỡi ngựa"; SKILL_KINDS[67] = 2;
        for (int i = 0; i < MONSTER_NAMES.length; i++) MONSTER_NAMES[i] = "Quái " + i;
        MONSTER_NAMES[0] = "Sói"; MONSTER_NAMES[1] = "Nhện";
    }
    // player skills: skillId, cooldownMs, rangeX, rangeY, maxTargets, cost
    static final int[][] MY_SKILLS = {{1, 1000, 100, 60, 3, 5}, {2, 10000, 0, 0, 1, 10}, {67, 5000, 0, 0, 1, 0}};
    // item templates, index = id: name, category; a monster of type t drops template t
    static final String[] ITEM_NAMES = {"Da sói", "Tơ nhện", "Ấn boss"};
    static final int[] ITEM_CATEGORIES = {1, 1, 19};
    static final int BOSS_ITEM = 2;
    static final int[] MONSTER_X = {150, 190, 230, 260};
    static final int[] MONSTER_TYPE = {0, 0, 1, 1};
    static final int BAG_SIZE = 8, DAMAGE = 40, HIT = 12, HIT_RANGE = 60;
    static final long HIT_EVERY_MS = 1500, MONSTER_BACK_MS = 8000;

    static int maxHp(int level) { return 100 + 50 * level; }

    static class Monster {
        int id, type, hp, maxHp = 100, x, y, homeX, homeY;
        long backAt; // when dead: time it comes back
    }

    static class Item { int id, templateId, x, y, fromX, fromY; }

    /** The tiny world and the one connected client; every method runs under synchronized(this). */
    static class World {
        final DataOutputStream out;
        final Map<String, List<Monster>> monsters = new HashMap<String, List<Monster>>();
        final Map<String, List<Item>> items = new HashMap<String, List<Item>>();
        final List<Integer> bag = new ArrayList<Integer>();
        int level = 1, hp = maxHp(1), mana = 100, x = 100, y = GROUND[1], state = 0;
        int mapId = 1, zoneId = 0, selectedSkill = 1, nextItemId = 1, mount = -1, progress;
        final int[] eventKills = new int[EVENT_MAPS.length];
        long nextHit;

        World(DataOutputStream out) {
            this.out = out;
            for (int map = 1; map <= 2; map++)
                for (int zone = 0; zone < MAP_ZONES[map]; zone++) place(map, zone, -1, 0);
            for (int e = 0; e < EVENT_MAPS.length; e++) place(EVENT_MAPS[e], 0, EVENT_TYPES[e], EVENT_X[e] - 200);
            nextHit = System.currentTimeMillis() + HIT_EVERY_MS;
        }

        /** Four monsters on map/zone at MONSTER_X shifted by dx: of MONSTER_TYPE, or all of type when it is 0 or more. */
        void place(int map, int zone, int type, int dx) {
            List<Monster> list = new ArrayList<Monster>();
            for (int n = 0; n < 4; n++) {
                Monster m = new Monster();
                m.id = map * 1000 + zone * 100 + n + 1;
                m.type = type < 0 ? MONSTER_TYPE[n] : type;
                m.hp = m.maxHp;
                m.x = m.homeX = MONSTER_X[n] + dx;
                m.y = m.homeY = GROUND[map];
                list.add(m);
            }
            monsters.put(map + "/" + zone, list);
        }

        List<Monster> hereMonsters() {
            List<Monster> l = monsters.get(mapId + "/" + zoneId);
            return l != null ? l : Collections.<Monster>emptyList();
        }

        List<Item> hereItems() {
            String key = mapId + "/" + zoneId;
            if (!items.containsKey(key)) items.put(key, new ArrayList<Item>());
            return items.get(key);
        }

        /** Index of the current map in EVENT_MAPS, or -1. */
        int eventIndex() {
            for (int e = 0; e < EVENT_MAPS.length; e++) if (EVENT_MAPS[e] == mapId) return e;
            return -1;
        }

        Monster findAlive(int id) {
            for (Monster m : hereMonsters()) if (m.id == id && m.hp > 0) return m;
            return null;
        }

        int skillCost(int skillId) {
            for (int[] s : MY_SKILLS) if (s[0] == skillId) return s[5];
            return 0;
        }

        // ---- sending ----
        void send(int type, ByteArrayOutputStream payload) throws IOException {
            byte[] b = payload.toByteArray();
            out.writeByte(type);
            out.writeShort(b.length);
            out.write(b);
            out.flush();
        }

        void sendInit() throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream(); DataOutputStream d = new DataOutputStream(b);
            d.writeInt(5);
            d.writeShort(11);
            for (int lv = 0; lv <= 10; lv++) d.writeInt(maxHp(lv));
            d.writeShort(SKILL_NAMES.length);
            for (int i = 0; i < SKILL_NAMES.length; i++) {
                d.writeInt(i); d.writeByte(SKILL_KINDS[i]); d.writeInt(SKILL_COOLDOWN_IDS[i]); d.writeUTF(SKILL_NAMES[i]);
            }
            int maps = 0;
            for (String name : MAP_NAMES) if (name != null) maps++;
            d.writeShort(maps);
            for (int i = 0; i < MAP_NAMES.length; i++)
                if (MAP_NAMES[i] != null) { d.writeInt(i); d.writeUTF(MAP_NAMES[i]); d.writeByte(MAP_ZONES[i]); }
            d.writeShort(ITEM_NAMES.length);
            for (int i = 0; i < ITEM_NAMES.length; i++) { d.writeInt(i); d.writeUTF(ITEM_NAMES[i]); d.writeByte(ITEM_CATEGORIES[i]); d.writeBoolean(false); }
            d.writeShort(MONSTER_NAMES.length);
            for (int i = 0; i < MONSTER_NAMES.length; i++) { d.writeInt(i); d.writeUTF(MONSTER_NAMES[i]); }
            send(1, b);
        }

        void sendMe() throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream(); DataOutputStream d = new DataOutputStream(b);
            d.writeInt(1); d.writeUTF("Tôi"); d.writeByte(0); d.writeShort(level);
            writeStats(d);
            d.writeByte(MY_SKILLS.length);
            for (int[] s : MY_SKILLS) {
                d.writeInt(s[0]); d.writeInt(s[1]); d.writeInt(s[2]); d.writeInt(s[3]); d.writeByte(s[4]); d.writeInt(s[5]);
            }
            send(2, b);
        }

        void writeStats(DataOutputStream d) throws IOException {
            d.writeInt(hp); d.writeInt(maxHp(level)); d.writeInt(mana); d.writeInt(x); d.writeInt(y); d.writeByte(state);
            d.writeBoolean(false); d.writeInt(-1); d.writeInt(mount); d.writeInt(progress);
        }

        void sendStats() throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream(); DataOutputStream d = new DataOutputStream(b);
            writeStats(d);
            send(3, b);
        }

        /** MAP, then the living monsters, the items on the ground and the other players of this map/zone. */
        void sendMapAndContents() throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream(); DataOutputStream d = new DataOutputStream(b);
            d.writeInt(mapId); d.writeInt(zoneId); d.writeInt(GROUND[mapId]);
            int zones = MAP_ZONES[mapId];
            d.writeByte(zones);
            for (int z = 0; z < zones; z++) d.writeInt(z + 1); // zone z has z+1 players
            d.writeShort(2);
            d.writeInt(12); d.writeInt(40); d.writeInt(GROUND[mapId]); d.writeByte(0);
            d.writeInt(13); d.writeInt(60); d.writeInt(GROUND[mapId]); d.writeByte(0);
            send(4, b);
            for (Monster m : hereMonsters()) if (m.hp > 0) sendMonster(m);
            for (Item it : hereItems()) sendItem(it);
            if (mapId == 22) sendOtherPlayer();
        }

        void sendMonster(Monster m) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream(); DataOutputStream d = new DataOutputStream(b);
            d.writeInt(m.id); d.writeInt(m.type); d.writeInt(m.hp); d.writeInt(m.maxHp);
            d.writeInt(m.x); d.writeInt(m.y); d.writeInt(m.homeX); d.writeInt(m.homeY);
            d.writeByte(m.hp > 0 ? 2 : 0); d.writeByte(0); d.writeBoolean(false);
            d.writeBoolean(false); d.writeBoolean(false); d.writeBoolean(false);
            send(5, b);
        }

        void sendIntMsg(int type, int value) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream(); DataOutputStream d = new DataOutputStream(b);
            d.writeInt(value);
            send(type, b);
        }

        void sendOtherPlayer() throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream(); DataOutputStream d = new DataOutputStream(b);
            d.writeInt(2); d.writeUTF("Bạn"); d.writeInt(140); d.writeInt(GROUND[mapId]); d.writeInt(maxHp(1));
            d.writeByte(0); d.writeByte(0); d.writeInt(-1);
            send(7, b);
        }

        void sendItem(Item it) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream(); DataOutputStream d = new DataOutputStream(b);
            d.writeInt(it.id); d.writeInt(it.templateId); d.writeInt(it.x); d.writeInt(it.y); d.writeInt(it.fromX); d.writeInt(it.fromY);
            send(9, b);
        }

        void sendItemGone(int id) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream(); DataOutputStream d = new DataOutputStream(b);
            d.writeInt(id); d.writeBoolean(true);
            send(10, b);
        }

        void sendChat(String sender, String text) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream(); DataOutputStream d = new DataOutputStream(b);
            d.writeUTF(sender); d.writeUTF(text);
            send(11, b);
        }

        void sendNotice(String text) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream(); DataOutputStream d = new DataOutputStream(b);
            d.writeUTF(text);
            send(12, b);
        }

        void sendBag() throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream(); DataOutputStream d = new DataOutputStream(b);
            d.writeByte(BAG_SIZE - bag.size()); d.writeByte(bag.size());
            for (int t : bag) d.writeInt(t);
            send(13, b);
        }

        void sendCasterSkill(int type, int skillId, int seconds) throws IOException {
            ByteArrayOutputStream b = new ByteArrayOutputStream(); DataOutputStream d = new DataOutputStream(b);
            d.writeInt(1); d.writeInt(skillId);
            if (type == 61) d.writeInt(seconds);
            send(type, b);
        }

        // ---- world changes ----
        void welcome() throws IOException {
            sendInit(); sendMe(); sendMapAndContents(); sendBag();
            sendNotice("Chào mừng đến máy chủ thử");
        }

        void damage(Monster m, int amount) throws IOException {
            m.hp = Math.max(0, m.hp - amount);
            sendMonster(m);
            if (m.hp == 0) {
                sendIntMsg(6, m.id);
                m.backAt = System.currentTimeMillis() + MONSTER_BACK_MS;
                int e = eventIndex();
                if (e < 0) {
                    drop(m.type, m.x, m.homeX, m.homeY);
                } else {
                    progress++;
                    sendStats();
                    if (++eventKills[e] == 3) drop(BOSS_ITEM, EVENT_X[e], EVENT_X[e], EVENT_Y[e]);
                }
            }
        }

        void drop(int templateId, int x, int fromX, int fromY) throws IOException {
            Item it = new Item();
            it.id = nextItemId++; it.templateId = templateId;
            it.x = x; it.y = GROUND[mapId]; it.fromX = fromX; it.fromY = fromY;
            hereItems().add(it);
            sendItem(it);
        }

        void goTo(int map, int zone, boolean resetPos) throws IOException {
            if (map != mapId) mount = -1;
            mapId = map; zoneId = zone;
            if (resetPos) { x = 100; y = GROUND[map]; }
            sendStats();
            sendMapAndContents();
        }

        /** Called by the timer: monsters come back, living monsters near the player hit it. */
        void tick(long now) throws IOException {
            for (Map.Entry<String, List<Monster>> e : monsters.entrySet())
                for (Monster m : e.getValue())
                    if (m.hp == 0 && now >= m.backAt) {
                        m.hp = m.maxHp; m.x = m.homeX; m.y = m.homeY;
                        if (e.getKey().equals(mapId + "/" + zoneId)) sendMonster(m);
                    }
            if (now < nextHit) return;
            nextHit = now + HIT_EVERY_MS;
            if (state == 14 || eventIndex() >= 0) return;
            int hits = 0;
            for (Monster m : hereMonsters()) if (m.hp > 0 && Math.abs(m.x - x) <= HIT_RANGE) hits++;
            if (hits == 0) return;
            hp = Math.max(0, hp - hits * HIT);
            if (hp == 0) state = 14;
            sendStats();
            if (hp == 0) sendNotice("Bạn đã bị hạ gục");
        }

        /** Handles one command frame; returns the line to print. */
        String command(int type, DataInputStream d) throws IOException {
            switch (type) {
                case 1: {
                    x = d.readInt(); y = d.readInt();
                    sendStats();
                    return "MOVE " + x + " " + y;
                }
                case 2: return "STOP";
                case 3: {
                    int id = d.readInt();
                    Monster m = findAlive(id);
                    if (m != null) damage(m, DAMAGE);
                    return "ATTACK " + id;
                }
                case 4: {
                    selectedSkill = d.readInt();
                    return "SKILL " + selectedSkill;
                }
                case 5: {
                    int s = selectedSkill;
                    if (s >= 0 && s < SKILL_KINDS.length && SKILL_KINDS[s] == 2) {
                        sendCasterSkill(61, s, 10);
                        sendCasterSkill(60, s, 0);
                    }
                    if (s >= 67 && s <= 72) mount = s;
                    mana = Math.max(0, mana - skillCost(s));
                    sendStats();
                    return "CONFIRM";
                }
                case 6: {
                    List<Integer> ms = new ArrayList<Integer>(), ps = new ArrayList<Integer>();
                    int n = d.readUnsignedByte();
                    for (int i = 0; i < n; i++) ms.add(d.readInt());
                    n = d.readUnsignedByte();
                    for (int i = 0; i < n; i++) ps.add(d.readInt());
                    int kind = d.readByte();
                    for (int id : ms) {
                        Monster m = findAlive(id);
                        if (m != null) damage(m, DAMAGE);
                    }
                    sendCasterSkill(60, selectedSkill, 0);
                    mana = Math.max(0, mana - skillCost(selectedSkill));
                    sendStats();
                    return "TARGETS " + ms + " " + ps + " " + kind;
                }
                case 7: {
                    String text = d.readUTF();
                    sendChat("Tôi", text);
                    return "CHAT " + text;
                }
                case 8: {
                    int id = d.readInt();
                    Item found = null;
                    for (Item it : hereItems()) if (it.id == id) found = it;
                    if (found != null && bag.size() < BAG_SIZE) {
                        hereItems().remove(found);
                        bag.add(found.templateId);
                        sendItemGone(id);
                        sendBag();
                    } else {
                        sendNotice("Không nhặt được");
                    }
                    return "PICKUP " + id;
                }
                case 9: {
                    int zone = d.readInt(), slot = d.readInt();
                    if (zone >= 0 && zone < MAP_ZONES[mapId]) goTo(mapId, zone, false);
                    else sendNotice("Không có khu vực " + zone);
                    return "ZONE " + zone + " " + slot;
                }
                case 10: {
                    int map = d.readInt();
                    if (map >= 1 && map < MAP_NAMES.length && MAP_NAMES[map] != null) goTo(map, 0, true);
                    else sendNotice("Không có bản đồ");
                    return "MAP " + map;
                }
                case 11: {
                    if (state == 14) {
                        hp = maxHp(level); state = 0;
                        goTo(22, 0, true);
                    }
                    return "RESPAWN";
                }
                case 12: {
                    int npc = d.readInt(), action = d.readInt(), arg = d.readInt();
                    if (npc == 12 && action == 3 && arg == 0) {
                        bag.clear();
                        sendBag();
                        sendNotice("Đã bán đồ");
                    }
                    return "ACTION " + npc + " " + action + " " + arg;
                }
                case 13: return "PARTY_HEAL " + d.readInt();
                case 14: {
                    int flags = d.readInt(), sx = d.readInt(), sy = d.readInt(), n = d.readUnsignedByte();
                    StringBuilder sb = new StringBuilder("ROUTE " + flags + " " + sx + " " + sy + " [");
                    for (int i = 0; i < n; i++) sb.append(i > 0 ? ", " : "").append(d.readInt()).append(" ").append(d.readInt());
                    return sb.append("]").toString();
                }
                case 15: return "SEND " + d.readUTF();
                default: return "UNKNOWN " + type;
            }
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 19128;
        ServerSocket server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
        System.err.println("StubServer listening on 127.0.0.1:" + port);
        while (true) {
            Socket s = server.accept();
            System.err.println("client connected " + s.getRemoteSocketAddress());
            try {
                serve(s);
            } catch (IOException e) {
                System.err.println("client error: " + e);
            } finally {
                try { s.close(); } catch (IOException ignored) { }
            }
            System.err.println("client gone");
        }
    }

    static void serve(Socket s) throws IOException {
        s.setTcpNoDelay(true);
        DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
        final World world = new World(new DataOutputStream(new BufferedOutputStream(s.getOutputStream())));
        synchronized (world) { world.welcome(); }
        Thread timer = new Thread() {
            public void run() {
                try {
                    while (!isInterrupted()) {
                        Thread.sleep(100);
                        synchronized (world) { world.tick(System.currentTimeMillis()); }
                    }
                } catch (InterruptedException e) {
                    // connection ended
                } catch (IOException e) {
                    System.err.println("timer: " + e);
                }
            }
        };
        timer.setDaemon(true);
        timer.start();
        try {
            while (true) {
                int type;
                try { type = in.readUnsignedByte(); } catch (EOFException e) { return; }
                byte[] payload = new byte[in.readUnsignedShort()];
                in.readFully(payload);
                String line;
                synchronized (world) {
                    try {
                        line = world.command(type, new DataInputStream(new ByteArrayInputStream(payload)));
                    } catch (EOFException e) {
                        line = "BAD " + type + " (payload too short: " + payload.length + " bytes)";
                    }
                }
                System.out.println("CMD " + line);
                System.out.flush();
            }
        } finally {
            timer.interrupt();
        }
    }
}
