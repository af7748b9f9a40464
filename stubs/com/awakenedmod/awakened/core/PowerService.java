// Stand-in for Awakened's PowerService: a player's power record, its resource, choosing a power, and syncing to the client.
package com.awakenedmod.awakened.core;

import com.awakenedmod.awakened.client.ClientPowerState;
import com.awakenedmod.awakened.core.data.AwakenedAttachments;
import com.awakenedmod.awakened.core.data.PowerData;
import com.awakenedmod.awakened.core.data.QuestData;
import com.awakenedmod.awakened.core.data.SkillData;
import com.awakenedmod.awakened.core.power.PowerRegistry;
import com.awakenedmod.awakened.core.power.PowerResource;
import com.awakenedmod.awakened.core.progression.MasteryScaling;
import com.awakenedmod.awakened.core.quest.Quest;
import com.awakenedmod.awakened.core.quest.QuestBoard;
import com.awakenedmod.awakened.core.quest.QuestRegistry;
import com.awakenedmod.awakened.core.relic.RelicSystem;
import com.awakenedmod.awakened.core.skill.Stat;
import com.awakenedmod.awakened.core.stamina.StaminaSystem;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public final class PowerService {
    public static final ResourceLocation SKILL_HEALTH =
            ResourceLocation.fromNamespaceAndPath("awakened", "skill_max_health");

    private PowerService() {
    }

    /** The player's power record: the same instance on every call. */
    public static PowerData data(ServerPlayer player) {
        return player.getData(AwakenedAttachments.POWER);
    }

    public static PowerResource resource(ServerPlayer player) {
        return data(player).hasPower() ? PowerResource.STAMINA : null;
    }

    /** Awakens a power (or clears it with null/""), fills the pool and deals the first quest board. */
    public static boolean setPower(ServerPlayer player, String powerId) {
        if (powerId != null && !powerId.isEmpty() && PowerRegistry.get(powerId) == null) return false;
        PowerData data = data(player);
        data.setPowerId(powerId);
        if (data.hasPower()) {
            data.setStamina(StaminaSystem.max(player));
            QuestBoard.ensure(player);
        }
        sync(player);
        return true;
    }

    /** Refreshes the derived stats and sends the power, stat and quest state to the client. */
    public static void sync(ServerPlayer player) {
        SkillData skills = AwakenedAttachments.skill(player);
        AttributeInstance health = player.getAttribute(Attributes.MAX_HEALTH);
        if (health != null) {
            health.removeModifier(SKILL_HEALTH);
            int points = skills.points(Stat.MAX_HEALTH);
            if (points > 0) {
                health.addTransientModifier(new AttributeModifier(SKILL_HEALTH,
                        points * Stat.MAX_HEALTH.perPoint(), AttributeModifier.Operation.ADD_VALUE));
            }
        }
        RelicSystem.applyAttributes(player);
        PowerData data = data(player);
        QuestData quests = AwakenedAttachments.quests(player);
        Map<Stat, Integer> points = new EnumMap<>(Stat.class);
        for (Stat stat : Stat.values()) points.put(stat, skills.points(stat));
        List<String> slate = new ArrayList<>();
        // A view for each slate trial, each Goal of the power and each quest with progress or a completion.
        Set<String> viewed = new LinkedHashSet<>(quests.tracked());
        for (Quest goal : QuestRegistry.goalsFor(data.powerId())) viewed.add(goal.id());
        for (int i = 0; i < quests.slateSize(); i++) {
            String id = quests.slot(i);
            slate.add(id);
            if (!id.isEmpty()) viewed.add(id);
        }
        Map<String, ClientPowerState.QuestView> views = new HashMap<>();
        for (String id : viewed) {
            views.put(id, new ClientPowerState.QuestView(id, quests.progress(id), quests.isComplete(id)));
        }
        ClientPowerState.receive(player.getUUID(), new ClientPowerState(data.hasPower(), data.powerId(),
                data.masteryLevel(), data.currentMastery().progress(), data.stamina(), StaminaSystem.max(player),
                MasteryScaling.abilityPower(player), skills.level(), skills.xp(), points, quests.pinned(),
                quests.rerolls(), slate, views));
    }
}
