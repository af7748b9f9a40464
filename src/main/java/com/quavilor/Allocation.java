package com.quavilor;

import io.netty.buffer.ByteBuf;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;

/**
 * The player's stat point allocation: how many points are in each {@link BonusStat}.
 */
public record Allocation(long health, long abilityPower, long stamina, long staminaRegen) {

	/** Marks a stat that has no value set. */
	public static final long UNSET = -1L;

	/**
	 * Every stat unset.
	 */
	public static final Allocation EMPTY = new Allocation(UNSET, UNSET, UNSET, UNSET);

	/**
	 * The points invested in {@code stat}.
	 */
	public long get(BonusStat stat) {
		// No default branch: the switch expression must cover every BonusStat, so a new constant
		// will not compile until it gets a case here and in with.
		return switch (stat) {
			case MAX_HEALTH -> health;
			case ABILITY_POWER -> abilityPower;
			case MAX_STAMINA -> stamina;
			case STAMINA_REGEN -> staminaRegen;
		};
	}

	/**
	 * This allocation with {@code stat} set to {@code points}, every other stat unchanged.
	 */
	public Allocation with(BonusStat stat, long points) {
		return switch (stat) {
			case MAX_HEALTH -> new Allocation(points, abilityPower, stamina, staminaRegen);
			case ABILITY_POWER -> new Allocation(health, points, stamina, staminaRegen);
			case MAX_STAMINA -> new Allocation(health, abilityPower, points, staminaRegen);
			case STAMINA_REGEN -> new Allocation(health, abilityPower, stamina, points);
		};
	}

	public static final IAttachmentSerializer<CompoundTag, Allocation> SERIALIZER =
			new IAttachmentSerializer<>() {
				@Override
				public Allocation read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider lookup) {
					// A missing key reads as UNSET rather than 0, so a stat that was never saved
					// stays distinct from one that holds zero points.
					return new Allocation(orUnset(tag, "health"), orUnset(tag, "abilityPower"),
							orUnset(tag, "stamina"), orUnset(tag, "staminaRegen"));
				}

				/** The stored value, or {@link #UNSET} when the key is missing. */
				private static long orUnset(CompoundTag tag, String key) {
					return tag.contains(key) ? tag.getLong(key) : UNSET;
				}

				@Override
				public CompoundTag write(Allocation alloc, HolderLookup.Provider lookup) {
					CompoundTag tag = new CompoundTag();
					// All four stats are written even when UNSET, so -1 comes back unchanged
					// through read.
					tag.putLong("health", alloc.health);
					tag.putLong("abilityPower", alloc.abilityPower);
					tag.putLong("stamina", alloc.stamina);
					tag.putLong("staminaRegen", alloc.staminaRegen);
					return tag;
				}
			};

	/**
	 * Fields are encoded in this order and decoded into the constructor in the same order, so both
	 * sides must keep it.
	 */
	public static final StreamCodec<ByteBuf, Allocation> STREAM_CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_LONG, Allocation::health,
			ByteBufCodecs.VAR_LONG, Allocation::abilityPower,
			ByteBufCodecs.VAR_LONG, Allocation::stamina,
			ByteBufCodecs.VAR_LONG, Allocation::staminaRegen,
			Allocation::new);
}
