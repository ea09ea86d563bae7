// Stand-in for Minecraft 1.21.1 (not served here): a biome, reduced to its colors.
package net.minecraft.world.level.biome;

public final class Biome {
    private final BiomeSpecialEffects specialEffects;

    public Biome(BiomeSpecialEffects specialEffects) {
        this.specialEffects = specialEffects;
    }

    public BiomeSpecialEffects getSpecialEffects() {
        return specialEffects;
    }
}
