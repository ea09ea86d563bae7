/*
 * While it rains or thunders, cancels the dimension's sunrise and sunset color computation by
 * returning null before vanilla code runs.
 */
package com.briletro.atmospherica.mixin;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(DimensionSpecialEffects.class)
public abstract class DimensionSpecialEffectsMixin {

    @Inject(
            method = "getSunriseColor",
            at = @At("HEAD"),
            cancellable = true
    )
    private void atmospherica$disableWeatherSunriseColor(
            float timeOfDay,
            float partialTick,
            CallbackInfoReturnable<float[]> cir
    ) {
        // Suppress the sunrise/sunset color while it rains or thunders.
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        // mc.level is null when no world is loaded, and vanilla then computes the color as usual.
        if (level == null) {
            return;
        }

        float rain = level.getRainLevel(partialTick);
        float thunder = level.getThunderLevel(partialTick);
        // These levels are interpolated by the partial tick, so even a weather transition that is
        // just fading in or out suppresses the glow.
        if (rain > 0.0f || thunder > 0.0f) {
            cir.setReturnValue(null);
        }
    }
}
