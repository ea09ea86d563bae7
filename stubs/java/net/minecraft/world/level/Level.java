// Stand-in for Minecraft 1.21.1 (not served here): a world's time, weather and biome lookups. The
// sun goes round once per 24000 ticks: noon at day time 6000, midnight at 18000.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.biome.Biome;

public abstract class Level {
    private long dayTime;
    private long gameTime;
    private float rainLevel;
    private float thunderLevel;

    public abstract Holder<Biome> getBiome(BlockPos pos);

    public abstract RegistryAccess registryAccess();

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public float getRainLevel(float partialTick) {
        return rainLevel;
    }

    public void setRainLevel(float rainLevel) {
        this.rainLevel = rainLevel;
    }

    public float getThunderLevel(float partialTick) {
        return thunderLevel;
    }

    public void setThunderLevel(float thunderLevel) {
        this.thunderLevel = thunderLevel;
    }

    /** 0 at noon, 0.25 at sunset, 0.5 at midnight, 0.75 at sunrise. */
    public float getTimeOfDay(float partialTick) {
        double turns = dayTime / 24000.0 - 0.25;
        return (float) (turns - Math.floor(turns));
    }

    public float getSunAngle(float partialTick) {
        return getTimeOfDay(partialTick) * ((float) Math.PI * 2.0F);
    }
}
