// Stand-in for Minecraft's Language: English translations loaded from every assets/*/lang/en_us.json on the class path.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Pattern;
import java.util.stream.Stream;

public abstract class Language {
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static volatile Language instance;

    public static Language getInstance() {
        Language language = instance;
        if (language == null) {
            synchronized (Language.class) {
                if (instance == null) {
                    instance = loadDefault();
                }
                language = instance;
            }
        }
        return language;
    }

    public static void inject(Language language) {
        instance = language;
    }

    public abstract String getOrDefault(String key, String fallback);

    public abstract boolean has(String key);

    public abstract boolean isDefaultRightToLeft();

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    /**
     * Wraps each styled piece unchanged, whereas the game's default language passes pieces through
     * StringDecomposer.iterateFormatted, which also applies section-sign formatting codes.
     */
    public FormattedCharSequence getVisualOrder(FormattedText text) {
        List<FormattedCharSequence> parts = new ArrayList<>();
        text.visit((style, string) -> {
            parts.add(FormattedCharSequence.forward(string, style));
            return Optional.empty();
        }, Style.EMPTY);
        return FormattedCharSequence.composite(parts);
    }

    public List<FormattedCharSequence> getVisualOrder(List<FormattedText> texts) {
        return texts.stream().map(this::getVisualOrder).toList();
    }

    /** A language backed by a fixed map (used for the loaded default and by tests). */
    public static Language of(Map<String, String> table) {
        Map<String, String> copy = Map.copyOf(table);
        return new Language() {
            @Override
            public String getOrDefault(String key, String fallback) {
                return copy.getOrDefault(key, fallback);
            }

            @Override
            public boolean has(String key) {
                return copy.containsKey(key);
            }

            @Override
            public boolean isDefaultRightToLeft() {
                return false;
            }
        };
    }

    /**
     * The game's default reads only the minecraft namespace's en_us.json, while this merges the
     * file of every namespace found in class path folders and jars, and a later entry overwrites
     * an earlier one with the same key.
     */
    private static Language loadDefault() {
        Map<String, String> table = new HashMap<>();
        for (Path entry : classPathEntries()) {
            try {
                if (Files.isDirectory(entry)) {
                    Path assets = entry.resolve("assets");
                    if (Files.isDirectory(assets)) {
                        try (Stream<Path> namespaces = Files.list(assets)) {
                            for (Path ns : namespaces.toList()) {
                                Path file = ns.resolve("lang").resolve("en_us.json");
                                if (Files.isRegularFile(file)) {
                                    try (InputStream in = Files.newInputStream(file)) {
                                        load(in, table);
                                    }
                                }
                            }
                        }
                    }
                } else if (Files.isRegularFile(entry) && entry.toString().endsWith(".jar")) {
                    try (JarFile jar = new JarFile(entry.toFile())) {
                        Enumeration<JarEntry> entries = jar.entries();
                        while (entries.hasMoreElements()) {
                            JarEntry e = entries.nextElement();
                            if (LANG_FILE.matcher(e.getName()).matches()) {
                                try (InputStream in = jar.getInputStream(e)) {
                                    load(in, table);
                                }
                            }
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                System.err.println("Failed to load translations from " + entry + ": " + e);
            }
        }
        return of(table);
    }

    /**
     * Stores values unchanged and skips values that are not primitives, whereas the game rewrites
     * %d and %f style placeholders to %s and rejects a value that is not a string.
     */
    private static void load(InputStream in, Map<String, String> table) throws IOException {
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    table.put(e.getKey(), e.getValue().getAsString());
                }
            }
        }
    }

    /** The class path entries, following Class-Path manifest lines (as a surefire booter jar uses). */
    private static Set<Path> classPathEntries() {
        Set<Path> out = new LinkedHashSet<>();
        for (String part : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            if (!part.isEmpty()) {
                addEntry(Path.of(part).toAbsolutePath().normalize(), out);
            }
        }
        return out;
    }

    private static void addEntry(Path path, Set<Path> out) {
        if (!out.add(path) || !Files.isRegularFile(path) || !path.toString().endsWith(".jar")) {
            return;
        }
        try (JarFile jar = new JarFile(path.toFile())) {
            Manifest manifest = jar.getManifest();
            String classPath = manifest == null ? null : manifest.getMainAttributes().getValue(Attributes.Name.CLASS_PATH);
            if (classPath == null) {
                return;
            }
            for (String item : classPath.trim().split("\\s+")) {
                try {
                    Path next = item.startsWith("file:") ? Path.of(java.net.URI.create(item))
                            : path.getParent().resolve(item);
                    addEntry(next.toAbsolutePath().normalize(), out);
                } catch (RuntimeException ignored) {
                    // an unreadable manifest entry is skipped
                }
            }
        } catch (IOException ignored) {
            // not a readable jar
        }
    }
}
