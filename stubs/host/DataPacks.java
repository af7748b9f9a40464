// Stand-in host: the server's data-pack load at start, reading loot tables and item tags from data/<ns>/ on the class path.
package host;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.storage.loot.LootTable;

final class DataPacks {
    private DataPacks() {
    }

    /** Every data/<ns>/loot_table/**.json and data/<ns>/tags/item/*.json in the class path's folders. */
    static void load(MinecraftServer server) throws Exception {
        for (URL url : Collections.list(ClassLoader.getSystemResources("data"))) {
            if (!url.getProtocol().equals("file")) continue;
            Path data = Path.of(url.toURI());
            List<Path> files;
            try (Stream<Path> walk = Files.walk(data)) {
                files = walk.filter(p -> p.toString().endsWith(".json")).sorted().toList();
            }
            for (Path file : files) {
                Path rel = data.relativize(file);
                if (rel.getNameCount() < 3) continue;
                String ns = rel.getName(0).toString();
                String kind = rel.subpath(1, rel.getNameCount() - 1).toString().replace('\\', '/') + "/";
                String name = rel.getFileName().toString().replace(".json", "");
                if (kind.startsWith("loot_table/")) {
                    String path = kind.substring("loot_table/".length()) + name;
                    server.reloadableRegistries().registerLootTable(ResourceLocation.fromNamespaceAndPath(ns, path),
                            LootTable.fromJson(read(file)));
                } else if (kind.equals("tags/item/")) {
                    List<Item> items = new ArrayList<>();
                    for (JsonElement value : read(file).getAsJsonArray("values")) {
                        ResourceLocation id = ResourceLocation.parse(value.getAsString());
                        if (BuiltInRegistries.ITEM.containsKey(id)) items.add(BuiltInRegistries.ITEM.get(id));
                    }
                    ((MappedRegistry<Item>) BuiltInRegistries.ITEM).bindTag(TagKey.create(Registries.ITEM,
                            ResourceLocation.fromNamespaceAndPath(ns, name)), items);
                }
            }
        }
    }

    private static JsonObject read(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file)).getAsJsonObject();
    }
}
