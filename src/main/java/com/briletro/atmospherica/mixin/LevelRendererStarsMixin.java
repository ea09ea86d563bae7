/*
 * Changes star rendering inside renderSky. The HEAD injection saves the partial tick for the draw
 * redirect, which does not receive one. The first redirect lifts the star brightness value that
 * renderSky reads so daytime stars can show. The second redirect replaces the single star buffer
 * draw with stacked, rotated copies whose count follows the amount setting and whose brightness
 * and flicker are set through the shader color. Calls to other buffers pass through unchanged.
 */
package com.briletro.atmospherica.mixin;

import com.briletro.atmospherica.client.ClientOnly;
import com.briletro.atmospherica.config.StarsSettings;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexBuffer;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(LevelRenderer.class)
public abstract class LevelRendererStarsMixin {
    @Shadow
    private VertexBuffer starBuffer;

    /**
     * Static and overwritten at the start of each renderSky call, so the draw redirect always uses
     * the current frame's value.
     */
    private static float atmospherica$partialTick;

    @Inject(method = "renderSky", at = @At("HEAD"))
    private void atmospherica$storePartial(Matrix4f frustumMatrix, Matrix4f projectionMatrix, float partialTick,
                                          Camera camera, boolean isFoggy, Runnable skyFogSetup, CallbackInfo ci) {
        atmospherica$partialTick = partialTick;
    }

