// Stand-in host: boots the mod as NeoForge would, holds the integrated server, and drives the game from Java.
package host;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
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
import com.awakenedmod.awakened.client.AwakenedClient;
import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;

import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class Host {
    private static Host instance;

    public final Path runDir;
    public final String modId;
    public final IEventBus modBus;
    public final ModContainer container;
    public final Object mod;
    public final MinecraftServer server;
    public final Minecraft client;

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
        IEventBus awakenedBus = newModBus();
        Awakened.init(awakenedBus);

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
        awakenedBus.post(new RegisterPayloadHandlersEvent());
        HostEvents.postRegistration(modBus);

        // The client's start, in mod order: key mappings, Awakened's client set-up, then the HUD layers.
        client = Minecraft.getInstance();
        for (IEventBus bus : List.of(awakenedBus, modBus)) {
            bus.post(new RegisterKeyMappingsEvent(client.options));
        }
        AwakenedClient.init(awakenedBus);
        client.gui.getLayers().initModdedLayers(awakenedBus, modBus);

        server = new MinecraftServer();
        DataPacks.load(server);
        HostEvents.startServer(server);
    }

    /** A new player logs in to the overworld at its spawn (an operator when op is set); the client plays as them. */
    public ServerPlayer join(String name, boolean op) {
        return join(new GameProfile(UUID.randomUUID(), name), op);
    }

    /** The player with this profile logs in; one that has left before comes back with what it saved. */
    public ServerPlayer join(GameProfile profile, boolean op) {
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, profile);
        player.permissionLevel = op ? 4 : 0;
        BlockPos spawn = level.getSharedSpawnPos();
        player.setPos(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5);
        server.getPlayerList().placeNewPlayer(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        client.connect(player);
        return player;
    }

    /** The player logs out. */
    public void leave(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().remove(player);
    }

    /** Spawns an entity by type id at a position, as natural spawning does. */
    public <T extends Entity> T spawn(String id, ServerLevel level, double x, double y, double z) {
        return spawn(id, level, x, y, z, MobSpawnType.NATURAL);
    }

    /**
     * Spawns an entity by type id for the given reason (SPAWNER for a spawner block's mob): a mob gets
     * FinalizeSpawnEvent and finalizeSpawn, then EntityJoinLevelEvent as it is added. Null if a listener stopped it.
     */
    @SuppressWarnings("unchecked")
    public <T extends Entity> T spawn(String id, ServerLevel level, double x, double y, double z, MobSpawnType reason) {
        EntityType<?> type = EntityType.byString(id).orElseThrow(() -> new IllegalArgumentException("No entity type " + id));
        Entity entity = type.create(level);
        entity.moveTo(x, y, z, level.getRandom().nextFloat() * 360.0F, 0.0F);
        if (entity instanceof Mob mob && !EventHooks.finalizeMobSpawn(mob, level,
                level.getCurrentDifficultyAt(entity.blockPosition()), reason, null)) return null;
        return level.addFreshEntity(entity) ? (T) entity : null;
    }

    /** The attacker's melee hit on the victim for this much damage (before reductions); true if it landed. */
    public boolean hurt(LivingEntity attacker, LivingEntity victim, float amount) {
        DamageSources sources = victim.damageSources();
        return victim.hurt(attacker instanceof Player p ? sources.playerAttack(p) : sources.mobAttack(attacker), amount);
    }

    /** The dead player clicks Respawn: the new player object, whose client (if one is connected) follows it. */
    public ServerPlayer respawn(ServerPlayer player) {
        boolean linked = NetworkRegistry.clientPlayerOf.apply(player) != null;
        ServerPlayer respawned = server.getPlayerList().respawn(player, false);
        if (linked) Minecraft.getInstance().connect(respawned);
        return respawned;
    }

    /** The player finishes eating a food of this nutrition and saturation modifier. */
    public void eat(ServerPlayer player, int nutrition, float saturationModifier) {
        player.getFoodData().eat(nutrition, saturationModifier);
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

    /** Crafts at a crafting table from a 3x3 grid (row by row, a mutable list changed in place as the table's
     *  slots would be): the recipe's result, or EMPTY when none matches. */
    public ItemStack craft(ServerPlayer player, List<ItemStack> grid) {
        ServerLevel level = player.serverLevel();
        CraftingInput.Positioned at = CraftingInput.ofPositioned(3, 3, grid);
        CraftingInput input = at.input();
        CraftingRecipe recipe = server.getRecipeManager().getRecipeFor(RecipeType.CRAFTING, input, level)
                .map(RecipeHolder::value).orElse(null);
        ItemStack result = recipe == null ? ItemStack.EMPTY : recipe.assemble(input, level.registryAccess());
        if (result.isEmpty()) return result;
        result.getItem().onCraftedBy(result, level, player);
        NonNullList<ItemStack> left = recipe.getRemainingItems(input);
        for (int i = 0; i < left.size(); i++) {
            int slot = at.left() + i % input.width() + (at.top() + i / input.width()) * 3;
            ItemStack stack = grid.get(slot), rest = left.get(i);
            stack.shrink(1);
            if (stack.isEmpty()) grid.set(slot, stack = ItemStack.EMPTY);
            if (rest.isEmpty()) continue;
            if (stack.isEmpty()) grid.set(slot, rest);
            else if (ItemStack.isSameItemSameComponents(stack, rest)) stack.grow(rest.getCount());
            else if (!player.getInventory().add(rest)) player.drop(rest, false);
        }
        return result;
    }

    /** What the mods put in a vanilla creative tab. */
    public List<ItemStack> creativeTab(ResourceKey<CreativeModeTab> tab) {
        return HostEvents.TABS.getOrDefault(tab, List.of());
    }

    /** Saves the world, then loads its saved data again, as quitting and reopening it would. */
    public void saveAndReload() {
        server.saveEverything(true, true, true);
        for (ServerLevel level : server.getAllLevels()) {
            level.getDataStorage().reload();
        }
    }

    /** World generation places a structure of the structure registry over the box between two corners. */
    public void placeStructure(ServerLevel level, String id, BlockPos from, BlockPos to) {
        Holder<Structure> structure = BuiltInRegistries.STRUCTURE.getHolder(ResourceLocation.parse(id)).orElseThrow();
        StructurePiece piece = new StructurePiece(
                new BoundingBox(from.getX(), from.getY(), from.getZ(), to.getX(), to.getY(), to.getZ()));
        level.structureManager().addStart(structure, new StructureStart(structure.value(), List.of(piece)));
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

    // ---- blocks and items, as a player uses them ----

    /** A right click on a block face, as the client sends it: for each hand, the use on the block, then the item's own use. */
    public InteractionResult rightClick(ServerPlayer player, BlockPos pos, Direction face) {
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false);
        for (InteractionHand hand : InteractionHand.values()) {
            InteractionResult result = useItemOn(player, hand, hit);
            if (result.consumesAction() || result == InteractionResult.FAIL) return result;
            if (player.getItemInHand(hand).isEmpty()) continue;
            result = useItem(player, hand);
            if (result.consumesAction()) return result;
        }
        return InteractionResult.PASS;
    }

    /** The held block item placed at pos, by a right click on the top of the block below it. */
    public InteractionResult place(ServerPlayer player, BlockPos pos) {
        return rightClick(player, pos.below(), Direction.UP);
    }

    /** The server's use of a hand on a block: RightClickBlock, then (unless sneaking with an item) the block's use, then the item's useOn. */
    private InteractionResult useItemOn(ServerPlayer player, InteractionHand hand, BlockHitResult hit) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(hit.getBlockPos());
        var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos(),
                hit.getDirection()));
        if (event.isCanceled()) return event.getCancellationResult();
        ItemStack stack = player.getItemInHand(hand);
        boolean haveItem = !player.getMainHandItem().isEmpty() || !player.getOffhandItem().isEmpty();
        if (!(player.isSecondaryUseActive() && haveItem)) {
            ItemInteractionResult used = state.useItemOn(stack, level, player, hand, hit);
            if (used.consumesAction()) return used.result();
            if (used == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult result = state.useWithoutItem(level, player, hit);
                if (result.consumesAction()) return result;
            }
        }
        if (stack.isEmpty()) return InteractionResult.PASS;
        int count = stack.getCount();
        InteractionResult result = stack.useOn(new UseOnContext(player, hand, hit));
        if (player.isCreative()) stack.setCount(count);
        return result;
    }

    /** The item in hand used (in the air): RightClickItem, then the item's use; the stack it hands back goes in the hand. */
    public InteractionResult useItem(ServerPlayer player, InteractionHand hand) {
        var event = NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(player, hand));
        if (event.isCanceled()) return event.getCancellationResult();
        ItemStack stack = player.getItemInHand(hand);
        int count = stack.getCount();
        InteractionResultHolder<ItemStack> used = stack.use(player.level(), player, hand);
        ItemStack out = used.getObject();
        if (player.isCreative() && !out.isEmpty()) out.setCount(count);
        player.setItemInHand(hand, out.isEmpty() ? ItemStack.EMPTY : out);
        return used.getResult();
    }

    /** The player breaks the block: BreakEvent, playerWillDestroy, removal, then (outside creative) the held tool worn and the drops. */
    public boolean breakBlock(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player)).isCanceled()) {
            return false;
        }
        BlockEntity blockEntity = level.getBlockEntity(pos);
        BlockState broken = state.getBlock().playerWillDestroy(level, pos, state, player);
        boolean removed = level.removeBlock(pos, false);
        if (removed && !player.isCreative()) {
            ItemStack tool = player.getMainHandItem(), used = tool.copy();
            tool.mineBlock(level, state, pos, player);
            broken.getBlock().playerDestroy(level, player, pos, broken, blockEntity, used);
        }
        return removed;
    }

    /** The player walks onto the top of a block. */
    public void stepOn(ServerPlayer player, BlockPos pos) {
        player.setPos(pos.getX() + 0.5, pos.getY() + 1, pos.getZ() + 0.5);
        BlockState state = player.level().getBlockState(pos);
        state.getBlock().stepOn(player.level(), pos, state, player);
    }

    /** The block entity at pos saved to NBT bytes and loaded back in its place, as when its chunk is saved and loaded again. */
    public BlockEntity reloadBlockEntity(ServerLevel level, BlockPos pos) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        NbtIo.write(level.getBlockEntity(pos).saveWithFullMetadata(level.registryAccess()), new DataOutputStream(bytes));
        CompoundTag tag = NbtIo.read(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        level.removeBlockEntity(pos);
        BlockEntity loaded = BlockEntity.loadStatic(pos, level.getBlockState(pos), tag, level.registryAccess());
        level.setBlockEntity(loaded);
        return loaded;
    }
}
