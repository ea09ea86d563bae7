/*
 * Stores per-biome fog settings, global and per-biome weather profiles, star settings and two
 * on/off flags as one pretty-printed JSON file in the loader's config directory. load reads that
 * file with Gson and returns a fresh default instance when the file is missing, unreadable,
 * malformed or has no biome map; otherwise sanitize repairs the weather data. Biome entries are
 * keyed by the ResourceLocation's string form and are created lazily by getOrCreate and
 * weather(biomeId), each of which sanitizes the entry before returning it. save writes the whole
 * object back, and Gson skips the static fields.
 */
package com.briletro.atmospherica.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

public final class FogConfig {
    private static final String FILE_NAME = "atmospherica.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * Only getOrCreate adds entries, and the defaults it is given apply only when an entry is
     * first created.
     */
    private final Map<String, FogSettings> byBiome = new HashMap<>();
    /**
     * Not final, because a file can hold null here; every method that touches it checks for null
     * first.
     */
    private Map<String, WeatherSettings> weatherByBiome = new HashMap<>();
    private WeatherSettings weather = new WeatherSettings();
    private StarsSettings stars = new StarsSettings();
    /**
     * Null means never set and reads as enabled; Gson omits null fields, so an unset flag stays
     * absent from the saved file.
     */
    private Boolean fogEnabled;
    private Boolean skyEnabled;

    public void save() {
        Path path = getPath();
        try {
            Files.createDirectories(path.getParent());
        } catch (IOException ex) {
            // If the directory cannot be created, the save is abandoned and nothing is written.
            return;
        }

        try (BufferedWriter writer = Files.newBufferedWriter(path)) {
            // Serializes every instance field reflectively, including the lazily created per-biome
            // entries.
            GSON.toJson(this, writer);
        } catch (IOException ignored) {
        }
    }

    public FogSettings getOrCreate(ResourceLocation biomeId, int defaultColor, int defaultSkyColor) {
        FogSettings settings = byBiome.computeIfAbsent(biomeId.toString(), key -> new FogSettings(
                FogSettings.DEFAULT_START,
                FogSettings.DEFAULT_END,
                FogSettings.DEFAULT_DENSITY,
                FogSettings.DEFAULT_TRANSITION,
                defaultColor,
                defaultSkyColor,
                FogSettings.DEFAULT_NIGHT_START,
                FogSettings.DEFAULT_NIGHT_END,
                FogSettings.DEFAULT_NIGHT_DENSITY,
                FogSettings.DEFAULT_NIGHT_COLOR,
                FogSettings.DEFAULT_NIGHT_SKY_DARKEN
        ));
        // Runs on every lookup, so entries loaded from the file are repaired too; for example, a
        // stored color of 0xFF112233 is returned as 0x112233.
        settings.sanitize(defaultColor, defaultSkyColor);
        return settings;
    }

    public WeatherSettings weather() {
        return weather(null);
    }

    public WeatherSettings weather(ResourceLocation biomeId) {
        if (biomeId == null) {
            if (weather == null) {
                weather = new WeatherSettings();
            }
            weather.sanitize();
            return weather;
        }

        if (weatherByBiome == null) {
            weatherByBiome = new HashMap<>();
        }
        // A new per-biome entry takes a copy of the global rain and thunder values, so later edits
        // to the global profile do not reach biomes that already have an entry.
        WeatherSettings settings = weatherByBiome.computeIfAbsent(biomeId.toString(), key -> {
            WeatherSettings created = new WeatherSettings();
            if (weather != null) {
                // The global profile is sanitized first so that the copied values are already in
                // range.
                weather.sanitize();
                copyWeather(weather.rain, created.rain);
                copyWeather(weather.thunder, created.thunder);
            }
            return created;
        });
        settings.sanitize();
        return settings;
    }

    public void removeWeather(ResourceLocation biomeId) {
        if (biomeId == null || weatherByBiome == null) {
            return;
        }
        weatherByBiome.remove(biomeId.toString());
    }

    private static void copyWeather(WeatherProfile source, WeatherProfile target) {
        target.fog = source.fog;
        target.sky = source.sky;
        target.fogStart = source.fogStart;
        target.fogEnd = source.fogEnd;
        target.fogColor = source.fogColor;
    }

    public void sanitize() {
        if (weather == null) {
            weather = new WeatherSettings();
        }
        weather.sanitize();

        if (weatherByBiome == null) {
            weatherByBiome = new HashMap<>();
            return;
        }

        // A JSON null value in the map becomes a null entry, and it is dropped here so the loop
        // below can call sanitize on every value.
        weatherByBiome.values().removeIf(value -> value == null);
        for (WeatherSettings settings : weatherByBiome.values()) {
            settings.sanitize();
        }
    }

    public static FogConfig load() {
        Path path = getPath();
        if (!Files.exists(path)) {
            return new FogConfig();
        }

        try (BufferedReader reader = Files.newBufferedReader(path)) {
            FogConfig loaded = GSON.fromJson(reader, FogConfig.class);
            // Gson returns null for an empty file, and a file without a byBiome object leaves the
            // map null; both cases fall back to defaults.
            if (loaded == null || loaded.byBiome == null) {
                return new FogConfig();
            }
            loaded.sanitize();
            return loaded;
        } catch (IOException | JsonParseException ex) {
            // A broken file is not rewritten here; it stays on disk until the next save replaces
            // it.
            return new FogConfig();
        }
    }

    public boolean isFogEnabled() {
        return fogEnabled == null || fogEnabled.booleanValue();
    }

    public void setFogEnabled(boolean enabled) {
        this.fogEnabled = enabled;
    }

    public boolean isSkyEnabled() {
        return skyEnabled == null || skyEnabled.booleanValue();
    }

    public void setSkyEnabled(boolean enabled) {
        this.skyEnabled = enabled;
    }

    public StarsSettings stars() {
        if (stars == null) {
            stars = new StarsSettings();
        }
        stars.sanitize();
        return stars;
    }

    public int configCount() {
        return byBiome.size();
    }

    public boolean has(ResourceLocation biomeId) {
        return byBiome.containsKey(biomeId.toString());
    }

    public void remove(ResourceLocation biomeId) {
        byBiome.remove(biomeId.toString());
    }

    /**
     * Only the per-biome maps are emptied, and the global weather, stars and the two flags are
     * kept.
     */
    public void clear() {
        byBiome.clear();
        if (weatherByBiome != null) {
            weatherByBiome.clear();
        }
    }

    private static Path getPath() {
        return FMLPaths.CONFIGDIR.get().resolve(FILE_NAME);
    }
}
