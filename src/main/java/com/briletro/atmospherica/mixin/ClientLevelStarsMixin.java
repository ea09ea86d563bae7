package com.briletro.atmospherica.mixin;

import com.briletro.atmospherica.client.ClientOnly;
import com.briletro.atmospherica.config.StarsSettings;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ClientLevel.class)
public abstract class ClientLevelStarsMixin {
    /**
     * Replaces vanilla's result after it is computed, so every caller of getStarBrightness sees
     * the adjusted value, except ClientOnly.vanillaStarBrightness.
     */
    @Inject(method = "getStarBrightness", at = @At("RETURN"), cancellable = true)
    private void atmospherica$modifyStarBrightness(float partialTick, CallbackInfoReturnable<Float> cir) {
        StarsSettings s = ClientOnly.config().stars();
        if (s == null || ClientOnly.isReadingVanillaStarBrightness()) {
            return;
        }

        s.sanitize();

        if (!s.enabled) {
            return;
        }

        float base = cir.getReturnValueF();
        // A vanilla brightness below 0.05 counts as daytime.
        boolean day = base < 0.05f;
        if (day && !s.dayStars) {
            return;
        }

        float amountMax = day ? s.dayAmount : s.amount;
        float brightnessMul = day ? s.dayBrightness : s.brightness;
        float twinkleStrength = day ? s.dayTwinkle : s.twinkle;

        // Amount is a percentage; values above 100% are allowed up to 10x.
        float amountMul = Mth.clamp(amountMax / 100.0f, 0.0f, 10.0f);

        // During the day the vanilla brightness is near zero, so use full brightness as the base.
        float baseForMul = day ? 1.0f : base;

        // Example: at night with base 0.5, brightness 1.2 and amount 250, the result is 0.5 * 1.2
        // * 2.5 = 1.5, which is clamped to 1 below.
        float result = baseForMul * brightnessMul * amountMul;

        // Optional twinkle flicker.
        ClientLevel self = (ClientLevel) (Object) this;
        if (twinkleStrength > 0.0f) {
            float time = (self.getGameTime() + partialTick) * 0.02f;
            // Flicker is 1 plus or minus up to 0.5 times twinkle. With twinkle 1, the result
            // swings between half and one and a half times.
            float flicker = 1.0f + (float) (Math.sin(time) * 0.35f + Math.sin(time * 1.91f) * 0.15f) * twinkleStrength;
            result *= flicker;
        }

        result = Mth.clamp(result, 0.0f, 1.0f);
        cir.setReturnValue(result);
    }
}
