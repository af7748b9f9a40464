package com.quavilor;

import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.attachment.IAttachmentSerializer;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Data attachments the mod registers on players and other entities.
 */
public final class AscensionAttachments {
	/**
	 * Every attachment below goes into this one deferred register under the quavilor
	 * namespace. The suppliers only resolve once it is registered on the mod event bus, and each
	 * id must be unique.
	 */
	public static final DeferredRegister<AttachmentType<?>> TYPES =
			DeferredRegister.create(NeoForgeRegistries.Keys.ATTACHMENT_TYPES, "quavilor");

	/**
	 * Saved, copied on death and synced to the client, starting from KillProgress.EMPTY.
	 */
	public static final Supplier<AttachmentType<KillProgress>> KILL_PROGRESS = TYPES.register(
			"kill_progress",
			() -> AttachmentType.builder(() -> KillProgress.EMPTY)
					.serialize(KillProgress.SERIALIZER)
					.copyOnDeath()
					.sync(KillProgress.STREAM_CODEC)
					.build());

	/**
	 * The player's stat tracks. Copied on death and synced to the client.
	 */
	public static final Supplier<AttachmentType<StatTracks>> STAT_TRACKS = TYPES.register(
			"stat_tracks",
			() -> AttachmentType.builder(() -> StatTracks.EMPTY)
					.serialize(StatTracks.SERIALIZER)
					.copyOnDeath()
					.sync(StatTracks.STREAM_CODEC)
					.build());

	/**
	 * The player's stat allocation — points in each stat. Copied on death and synced to the client.
	 */
	public static final Supplier<AttachmentType<Allocation>> ALLOCATION = TYPES.register(
			"allocation",
			() -> AttachmentType.builder(() -> Allocation.EMPTY)
					.serialize(Allocation.SERIALIZER)
					.copyOnDeath()
					.sync(Allocation.STREAM_CODEC)
					.build());

	/**
	 * A test override of the player's allocation; {@link Allocation#EMPTY} by default. Synced to the
	 * client but never persisted.
	 */
	public static final Supplier<AttachmentType<Allocation>> TEST_OVERRIDE = TYPES.register(
			"test_override",
			() -> AttachmentType.builder(() -> Allocation.EMPTY)
					.sync(Allocation.STREAM_CODEC)
					.build());

	/**
	 * The player's live stamina regen, synced to the client; -1 by default. Never persisted.
	 */
	public static final Supplier<AttachmentType<Float>> LIVE_REGEN = TYPES.register(
			"live_regen",
			() -> AttachmentType.builder(() -> -1F)
					.sync(ByteBufCodecs.FLOAT)
					.build());

