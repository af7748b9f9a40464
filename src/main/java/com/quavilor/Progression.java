package com.quavilor;

import com.awakenedmod.awakened.core.PowerService;

import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Ascension's progression rules as pure functions over {@link State} and
 * {@link Needs}, plus the player-facing wrappers that read and write the
 * attachments.
 */
public final class Progression {
    private Progression() {
    }

    /**
     * The rules that shape progress at one level, gathered into one value.
     */
    public record Needs(int trials, int mobs, int bosses, int unlock, int base, int bar) {
    }

    public static int unlockLevel() {
        return Config.UNLOCK_MASTERY.get();
    }

    public static int basePoints() {
        return Config.BASE_POINTS.get();
    }

    public static boolean open(int level, int required) {
        // A negative requirement counts as 0, so a negative level never opens.
        return level >= Math.max(0, required);
    }

    /**
     * {@code perTen} points for each started block of ten levels, capped at
     * {@code cap}.
     */
    public static int perTenLevels(int level, int perTen, int cap) {
        // Levels 1 to 10 give one bracket and 11 to 20 give two; zero and negative levels count as
        // level 1.
        int brackets = (Math.max(1, level) + 9) / 10; // ceil(level / 10)
        // The product is taken as a long so a large perTen cannot overflow before the cap applies.
        return (int) Math.min(cap, (long) brackets * perTen);
    }

    /**
     * The amount owed at {@code level}, read from a {@code level:amount} curve.
     * Between two entries the value is interpolated linearly; below the first
     * entry the first value applies, past the last entry the last value holds.
     */
    public static int trialsNeeded(int level, String curve) {
        // The TreeMap sorts entries by level, so the curve may list them in any order; a repeated
        // level keeps its last value.
        TreeMap<Integer, Integer> steps = new TreeMap<>();
        for (String pair : curve.split(",")) {
            String[] fields = pair.trim().split(":");
            if (fields.length != 2) {
                continue; // malformed entries are skipped
            }
            try {
                steps.put(Integer.parseInt(fields[0].trim()),
                        Math.max(1, Integer.parseInt(fields[1].trim())));
            } catch (NumberFormatException skipped) {
                // a malformed entry is ignored rather than thrown
            }
        }
        if (steps.isEmpty()) {
            return 4; // default when the curve holds no valid entry
        }
        Map.Entry<Integer, Integer> from = steps.floorEntry(level);
        Map.Entry<Integer, Integer> to = steps.ceilingEntry(level);
        if (from == null) {
            // The map is not empty here, so with no floor a ceiling entry always exists.
            return to.getValue(); // below the first entry
        }
        if (to == null || to.getKey().equals(from.getKey())) {
            return from.getValue(); // on an entry or past the last one
        }
        // inside a gap: interpolate linearly between the two entries
        double span = to.getKey() - from.getKey();
        // Example: with curve "1:4,11:8" and level 6, span is 10, reached is 0.5, and the result
        // is 4 + 4 * 0.5 = 6.
        double reached = (level - from.getKey()) / span;
        // Math.round rounds halves up, and the result never drops below 1.
        return (int) Math.max(1, Math.round(
                from.getValue() + (to.getValue() - from.getValue()) * reached));
    }

    /**
     * The foes owed at {@code level}: {@code rate} per level, rounded up and
     * clamped to {@code cap}.
     */
    public static int foesNeeded(int level, double rate, int cap) {
        // a tiny wiggle absorbs float error so an even rate stays on its grid
        double owed = Math.max(1, level) * rate;
        // Example: level 30 at rate 0.1 gives 3.0000000000000004, which would ceil to 4; the
        // wiggle keeps it at 3.
        double rounded = Math.ceil(owed - 1e-9);
        // The floor is 1, unless cap is below 1, in which case cap wins, so a cap of 0 yields 0.
        return (int) Math.max(Math.min(1, cap), Math.min(cap, rounded));
    }

