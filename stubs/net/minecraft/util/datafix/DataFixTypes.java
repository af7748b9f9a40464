// Stand-in for Minecraft's DataFixTypes: the kinds of saved data a data fixer upgrades (only named here).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL, PLAYER, CHUNK, ENTITY_CHUNK, STRUCTURE, SAVED_DATA_COMMAND_STORAGE, SAVED_DATA_RAIDS, SAVED_DATA_SCOREBOARD
}
