// Stand-in for Minecraft 1.21.1 (not served here): an image held in memory, pixels packed ABGR.
package com.mojang.blaze3d.platform;

public final class NativeImage implements AutoCloseable {
    private final int width;
    private int[] pixels;

    public NativeImage(int width, int height, boolean useCalloc) {
        this.width = width;
        this.pixels = new int[width * height];
    }

    public void setPixelRGBA(int x, int y, int abgr) {
        if (pixels == null) {
            throw new IllegalStateException("Image is not allocated.");
        }
        pixels[y * width + x] = abgr;
    }

    @Override
    public void close() {
        pixels = null;
    }
}
