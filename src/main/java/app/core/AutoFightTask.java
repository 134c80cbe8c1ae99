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
        this.targetIndex = GameState.lastMapId;
        this.savedX = Player.current().posX;
        this.savedY = Player.current().posY;
    }

    @Override
    public final void execute() {
        long healthPercent =
                100L * (long) Player.current().hp /
                        (long) GameWorld.maxHpByLevel[Player.current().level];
        if (Behavior.canAct()) {
            if (Player.ready) {
                long wait = 100L * BotConfig.actionDelay / 10L;
                BotConfig.sleep(wait);
                Behavior.visitSpawns();
                BotConfig.sleep(wait);
            }
        } else {
            // PK starts at 50% HP, a lower threshold than the 80% used by MassacreTask.
            if (healthPercent >= 50L && BotConfig.pkMode) {
                BotConfig.startPk();
                BotConfig.sleep(500L);
                return;
            }
            // A full bag is sold in town before anything else, wherever the player is.
            if (!Behavior.pvpEnabled && Player.current().needsReturn) {
                returnToTown();
                return;
            }
            if (this.skillIndex == GameState.mapId) {
                if (paused || this.targetIndex == GameState.lastMapId) {
                    visitSpawnsFor();
                    this.attackLoop(-1, this.buildFlags(Player.attackAll, Player.pvpLeft, Player.pvpRight));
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
        if (BotConfig.walkMode && BotConfig.pathXs.size() > 0) {
            this.walkToTargets(nearY, force);
        }
        // The target is always the monster nearest the player's current position.
        return Behavior.findNearestMonster(player.posX, player.posY);
    }

    @Override
    public final String toString() {
        return "Tự đánh";
    }
}