	/**
	 * The classes already announced to the player. Empty by default, copied on death, never synced.
	 */
	public static final Supplier<AttachmentType<String>> ANNOUNCED = TYPES.register(
			"announced",
			() -> AttachmentType.builder(() -> "")
					.serialize(new IAttachmentSerializer<CompoundTag, String>() {
						// A serializer is what lets an attachment be saved and copied on death.
						// Those built without one, such as TEST_OVERRIDE and LIVE_REGEN, start
						// from their defaults again after a reload or a respawn.
						@Override
						public String read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider lookup) {
							// A missing key reads back as an empty string, the same value the
							// builder uses as the default.
							return tag.getString("classes");
						}

						@Override
						public CompoundTag write(String classes, HolderLookup.Provider lookup) {
							CompoundTag tag = new CompoundTag();
							tag.putString("classes", classes);
							return tag;
						}
					})
					.copyOnDeath()
					.build());

	/**
	 * The player's unlocked stats, packed into an int as a bitmask. Copied on death and synced to the
	 * client.
	 */
	public static final Supplier<AttachmentType<Integer>> UNLOCKED_STATS = TYPES.register(
			"unlocked_stats",
			() -> AttachmentType.builder(() -> 0)
					.serialize(new IAttachmentSerializer<CompoundTag, Integer>() {
						@Override
						public Integer read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider lookup) {
							// A missing key reads as 0, the same as the default mask, with no bits
							// set.
							return tag.getInt("mask");
						}

						@Override
						public CompoundTag write(Integer mask, HolderLookup.Provider lookup) {
							CompoundTag tag = new CompoundTag();
							tag.putInt("mask", mask);
							return tag;
						}
					})
					.copyOnDeath()
					.sync(ByteBufCodecs.VAR_INT)
					.build());

	/**
	 * The player's active burdens, in the same bitmask layout as {@link #UNLOCKED_STATS}. Copied on
	 * death and synced to the client.
	 */
	public static final Supplier<AttachmentType<Integer>> BURDENS = TYPES.register(
			"burdens",
			() -> AttachmentType.builder(() -> 0)
					.serialize(new IAttachmentSerializer<CompoundTag, Integer>() {
						@Override
						public Integer read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider lookup) {
							// Uses the same key name as UNLOCKED_STATS. This is safe only because
							// each attachment is saved in its own tag.
							return tag.getInt("mask");
						}

						@Override
						public CompoundTag write(Integer mask, HolderLookup.Provider lookup) {
							CompoundTag tag = new CompoundTag();
							tag.putInt("mask", mask);
							return tag;
						}
					})
					.copyOnDeath()
					.sync(ByteBufCodecs.VAR_INT)
					.build());

	/**
	 * Open-format state kept for the active burdens, as one compound. Copied on death.
	 */
	public static final Supplier<AttachmentType<CompoundTag>> BURDEN_STATE = TYPES.register(
			"burden_state",
			() -> AttachmentType.builder(() -> new CompoundTag())
					.serialize(new IAttachmentSerializer<CompoundTag, CompoundTag>() {
						@Override
						public CompoundTag read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider lookup) {
							// Returns a copy, so later edits to the attachment never change the
							// tag being loaded.
							return tag.copy();
						}

						@Override
						public CompoundTag write(CompoundTag tag, HolderLookup.Provider lookup) {
							// A null state is saved as an empty compound. Otherwise a copy is
							// written, so later edits do not reach the saved tag.
							return tag == null ? new CompoundTag() : tag.copy();
						}
					})
					.copyOnDeath()
					.build());

	/**
	 * Marks an entity as a spawner spawn.
	 */
	public static final Supplier<AttachmentType<Boolean>> SPAWNER_MOB = TYPES.register(
			"spawner_mob",
			() -> AttachmentType.builder(() -> Boolean.FALSE)
					.serialize(new IAttachmentSerializer<CompoundTag, Boolean>() {
						@Override
						public Boolean read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider lookup) {
							// Stored as an int flag. Any nonzero value reads as true, and a
							// missing key reads as 0, so false.
							return tag.getInt("spawner") != 0;
						}

						@Override
						public CompoundTag write(Boolean value, HolderLookup.Provider lookup) {
							CompoundTag tag = new CompoundTag();
							tag.putInt("spawner", value ? 1 : 0);
							return tag;
						}
					})
	.build());

	/**
	 * An entity's minion value. Saved, but not synced and not copied on death.
	 */
	public static final Supplier<AttachmentType<Integer>> MINION = TYPES.register(
			"minion",
			() -> AttachmentType.builder(() -> 0)
					.serialize(new IAttachmentSerializer<CompoundTag, Integer>() {
						@Override
						public Integer read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider lookup) {
							// A missing key reads as 0, which matches the default.
							return tag.getInt("minion");
						}

						@Override
						public CompoundTag write(Integer thousandths, HolderLookup.Provider lookup) {
							CompoundTag tag = new CompoundTag();
							tag.putInt("minion", thousandths);
							return tag;
						}
					})
					.build());

	/**
	 * Boss defeats, stored in tenths. Copied on death and synced to the client.
	 */
	public static final Supplier<AttachmentType<Integer>> BOSS_DEFEATS = TYPES.register(
			"boss_defeats",
			() -> AttachmentType.builder(() -> 0)
					.serialize(new IAttachmentSerializer<CompoundTag, Integer>() {
						@Override
						public Integer read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider lookup) {
							// Defeats are scaled by ten, so a stored 25 means 2.5 defeats. Keeping
							// it an int lets the same value be saved and sent as VAR_INT.
							return tag.getInt("tenths");
						}

						@Override
						public CompoundTag write(Integer tenths, HolderLookup.Provider lookup) {
							CompoundTag tag = new CompoundTag();
							tag.putInt("tenths", tenths);
							return tag;
						}
					})
					.copyOnDeath()
					.sync(ByteBufCodecs.VAR_INT)
					.build());

	/**
	 * Boss strength, stored in hundredths. Synced to the client, not copied on death.
	 */
	public static final Supplier<AttachmentType<Integer>> BOSS_STRENGTH = TYPES.register(
			"boss_strength",
			() -> AttachmentType.builder(() -> 0)
					.serialize(new IAttachmentSerializer<CompoundTag, Integer>() {
						@Override
						public Integer read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider lookup) {
							// Scaled by a hundred, so a stored 150 means a strength of 1.5.
							return tag.getInt("hundredths");
						}

						@Override
						public CompoundTag write(Integer hundredths, HolderLookup.Provider lookup) {
							CompoundTag tag = new CompoundTag();
							tag.putInt("hundredths", hundredths);
							return tag;
						}
					})
					.sync(ByteBufCodecs.VAR_INT)
					.build());

	/**
	 * Extra burden pins, as a string. Copied on death and synced to the client.
	 */
	public static final Supplier<AttachmentType<String>> EXTRA_PINS = TYPES.register(
			"extra_pins",
			() -> AttachmentType.builder(() -> "")
					.serialize(new IAttachmentSerializer<CompoundTag, String>() {
						@Override
						public String read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider lookup) {
							return tag.getString("pins");
						}

						@Override
						public CompoundTag write(String ids, HolderLookup.Provider lookup) {
							CompoundTag tag = new CompoundTag();
							// A null string is saved as empty, which reads back as the default.
							tag.putString("pins", ids == null ? "" : ids);
							return tag;
						}
					})
					.copyOnDeath()
					.sync(ByteBufCodecs.STRING_UTF8)
					.build());

	/**
	 * The player's trial loot, as one compound. Copied on death, not synced.
	 */
	public static final Supplier<AttachmentType<CompoundTag>> TRIAL_LOOT = TYPES.register(
			"trial_loot",
			() -> AttachmentType.builder(() -> new CompoundTag())
					.serialize(new IAttachmentSerializer<CompoundTag, CompoundTag>() {
						@Override
						public CompoundTag read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider lookup) {
							return tag.copy();
						}

						@Override
						public CompoundTag write(CompoundTag tag, HolderLookup.Provider lookup) {
							// Copied on both read and write, the same as BURDEN_STATE, so the live
							// compound and the saved one never share edits.
							return tag == null ? new CompoundTag() : tag.copy();
						}
					})
					.copyOnDeath()
					.build());

	/**
	 * A string view of the trial loot. Copied on death and synced to the client.
	 */
	public static final Supplier<AttachmentType<String>> TRIAL_LOOT_VIEW = TYPES.register(
			"trial_loot_view",
			() -> AttachmentType.builder(() -> "")
					.serialize(new IAttachmentSerializer<CompoundTag, String>() {
						@Override
						public String read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider lookup) {
							return tag.getString("view");
						}

						@Override
						public CompoundTag write(String view, HolderLookup.Provider lookup) {
							CompoundTag tag = new CompoundTag();
							// A null view is saved as empty, which reads back as the default.
							tag.putString("view", view == null ? "" : view);
							return tag;
						}
					})
					.copyOnDeath()
					.sync(ByteBufCodecs.STRING_UTF8)
					.build());

	/**
	 * Keys of the chests this player has already opened. Copied on death.
	 */
	public static final Supplier<AttachmentType<long[]>> OPENED_CHESTS = TYPES.register(
			"opened_chests",
			() -> AttachmentType.builder(() -> new long[0])
					.serialize(new IAttachmentSerializer<CompoundTag, long[]>() {
						@Override
						public long[] read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider lookup) {
							// A missing key reads back as an empty array, matching the new long[0]
							// default.
							return tag.getLongArray("opened");
						}

						@Override
						public CompoundTag write(long[] keys, HolderLookup.Provider lookup) {
							CompoundTag tag = new CompoundTag();
							tag.putLongArray("opened", keys);
							return tag;
						}
					})
					.copyOnDeath()
					.build());

	/** Enemy mastery count. */
	public static final Supplier<AttachmentType<Integer>> ENEMY_MASTERY = intData("enemy_mastery", "mastery");

	/** Spawner strength, stored in hundredths. */
	public static final Supplier<AttachmentType<Integer>> SPAWNER_STRENGTH =
			intData("spawner_strength", "hundredths");

	/** Registers an int attachment saved under {@code key}, neither synced nor copied on death. */
	private static Supplier<AttachmentType<Integer>> intData(String id, String key) {
		// Each call registers a new id in TYPES, so id must differ between calls. The key is only
		// the name used inside the saved tag.
		return TYPES.register(
				id,
				() -> AttachmentType.builder(() -> 0)
						.serialize(new IAttachmentSerializer<CompoundTag, Integer>() {
							@Override
							public Integer read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider lookup) {
								// The key comes from the enclosing call. A missing key reads as 0,
								// the same as the default.
								return tag.getInt(key);
							}

							@Override
							public CompoundTag write(Integer value, HolderLookup.Provider lookup) {
								CompoundTag tag = new CompoundTag();
								tag.putInt(key, value);
								return tag;
							}
						})
	.build());
	}

	/**
	 * Marks an entity as spawned from a Cordon spawner.
	 */
	public static final Supplier<AttachmentType<Boolean>> FROM_CORDON_SPAWNER = TYPES.register(
			"from_cordon_spawner",
			() -> AttachmentType.builder(() -> Boolean.FALSE)
					.serialize(new IAttachmentSerializer<CompoundTag, Boolean>() {
						@Override
						public Boolean read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider lookup) {
							// Uses the same int-flag encoding as SPAWNER_MOB: any nonzero value is
							// true, and a missing key is false.
							return tag.getInt("spawned") != 0;
						}

						@Override
						public CompoundTag write(Boolean value, HolderLookup.Provider lookup) {
							CompoundTag tag = new CompoundTag();
							tag.putInt("spawned", value ? 1 : 0);
							return tag;
						}
					})
	.build());

	/**
	 * Whether the player's rerolls have been topped. Copied on death.
	 */
	public static final Supplier<AttachmentType<Boolean>> REROLLS_TOPPED = TYPES.register(
			"rerolls_topped",
			() -> AttachmentType.builder(() -> Boolean.FALSE)
					.serialize(new IAttachmentSerializer<CompoundTag, Boolean>() {
						@Override
						public Boolean read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider lookup) {
							// Uses the same int-flag encoding as SPAWNER_MOB. Because this
							// attachment is copied on death, the flag survives a respawn.
							return tag.getInt("topped") != 0;
						}

						@Override
						public CompoundTag write(Boolean value, HolderLookup.Provider lookup) {
							CompoundTag tag = new CompoundTag();
							tag.putInt("topped", value ? 1 : 0);
							return tag;
						}
					})
					.copyOnDeath()
	.build());

	/**
	 * Marks a revived boss.
	 */
	public static final Supplier<AttachmentType<Boolean>> BOSS_REVIVED = TYPES.register(
			"boss_revived",
			() -> AttachmentType.builder(() -> Boolean.FALSE)
					.serialize(new IAttachmentSerializer<CompoundTag, Boolean>() {
						@Override
						public Boolean read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider lookup) {
							// Uses the same int-flag encoding as SPAWNER_MOB. It is not copied on
							// death.
							return tag.getInt("revived") != 0;
						}

						@Override
						public CompoundTag write(Boolean value, HolderLookup.Provider lookup) {
							CompoundTag tag = new CompoundTag();
							tag.putInt("revived", value ? 1 : 0);
							return tag;
						}
					})
					.build());

	/**
	 * Skeleton data, as one compound. Copied on death, not synced.
	 */
	public static final Supplier<AttachmentType<CompoundTag>> SKELETON = TYPES.register(
			"skeleton",
			() -> AttachmentType.builder(() -> new CompoundTag())
					.serialize(new IAttachmentSerializer<CompoundTag, CompoundTag>() {
						@Override
						public CompoundTag read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider lookup) {
							// Copied on read and on write, the same as BURDEN_STATE.
							return tag.copy();
						}

						@Override
						public CompoundTag write(CompoundTag tag, HolderLookup.Provider lookup) {
							return tag == null ? new CompoundTag() : tag.copy();
						}
					})
					.copyOnDeath()
					.build());

	/**
	 * The Adamantium Farm's state, as one compound. Not copied on death.
	 */
	public static final Supplier<AttachmentType<CompoundTag>> FARM = TYPES.register(
			"adamantium_farm",
			() -> AttachmentType.builder(() -> new CompoundTag())
					.serialize(new IAttachmentSerializer<CompoundTag, CompoundTag>() {
						@Override
						public CompoundTag read(IAttachmentHolder holder, CompoundTag tag, HolderLookup.Provider lookup) {
							// Copied on read and on write, the same as BURDEN_STATE. Without
							// copyOnDeath, this compound does not carry over through death.
							return tag.copy();
						}

						@Override
						public CompoundTag write(CompoundTag tag, HolderLookup.Provider lookup) {
							return tag == null ? new CompoundTag() : tag.copy();
						}
					})
	.build());

	/**
	 * The boss mark. Not copied on death.
	 */
	public static final Supplier<AttachmentType<BossMark>> BOSS_MARK = TYPES.register(
			"boss_mark",
			() -> AttachmentType.builder(() -> BossMark.EMPTY)
					.serialize(BossMark.SERIALIZER)
	.build());

	/**
	 * Only holds static registrations and is never instantiated.
	 */
	private AscensionAttachments() {
	}
}
