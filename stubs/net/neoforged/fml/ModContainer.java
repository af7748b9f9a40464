// Stand-in for NeoForge's ModContainer: a loaded mod's id, its own event bus and its registered configs.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.IConfigSpec;
import net.neoforged.fml.config.ModConfig;

public class ModContainer {
    private final String modId;
    private final IEventBus modBus;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(String modId, IEventBus modBus) {
        this.modId = modId;
        this.modBus = modBus;
    }

    public String getModId() {
        return modId;
    }

    public IEventBus getEventBus() {
        return modBus;
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec) {
        configs.add(new ModConfig(type, spec, this));
    }

    public void registerConfig(ModConfig.Type type, IConfigSpec spec, String fileName) {
        configs.add(new ModConfig(type, spec, this, fileName));
    }

    /** Every config registered so far, in registration order (read by the host to load them). */
    public List<ModConfig> getConfigs() {
        return Collections.unmodifiableList(configs);
    }
}
