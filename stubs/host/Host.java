// Stand-in host: boots the mod as NeoForge would, holds the integrated server, and drives the game from Java.
package host;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

import com.awakenedmod.awakened.Awakened;
import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class Host {
    private static Host instance;

    public final Path runDir;
    public final String modId;
    public final IEventBus modBus;
    public final ModContainer container;
    public final Object mod;
    public final MinecraftServer server;

    /** Boots the host once per JVM; the run folder is the system property host.run, else ./run. */
    public static synchronized Host boot() {
        if (instance == null) {
            try {
                instance = new Host(Path.of(System.getProperty("host.run", "run")));
            } catch (Exception e) {
                throw new IllegalStateException("The host failed to boot", e);
            }
        }
        return instance;
    }

    private Host(Path runDir) throws Exception {
        this.runDir = runDir;
        MixinSetup.applyAll();
        Bootstrap.bootStrap();

        Path root = modRoot();
        String toml = Files.readString(root.resolve("META-INF/neoforge.mods.toml"));
        Matcher id = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"").matcher(toml);
        if (!id.find()) {
            throw new IllegalStateException("neoforge.mods.toml names no modId");
        }
        modId = id.group(1);

        // Awakened loads first (the mod orders itself AFTER it), on its own mod bus.
        Awakened.init(newModBus());

        modBus = newModBus();
        container = new ModContainer(modId, modBus);
        List<String> modClasses = new ArrayList<>();
        List<ClassNode> subscribers = new ArrayList<>();
        scan(root, modClasses, subscribers);
        if (modClasses.size() != 1) {
            throw new IllegalStateException("Expected one @Mod(\"" + modId + "\") class, found " + modClasses);
        }
        Class<?> modClass = Class.forName(modClasses.get(0));
        mod = construct(modClass);
        String modPackage = modClass.getPackageName();
        for (ClassNode node : subscribers) {
            registerSubscriber(node, modPackage);
        }

        for (ModConfig config : container.getConfigs()) {
            config.load(runDir.resolve("config"));
            modBus.post(new ModConfigEvent.Loading(config));
        }
        DeferredRegister.fillAll();
        HostEvents.postRegistration(modBus);

        server = new MinecraftServer();
        DataPacks.load(server);
        HostEvents.startServer(server);
    }

    /** A new player logs in to the overworld at its spawn, an operator (permission level 4) when op is set. */
    public ServerPlayer join(String name, boolean op) {
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), name));
        player.permissionLevel = op ? 4 : 0;
        BlockPos spawn = level.getSharedSpawnPos();
        player.setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        server.getPlayerList().placeNewPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** The player logs out. */
    public void leave(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().remove(player);
    }

    /** Runs a chat command (with or without its leading slash) as the player. */
    public void command(ServerPlayer player, String line) {
        server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
    }

    /** Runs the server for this many ticks. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer(() -> true);
        }
    }

    /** The player right-clicks a block with an empty hand: RightClickBlock, then the block's own use unless cancelled. */
    public InteractionResult useBlock(ServerPlayer player, BlockPos pos) {
        var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, InteractionHand.MAIN_HAND,
                pos, Direction.UP));
        if (event.isCanceled()) return event.getCancellationResult();
        return player.level().getBlockState(pos).useWithoutItem(player.level(),
                player, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** The player breaks a block: BreakEvent, then (unless cancelled) the block goes and drops its loot. */
    public boolean breakBlock(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) {
            return false;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        state.getBlock().playerWillDestroy(level, pos, state, player);
        if (!level.removeBlock(pos, false)) return false;
        if (!player.isCreative()) {
            state.getBlock().playerDestroy(level, player, pos, state, blockEntity, player.getMainHandItem());
        }
        return true;
    }

    /** The player walks onto the top of a block. */
    public void stepOn(ServerPlayer player, BlockPos pos) {
        player.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
        BlockState state = player.level().getBlockState(pos);
        state.getBlock().stepOn(player.level(), pos, state, player);
    }

    private static IEventBus newModBus() {
        return BusBuilder.builder().markerType(IModBusEvent.class).build();
    }

    private Object construct(Class<?> modClass) throws Exception {
        for (Constructor<?> ctor : modClass.getConstructors()) {
            Class<?>[] types = ctor.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                if (types[i] == IEventBus.class) {
                    args[i] = modBus;
                } else if (types[i] == ModContainer.class) {
                    args[i] = container;
                } else if (types[i] == net.neoforged.api.distmarker.Dist.class) {
                    args[i] = net.neoforged.api.distmarker.Dist.CLIENT;
                } else {
                    args = null;
                    break;
                }
            }
            if (args != null) {
                return ctor.newInstance(args);
            }
        }
        throw new IllegalStateException(modClass + " has no constructor NeoForge can call");
    }

    /** Registers an @EventBusSubscriber class of this mod on the bus it names, as the loader does. */
    private void registerSubscriber(ClassNode node, String modPackage) throws ClassNotFoundException {
        String modid = "";
        boolean modBusSide = false;
        for (AnnotationNode annotation : node.visibleAnnotations) {
            if (!annotation.desc.equals("Lnet/neoforged/fml/common/EventBusSubscriber;") || annotation.values == null) {
                continue;
            }
            for (int i = 0; i < annotation.values.size(); i += 2) {
                Object value = annotation.values.get(i + 1);
                if (annotation.values.get(i).equals("modid")) {
                    modid = (String) value;
                } else if (annotation.values.get(i).equals("bus")) {
                    modBusSide = ((String[]) value)[1].equals(EventBusSubscriber.Bus.MOD.name());
                }
            }
        }
        String name = node.name.replace('/', '.');
        boolean ours = modid.isEmpty() ? name.startsWith(modPackage + ".") : modid.equals(modId);
        if (ours) {
            (modBusSide ? modBus : NeoForge.EVENT_BUS).register(Class.forName(name));
        }
    }

    /** Finds the @Mod class for this mod id and every @EventBusSubscriber class under the mod's class root. */
    private void scan(Path root, List<String> modClasses, List<ClassNode> subscribers) throws IOException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(root)) {
            files = walk.filter(p -> p.toString().endsWith(".class")).toList();
        }
        for (Path file : files) {
            ClassNode node = new ClassNode();
            new ClassReader(Files.readAllBytes(file)).accept(node,
                    ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            if (node.visibleAnnotations == null) {
                continue;
            }
            for (AnnotationNode annotation : node.visibleAnnotations) {
                if (annotation.desc.equals("Lnet/neoforged/fml/common/Mod;")
                        && modId.equals(annotation.values.get(1))) {
                    modClasses.add(node.name.replace('/', '.'));
                } else if (annotation.desc.equals("Lnet/neoforged/fml/common/EventBusSubscriber;")) {
                    subscribers.add(node);
                }
            }
        }
    }

    /** The class path folder that holds META-INF/neoforge.mods.toml. */
    private static Path modRoot() throws Exception {
        var url = ClassLoader.getSystemResource("META-INF/neoforge.mods.toml");
        if (url == null) {
            throw new IllegalStateException("No META-INF/neoforge.mods.toml on the class path");
        }
        URI uri = url.toURI();
        return Path.of(uri).getParent().getParent();
    }
}
