// Stand-in for Awakened's QuestRegistry: every registered quest by id, and the trials and goals of a power.
package com.awakenedmod.awakened.core.quest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class QuestRegistry {
    private static final Map<String, Quest> QUESTS = new LinkedHashMap<>();

    private QuestRegistry() {
    }

    public static synchronized void register(Quest quest) {
        if (QUESTS.containsKey(quest.id())) throw new IllegalStateException("Duplicate quest id " + quest.id());
        QUESTS.put(quest.id(), quest);
    }

    public static synchronized Quest byId(String id) {
        return id == null ? null : QUESTS.get(id);
    }

    public static synchronized Collection<Quest> all() {
        return Collections.unmodifiableCollection(new ArrayList<>(QUESTS.values()));
    }

    /** The repeatable trials open to a power. */
    public static synchronized List<Quest> trialsFor(String powerId) {
        List<Quest> out = new ArrayList<>();
        for (Quest q : QUESTS.values()) {
            if (!q.goal() && q.availableTo(powerId)) out.add(q);
        }
        return out;
    }

    /** The one-time goals of a power. */
    public static synchronized List<Quest> goalsFor(String powerId) {
        List<Quest> out = new ArrayList<>();
        for (Quest q : QUESTS.values()) {
            if (q.goal() && q.availableTo(powerId)) out.add(q);
        }
        return out;
    }
}
