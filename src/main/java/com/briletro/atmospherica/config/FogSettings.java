/*
 * Holds one biome's day and night fog parameters together with its fog, sky and night colors as
 * 24-bit RGB ints. The color setters strip the top byte, while the other setters and both
 * constructors store values as given. sanitize brings an instance back into range and also
 * rewrites a legacy night color; FogConfig.getOrCreate calls it each time an entry is fetched,
 * passing that biome's default fog and sky colors.
 */
package com.briletro.atmospherica.config;

public final class FogSettings {
    public static final float DEFAULT_START = 0.0f;
    public static final float DEFAULT_END = 128.0f;
    public static final float DEFAULT_DENSITY = 1.0f;
    public static final float DEFAULT_TRANSITION = 1.0f;
    public static final float DEFAULT_NIGHT_START = 0.0f;
    public static final float DEFAULT_NIGHT_END = 96.0f;
    public static final float DEFAULT_NIGHT_DENSITY = 1.25f;
    public static final int DEFAULT_NIGHT_COLOR = 0x1E1E2F;
    public static final float DEFAULT_NIGHT_SKY_DARKEN = 1.0f;

    private float start;
    private float end;
    private float density;
    private float transitionSpeed;
    private int color;
    private int skyColor;

    private float nightStart;
    private float nightEnd;
    private float nightDensity;
    private int nightColor;
    private float nightSkyDarken;

    public FogSettings() {
        // The no-argument form uses the shared distance and night defaults together with fixed day
        // fog and sky colors, since no biome colors are available here.
        this(DEFAULT_START,
                DEFAULT_END,
                DEFAULT_DENSITY,
                DEFAULT_TRANSITION,
                0xC0D8FF,
                0x7AA4FF,
                DEFAULT_NIGHT_START,
                DEFAULT_NIGHT_END,
                DEFAULT_NIGHT_DENSITY,
                DEFAULT_NIGHT_COLOR,
                DEFAULT_NIGHT_SKY_DARKEN);
    }

    public FogSettings(float start, float end, float density, float transitionSpeed, int color, int skyColor,
                       float nightStart, float nightEnd, float nightDensity, int nightColor, float nightSkyDarken) {
        this.start = start;
        this.end = end;
        this.density = density;
        this.transitionSpeed = transitionSpeed;
        this.color = color;
        this.skyColor = skyColor;
        this.nightStart = nightStart;
        this.nightEnd = nightEnd;
        this.nightDensity = nightDensity;
        this.nightColor = nightColor;
        this.nightSkyDarken = nightSkyDarken;
    }

    public float getStart() {
        return start;
    }

    public void setStart(float start) {
        this.start = start;
    }

    public float getEnd() {
        return end;
    }

    public void setEnd(float end) {
        this.end = end;
    }

    public float getDensity() {
        return density;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public float getTransitionSpeed() {
        return transitionSpeed;
    }

    public void setTransitionSpeed(float transitionSpeed) {
        this.transitionSpeed = transitionSpeed;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color & 0x00FFFFFF;
    }

    public int getSkyColor() {
        return skyColor;
    }

    public void setSkyColor(int skyColor) {
        this.skyColor = skyColor & 0x00FFFFFF;
    }

    public float getNightStart() {
        return nightStart;
    }

    public void setNightStart(float nightStart) {
        this.nightStart = nightStart;
    }

    public float getNightEnd() {
        return nightEnd;
    }

    public void setNightEnd(float nightEnd) {
        this.nightEnd = nightEnd;
    }

    public float getNightDensity() {
        return nightDensity;
    }

    public void setNightDensity(float nightDensity) {
        this.nightDensity = nightDensity;
    }

    public int getNightColor() {
        return nightColor;
    }

    public void setNightColor(int nightColor) {
        this.nightColor = nightColor & 0x00FFFFFF;
    }

    public float getNightSkyDarken() {
        return nightSkyDarken;
    }

    public void setNightSkyDarken(float nightSkyDarken) {
        this.nightSkyDarken = nightSkyDarken;
    }

    public void sanitize(int defaultColor, int defaultSkyColor) {
        // Masking drops any alpha or sign bits that come from the file, so 0xFF123456 becomes
        // 0x123456.
        this.color &= 0x00FFFFFF;
        this.skyColor &= 0x00FFFFFF;
        this.nightColor &= 0x00FFFFFF;

        if (this.transitionSpeed < 0.0f) {
            // A negative speed is reset to the default of 1.0 instead of being clamped to zero.
            this.transitionSpeed = DEFAULT_TRANSITION;
        }

        if (this.start < 0.0f) {
            this.start = 0.0f;
        }

        // end is computed after start has been clamped, so it is always at least one unit past the
        // corrected start; start -5 with end 0 gives start 0 and end 1.
        this.end = Math.max(this.start + 1.0f, this.end);
        // density has a floor of 0.05, so a stored 0 or a negative value becomes 0.05.
        this.density = Math.max(0.05f, this.density);

        this.nightStart = Math.max(0.0f, this.nightStart);
        this.nightEnd = Math.max(this.nightStart + 1.0f, this.nightEnd);
        this.nightDensity = Math.max(0.05f, this.nightDensity);
        // nightSkyDarken is limited to 0..1; for example 1.5 becomes 1.0 and -0.2 becomes 0.0.
        this.nightSkyDarken = Math.max(0.0f, Math.min(1.0f, this.nightSkyDarken));

        // If nightColor equals the base fog color and the other night fields are still at their
        // defaults, treat it as a legacy value and replace it with the default night color.
        boolean looksLikeLegacyNightDefault =
                this.nightColor == (defaultColor & 0x00FFFFFF)
                        && this.nightStart == DEFAULT_NIGHT_START
                        && this.nightEnd == DEFAULT_NIGHT_END
                        && this.nightDensity == DEFAULT_NIGHT_DENSITY
                        && this.nightSkyDarken == DEFAULT_NIGHT_SKY_DARKEN;
        // This check runs after clamping. For example, with defaultColor 0xC0D8FF, nightColor
        // 0xC0D8FF and the night values at 0, 96, 1.25 and 1.0, the night color becomes 0x1E1E2F;
        // changing any one of those night values keeps the stored color.
        if (looksLikeLegacyNightDefault) {
            this.nightColor = DEFAULT_NIGHT_COLOR;
        }
    }
}
