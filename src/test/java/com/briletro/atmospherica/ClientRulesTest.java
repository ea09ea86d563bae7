/*
 * Checks fog, sky, star and screen behaviour by feeding newline-joined commands to Play.run, which
 * starts a fresh client on each call, and then reading the printed lines by prefix or the saved
 * config JSON. Each test has its own temp game dir, so a config written by writeConfig or by a
 * screen's save carries over only between run calls inside that test. Most fog checks put a tick
 * before each frame, and the assertions compare the matching lines in the order they were printed.
 */
package com.briletro.atmospherica;

import static com.briletro.atmospherica.Play.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import com.google.gson.JsonObject;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the jobs rest on, through the stand-in client. */
class ClientRulesTest {
    /**
     * Opening of a config that sets the plains transitionSpeed to 0. It is left unclosed so each
     * test can append more biomes or the closing braces. With speed 0 the fog reaches its target
     * at once, and ConfigRulesTest shows that sanitize keeps 0 instead of swapping in the default.
     */
    private static final String INSTANT = "{\"byBiome\": {\"minecraft:plains\": {\"transitionSpeed\": 0}";

    @TempDir
    Path dir;

    @Test
    void fogIsAveragedOverTheBlendRadius() throws Exception {
        // The desert gets an end of 64, while plains keeps the 128 end printed in the other tests.
        writeConfig(dir, INSTANT + ", \"minecraft:desert\": {\"end\": 64}}}");
        List<String> out = run(dir, "biome minecraft:plains C0D8FF 78A7FF", "biome minecraft:desert FFE0A0 6EB1FF",
                "put 1 -1 minecraft:desert", "put 1 0 minecraft:desert", "put 1 1 minecraft:desert", "blend 1",
                "time 6000", "player 0 64 0", "tick", "frame", "blend 0", "tick", "frame");
        // With blend 1, the 3x3 square around the player at 0,0 holds the three desert columns at
        // x=1 and six plains columns: (6 x 128 + 3 x 64) / 9 = 106.667. With blend 0 only the
        // player's own plains column counts, which gives 128.
        assertEquals(List.of("fog 0.000 106.667", "fog 0.000 128.000"), starting(out, "fog "));
    }

    @Test
    void nightBlendRisesAtDuskAndFallsAtDawn() throws Exception {
        // The two braces close the plains entry and the byBiome object that INSTANT opened.
        writeConfig(dir, INSTANT + "}}");
        List<String> out = run(dir, WORLD, "time 12000", "tick", "frame", "time 13050", "tick", "frame", "time 23000", "tick", "frame");
        // At 12000 the end is still the day value of 128. At 13050 it is part way through the dusk
        // drop, and by 23000 it has started to climb back.
        assertEquals(List.of("fog 0.000 128.000", "fog 0.000 89.543", "fog 0.000 99.556"), starting(out, "fog "));
    }

    @Test
    void fogChangesAtTheTransitionSpeed() throws Exception {
        // No config is written, so plains keeps the default transition speed. The first tick at
        // noon sets 128, and one tick at 18000 then moves the fog only slightly.
        List<String> out = run(dir, WORLD, "tick", "time 18000", "tick", "frame");
        // 128 - 126.976 = 1.024, which is 0.02 of the 51.2 gap between 128 and the 76.8 night end
        // that the instant config in JobsTest reaches at 18000.
        assertEquals("fog 0.000 126.976", first(out, "fog "));
    }

    @Test
    void vanillaFogStaysUnderWaterLavaAndPowderSnow() throws Exception {
        List<String> out = run(dir, WORLD, "tick", "fluid WATER", "frame", "fluid LAVA", "frame", "fluid POWDER_SNOW", "frame",
                "fluid NONE", "frame");
        // Every fluid prints the same 172.800 192.000 pair (the first is 0.9 of the second), which
        // is also the pair printed when the fog toggle is off. NONE brings back the biome's 0 to
        // 128.
        assertEquals(List.of("fog 172.800 192.000", "fog 172.800 192.000", "fog 172.800 192.000", "fog 0.000 128.000"),
                starting(out, "fog "));
    }

    @Test
    void aBiomeMetForTheFirstTimeIsSavedWithItsOwnColours() throws Exception {
        // No config exists before this run. One tick with the player in the desert writes a desert
        // entry whose color and skyColor are the FFE0A0 fog and 6EB1FF sky given in the biome
        // command.
        run(dir, "biome minecraft:desert FFE0A0 6EB1FF", "player 0 64 0", "tick");
        JsonObject desert = config(dir).getAsJsonObject("byBiome").getAsJsonObject("minecraft:desert");
        assertEquals(0xFFE0A0, desert.get("color").getAsInt());
        assertEquals(0x6EB1FF, desert.get("skyColor").getAsInt());
    }

    @Test
    void sunriseTintsTheFogTowardsTheSunInClearWeatherOnly() throws Exception {
        // At 23500 the two looks point opposite ways along x, and rain 0.5 is set between the two
        // pairs.
        List<String> out = run(dir, WORLD, "time 23500", "tick", "look 1 0 0", "frame", "look -1 0 0", "frame",
                "rain 0.5", "look 1 0 0", "frame", "look -1 0 0", "frame");
        List<String> colours = starting(out, "fogcolor");
        // In clear weather the fog colour depends on the look direction; with rain both directions
        // give the same colour.
        assertNotEquals(colours.get(0), colours.get(1));
        assertEquals(colours.get(2), colours.get(3));
    }