    @Redirect(
            method = "renderSky",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/client/multiplayer/ClientLevel;getStarBrightness(F)F"
            )
    )
    private float atmospherica$starBrightnessForRender(ClientLevel level, float partialTick) {
        // The result already includes the ClientLevel injection's star adjustments, because that
        // injection runs at the return of getStarBrightness.
        float base = level.getStarBrightness(partialTick);

        StarsSettings s = ClientOnly.config().stars();
        if (s == null) {
            return base;
        }

        s.sanitize();
        if (!s.enabled) {
            return base;
        }

        // Allow rendering stars in full daylight when enabled.
        if (base >= 0.05f) {
            return base;
        }
        if (!s.dayStars) {
            return base;
        }

        if (s.dayAmount <= 0.0f) {
            return base;
        }

        float dayBrightness = Mth.clamp(s.dayBrightness, 0.0f, 2.0f);
        // This applies only when the brightness is below 0.05, day stars are on and dayAmount is
        // positive; with dayBrightness 2 the result is at least 0.20.
        return Math.max(base, 0.10f * dayBrightness);
    }

    @Redirect(
            method = "renderSky",
            at = @At(
                    value = "INVOKE",
                    target = "Lcom/mojang/blaze3d/vertex/VertexBuffer;drawWithShader(Lorg/joml/Matrix4f;Lorg/joml/Matrix4f;Lnet/minecraft/client/renderer/ShaderInstance;)V"
            )
    )
    private void atmospherica$drawStars(
            VertexBuffer buffer,
            Matrix4f frustumMatrix,
            Matrix4f projectionMatrix,
            ShaderInstance shader
    ) {
        // The check compares object identity, so only the star buffer is redrawn in layers.
        if (buffer != starBuffer) {
            buffer.drawWithShader(frustumMatrix, projectionMatrix, shader);
            return;
        }

        ClientLevel level = ClientOnly.minecraftLevel();
        if (level == null) {
            buffer.drawWithShader(frustumMatrix, projectionMatrix, shader);
            return;
        }

        // Uses the partial tick saved at the start of renderSky, and vanilla's brightness, since
        // the layers apply the star settings themselves.
        float base = ClientOnly.vanillaStarBrightness(level, atmospherica$partialTick);

        StarsSettings s = ClientOnly.config().stars();
        if (s == null) {
            buffer.drawWithShader(frustumMatrix, projectionMatrix, shader);
            return;
        }

        s.sanitize();
        if (!s.enabled) {
            buffer.drawWithShader(frustumMatrix, projectionMatrix, shader);
            return;
        }

        // day is judged from vanilla brightness, not the adjusted value, so the day and night
        // choice matches what the ClientLevel injection uses.
        boolean day = base < 0.05f;
        if (day && !s.dayStars) {
            buffer.drawWithShader(frustumMatrix, projectionMatrix, shader);
            return;
        }

        float amountMax = day ? s.dayAmount : s.amount;
        float brightnessMul = day ? s.dayBrightness : s.brightness;
        float twinkleStrength = day ? s.dayTwinkle : s.twinkle;

        float amountMul = Mth.clamp(amountMax / 100.0f, 0.0f, 10.0f);
        // An amount of zero draws no stars at all, not even the vanilla layer.
        if (amountMul <= 0.0f) {
            return;
        }

        int fullLayers;
        float partialLayer;
        // Examples: 250 gives amountMul 2.5, which becomes two full layers and a 0.5 layer; 40
        // gives 0.4, which becomes no full layers and a single 0.4 layer.
        if (amountMul < 1.0f) {
            // Below one full layer, a single faded layer is drawn.
            fullLayers = 0;
            partialLayer = amountMul;
        } else {
            fullLayers = (int) Math.floor(amountMul);
            partialLayer = amountMul - fullLayers;
        }

        float baseForMul = day ? 1.0f : base;

        // The layer index sets each copy's rotation and twinkle phase; layer 0 is unrotated,
        // matching the vanilla star field.
        int layer = 0;

        // Full layers
        if (fullLayers > 0) {
            for (int i = 0; i < fullLayers; i++) {
                drawLayer(buffer, frustumMatrix, projectionMatrix, shader, level, baseForMul, brightnessMul, twinkleStrength, 1.0f, layer++);
            }
        } else if (partialLayer > 0.01f) {
            // When amountMul < 1.0, only a single partial layer is rendered.
            drawLayer(buffer, frustumMatrix, projectionMatrix, shader, level, baseForMul, brightnessMul, twinkleStrength, partialLayer, layer++);
        }

        // Partial layer (blend-fade)
        if (partialLayer > 0.01f && fullLayers > 0) {
            // This layer takes the index after the last full layer, so for 2.5 it is layer 2 at
            // half brightness.
            drawLayer(buffer, frustumMatrix, projectionMatrix, shader, level, baseForMul, brightnessMul, twinkleStrength, partialLayer, layer);
        }
    }

    private void drawLayer(
            VertexBuffer buffer,
            Matrix4f frustumMatrix,
            Matrix4f projectionMatrix,
            ShaderInstance shader,
            ClientLevel level,
            float baseForMul,
            float brightnessMul,
            float twinkleStrength,
            float layerMul,
            int layerIndex
    ) {
        // A copy is made so each layer's rotation starts from the caller's matrix and does not
        // build up across layers.
        Matrix4f rotatedFrustum = new Matrix4f(frustumMatrix);

        // Rotate to reveal different star field subsets.
        if (layerIndex > 0) {
            // 0.017453292 converts degrees to radians: layer 1 turns by 31 degrees of yaw and 17
            // of pitch, and layer 2 by 62 and 34.
            float oy = layerIndex * 31.0f * 0.017453292f;
            float ox = layerIndex * 17.0f * 0.017453292f;
            rotatedFrustum.rotateY(oy).rotateX(ox);
        }

        float value = baseForMul * brightnessMul * layerMul;

        if (twinkleStrength > 0.0f) {
            // The speed grows with the index modulo 5, from 0.22 up to 0.42, so neighbouring
            // layers do not flicker in step.
            float time = (level.getGameTime() + atmospherica$partialTick) * (0.22f + 0.05f * (layerIndex % 5));
            float phase = layerIndex * 1.73f;
            // The two sines can reach a combined 0.36, so with twinkle 1 the flicker factor ranges
            // from 0.64 to 1.36.
            float flicker = 1.0f + (float) (Math.sin(time + phase) * 0.24f + Math.sin(time * 1.91f + phase * 0.6f) * 0.12f) * twinkleStrength;
            value *= flicker;
        }

        value = Mth.clamp(value, 0.0f, 1.0f);
        // All four channels, alpha included, receive the same value, so a dimmer layer is also
        // more transparent.
        RenderSystem.setShaderColor(value, value, value, value);

        buffer.drawWithShader(rotatedFrustum, projectionMatrix, shader);
    }
}
