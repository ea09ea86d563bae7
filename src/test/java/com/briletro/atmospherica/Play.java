package com.briletro.atmospherica;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import standin.launch.Launcher;

/** Runs commands in a fresh stand-in client and reads what it printed and saved. */
final class Play {
    /** A plains biome, the player standing in it at noon. */
    static final String WORLD = "biome minecraft:plains C0D8FF 78A7FF\ntime 6000\nplayer 0 64 0";
    /** The same, with the fog screen opened by B. */
    static final String FOG_SCREEN = WORLD + "\ntick\nkey B\ntick";
    /** Widget centres on the fog screen, as laid out on the Fog tab. */
    static final String WEATHER = "400 68";
    static final String SKY_TAB = "400 92";
    static final String BIOME = "100 44";
    static final String STARS = "100 68";
    static final String RESET_BIOME = "100 92";
    static final String RESET_ALL = "100 116";
    static final String FOG_TOGGLE = "520 44";
    static final String SKY_TOGGLE = "520 68";
    static final String ALL_TOGGLE = "520 116";
    static final String RED = "320 135";
    static final String GREEN = "380 135";
    static final String BLUE = "440 135";
    static final String START = "160 226";
    static final String DONE = "200 328";
    static final String EXIT = "400 328";

    private Play() {
    }

    /** Each argument is one command, or several on lines of their own. */
    static List<String> run(Path gameDir, String... commands) throws Exception {
        return Launcher.run(gameDir, String.join("\n", commands)).lines().toList();
    }

    static List<String> starting(List<String> lines, String prefix) {
        return lines.stream().filter(line -> line.startsWith(prefix)).toList();
    }

    static String first(List<String> lines, String prefix) {
        return starting(lines, prefix).get(0);
    }

    static Path configFile(Path gameDir) {
        return gameDir.resolve("config/atmospherica.json");
    }

    static JsonObject config(Path gameDir) throws IOException {
        return JsonParser.parseString(Files.readString(configFile(gameDir))).getAsJsonObject();
    }

    static JsonObject plains(Path gameDir) throws IOException {
        return config(gameDir).getAsJsonObject("byBiome").getAsJsonObject("minecraft:plains");
    }

    static void writeConfig(Path gameDir, String json) throws IOException {
        Files.createDirectories(configFile(gameDir).getParent());
        Files.writeString(configFile(gameDir), json);
    }
}