    /**
     * The bosses owed at {@code level}: the value of the highest checkpoint at
     * or below it, or 0 when there is none.
     */
    public static int bossesNeeded(int level, String curve) {
        int owed = 0;
        // Starting at MIN_VALUE lets any checkpoint at or below the level be picked.
        int pickedAt = Integer.MIN_VALUE;
        for (String pair : curve.split(",")) {
            String[] fields = pair.trim().split(":");
            if (fields.length != 2) {
                continue;
            }
            try {
                int checkpoint = Integer.parseInt(fields[0].trim());
                int bosses = Integer.parseInt(fields[1].trim());
                // The comparison is strict, so when a checkpoint is listed twice the first entry
                // wins.
                if (level >= checkpoint && checkpoint > pickedAt) {
                    pickedAt = checkpoint;
                    // Negative boss counts clamp to 0.
                    owed = Math.max(0, bosses);
                }
            } catch (NumberFormatException skipped) {
                // a malformed entry is ignored
            }
        }
        return owed;
    }

    /**
     * The first checkpoint above {@code level}, or {@code -1} when the curve
     * holds nothing above it.
     */
    public static int nextBossCheckpoint(int level, String curve) {
        int next = -1;
        for (String pair : curve.split(",")) {
            String[] fields = pair.trim().split(":");
            if (fields.length == 2) {
                try {
                    int checkpoint = Integer.parseInt(fields[0].trim());
                    if (checkpoint > level && (next < 0 || checkpoint < next)) {
                        next = checkpoint;
                    }
                } catch (NumberFormatException skipped) {
                    // a malformed entry is ignored
                }
            }
        }
        return next;
    }

    // A stat's level: the base points plus the levels it has earned.
    public static long level(StatTracks tracks, BonusStat stat, int base) {
        return base + tracks.get(stat).earned();
    }

    // Before mastery unlocks nothing is granted; after it the value is capped
    // at the mastery level.
    public static long gate(long desired, int level, int unlockLevel) {
        // Example: desired 30, level 20 and unlock 10 give 20; at level 5 the result is 0.
        return open(level, unlockLevel) ? Math.min(desired, Math.max(0, level)) : 0L;
    }

    // A test grant, when set (non-negative), replaces the earned level.
    public static long available(long level, long pointsGranted, int masteryLevel, int unlockLevel) {
        // -1 or any negative grant means no test grant is set.
        long desired = pointsGranted < 0 ? level : pointsGranted;
        return gate(desired, masteryLevel, unlockLevel);
    }

    // A negative allocation means none was chosen, so everything available applies.
    public static long applied(long available, long allocated) {
        return allocated < 0 ? available : Math.min(available, allocated);
    }

    // How high a stat can grow: the mastery level, once unlocked.
    public static long ceiling(StatTracks t, int level, Needs needs) {
        // Once open, this equals max(0, level); the tracks are not consulted.
        return gate(level, level, needs.unlock());
    }

    // Shared progress only moves once mastery unlocks.
    public static boolean stepsCanMove(StatTracks t, int level, Needs needs) {
        return open(level, needs.unlock());
    }

    // Whether every stat is unlocked in the mask.
    public static boolean allUnlocked(int unlocked) {
        for (BonusStat stat : BonusStat.values()) {
            if (!StatUnlocks.isUnlocked(unlocked, stat)) {
                return false;
            }
        }
        return true;
    }

    // A stat grows only while it can train and stands below its ceiling.
    public static boolean canGrow(StatTracks t, BonusStat stat, int level, Needs needs, int unlocked) {
        // The ceiling check stops a stat growing past the mastery level.
        return canTrain(stat, level, needs, unlocked)
                && level(t, stat, needs.base()) < ceiling(t, level, needs);
    }

    /**
     * Whether {@code stat} trains: mastery must be unlocked and the stat
     * unlocked in the mask.
     */
    public static boolean canTrain(BonusStat stat, int level, Needs needs, int unlocked) {
        return open(level, needs.unlock()) && StatUnlocks.isUnlocked(unlocked, stat);
    }

    /**
     * The shared kill progress and the per-stat tracks.
     */
    public record State(KillProgress shared, StatTracks tracks) {
    }

