/*
 * Walks each user job from start to finish: the key mapping, opening the fog screen with B, biome
 * fog by time and weather, sky and star drawing, and the fog, weather and stars screens with their
 * save, exit and reset paths. Every check goes through Play.run, which starts a fresh client on
 * each call. A test that calls run twice therefore sees only what the first call saved to
 * config/atmospherica.json under its temp dir. Output is read back by line prefix, and the config
 * straight from the saved JSON.
 */
package com.briletro.atmospherica;

import static com.briletro.atmospherica.Play.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Options;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLLoader;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** One test a job of ../shared/JOBS.md, each through the stand-in client from its start. */
class JobsTest {
    @TempDir
    Path dir;

    @Test
    void startRegistersTheMenuKeyOnTheClientOnly() throws Exception {
        // With no commands the run prints only startup lines: the mod registers
        // key.atmospherica.open in its own category, bound to 66, the GLFW code for B.
        assertEquals(List.of("started atmospherica", "keymapping key.atmospherica.open 66 key.categories.atmospherica"), run(dir));

        // FMLLoader's dist is global state. This check sets it to the dedicated server, and the
        // finally block restores CLIENT for the tests that run after it in the same JVM.
        FMLLoader.setDist(Dist.DEDICATED_SERVER);
        try {
            IEventBus modBus = BusBuilder.builder().build();
            new AtmosphericAMod(modBus);
            Options options = new Options();
            // The mod is the only listener on this newly built bus. An empty keyMappings list
            // after posting the event means a server build added no mapping.
            modBus.post(new RegisterKeyMappingsEvent(options));
            assertTrue(options.keyMappings.isEmpty());
        } finally {
            FMLLoader.setDist(Dist.CLIENT);
        }
    }

    @Test
    void bOpensTheFogScreenOnlyInAWorld() throws Exception {
        // The first B comes before WORLD, with no player or level, and opens nothing. The second
        // B, after WORLD, opens the fog screen.
        List<String> out = run(dir, "key B", "tick", "gui", WORLD, "key B", "tick", "gui");
        assertEquals(List.of("screen none", "screen FogConfigScreen Atmospherica"), starting(out, "screen"));
    }

    @Test
    void biomeFogFollowsNightAndRainProfiles() throws Exception {
        // Plains changes instantly, and the global rain profile halves the fog end.
        writeConfig(dir, "{\"byBiome\": {\"minecraft:plains\": {\"transitionSpeed\": 0}}, \"weather\": {\"rain\": {\"fogEnd\": 0.5}}}");
        List<String> out = run(dir, WORLD, "tick", "frame", "time 18000", "tick", "frame", "rain 1", "tick", "frame");
        // Night takes the end from 128 to 76.8, and rain 1 then halves it: 76.8 x 0.5 = 38.4.
        assertEquals(List.of("fog 0.000 128.000", "fog 0.000 76.800", "fog 0.000 38.400"), starting(out, "fog "));
        // The day colour is C0D8FF over 255 (192/255 = 0.753). The night colour is 1E1E2F (47/255
        // = 0.184). Rain 1 leaves each night channel at 0.85 (0.118 x 0.85 = 0.100).
        assertEquals(List.of("fogcolor 0.753 0.847 1.000", "fogcolor 0.118 0.118 0.184", "fogcolor 0.100 0.100 0.157"),
                starting(out, "fogcolor"));
    }

    @Test
    void skyTabColourIsTheSkyUntilTheSkyToggleIsOff() throws Exception {
        // The sky tab's red, green and blue boxes set the biome sky to 255, 0, 0, and the tick
        // lets it take effect before the frame.
        List<String> out = run(dir, FOG_SCREEN, "click " + SKY_TAB, "click " + RED, "type 255", "click " + GREEN, "type 0",
                "click " + BLUE, "type 0", "tick", "frame", "rain 1", "tick", "frame", "click " + SKY_TOGGLE, "frame");
        // Rain 1 scales the chosen sky by the same 0.85 as the fog. With the sky toggle off, the
        // mixin on getSkyColor gets null and the level's own colour is printed: the plains 78A7FF
        // at half strength (120/255 x 0.5 = 0.235).
        assertEquals(List.of("sky 1.000 0.000 0.000", "sky 0.850 0.000 0.000", "sky 0.235 0.327 0.500"), starting(out, "sky"));
    }

    @Test
    void starBrightnessFollowsNightAndDaySettings() throws Exception {
        // The first frame is at noon from WORLD, so the day settings apply. The second is at 18000
        // and uses the night brightness of 1.5.
        writeConfig(dir, "{\"stars\": {\"brightness\": 1.5, \"twinkle\": 0, \"dayStars\": true, \"dayBrightness\": 0.5, \"dayTwinkle\": 0}}");
        List<String> out = run(dir, WORLD, "frame", "time 18000", "frame");
        assertEquals(List.of("stars 0.500", "stars 0.750"), starting(out, "stars"));
    }

