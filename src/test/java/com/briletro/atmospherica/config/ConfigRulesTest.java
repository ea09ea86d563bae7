/*
 * Tests FogSettings.sanitize and FogConfig loading directly, without a client. Each test points
 * FMLPaths at its own temp dir, so FogConfig.load reads config/atmospherica.json there. Several
 * tests write that file by hand to cover a missing, empty, broken or partly null file.
 */
package com.briletro.atmospherica.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigRulesTest {
    private static final ResourceLocation PLAINS = ResourceLocation.parse("minecraft:plains");

    @TempDir
    Path dir;

    @BeforeEach
    void gameDir() {
        // This must run before any FogConfig.load so the load reads from the temp dir the tests
        // write to.
        FMLPaths.loadAbsolutePaths(dir);
    }

    @Test
    void sanitizeClampsDistancesDensitiesAndColours() {
        FogSettings settings = new FogSettings(-4f, 0.5f, 0f, -1f, 0xFF123456, 0x01ABCDEF, 50f, 20f, -2f, 0x1E1E2F, 1.4f);
        settings.sanitize(0, 0);
        assertEquals(0f, settings.getStart());
        // The end is kept at least one past the start: -4 becomes a start of 0, so an end of 0.5
        // is raised to 1.
        assertEquals(1f, settings.getEnd());
        assertEquals(0.05f, settings.getDensity());
        assertEquals(FogSettings.DEFAULT_TRANSITION, settings.getTransitionSpeed());
        // Colours lose their top byte, so 0xFF123456 becomes 0x123456.
        assertEquals(0x123456, settings.getColor());
        assertEquals(0xABCDEF, settings.getSkyColor());
        // A night end of 20, below the 50 before it, is raised to 51 by the same one-past rule as
        // the day end. A night density of -2 becomes 0.05 and a darken of 1.4 becomes 1.
        assertEquals(51f, settings.getNightEnd());
        assertEquals(0.05f, settings.getNightDensity());
        assertEquals(1f, settings.getNightSkyDarken());

        FogSettings still = new FogSettings(10f, 100f, 1f, 0f, 0, 0, 0f, 96f, 1.25f, 0x1E1E2F, -0.2f);
        still.sanitize(0, 0);
        // A transition speed of 0 is kept rather than replaced by the default that -1 got, and a
        // negative darken is raised to 0.
        assertEquals(0f, still.getTransitionSpeed());
        assertEquals(0f, still.getNightSkyDarken());
    }

    @Test
    void legacyNightColourIsReplacedOnlyWhileTheNightFieldsAreDefaults() {
        FogSettings legacy = new FogSettings(0f, 128f, 1f, 1f, 0xC0D8FF, 0x7AA4FF, 0f, 96f, 1.25f, 0xC0D8FF, 1f);
        legacy.sanitize(0xFFC0D8FF, 0x7AA4FF);
        // The night colour equals the day colour and the night fields hold 0, 96 and 1.25, so the
        // night colour is swapped for DEFAULT_NIGHT_COLOR.
        assertEquals(FogSettings.DEFAULT_NIGHT_COLOR, legacy.getNightColor());

        // Only the night end differs (80 instead of 96), and that is enough to keep the night
        // colour as written.
        FogSettings edited = new FogSettings(0f, 128f, 1f, 1f, 0xC0D8FF, 0x7AA4FF, 0f, 80f, 1.25f, 0xC0D8FF, 1f);
        edited.sanitize(0xC0D8FF, 0x7AA4FF);
        assertEquals(0xC0D8FF, edited.getNightColor());
    }

    @Test
    void loadGivesDefaultsForNoFileAnEmptyOrBrokenFileOrNoBiomeMap() throws Exception {
        assertEquals(0, FogConfig.load().configCount());
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/atmospherica.json"), "");
        assertTrue(FogConfig.load().isFogEnabled());
        // Truncated JSON loads as an empty config instead of throwing.
        Files.writeString(dir.resolve("config/atmospherica.json"), "{\"byBiome\": {\"minecraft:plains\": {\"start\": 5,");
        assertEquals(0, FogConfig.load().configCount());
        // A null byBiome discards the whole file, so fogEnabled false is not kept.
        Files.writeString(dir.resolve("config/atmospherica.json"), "{\"byBiome\": null, \"fogEnabled\": false}");
        assertTrue(FogConfig.load().isFogEnabled());
    }

    @Test
    void loadRestoresNullPartsAndClampsBadValues() throws Exception {
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/atmospherica.json"), "{\"byBiome\": {}, \"weather\": {\"rain\": {\"fog\": 2,"
                + " \"fogEnd\": -1, \"fogColor\": -1}, \"thunder\": null}, \"weatherByBiome\": {\"minecraft:plains\": null},"
                + " \"stars\": {\"amount\": 5000, \"twinkle\": -1}, \"skyEnabled\": false}");
        FogConfig config = FogConfig.load();
        WeatherSettings weather = config.weather();
        assertEquals(1f, weather.rain.fog);
        assertEquals(0f, weather.rain.fogEnd);
        // Colours are masked to 24 bits, so -1 becomes 0xFFFFFF.
        assertEquals(0xFFFFFF, weather.rain.fogColor);
        // The null thunder profile is rebuilt with its default fog of 0.18.
        assertEquals(0.18f, weather.thunder.fog);
        assertEquals(1000f, config.stars().amount);
        assertEquals(0f, config.stars().twinkle);
        // Unlike the null byBiome case, skyEnabled false survives here, while the missing
        // fogEnabled defaults to true.
        assertFalse(config.isSkyEnabled());
        assertTrue(config.isFogEnabled());
    }

    @Test
    void aBiomeWeatherEntryCopiesTheGlobalProfileOnce() {
        FogConfig config = FogConfig.load();
        config.weather().rain.fogEnd = 0.5f;
        config.weather().rain.fogColor = 0x123456;
        WeatherSettings plains = config.weather(PLAINS);
        // The first weather(PLAINS) call copies the global profile. A later change to the global
        // profile does not reach the copy, and a second call returns the stored entry.
        config.weather().rain.fogEnd = 2f;
        assertEquals(0.5f, plains.rain.fogEnd);
        assertEquals(0x123456, plains.rain.fogColor);
        assertEquals(0.5f, config.weather(PLAINS).rain.fogEnd);
        // After removeWeather, the next call copies the global profile again, now with fogEnd 2.
        config.removeWeather(PLAINS);
        assertEquals(2f, config.weather(PLAINS).rain.fogEnd);
        // The default thunder profile has no fog colour, so the copy's fog colour is null.
        assertNull(config.weather(PLAINS).thunder.fogColor);
    }
}
