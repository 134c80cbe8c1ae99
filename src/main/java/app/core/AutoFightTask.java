package app.core;

/**
 * Fights on the map, zone and spot where the task was started.
 */
public final class AutoFightTask extends Behavior {
    @Override
    public final void reset() {
        // The current map, zone and position become the spot this task returns to.
        super.reset();
        this.skillIndex = GameState.mapId;
        this.targetIndex = GameState.zoneId;
        this.savedX = Player.getMe().x;
        this.savedY = Player.getMe().y;
    }

    @Override
    public final void execute() {
        long healthPercent =
                100L * (long) Player.getMe().hp /
                        (long) GameWorld.maxHpByLevel[Player.getMe().level];
        if (Behavior.canAct()) {
            if (Player.ready) {
                long wait = 100L * BotConfig.actionDelay / 10L;
                BotConfig.delay(wait);
                Behavior.resetCombat();
                BotConfig.delay(wait);
            }
        } else {
            // PK starts at 50% HP, a lower threshold than the 80% used by MassacreTask.
            if (healthPercent >= 50L && BotConfig.pkMode) {
                BotConfig.startPk();
                BotConfig.delay(500L);
                return;
            }
            if (this.skillIndex == GameState.mapId) {
                if (paused || this.targetIndex == GameState.zoneId) {
                    // The return-to-town check runs only while on the home map and zone.
                    if (!Behavior.pvpEnabled && Player.getMe().needsReturn) {
                        returnToTown();
                        return;
                    }
                    visitSpawns();
                    this.attackLoop(-1, this.buildFlags(Player.attackAll, Player.attackElite, Player.attackBoss));
                    return;
                }
            }
            // Travel back is attempted only while Player.ready is set.
            if (Player.ready) {
                this.useSkill(this.skillIndex, this.targetIndex, this.savedX, savedY);
            }
        }
    }

    @Override
    protected final Monster pickTarget(Player player, int nearX, int nearY, Player unused1, boolean force) {
        // Waypoint walking happens only when walk mode is on and the waypoint list is non-empty.
        if (BotConfig.walkMode && BotConfig.waypoints.size() > 0) {
            this.walkToTargets(nearY, force);
        }
        // The target is always the monster nearest the player's current position.
        return Behavior.findNearestMonster(player.x, player.y);
    }

    @Override
    public final String toString() {
        return "Tự đánh";
    }
}
