// Stand-in for Minecraft's ServerPlayerGameMode: a server player's current and previous game mode.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.level.GameType;

/**
 * Tracks a player's current and previous game mode and sets the player's abilities the way the
 * real class does. A change here sends no game-mode update to other players, which the real class
 * does.
 */
public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.DEFAULT_MODE;
    private GameType previousGameModeForPlayer;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /** Switches mode and updates the player's abilities; false if the mode was already set. */
    public boolean changeGameModeForPlayer(GameType mode) {
        if (mode == gameModeForPlayer) return false;
        setGameModeForPlayer(mode, gameModeForPlayer);
        return true;
    }

    protected void setGameModeForPlayer(GameType mode, GameType previous) {
        previousGameModeForPlayer = previous;
        gameModeForPlayer = mode;
        Abilities abilities = player.getAbilities();
        switch (mode) {
            case CREATIVE -> {
                abilities.mayfly = true;
                abilities.instabuild = true;
                abilities.invulnerable = true;
            }
            case SPECTATOR -> {
                abilities.mayfly = true;
                abilities.instabuild = false;
                abilities.invulnerable = true;
                abilities.flying = true;
            }
            default -> {
                abilities.mayfly = false;
                abilities.instabuild = false;
                abilities.invulnerable = false;
                abilities.flying = false;
            }
        }
        abilities.mayBuild = !mode.isBlockPlacingRestricted();
        player.onUpdateAbilities();
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    public GameType getPreviousGameModeForPlayer() {
        return previousGameModeForPlayer;
    }

    public boolean isSurvival() {
        return gameModeForPlayer.isSurvival();
    }

    public boolean isCreative() {
        return gameModeForPlayer.isCreative();
    }
}
