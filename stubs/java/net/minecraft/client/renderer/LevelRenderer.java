// Stand-in for Minecraft 1.21.1 (not served here): the sky pass of a frame. It draws the sky
// buffer in the sky color, then the star buffer at the star brightness times (1 - rain) when that
// is above 0, then the dark buffer.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexBuffer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;

public class LevelRenderer {
    private static final ShaderInstance POSITION_SHADER = new ShaderInstance();

    private final VertexBuffer skyBuffer = new VertexBuffer("sky");
    private VertexBuffer starBuffer = new VertexBuffer("stars");
    private final VertexBuffer darkBuffer = new VertexBuffer("dark");

    public void renderSky(Matrix4f frustumMatrix, Matrix4f projectionMatrix, float partialTick, Camera camera,
                          boolean isFoggy, Runnable skyFogSetup) {
        ClientLevel level = Minecraft.getInstance().level;
        skyFogSetup.run();
        Vec3 sky = level.getSkyColor(camera.getPosition(), partialTick);
        RenderSystem.setShaderColor((float) sky.x, (float) sky.y, (float) sky.z, 1.0F);
        skyBuffer.drawWithShader(frustumMatrix, projectionMatrix, POSITION_SHADER);

        float stars = level.getStarBrightness(partialTick) * (1.0F - level.getRainLevel(partialTick));
        if (stars > 0.0F) {
            RenderSystem.setShaderColor(stars, stars, stars, stars);
            starBuffer.drawWithShader(frustumMatrix, projectionMatrix, POSITION_SHADER);
        }

        RenderSystem.setShaderColor(0.0F, 0.0F, 0.0F, 1.0F);
        darkBuffer.drawWithShader(frustumMatrix, projectionMatrix, POSITION_SHADER);
        RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
    }
}