    /** Trials, foes and bosses all met. */
    public static boolean sharedComplete(KillProgress progress, Needs needs) {
        // The tolerance absorbs float error from fractional trial amounts.
        return progress.progress() >= needs.trials() - 1e-6
                && progress.mobs() >= needs.mobs()
                && progress.bosses() >= needs.bosses();
    }

    /**
     * Whether a stat's bar is full — flagged so, or already at the bar size.
     */
    public static boolean barFull(StatTracks tracks, BonusStat stat, Needs needs) {
        StatTracks.Track track = tracks.get(stat);
        // The flag keeps a bar full even after the bar size rises with level; only classChanged
        // clears it.
        return track.full() || track.bar() >= needs.bar() - 1e-6;
    }

    /**
     * The bar as displayed: its full size once full, and never more than that.
     */
    public static double barShown(StatTracks tracks, BonusStat stat, Needs needs) {
        return barFull(tracks, stat, needs) ? needs.bar() : Math.min(needs.bar(), tracks.get(stat).bar());
    }

    /**
     * One trial toward the shared progress.
     */
    public static State addTrial(State state, int level, Needs needs, int unlocked) {
        return addSteps(state, 1.0, level, needs, unlocked);
    }

    /**
     * {@code amount} trials toward the shared progress, at least one.
     */
    public static State addTrials(State state, double amount, int level, Needs needs, int unlocked) {
        return addSteps(state, Math.max(1.0, amount), level, needs, unlocked);
    }

    // Lifts the shared trial progress, capped at the trials owed, while steps can move.
    private static State addSteps(State state, double amount, int level, Needs needs, int unlocked) {
        // Math.max(1.0, NaN) is NaN, so a NaN amount fails this check and leaves the state
        // unchanged.
        if (amount > 0.0 && stepsCanMove(state.tracks(), level, needs)) {
            KillProgress shared = state.shared();
            // Trials beyond those owed are dropped rather than carried into the next step.
            KillProgress lifted = shared.withShared(Math.min(needs.trials(),
                    shared.progress() + amount), shared.mobs(), shared.bosses());
            return settle(new State(lifted, state.tracks()), level, needs, unlocked);
        }
        return state;
    }

    /**
     * Count a lifetime kill and, while steps can move, a shared foe (and a
     * shared boss when {@code boss} is set).
     */
    public static State addKill(State state, boolean boss, int level, Needs needs, int unlocked) {
        // The lifetime kill is counted even while steps cannot move.
        KillProgress lifetime = state.shared().withLifetimeKill(boss);
        State after;
        if (stepsCanMove(state.tracks(), level, needs)) {
            // Shared counts are capped at what is owed.
            int mobs = Math.min(needs.mobs(), lifetime.mobs() + 1);
            int bosses = boss ? Math.min(needs.bosses(), lifetime.bosses() + 1) : lifetime.bosses();
            after = new State(lifetime.withShared(lifetime.progress(), mobs, bosses), state.tracks());
        } else {
            after = new State(lifetime, state.tracks());
        }
        // settle still runs while locked, so full bars can grow.
        return settle(after, level, needs, unlocked);
    }

    /**
     * How much of the owed boss count one boss kill credits: none, half
     * (rounded up) or all of it.
     */
    public enum BossCredit { ONE, HALF, FULL }

    public static int bossAmount(BossCredit credit, int bosses) {
        return switch (credit) {
            case ONE -> 0;
            // Example: 5 owed bosses credit 3, and 4 credit 2.
            case HALF -> (bosses + 1) / 2; // rounds up
            case FULL -> bosses;
        };
    }

