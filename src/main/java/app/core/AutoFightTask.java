/*
 * Runs one step of automatic fighting each time execute is called, fighting where reset recorded
 * the player's map, zone and position. A step first handles respawn when needed. Otherwise it may
 * hand over to PK mode, return to town when PvP is off and the player's needsReturn flag is set,
 * or loot and attack while still on the saved map and zone. If none of these apply, it travels
 * back to the saved spot. pickTarget may first walk the configured path, then picks the monster
 * nearest the player.
 */
package app.core;

/**
 * Fights on the map, zone and spot where the task was started.
 */
public final class AutoFightTask extends Behavior {
    @Override
    public final void reset() {
        super.reset();
        this.fightMap = GameState.mapId;
        this.fightZone = GameState.zone;
        this.savedX = Player.current().posX;
        this.savedY = Player.current().posY;
    }

    @Override
    public final void execute() {
        // Percentage of the maximum HP for the player's level, truncated by integer division; 450
        // of 900 gives 50, just enough for the PK branch below.
        long healthPercent =
                100L * Player.current().hp /
                        GameWorld.maxHpByLevel[Player.current().level];
        if (Behavior.needsRespawn()) {
            if (Player.ready) {
                // 100 * actionDelay / 10 is actionDelay * 10 ms; the same wait is slept before and
                // after the respawn request.
                long wait = 100L * BotConfig.actionDelay / 10L;
                BotConfig.sleep(wait);
                Behavior.respawn();
                BotConfig.sleep(wait);
            }
        } else {
            if (healthPercent >= 50L && BotConfig.pkMode) {
                BotConfig.startPk();
                BotConfig.sleep(500L);
                return;
            }
            // A bag with two free slots or fewer goes to town, before the home check.
            if (!Behavior.pvpEnabled && Player.current().needsReturn) {
                returnToTown();
                return;
            }
            if (this.fightMap == GameState.mapId) {
                // When anyZone is set, any zone of the saved map counts as the fight area.
                if (anyZone || this.fightZone == GameState.zone) {
                    collectLoot();
                    // Loot is collected before attacking, and the attack takes -1 with flags built
                    // from the player's attack-all and PvP side settings.
                    this.attackLoop(-1, this.buildFlags(Player.attackAll, Player.pvpLeft, Player.pvpRight));
                    return;
                }
            }
            // When Player.ready is false nothing happens this step, and a later call tries the
            // trip again.
            if (Player.ready) {
                this.goTo(this.fightMap, this.fightZone, this.savedX, savedY);
            }
        }
    }

    @Override
    protected final Monster pickTarget(Player player, int typeFilter, int filterFlags, Player leader, boolean allowActively) {
        if (BotConfig.walkMode && BotConfig.pathXs.size() > 0) {
            this.walkToTargets(filterFlags, allowActively);
        }
        // Whether or not the path walk ran, the result is the nearest monster to the player;
        // typeFilter and leader are not used here.
        return Behavior.findNearestMonster(player.posX, player.posY);
    }

    @Override
    public final String toString() {
        return "Tự đánh";
    }
}