    @Test
    void starBufferIsDrawnInAmountLayers() throws Exception {
        // 250 stars make two full layers of 100 and half of a third.
        writeConfig(dir, "{\"stars\": {\"amount\": 250, \"twinkle\": 0}}");
        // After the first frame, B opens the fog screen and STARS the stars screen. The field at
        // 160 140 is set to 0, the click at 200 212 leaves, and the next frame draws no star
        // layer.
        List<String> out = run(dir, WORLD, "time 18000", "frame", "tick", "key B", "tick", "click " + STARS, "click 160 140",
                "type 0", "click 200 212", "frame");
        // Each frame prints sky, then the star layers, then dark. The third layer is at 0.250,
        // half of the full 0.500, for the 50 leftover stars. Each layer is turned one more fixed
        // step about the vertical axis: the second layer's first column starts 0.857, and the
        // third's 0.469 = 2 x 0.857 x 0.857 - 1, the cosine of twice that step.
        assertEquals(List.of(
                "draw sky 0.000 0.000 0.000 1.000 1.000,0.000,0.000",
                "draw stars 0.500 0.500 0.500 0.500 1.000,0.000,0.000",
                "draw stars 0.500 0.500 0.500 0.500 0.857,0.000,-0.515",
                "draw stars 0.250 0.250 0.250 0.250 0.469,0.000,-0.883",
                "draw dark 0.000 0.000 0.000 1.000 1.000,0.000,0.000",
                "draw sky 0.000 0.000 0.000 1.000 1.000,0.000,0.000",
                "draw dark 0.000 0.000 0.000 1.000 1.000,0.000,0.000"), starting(out, "draw"));

        // At noon with dayStars on, a dayAmount of 200 gives exactly two full layers.
        writeConfig(dir, "{\"stars\": {\"twinkle\": 0, \"dayStars\": true, \"dayAmount\": 200, \"dayBrightness\": 0.5, \"dayTwinkle\": 0}}");
        assertEquals(List.of("draw stars 0.500 0.500 0.500 0.500 1.000,0.000,0.000", "draw stars 0.500 0.500 0.500 0.500 0.857,0.000,-0.515"),
                starting(run(dir, WORLD, "frame"), "draw stars"));
    }

    @Test
    void noSunriseColourInRainOrThunder() throws Exception {
        List<String> out = run(dir, WORLD, "time 23500", "frame", "rain 0.2", "frame", "rain 0", "thunder 0.3", "frame");
        // The sunrise colour appears only in clear weather: rain 0.2 alone, or thunder 0.3 alone,
        // removes it.
        assertEquals(List.of("sunrise 1.000 0.618 0.200 0.454", "sunrise none", "sunrise none"), starting(out, "sunrise"));
    }

    @Test
    void biomeButtonTogglesTheOverlay() throws Exception {
        List<String> out = run(dir, FOG_SCREEN, "click " + BIOME, "gui", "click " + BIOME, "gui");
        // Only the first gui dump, taken after one click, shows the biome id at 8,12. The button
        // label goes from ON to OFF.
        assertEquals(List.of("text 8 12 FFFFFF minecraft:plains"), starting(out, "text 8 12"));
        assertEquals(List.of("widget 5 button 71 34 76 20 active visible Biome: ON",
                "widget 5 button 71 34 76 20 active visible Biome: OFF"), starting(out, "widget 5 "));
    }

    @Test
    void fogScreenDoneSavesAndExitDoesNot() throws Exception {
        // Done saves the typed start of 12 at once.
        run(dir, FOG_SCREEN, "click " + START, "type 12", "click " + DONE);
        assertEquals(12.0, plains(dir).get("start").getAsDouble());

        // A new run types 20, but Exit closes the screen without saving, so the file still holds
        // 12.
        List<String> out = run(dir, FOG_SCREEN, "click " + START, "type 20", "tick", "click " + EXIT, "gui");
        assertEquals("screen none", first(out, "screen"));
        assertEquals(12.0, plains(dir).get("start").getAsDouble());

        out = run(dir, FOG_SCREEN, "click 200 68", "click " + WEATHER, "click 400 332", "click 240 104", "gui");
        // After passing through the night tab and the weather screen and back, the fog screen's
        // Done button (widget 24) must be active and visible.
        assertTrue(out.contains("widget 24 button 155 330 162 20 active visible Done"));
    }

