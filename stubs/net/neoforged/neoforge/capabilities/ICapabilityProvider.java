// Stand-in for NeoForge's ICapabilityProvider: makes a capability object for a given game object.
package net.neoforged.neoforge.capabilities;

@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    T getCapability(O object, C context);
}
