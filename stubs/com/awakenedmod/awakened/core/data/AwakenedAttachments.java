// Stand-in for Awakened's AwakenedAttachments: its player data attachment types, registered under "awakened".
package com.awakenedmod.awakened.core.data;

import com.awakenedmod.awakened.Awakened;

import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class AwakenedAttachments {
    public static final DeferredRegister<AttachmentType<?>> TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, Awakened.MODID);

    public static final Supplier<AttachmentType<PowerData>> POWER = TYPES.register("power",
            () -> AttachmentType.builder(PowerData::new)
                    .serialize(serializer(PowerData::save, PowerData::load)).copyOnDeath().build());
    public static final Supplier<AttachmentType<SkillData>> SKILL = TYPES.register("skill",
            () -> AttachmentType.builder(SkillData::new)
                    .serialize(serializer(SkillData::save, SkillData::load)).copyOnDeath().build());
    public static final Supplier<AttachmentType<QuestData>> QUESTS = TYPES.register("quests",
            () -> AttachmentType.builder(QuestData::new)
                    .serialize(serializer(QuestData::save, QuestData::load)).copyOnDeath().build());
    public static final Supplier<AttachmentType<RelicData>> RELICS = TYPES.register("relics",
            () -> AttachmentType.builder(RelicData::new)
                    .serialize(serializer(RelicData::save, RelicData::load)).copyOnDeath().build());

    private AwakenedAttachments() {
    }

    public static QuestData quests(ServerPlayer player) {
        return player.getData(QUESTS);
    }

    public static SkillData skill(ServerPlayer player) {
        return player.getData(SKILL);
    }

    private static <T> IAttachmentSerializer<CompoundTag, T> serializer(Function<T, CompoundTag> save,
                                                                       Function<CompoundTag, T> load) {
        return new IAttachmentSerializer<>() {
            @Override
            public T read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider provider) {
                return load.apply(tag);
            }

            @Override
            public CompoundTag write(T value, HolderLookup.Provider provider) {
                return save.apply(value);
            }
        };
    }
}
