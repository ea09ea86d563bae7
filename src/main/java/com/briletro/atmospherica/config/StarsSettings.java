/*
 * Holds the star tuning for night and, when dayStars is set, for daytime. sanitize clamps each
 * numeric field into the range noted beside it, using clamp, which returns min or max for
 * out-of-range input and lets NaN through unchanged because both of its comparisons are false.
 */
package com.briletro.atmospherica.config;

public final class StarsSettings {
    public boolean enabled = true;
    public float amount = 100.0f;      // 0..1000
    public float brightness = 1.0f;    // 0..2
    public float twinkle = 0.35f;      // 0..1

    // Optional: also show stars during daytime
    public boolean dayStars = false;
    public float dayAmount = 100.0f;   // 0..1000
    public float dayBrightness = 1.0f; // 0..2
    public float dayTwinkle = 0.35f;   // 0..1

    public void sanitize() {
        this.amount = clamp(this.amount, 0.0f, 1000.0f);
        this.brightness = clamp(this.brightness, 0.0f, 2.0f);
        this.twinkle = clamp(this.twinkle, 0.0f, 1.0f);

        this.dayAmount = clamp(this.dayAmount, 0.0f, 1000.0f);
        this.dayBrightness = clamp(this.dayBrightness, 0.0f, 2.0f);
        this.dayTwinkle = clamp(this.dayTwinkle, 0.0f, 1.0f);
    }

    private static float clamp(float v, float min, float max) {
        if (v < min) return min;
        if (v > max) return max;
        return v;
    }
}
