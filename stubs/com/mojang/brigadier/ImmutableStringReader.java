// Stand-in for Brigadier's ImmutableStringReader: read-only view of a command string and cursor.
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();

    int getCursor();

    int getRemainingLength();

    String getRemaining();

    String getRead();

    boolean canRead(int length);

    boolean canRead();

    char peek();
}
