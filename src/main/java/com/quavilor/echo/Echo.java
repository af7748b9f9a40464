package com.quavilor.echo;

import java.util.Locale;

import net.minecraft.world.item.Rarity;

/**
 * The four grades of Echo. The grade decides which items a Materia can
 * copy; {@link Echo#forTier} maps a tier number to a grade.
 */
public enum Echo {
	FAINT    ("faint",     Rarity.COMMON,   0),
	CLEAR    ("clear",     Rarity.UNCOMMON, 1),
	RESONANT ("resonant",  Rarity.RARE,     2),
	ASCENDANT("ascendant", Rarity.EPIC,     3);

	private final String id;
	private final Rarity rarity;
	private final int copiesUpTo; //inclusive rarity ordinal

	Echo(String id, Rarity rarity, int copiesUpTo) {
		this.id = id;
		this.rarity = rarity;
		this.copiesUpTo = copiesUpTo;
	}

	public String id() {
		return id;
	}

	public Rarity rarity() {
		return rarity;
	}

	public String label() {
		// Capitalises the first letter, e.g. "resonant" -> "Resonant".
		return id.substring(0, 1).toUpperCase(Locale.ROOT) + id.substring(1);
	}

	/**
	 * True if a mirror of this grade may duplicate the given rarity.
	 * {@link Echo#ASCENDANT} is unlimited by grade.
	 */
	public boolean copies(int rarityOrdinal) {
		// Negative ordinals count as common. ASCENDANT returns early, so its copiesUpTo of 3 never
		// limits it.
		return this == ASCENDANT || Math.max(0, rarityOrdinal) <= copiesUpTo;
	}

	/**
	 * Tiers 0-3 give FAINT, 4-6 CLEAR, 7-9 RESONANT, and 10 and up ASCENDANT. Negative tiers fall
	 * through to FAINT.
	 */
	public static Echo forTier(int tier) {
		if (tier >= 10) return ASCENDANT;
		if (tier >= 7) return RESONANT;
		if (tier >= 4) return CLEAR;
		return FAINT;
	}

	/** What this grade can copy, worded for the item's tooltip. */
	public String what() {
		return switch (this) {
		case FAINT -> "common items";
		case CLEAR -> "common and uncommon items";
		case RESONANT -> "common, uncommon and rare items";
		case ASCENDANT -> "any item, of any rarity";
		};
	}
}
