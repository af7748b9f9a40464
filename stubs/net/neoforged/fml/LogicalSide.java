// Stand-in for NeoForge's LogicalSide: the logical client or server an event runs on.
package net.neoforged.fml;

public enum LogicalSide {
    CLIENT,
    SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }

    public boolean isServer() {
        return this == SERVER;
    }
}
