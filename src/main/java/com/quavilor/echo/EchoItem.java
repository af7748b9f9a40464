package com.quavilor.echo;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * One item class for fragments, clusters and Materia.
 * Each item keeps its grade and kind in fields.
 */
public class EchoItem extends Item {

	/**
	 * MIRROR is the Materia item, registered as <grade>_omnimorphic_materia.
	 */
	public enum Kind {
		/** The per-grade material, combined into a {@link #CLUSTER}. */
		FRAGMENT,
		/** Combined with boss materials into a {@link #MIRROR}. */
		CLUSTER,
		/** consumed with one item to copy it once */
		MIRROR
	}

	private final Echo grade;
	private final Kind kind;

	public EchoItem(Properties properties, Echo grade, Kind kind) {
		super(properties);
		this.grade = grade;
		this.kind = kind;
	}

	public Echo grade() {
		return grade;
	}

	public Kind kind() {
		return kind;
	}

	/** Sentence fragment naming the boss materials this grade needs. */
	private String bossParts() {
		return switch (grade) {
		case FAINT -> "a boss material in the middle";
		case CLEAR -> "2 boss materials";
		case RESONANT -> "3 boss materials";
		case ASCENDANT -> "all 4 boss materials in a diamond";
		};
	}

	@Override
	public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
		// There is no default branch, so a new Kind shows no tooltip until it gets a case here.
		switch (kind) {
		case FRAGMENT -> {
			tooltip.add(Component.literal("Combine 4 to make a " + grade.label() + " Echo Cluster.")
					.withStyle(ChatFormatting.GRAY));
			tooltip.add(Component.literal("A rare reward from Trials.")
					.withStyle(ChatFormatting.DARK_GRAY));
		}
		case CLUSTER -> tooltip.add(Component.literal("Combine 3 with " + bossParts()
				+ " to make " + grade.label() + " Omnimorphic Materia.").withStyle(ChatFormatting.GRAY));
		case MIRROR -> {
			tooltip.add(Component.literal("Copies " + grade.what() + ".")
					.withStyle(ChatFormatting.GRAY));
			tooltip.add(Component.literal("Craft it together with any one item to get an exact copy.")
					.withStyle(ChatFormatting.DARK_GRAY));
			// Keep this list in step with EchoDuplicateRecipe.copyable. Materia is an EchoItem, so
			// the Echo-item refusal covers it.
			tooltip.add(Component.literal(
					"It's used up in the process, and it can't copy Echo items, Materia, boss materials or anything that holds items.")
					.withStyle(ChatFormatting.DARK_GRAY));
		}
		}
	}
}
