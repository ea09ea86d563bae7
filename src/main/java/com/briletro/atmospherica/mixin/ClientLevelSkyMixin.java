package com.briletro.atmospherica.mixin;

import com.briletro.atmospherica.client.ClientOnly;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ClientLevel.class)
public abstract class ClientLevelSkyMixin {
    /**
     * Runs at HEAD and returns the biome sky color computed by ClientOnly. When that is null (sky
     * feature off, or nothing computed yet), vanilla runs unchanged.
     */
    @Inject(method = "getSkyColor", at = @At("HEAD"), cancellable = true)
    private void atmospherica$biomeSkyColor(Vec3 pos, float partialTick, CallbackInfoReturnable<Vec3> cir) {
        Vec3 sky = ClientOnly.getSkyColor();
        if (sky != null) {
            cir.setReturnValue(sky);
        }
    }
}
