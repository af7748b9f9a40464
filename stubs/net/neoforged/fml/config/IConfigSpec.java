// Stand-in for NeoForge's IConfigSpec: a config layout that can be loaded from and saved to its file.
package net.neoforged.fml.config;

import java.nio.file.Path;

public interface IConfigSpec {
    boolean isEmpty();

    /** Reads the file (writing it with defaults first when missing or incomplete). */
    void load(Path file);

    /** Writes the current values back to the file the spec was loaded from. */
    void save();
}
