// Stand-in for Brigadier's Message: a piece of text an error or suggestion carries.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
