// Stand-in for Minecraft 1.21.1 (not served here): the client's world. The host adds biomes and
// sets each block column's biome; a column never set has the first biome added. Vanilla's star
// brightness and sky color in a plain form: the sun's height dims the biome sky, rain and thunder
// grey it, and stars show when the sun is low.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSpecialEffects;
import net.minecraft.world.phys.Vec3;

public class ClientLevel extends Level {
    private final Map<ResourceLocation, Holder<Biome>> biomes = new LinkedHashMap<>();
    private final Map<Long, Holder<Biome>> columns = new HashMap<>();
    private final DimensionSpecialEffects effects = new DimensionSpecialEffects();

    public void addBiome(ResourceLocation id, int fogColor, int skyColor) {
        Biome biome = new Biome(new BiomeSpecialEffects(fogColor, skyColor));
        biomes.put(id, new Holder.Reference<>(ResourceKey.create(Registries.BIOME, id), biome));
    }

    public boolean hasBiome(ResourceLocation id) {
        return biomes.containsKey(id);
    }

    public void setBiome(int x, int z, ResourceLocation id) {
        columns.put(column(x, z), biomes.get(id));
    }

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        Holder<Biome> holder = columns.get(column(pos.getX(), pos.getZ()));
        return holder != null ? holder : biomes.values().iterator().next();
    }

    @Override
    public RegistryAccess registryAccess() {
        return new RegistryAccess() {
            @Override
            @SuppressWarnings("unchecked")
            public <E> Registry<E> registryOrThrow(ResourceKey<? extends Registry<? extends E>> registryKey) {
                if ((Object) registryKey != Registries.BIOME) {
                    throw new IllegalStateException("Missing registry: " + registryKey);
                }
                return () -> biomes.values().stream().map(holder -> (E) holder.value());
            }
        };
    }

    public DimensionSpecialEffects effects() {
        return effects;
    }

    /**
     * The game clamps 1 - (cos * 2 + 0.25) here, so with the cosine at 0 its value is 0.75, giving
     * 0.28, where this gives 0.25 and about 0.03.
     */
    public float getStarBrightness(float partialTick) {
        float darkness = Mth.clamp(0.25F - Mth.cos(getSunAngle(partialTick)) * 2.0F, 0.0F, 1.0F);
        return darkness * darkness * 0.5F;
    }

    /**
     * The game daylight factor is cos * 2 + 0.5, and it blends nearby biomes' sky colors and mixes
     * rain and thunder toward grey instead of only darkening.
     */
    public Vec3 getSkyColor(Vec3 pos, float partialTick) {
        float daylight = Mth.clamp(Mth.cos(getSunAngle(partialTick)) * 2.5F + 0.5F, 0.0F, 1.0F);
        int sky = getBiome(BlockPos.containing(pos.x, pos.y, pos.z)).value().getSpecialEffects().getSkyColor();
        float weather = 1.0F - 0.5F * Math.max(getRainLevel(partialTick), getThunderLevel(partialTick));
        float mul = daylight * weather;
        return new Vec3(((sky >> 16) & 0xFF) / 255.0F * mul, ((sky >> 8) & 0xFF) / 255.0F * mul, (sky & 0xFF) / 255.0F * mul);
    }

    private static long column(int x, int z) {
        return ((long) x << 32) | (z & 0xFFFFFFFFL);
    }
}
