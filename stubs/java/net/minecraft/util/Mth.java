// Stand-in for Minecraft 1.21.1 (not served here): the math helpers the mod calls.
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    /**
     * Exact here; the game's sin and cos read a 65536-entry lookup table.
     */
    public static float sin(float value) {
        return (float) Math.sin(value);
    }

    public static float cos(float value) {
        return (float) Math.cos(value);
    }
}
