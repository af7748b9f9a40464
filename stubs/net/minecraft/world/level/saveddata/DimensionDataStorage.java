// Stand-in for Minecraft's DimensionDataStorage: a level's SavedData by name, loaded from saved tags or created.
package net.minecraft.world.level.saveddata;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    /** The saved files, by name, as {"data": ...} tags. */
    private final Map<String, CompoundTag> files = new HashMap<>();
    private final HolderLookup.Provider registries;

    public DimensionDataStorage(HolderLookup.Provider registries) {
        this.registries = registries;
    }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T data = get(factory, name);
        if (data != null) return data;
        T created = factory.constructor().get();
        set(name, created);
        return created;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData cached = cache.get(name);
        if (cached == null && !cache.containsKey(name)) {
            CompoundTag file = files.get(name);
            if (file != null) {
                cached = factory.deserializer().apply(file.getCompound("data"), registries);
            }
            cache.put(name, cached);
        }
        return (T) cached;
    }

    public void set(String name, SavedData data) {
        cache.put(name, data);
    }

    /** Writes every dirty data into its saved tag. */
    public void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            SavedData data = e.getValue();
            if (data != null && data.isDirty()) {
                files.put(e.getKey(), data.save(registries));
                data.setDirty(false);
            }
        }
    }

    /** Forgets the loaded data, so each lookup reads what was saved again (as loading the world would). */
    public void reload() {
        cache.clear();
    }

    /** The saved tag under a name, or null. */
    public CompoundTag getSavedTag(String name) {
        return files.get(name);
    }

    /** Puts a saved tag under a name, to be loaded on the next lookup (as a world load would). */
    public void putSavedTag(String name, CompoundTag file) {
        files.put(name, file);
        cache.remove(name);
    }
}
