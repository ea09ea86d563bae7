// Stand-in for NeoForge 21.1 (not served here): reports the dist that the host set at start.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLLoader {
    private static Dist dist = Dist.CLIENT;

    private FMLLoader() {
    }

    public static Dist getDist() {
        return dist;
    }

    /** Called by the host before any mod is constructed. */
    public static void setDist(Dist hostDist) {
        dist = hostDist;
    }
}
