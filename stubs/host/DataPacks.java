// Stand-in host: loads the data on the class path (data/<ns>/recipe, loot_table, tags/block and tags/item) as a server start does.
package host;

import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.storage.loot.LootTable;

final class DataPacks {
    private DataPacks() {
    }

    static void load(MinecraftServer server) throws Exception {
        Map<ResourceLocation, List<ResourceLocation>> tags = new LinkedHashMap<>();
        for (URL url : Collections.list(DataPacks.class.getClassLoader().getResources("data"))) {
            // URLs inside jars are skipped, so only data found in plain folders is loaded, while a
            // real server also reads the data packed in mod jars.
            if (!url.getProtocol().equals("file")) continue;
            Path root = Path.of(url.toURI());
            List<Path> files;
            try (Stream<Path> walk = Files.walk(root)) {
                files = walk.filter(p -> p.toString().endsWith(".json")).sorted().toList();
            }
            for (Path file : files) {
                // <namespace>/<kind>/<path>.json
                Path rel = root.relativize(file);
                String path = rel.subpath(2, rel.getNameCount()).toString().replace('\\', '/');
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(rel.getName(0).toString(),
                        path.substring(0, path.length() - ".json".length()));
                JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                switch (rel.getName(1).toString()) {
                    case "recipe" -> server.getRecipeManager().load(id, json);
                    case "loot_table" -> server.reloadableRegistries().registerLootTable(id, LootTable.fromJson(json));
                    // Each value is read as a plain id string; Minecraft tag files also allow "#"
                    // tag references, objects with "required", and a "replace" flag, none of which
                    // this handles.
                    case "tags" -> json.getAsJsonArray("values").forEach(v -> tags.computeIfAbsent(id, k -> new ArrayList<>())
                            .add(ResourceLocation.parse(v.getAsString())));
                    default -> {
                    }
                }
            }
        }
        // a tag's id here is <namespace>:<registry>/<tag path>
        tags.forEach((id, values) -> {
            String[] split = id.getPath().split("/", 2);
            ResourceLocation tag = ResourceLocation.fromNamespaceAndPath(id.getNamespace(), split[1]);
            // Only block and item tags are bound here, and tags of every other registry are
            // dropped, whereas a server binds tags for each registry.
            if (split[0].equals("block")) bind(BuiltInRegistries.BLOCK, tag, values);
            if (split[0].equals("item")) bind(BuiltInRegistries.ITEM, tag, values);
        });
    }

    private static <T> void bind(Registry<T> registry, ResourceLocation tag, List<ResourceLocation> values) {
        List<T> members = new ArrayList<>();
        for (ResourceLocation id : values) {
            if (registry.containsKey(id)) members.add(registry.get(id));
        }
        ((MappedRegistry<T>) registry).bindTag(TagKey.create(registry.key(), tag), members);
    }
}