    @Test
    void skyIsDarkenedByNight() throws Exception {
        // A white sky with nightSkyDarken 0.6 should leave each channel at 1 - 0.6 = 0.4 at 18000.
        writeConfig(dir, "{\"byBiome\": {\"minecraft:plains\": {\"skyColor\": 16777215, \"nightSkyDarken\": 0.6}}}");
        List<String> out = run(dir, WORLD, "time 18000", "tick", "frame");
        assertEquals("sky 0.400 0.400 0.400", first(out, "sky"));
    }

    @Test
    void starLayersSplitIntoFullLayersAndOneFadedLayer() throws Exception {
        writeConfig(dir, "{\"stars\": {\"amount\": 40, \"twinkle\": 0}}");
        List<String> faded = run(dir, WORLD, "time 18000", "frame");
        // Layers hold 100 stars: 40 stars give a single layer at 0.5 x 40/100 = 0.2, where 0.5 is
        // the full star brightness with twinkle 0.
        assertEquals(List.of("draw stars 0.200 0.200 0.200 0.200 1.000,0.000,0.000"), starting(faded, "draw stars"));

        writeConfig(dir, "{\"stars\": {\"amount\": 300, \"twinkle\": 0}}");
        List<String> full = run(dir, WORLD, "time 18000", "frame");
        // 300 is exactly three layers, so all three draws carry the full 0.500 and none is faded.
        assertEquals(3, starting(full, "draw stars 0.500 0.500 0.500 0.500").size());
        assertEquals(3, starting(full, "draw stars").size());
    }

    @Test
    void starsTwinkleWithGameTime() throws Exception {
        // Game time passes between the two frames, and the default twinkle moves the brightness
        // from 0.500 to 0.570.
        List<String> out = run(dir, WORLD, "time 18000", "frame", "tick 40", "frame");
        assertEquals(List.of("stars 0.500", "stars 0.570"), starting(out, "stars"));
    }

    @Test
    void pickerHueBarAndNightTabEditTheirOwnSlotsAndLettersChangeNothing() throws Exception {
        // The two clicks at y 108 set the colour through the picker and the hue bar, then x1 is
        // typed into the green box. The click at 200 68 switches to the night tab, where START
        // edits the night start. The final click must save, because the assertions read the file.
        run(dir, FOG_SCREEN, "click 270 108", "click 255 108", "click " + GREEN, "type x1", "tick",
                "click 200 68", "click " + START, "type 5", "tick", "click 200 312");
        JsonObject plains = plains(dir);
        // Red FF0000 with green 0 shows the typed x1 left no trace. nightStart 5 beside start 0
        // shows that the night tab wrote only its own slot.
        assertEquals(0xFF0000, plains.get("color").getAsInt());
        assertEquals(5.0, plains.get("nightStart").getAsDouble());
        assertEquals(0.0, plains.get("start").getAsDouble());
    }

    @Test
    void everyScreenShowsEnglishTextAndNoRawKey() throws Exception {
        // The five gui dumps cover the screens these clicks reach, the last of them the reset-all
        // confirmation.
        List<String> out = run(dir, FOG_SCREEN, "gui", "click " + WEATHER, "gui", "click 400 308", "click " + STARS,
                "click 200 116", "gui", "click 200 236", "click 200 68", "gui", "click " + RESET_ALL, "gui");
        assertEquals(5, starting(out, "screen").size());
        // An untranslated key would show up as screen.atmospherica or key.atmospherica in a text,
        // widget or screen line. The regex collects any such line and expects none.
        assertEquals(List.of(), out.stream().filter(line -> line.matches("(text|widget|screen) .*(screen|key)\\.atmospherica.*")).toList());
    }

    @Test
    void escapeLeavesTheFogScreenWithoutSaving() throws Exception {
        // Escape closes the screen without the save that Done performs in JobsTest, so start stays
        // 0.
        run(dir, FOG_SCREEN, "click " + START, "type 12", "tick", "key ESCAPE");
        assertEquals(0.0, plains(dir).get("start").getAsDouble());
    }

    @Test
    void weatherResetRestoresDefaultsAndExitDoesNotSave() throws Exception {
        // The click at 400 308 is the weather screen's save, as in
        // weatherScreenEditsTheBiomeRainProfile, so this run stores a rain fog colour.
        run(dir, FOG_SCREEN, "click " + WEATHER, "click 345 91", "type 10", "click 400 308");
        run(dir, FOG_SCREEN, "click " + WEATHER, "drag 200 256 485 256", "click 200 308");
        JsonObject rain = config(dir).getAsJsonObject("weatherByBiome").getAsJsonObject("minecraft:plains").getAsJsonObject("rain");
        // After the drag and the click at 200 308, the saved rain profile has fogStart 1.0 and no
        // fogColor. The reset therefore dropped both the drag and the stored colour.
        assertEquals(1.0, rain.get("fogStart").getAsDouble());
        assertFalse(rain.has("fogColor"));

        // The same drag followed by leaving through 300 332 must leave the saved rain object
        // exactly as the reset left it.
        run(dir, FOG_SCREEN, "click " + WEATHER, "drag 200 256 485 256", "click 300 332");
        assertEquals(rain, config(dir).getAsJsonObject("weatherByBiome").getAsJsonObject("minecraft:plains").getAsJsonObject("rain"));
    }
}
