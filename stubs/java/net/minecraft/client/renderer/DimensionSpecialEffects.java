// Stand-in for Minecraft 1.21.1 (not served here): the overworld's sunrise and sunset glow, shown
// while the sun is near the horizon and strongest when it crosses it.
package net.minecraft.client.renderer;

import net.minecraft.util.Mth;

public class DimensionSpecialEffects {
    public float[] getSunriseColor(float timeOfDay, float partialTick) {
        float height = Mth.cos(timeOfDay * ((float) Math.PI * 2.0F));
        if (Math.abs(height) > 0.4F) {
            return null;
        }
        float strength = 1.0F - Math.abs(height) / 0.4F;
        return new float[] {1.0F, 0.45F + 0.25F * strength, 0.2F, strength * strength};
    }
}
