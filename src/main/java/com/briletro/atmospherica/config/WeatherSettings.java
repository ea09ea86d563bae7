/*
 * Pairs a rain profile with a thunder profile whose fog and sky start at 0.18. sanitize recreates
 * a missing profile with those same defaults, so a null from the file behaves like a fresh object.
 */
package com.briletro.atmospherica.config;

public final class WeatherSettings {
    public WeatherProfile rain = new WeatherProfile();
    public WeatherProfile thunder = new WeatherProfile();

    public WeatherSettings() {
        this.thunder.fog = 0.18f;
        this.thunder.sky = 0.18f;
    }

    public void sanitize() {
        if (this.rain == null) {
            this.rain = new WeatherProfile();
        }
        this.rain.sanitize();

        if (this.thunder == null) {
            this.thunder = new WeatherProfile();
            this.thunder.fog = 0.18f;
            this.thunder.sky = 0.18f;
        }
        this.thunder.sanitize();
    }
}
