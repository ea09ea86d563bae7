/*
 * Entry point the mod loader builds with the mod event bus. On a physical client it passes that
 * bus to ClientOnly.init; on a dedicated server it registers nothing.
 */
package com.briletro.atmospherica;

import com.briletro.atmospherica.client.ClientOnly;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLLoader;

@Mod(AtmosphericAMod.MODID)
public final class AtmosphericAMod {
    public static final String MODID = "atmospherica";

    public AtmosphericAMod(IEventBus modBus) {
        if (FMLLoader.getDist() == Dist.CLIENT) {
            ClientOnly.init(modBus);
        }
    }
}
