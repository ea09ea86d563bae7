// Stand-in for Minecraft 1.21.1 (not served here): a biome's own fog and sky colors.
package net.minecraft.world.level.biome;

public class BiomeSpecialEffects {
    private final int fogColor;
    private final int skyColor;

    public BiomeSpecialEffects(int fogColor, int skyColor) {
        this.fogColor = fogColor;
        this.skyColor = skyColor;
    }

    public int getFogColor() {
        return fogColor;
    }

    public int getSkyColor() {
        return skyColor;
    }
}
