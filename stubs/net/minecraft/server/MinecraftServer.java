// Stand-in for Minecraft's MinecraftServer: the integrated server holding the levels, the players, commands and ticks.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public class MinecraftServer implements CommandSource {
    private final RegistryAccess.Frozen registryAccess;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList;
    private final GameRules gameRules = new GameRules();
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();
    private final long worldSeed;
    private final List<Runnable> pendingTasks = new ArrayList<>();
    private Commands commands;
    private Difficulty difficulty = Difficulty.NORMAL;
    private boolean difficultyLocked;
    private int tickCount;
    private boolean running = true;

    public MinecraftServer() {
        this(0L);
    }

    public MinecraftServer(long worldSeed) {
        this.worldSeed = worldSeed;
        this.registryAccess = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            levels.put(key, new ServerLevel(this, key));
        }
        this.playerList = new PlayerList(this);
    }

    public RegistryAccess.Frozen registryAccess() {
        return registryAccess;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return Collections.unmodifiableCollection(levels.values());
    }

    public Set<ResourceKey<Level>> levelKeys() {
        return Collections.unmodifiableSet(levels.keySet());
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getPlayerCount() {
        return playerList.getPlayerCount();
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public long getWorldSeed() {
        return worldSeed;
    }

    public Difficulty getWorldDifficulty() {
        return difficulty;
    }

    public void setDifficulty(Difficulty difficulty, boolean forced) {
        if (forced || !difficultyLocked) this.difficulty = difficulty;
    }

    public void setDifficultyLocked(boolean locked) {
        this.difficultyLocked = locked;
    }

    public boolean isHardcore() {
        return false;
    }

    public int getTickCount() {
        return tickCount;
    }

    public boolean isRunning() {
        return running;
    }

    public void halt(boolean waitForShutdown) {
        running = false;
    }

    public boolean isDedicatedServer() {
        return false;
    }

    public boolean isSingleplayer() {
        return true;
    }

    public Commands getCommands() {
        if (commands == null) commands = new Commands();
        return commands;
    }

    public CommandSourceStack createCommandSourceStack() {
        ServerLevel level = overworld();
        return new CommandSourceStack(this, Vec3.atLowerCornerOf(level.getSharedSpawnPos()), Vec2.ZERO, level, 4,
                "Server", Component.literal("Server"), this, null);
    }

    /** Queues work to run at the start of the next tick (the server thread). */
    public void execute(Runnable task) {
        synchronized (pendingTasks) {
            pendingTasks.add(task);
        }
    }

    public boolean isSameThread() {
        return true;
    }

    /** One server tick between ServerTickEvent.Pre and Post: queued work runs, then every level ticks. */
    public void tickServer(BooleanSupplier hasTimeLeft) {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(hasTimeLeft, this));
        tickCount++;
        List<Runnable> tasks;
        synchronized (pendingTasks) {
            tasks = new ArrayList<>(pendingTasks);
            pendingTasks.clear();
        }
        tasks.forEach(Runnable::run);
        for (ServerLevel level : levels.values()) {
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(hasTimeLeft, level));
            level.tick(hasTimeLeft);
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(hasTimeLeft, level));
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(hasTimeLeft, this));
    }

    /** Saves the saved data of every level. */
    public boolean saveEverything(boolean suppressLog, boolean flush, boolean forced) {
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().save();
        }
        return true;
    }

    @Override
    public void sendSystemMessage(Component message) {
        System.out.println("[Server] " + message.getString());
    }

    @Override
    public boolean acceptsSuccess() {
        return true;
    }

    @Override
    public boolean acceptsFailure() {
        return true;
    }

    @Override
    public boolean shouldInformAdmins() {
        return true;
    }
}
