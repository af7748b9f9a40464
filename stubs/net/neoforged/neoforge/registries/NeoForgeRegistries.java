// Stand-in for NeoForge's NeoForgeRegistries: the registries NeoForge adds, such as attachment types.
package net.neoforged.neoforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.attachment.AttachmentType;

/**
 * Holds only the attachment-type registry in this stub, whereas NeoForge's class also declares
 * other registries, such as fluid types.
 */
public final class NeoForgeRegistries {
    public static final Registry<AttachmentType<?>> ATTACHMENT_TYPES = register(new MappedRegistry<>(Keys.ATTACHMENT_TYPES));

    private NeoForgeRegistries() {
    }

    private static <T> Registry<T> register(Registry<T> registry) {
        Registry.register(BuiltInRegistries.REGISTRY, registry.key().location(), registry);
        return registry;
    }

    /** Makes sure the registries above exist in BuiltInRegistries.REGISTRY. */
    static void init() {
    }

    public static final class Keys {
        public static final ResourceKey<Registry<AttachmentType<?>>> ATTACHMENT_TYPES = ResourceKey.createRegistryKey(
                ResourceLocation.fromNamespaceAndPath("neoforge", "attachment_types"));

        private Keys() {
        }
    }
}
