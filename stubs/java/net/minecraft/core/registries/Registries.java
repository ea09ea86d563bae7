// Stand-in for Minecraft 1.21.1 (not served here): registry keys.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public final class Registries {
    public static final ResourceKey<Registry<Biome>> BIOME =
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("worldgen/biome"));

    private Registries() {
    }
}