    /**
     * A boss slain: a lifetime boss kill and, while steps can move, one shared
     * foe plus the credited share of the owed bosses.
     */
    public static State addBossKill(State state, BossCredit credit, int level, Needs needs, int unlocked) {
        KillProgress lifetime = state.shared().withLifetimeKill(true);
        State after;
        if (stepsCanMove(state.tracks(), level, needs)) {
            int mobs = Math.min(needs.mobs(), lifetime.mobs() + 1);
            // With ONE, the boss count is unchanged and the kill only counts as a foe.
            int bosses = Math.min(needs.bosses(), lifetime.bosses() + bossAmount(credit, needs.bosses()));
            after = new State(lifetime.withShared(lifetime.progress(), mobs, bosses), state.tracks());
        } else {
            after = new State(lifetime, state.tracks());
        }
        return settle(after, level, needs, unlocked);
    }

    /**
     * Pours {@code raw} into a stat's bar, capped at the bar size; a bar that
     * reaches its size is marked full. Only a stat that can train and whose
     * bar is not full takes the pour.
     */
    public static State addTraining(State state, BonusStat stat, double raw,
            int level, Needs needs, int unlocked) {
        if (raw > 0.0 && canTrain(stat, level, needs, unlocked)
                && !barFull(state.tracks(), stat, needs)) {
            StatTracks tracks = state.tracks();
            StatTracks.Track band = tracks.get(stat);
            double poured = Math.min(needs.bar(), band.bar() + raw);
            boolean full = poured >= needs.bar() - 1e-6;
            // A bar within tolerance is snapped to the exact size so barFull keeps holding.
            band = new StatTracks.Track(band.earned(), full ? needs.bar() : poured, full);
            return settle(new State(state.shared(), tracks.with(stat, band)), level, needs, unlocked);
        }
        return state;
    }

    /**
     * Keeps the fraction {@code keep} of a stat's bar, rounded down to a tenth.
     * Full and empty bars are left as they are.
     */
    public static State resetTraining(State state, BonusStat stat, Needs needs, double keep) {
        StatTracks tracks = state.tracks();
        StatTracks.Track band = tracks.get(stat);
        // Full bars keep their fill until settle grows them.
        if (!barFull(state.tracks(), stat, needs) && !(band.bar() <= 0.0)) {
            double clamped = Math.max(0.0, Math.min(1.0, keep));
            // Example: bar 7.35 at keep 0.5 gives 3.675, so 36.75 floors to 36 and the result is
            // 3.6; keep is first clamped to the range 0 to 1.
            double kept = Math.floor(band.bar() * clamped * 10.0) / 10.0;
            return new State(state.shared(), tracks.with(stat, new StatTracks.Track(band.earned(), kept, false)));
        }
        return state;
    }

    /** Resets every stat's bar at once. */
    public static State resetAllTraining(State state, Needs needs, double keep) {
        State broken = state;
        for (BonusStat stat : BonusStat.values()) {
            broken = resetTraining(broken, stat, needs, keep);
        }
        return broken;
    }

    /**
     * Advances one step when the shared progress is complete, then grows each
     * stat whose bar is full and which stands below its ceiling.
     */
    public static State settle(State state, int level, Needs needs, int unlocked) {
        KillProgress shared = state.shared();
        StatTracks statTracks = state.tracks();

        // At most one step per call, and only with every stat unlocked; shared progress restarts
        // at zero, so any excess is not carried over.
        if (sharedComplete(shared, needs) && stepsCanMove(statTracks, level, needs)
                && allUnlocked(unlocked)) {
            statTracks = statTracks.withSteps(statTracks.steps() + 1);
            shared = shared.withShared(0, 0, 0);
        }

        // Growth runs after the step, so each stat gains at most one level per call, and its bar
        // empties to 0.
        for (BonusStat stat : BonusStat.values()) {
            if (canGrow(statTracks, stat, level, needs, unlocked) && barFull(statTracks, stat, needs)) {
                StatTracks.Track grown = new StatTracks.Track(statTracks.get(stat).earned() + 1, 0.0, false);
                statTracks = statTracks.with(stat, grown);
            }
        }

        // Returning the same instance when nothing changed lets update detect a no-op by identity
        // and skip the attachment writes.
        return shared == state.shared() && statTracks == state.tracks()
                ? state : new State(shared, statTracks);
    }

