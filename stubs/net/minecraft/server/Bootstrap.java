// Stand-in for Minecraft's Bootstrap: initialises the vanilla content classes once, in a safe order.
package net.minecraft.server;

public final class Bootstrap {
    private static volatile boolean isBootstrapped;

    private Bootstrap() {}

    /** Sounds come first (blocks use them), then blocks, items, entity types and the rest. */
    private static final String[] CONTENT = {
        "net.minecraft.sounds.SoundEvents",
        "net.minecraft.world.level.gameevent.GameEvent",
        "net.minecraft.world.level.block.Blocks",
        "net.minecraft.world.level.block.entity.BlockEntityType",
        "net.minecraft.world.item.Items",
        "net.minecraft.world.entity.EntityType",
        "net.minecraft.world.entity.ai.attributes.Attributes",
        "net.minecraft.world.effect.MobEffects",
        "net.minecraft.world.item.CreativeModeTabs",
        "net.minecraft.world.item.crafting.RecipeType",
        "net.minecraft.world.item.crafting.RecipeSerializer",
        "net.minecraft.core.component.DataComponents",
        "net.minecraft.core.particles.ParticleTypes",
    };

    /**
     * Only class-loads the listed classes in this stub, whereas Minecraft's bootstrap also runs
     * the built-in registry setup and other start-up work.
     */
    public static synchronized void bootStrap() {
        if (isBootstrapped) return;
        isBootstrapped = true;
        ClassLoader loader = Bootstrap.class.getClassLoader();
        for (String name : CONTENT) {
            try {
                Class.forName(name, true, loader);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException("Missing vanilla content class " + name, e);
            }
        }
    }

    public static boolean isBootstrapped() {
        return isBootstrapped;
    }
}
