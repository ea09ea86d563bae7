// Stand-in for NeoForge 21.1 (not served here): the game folder and its config folder.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private static Path gameDir = Path.of(".");
    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        return relative.isEmpty() ? gameDir : gameDir.resolve(relative);
    }

    /** Called by the host with the game folder before any mod is constructed. */
    public static void loadAbsolutePaths(Path rootPath) {
        gameDir = rootPath.toAbsolutePath().normalize();
    }
}