    public static KillProgress progress(Player player) {
        KillProgress shared = player.getData(AscensionAttachments.KILL_PROGRESS);
        // A missing attachment falls back to the empty value.
        return shared != null ? shared : KillProgress.EMPTY;
    }

    public static StatTracks tracks(Player player) {
        StatTracks tracks = player.getData(AscensionAttachments.STAT_TRACKS);
        return tracks != null ? tracks : StatTracks.EMPTY;
    }

    /** The levels the player chose to allocate. */
    public static Allocation chosenLevels(Player player) {
        Allocation allocation = player.getData(AscensionAttachments.ALLOCATION);
        return allocation != null ? allocation : Allocation.EMPTY;
    }

    /** Levels granted for testing, overriding the earned ones. */
    public static Allocation testGrant(Player player) {
        Allocation grant = player.getData(AscensionAttachments.TEST_OVERRIDE);
        return grant != null ? grant : Allocation.EMPTY;
    }

    /**
     * The player's mastery level, read from Awakened's power data.
     */
    public static int masteryLevel(ServerPlayer player) {
        return PowerService.data(player).masteryLevel();
    }

    /** The rules in force for {@code level}, read from the config. */
    public static Needs needs(int level) {
        // Foes read their curve with the same interpolation as trials, so the foe count is at
        // least 1, or 4 for a curve with no valid entry.
        return new Needs(
                trialsNeeded(level, Config.TRIALS_CURVE.get()),
                trialsNeeded(level, Config.FOES_CURVE.get()),
                Config.bossesNeeded(level),
                unlockLevel(), basePoints(),
                perTenLevels(level, Config.TRAINING_PER_TEN_LEVELS.get(),
                        Config.TRAINING_CAP.get()));
    }

    public static long available(ServerPlayer player, BonusStat stat) {
        long level = level(tracks(player), stat, basePoints());
        return available(level, testGrant(player).get(stat), masteryLevel(player), unlockLevel());
    }

    /**
     * What actually takes effect on {@code stat}. A stat that is not unlocked
     * grants nothing, whatever was allocated into it.
     */
    public static long applied(ServerPlayer player, BonusStat stat) {
        // A locked stat returns 0 before any test grant or allocation is read.
        if (!StatUnlocks.isUnlocked(player, stat)) {
            return 0L;
        }
        return applied(available(player, stat), chosenLevels(player).get(stat));
    }

    /**
     * What one update changed: the state before and after it.
     */
    public record Change(State before, State after) {
        /** Whether {@code stat} earned a level in this change. */
        public boolean levelled(BonusStat stat) {
            // Compares earned levels only; bar fill does not count.
            return after.tracks().get(stat).earned() > before.tracks().get(stat).earned();
        }

        public boolean ceilingRose() {
            return after.tracks().steps() > before.tracks().steps();
        }
    }

    @FunctionalInterface
    private interface Step {
        State apply(State state, int level, Needs needs, int unlocked);
    }

    /**
     * Entries stay until forgetClass removes them; the map is shared across threads, hence the
     * concurrent map.
     */
    private static final Map<UUID, String> LAST_CLASS = new ConcurrentHashMap<>();

    /** Forget a player's last known class. */
    public static void forgetClass(UUID player) {
        LAST_CLASS.remove(player);
    }

    /**
     * After a class change, clears the full flag of every bar that is not
     * actually at the current bar size.
     */
    public static State classChanged(State state, Needs needs) {
        StatTracks tracks = state.tracks();
        for (BonusStat stat : BonusStat.values()) {
            StatTracks.Track track = tracks.get(stat);
            // Only bars flagged full yet below the current size are cleared; their fill is kept.
            if (!track.full() || track.bar() >= needs.bar() - 1.0e-6) {
                continue;
            }
            tracks = tracks.with(stat, new StatTracks.Track(track.earned(), track.bar(), false));
        }
        return tracks == state.tracks() ? state : new State(state.shared(), tracks);
    }

