// Stand-in for Minecraft 1.21.1 (not served here): no renderer; each draw is reported as a line
// with the buffer's name, the shader color and a short form of the matrix (its first column).
package com.mojang.blaze3d.vertex;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.renderer.ShaderInstance;

import org.joml.Matrix4f;

public class VertexBuffer {
    /** Draws since the host last read them. */
    public static final List<String> DRAWN = new ArrayList<>();

    private final String name;

    public VertexBuffer(String name) {
        this.name = name;
    }

    public void drawWithShader(Matrix4f frustumMatrix, Matrix4f projectionMatrix, ShaderInstance shader) {
        float[] c = RenderSystem.getShaderColor();
        DRAWN.add(String.format(Locale.ROOT, "draw %s %.3f %.3f %.3f %.3f %.3f,%.3f,%.3f", name, c[0], c[1], c[2], c[3],
                frustumMatrix.m00(), frustumMatrix.m01(), frustumMatrix.m02()));
    }
}