    @Test
    void featureTogglesSaveAtOnce() throws Exception {
        List<String> out = run(dir, FOG_SCREEN, "click " + FOG_TOGGLE, "frame", "gui");
        // Turning fog off gives the 172.8 to 192 pair that vanilla fog shows under water, flips
        // the label to OFF, and writes fogEnabled false without Done.
        assertEquals("fog 172.800 192.000", first(out, "fog "));
        assertTrue(out.contains("widget 9 button 493 34 76 20 active visible Fog: OFF"));
        assertFalse(config(dir).get("fogEnabled").getAsBoolean());

        // This run starts from the file with fog off, and the all toggle saves both fogEnabled and
        // skyEnabled as true.
        run(dir, FOG_SCREEN, "click " + ALL_TOGGLE);
        JsonObject config = config(dir);
        assertTrue(config.get("fogEnabled").getAsBoolean() && config.get("skyEnabled").getAsBoolean());
    }

    @Test
    void resetBiomeAndResetAllAfterConfirmation() throws Exception {
        List<String> out = run(dir, FOG_SCREEN, "click " + START, "type 30", "tick", "click " + RESET_BIOME, "gui");
        // Reset biome, right after 30 is typed, puts the start box back to 0 and deletes plains
        // from both byBiome and weatherByBiome on disk.
        assertTrue(out.contains("widget 16 editbox 155 216 33 20 active visible 0"));
        assertFalse(config(dir).getAsJsonObject("byBiome").has("minecraft:plains"));
        assertFalse(config(dir).getAsJsonObject("weatherByBiome").has("minecraft:plains"));

        out = run(dir, FOG_SCREEN, "click " + RESET_ALL, "gui", "click 200 170", "gui");
        // Reset all first opens a confirmation screen. The click at 200 170 confirms it and
        // returns to the fog screen, leaving byBiome empty.
        assertEquals(List.of("screen ConfirmScreen Reset all biomes?", "screen FogConfigScreen Atmospherica"), starting(out, "screen"));
        assertEquals(0, config(dir).getAsJsonObject("byBiome").size());
    }

    @Test
    void weatherScreenEditsTheBiomeRainProfile() throws Exception {
        // The three boxes at y 91 take red 10, green 20 and blue 30. The drag sets the fog start,
        // the box at 170 208 sets the rain fog, and 400 308 saves.
        run(dir, FOG_SCREEN, "click " + WEATHER, "click 345 91", "type 10", "click 400 91", "type 20", "click 460 91",
                "type 30", "drag 200 256 485 256", "click 170 208", "type 0.5", "click 400 308");
        JsonObject rain = config(dir).getAsJsonObject("weatherByBiome").getAsJsonObject("minecraft:plains").getAsJsonObject("rain");
        // 10, 20 and 30 are 0A, 14 and 1E in hex, so the saved colour is 0x0A141E.
        assertEquals(0x0A141E, rain.get("fogColor").getAsInt());
        assertEquals(5.0, rain.get("fogStart").getAsDouble());
        assertEquals(0.5, rain.get("fog").getAsDouble());
    }

    @Test
    void starsScreenDayStarsToggleSaves() throws Exception {
        // 200 116 toggles day stars, 160 164 takes the day brightness, and 200 212 saves.
        List<String> out = run(dir, FOG_SCREEN, "click " + STARS, "click 200 116", "click 160 164", "type 0.5", "click 200 212", "gui");
        assertTrue(out.contains("widget 8 button 155 204 330 20 active visible Day stars: ON"));
        assertTrue(config(dir).getAsJsonObject("stars").get("dayStars").getAsBoolean());
        assertEquals(0.5, config(dir).getAsJsonObject("stars").get("dayBrightness").getAsDouble());
    }

    @Test
    void configIsClampedAndRestoredAndSavedInTheSameShape() throws Exception {
        // Out-of-range plains values, a null weather block and 5000 stars.
        writeConfig(dir, "{\"byBiome\": {\"minecraft:plains\": {\"start\": -5, \"end\": 2, \"density\": 0}}, \"weather\": null,"
                + " \"stars\": {\"amount\": 5000}}");
        List<String> out = run(dir, FOG_SCREEN, "frame", "click " + DONE);
        assertEquals("fog 0.000 40.000", first(out, "fog "));
        JsonObject config = config(dir);
        // Density 0 is raised to 0.05, the null weather block is rebuilt with the default thunder
        // fog of 0.18, and the amount is cut to 1000.
        assertEquals(0.05, plains(dir).get("density").getAsDouble(), 1e-6);
        assertEquals(0.18, config.getAsJsonObject("weather").getAsJsonObject("thunder").get("fog").getAsDouble(), 1e-6);
        assertEquals(1000.0, config.getAsJsonObject("stars").get("amount").getAsDouble());
        // The save is pretty-printed with two-space indents, byBiome first and start written as
        // 0.0.
        assertTrue(Files.readString(configFile(dir)).startsWith("{\n  \"byBiome\": {\n    \"minecraft:plains\": {\n      \"start\": 0.0,"));
    }
}