    private static Change update(ServerPlayer player, Step step) {
        int level = masteryLevel(player);
        Needs needs = needs(level);
        State before = new State(progress(player), tracks(player));

        State tracked = before;
        // Detect a class change since this player's last update; the first
        // update for a player only records the class.
        String cls = PowerService.data(player).powerId();
        // A null class is stored as an empty string because ConcurrentHashMap rejects null values;
        // the comparison below uses the same normalisation.
        String previous = LAST_CLASS.put(player.getUUID(), cls == null ? "" : cls);
        if (previous != null && !previous.equals(cls == null ? "" : cls)) {
            tracked = classChanged(before, needs);
        }
        State after = step.apply(tracked, level, needs, StatUnlocks.mask(player));
        // These checks compare against before, not tracked, so bars cleared by a class change are
        // written even when the step itself changes nothing.
        if (after.shared() != before.shared()) {
            player.setData(AscensionAttachments.KILL_PROGRESS, after.shared());
        }
        if (after.tracks() != before.tracks()) {
            player.setData(AscensionAttachments.STAT_TRACKS, after.tracks());
        }
        // Steps gained are granted as mastery levels, at most 1000 at once.
        long fired = after.tracks().steps() - before.tracks().steps();
        if (fired > 0 && MasteryGate.enabled()) {
            // The min also keeps the int cast in range.
            MasteryGate.grantLevels(player, (int) Math.min(fired, 1000L));
        }
        return new Change(before, after);
    }

    public static Change recordTrial(ServerPlayer player) {
        return update(player, Progression::addTrial);
    }

    /**
     * Records trials worth {@code amount}, at least one.
     */
    public static Change recordTrials(ServerPlayer player, double amount) {
        return update(player, (state, level, needs, unlocked) ->
                addTrials(state, amount, level, needs, unlocked));
    }

    public static Change recordKill(ServerPlayer player, boolean boss) {
        return update(player, (state, level, needs, unlocked) ->
                addKill(state, boss, level, needs, unlocked));
    }

    /** Count a slain boss at the given credit. */
    public static Change recordBossKill(ServerPlayer player, BossCredit credit) {
        return update(player, (state, level, needs, unlocked) ->
                addBossKill(state, credit, level, needs, unlocked));
    }

    public static Change recordTraining(ServerPlayer player, BonusStat stat, double amount) {
        // A stat the player's burdens don't train is refused with no change.
        if (!Burdens.trains(player, stat)) {
            State state = new State(progress(player), tracks(player));
            return new Change(state, state);
        }
        return update(player, (state, level, needs, unlocked) ->
                addTraining(state, stat, amount, level, needs, unlocked));
    }

    public static Change resetTraining(ServerPlayer player, BonusStat stat) {
        return update(player, (state, level, needs, unlocked) ->
                resetTraining(state, stat, needs, Config.DEATH_KEEPS.get()));
    }

    /** Death resets every bar, keeping the configured fraction. */
    public static Change resetOnDeath(ServerPlayer player) {
        // keep is read once, before the update runs.
        double keep = Config.DEATH_KEEPS.get();
        return update(player, (state, level, needs, unlocked) ->
                resetAllTraining(state, needs, keep));
    }

    public static Change settle(ServerPlayer player) {
        return update(player, Progression::settle);
    }

    // Unmigrated data is reset: zeroed progress and empty, migrated tracks.
    public static State migrate(State state) {
        if (state.tracks().migrated()) {
            return state;
        }
        return new State(state.shared().with(0, 0.0, 0, 0), StatTracks.EMPTY.asMigrated());
    }

    public static void migrate(ServerPlayer player) {
        // An already migrated player returns early, so the allocation and unlocked stats are not
        // cleared again.
        if (tracks(player).migrated()) {
            return;
        }
        // Migration also clears the allocation and the unlocked stats.
        update(player, (state, level, needs, unlocked) -> migrate(state));
        // These writes follow the update, whose migrated tracks mark the player as done.
        player.setData(AscensionAttachments.ALLOCATION, Allocation.EMPTY);
        player.setData(AscensionAttachments.UNLOCKED_STATS, 0);
    }

}
