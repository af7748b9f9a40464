// Stand-in for NeoForge's IReductionFunction: changes how much one kind of reduction takes off a hit.
package net.neoforged.neoforge.common.damagesource;

@FunctionalInterface
public interface IReductionFunction {
    float modify(DamageContainer container, float reductionIn);
}
