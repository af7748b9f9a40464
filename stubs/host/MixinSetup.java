// Stand-in host: sets Mixin up outside a mod loader and feeds it the game's class bytes.
package host;

import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class MixinSetup {
    /** Packages whose classes the mixins may target: the game's and Awakened's. */
    private static final String[] TARGETS = {"net/minecraft/", "com/awakenedmod/"};
    private static final List<String> FAILURES = new ArrayList<>();
    private static IMixinTransformer transformer;

    private MixinSetup() {
    }

    public static void start(Instrumentation inst) throws Exception {
        MixinBootstrap.init();
        for (String config : configsInModsToml()) {
            Mixins.addConfiguration(config);
        }
        // Fixed to the client side, so each config's client list applies and its server list never
        // does; a loader sets the side from the distribution it runs.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        transformer = ((HostMixinService) MixinService.getService()).transformerFactory().createTransformer();
        inst.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                // Classes outside TARGETS never reach Mixin, so a mixin aimed at another package
                // stays unapplied; a loader offers Mixin every class it transforms.
                if (name == null || !isTarget(name)) {
                    return null;
                }
                String dotted = name.replace('/', '.');
                try {
                    byte[] out = transformer.transformClassBytes(dotted, dotted, bytes);
                    return out == bytes ? null : out;
                } catch (Throwable t) {
                    synchronized (FAILURES) {
                        FAILURES.add(dotted + ": " + t);
                    }
                    t.printStackTrace();
                    return null;
                }
            }
        });
    }

    private static boolean isTarget(String name) {
        for (String prefix : TARGETS) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /** The mixin configs that the mods' META-INF/neoforge.mods.toml files name in their [[mixins]] entries. */
    static List<String> configsInModsToml() throws Exception {
        List<String> configs = new ArrayList<>();
        var files = ClassLoader.getSystemResources("META-INF/neoforge.mods.toml");
        // A regex, not a TOML parser as NeoForge uses: it finds a config only when it is the first
        // key right after [[mixins]] and written in double quotes.
        Pattern entry = Pattern.compile("\\[\\[mixins]]\\s*config\\s*=\\s*\"([^\"]+)\"");
        while (files.hasMoreElements()) {
            try (InputStream in = files.nextElement().openStream()) {
                Matcher m = entry.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                while (m.find()) {
                    configs.add(m.group(1));
                }
            }
        }
        return configs;
    }

    /** The classes named by the @Mixin annotations of every mixin a config lists. */
    private static List<String> targetsOf(String config) throws Exception {
        List<String> targets = new ArrayList<>();
        JsonObject json;
        try (InputStream in = ClassLoader.getSystemResourceAsStream(config)) {
            json = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        String pkg = json.get("package").getAsString();
        for (String array : new String[] {"mixins", "client", "server"}) {
            if (!json.has(array)) {
                continue;
            }
            for (var mixin : json.getAsJsonArray(array)) {
                String name = (pkg + "." + mixin.getAsString()).replace('.', '/') + ".class";
                ClassNode node = new ClassNode();
                try (InputStream in = ClassLoader.getSystemResourceAsStream(name)) {
                    new ClassReader(in.readAllBytes()).accept(node, ClassReader.SKIP_CODE);
                }
                for (AnnotationNode annotation : node.invisibleAnnotations == null ? List.<AnnotationNode>of() : node.invisibleAnnotations) {
                    if (!annotation.desc.equals("Lorg/spongepowered/asm/mixin/Mixin;")) {
                        continue;
                    }
                    for (int i = 0; i < annotation.values.size(); i += 2) {
                        if (!List.of("value", "targets").contains(annotation.values.get(i))) {
                            continue;
                        }
                        for (Object value : (List<?>) annotation.values.get(i + 1)) {
                            if (value instanceof Type type) {
                                targets.add(type.getClassName());
                            } else if (value instanceof String target) {
                                targets.add(target.replace('/', '.'));
                            }
                        }
                    }
                }
            }
        }
        return targets;
    }

    /**
     * Loads every class the configs target, so that each mixin is applied now, and stops with the error when a
     * mixin failed to apply. (A config that can't be read already stops the JVM in the agent.)
     */
    public static void applyAll() {
        if (transformer == null) {
            throw new IllegalStateException("Mixin is not running: start the JVM with -javaagent:target/quavilor-1.0-agent.jar");
        }
        List<String> targets = new ArrayList<>();
        try {
            for (String config : configsInModsToml()) {
                targets.addAll(targetsOf(config));
            }
        } catch (Exception e) {
            FAILURES.add("reading the mixin configs: " + e);
        }
        try {
            // The first class offered makes Mixin select and prepare every config.
            transformer.transformClassBytes("host.MixinSetup", "host.MixinSetup", new byte[0]);
        } catch (Throwable t) {
            FAILURES.add("preparing the mixins: " + t);
        }
        for (String target : targets) {
            try {
                Class.forName(target.replace('/', '.'), false, ClassLoader.getSystemClassLoader());
            } catch (Throwable t) {
                FAILURES.add(target + ": " + t);
            }
        }
        if (!FAILURES.isEmpty()) {
            throw new IllegalStateException("Mixins failed to apply:\n" + String.join("\n", FAILURES));
        }
    }
}
