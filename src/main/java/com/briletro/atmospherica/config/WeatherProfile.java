/*
 * Describes how rain or thunder shifts fog and sky, with an optional fog color override. sanitize
 * limits fog and sky to 0..1 and the two distance values to 0..5, so fogEnd 7.5 becomes 5. A null
 * fogColor means no override, and getFogColorOrDefault then returns the caller's color masked to
 * 24 bits.
 */
package com.briletro.atmospherica.config;

public final class WeatherProfile {
    public float fog = 0.15f;
    public float sky = 0.15f;

    public float fogStart = 1.0f;
    public float fogEnd = 1.0f;
    public Integer fogColor;

    public void sanitize() {
        this.fog = clamp01(this.fog);
        this.sky = clamp01(this.sky);
        this.fogStart = clampDistance(this.fogStart);
        this.fogEnd = clampDistance(this.fogEnd);

        if (this.fogColor != null) {
            this.fogColor = this.fogColor & 0x00FFFFFF;
        }
    }

    public int getFogColorOrDefault(int defaultColor) {
        return this.fogColor == null ? (defaultColor & 0x00FFFFFF) : (this.fogColor & 0x00FFFFFF);
    }

    public boolean hasFogColor() {
        return this.fogColor != null;
    }

    public void clearFogColor() {
        this.fogColor = null;
    }

    private static float clamp01(float value) {
        if (value < 0.0f) {
            return 0.0f;
        }
        return Math.min(value, 1.0f);
    }

    private static float clampDistance(float value) {
        if (value < 0.0f) {
            return 0.0f;
        }
        return Math.min(value, 5.0f);
    }
}
