/*
 * Computes fog distances, fog color and sky color on the client from per-biome settings, and eases
 * them toward new targets over time. onClientTick samples biomes around the player and blends
 * their configured values by time of day and weather into targets. It then moves the shared
 * current* statics toward those targets. onRenderFog and onComputeFogColor only read those
 * statics, and they do nothing until a tick has set fogInitialized; getSkyColor exposes the sky
 * state the same way. init must run first, because it registers every listener and the key
 * mapping.
 */
package com.briletro.atmospherica.client;

import com.briletro.atmospherica.config.FogConfig;
import com.briletro.atmospherica.config.FogSettings;
import com.briletro.atmospherica.config.WeatherProfile;
import com.briletro.atmospherica.config.WeatherSettings;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.material.FogType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.settings.KeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyModifier;
import net.neoforged.neoforge.common.NeoForge;

import org.joml.Vector3f;

//Client-side only fog control
public final class ClientOnly {
    /**
     * Loaded once when the class initializes. Every biome lookup and save goes through this one
     * instance, which config() also returns.
     */
    private static final FogConfig CONFIG = FogConfig.load();
    /**
     * Assigned only in registerKeyMappings and null until that mod-bus event fires, so
     * onClientTick returns early before it.
     */
    private static KeyMapping OPEN_MENU;

    /**
     * Set by the first tick that computes targets. While it is false, the render handlers return
     * so they never apply the zero defaults of the fields below.
     */
    private static boolean fogInitialized = false;
    /**
     * Smoothed fog distances and color channels (0..1 floats) that onClientTick eases toward its
     * targets and the render handlers apply.
     */
    private static float currentStart;
    private static float currentEnd;
    private static float currentRed;
    private static float currentGreen;
    private static float currentBlue;

    /**
     * Same role as fogInitialized but for the sky channels, which getSkyColor returns. It is set
     * independently of the fog flag.
     */
    private static boolean skyInitialized = false;
    private static float currentSkyRed;
    private static float currentSkyGreen;
    private static float currentSkyBlue;
    /**
     * Player's biome on the previous completed tick. It is null before the first tick, so that
     * tick counts as a biome change.
     */
    private static ResourceLocation lastBiomeId;
    private static boolean showBiomeOverlay = false;
    /**
     * True only while vanillaStarBrightness is inside its level.getStarBrightness call.
     */
    private static boolean readingVanillaStarBrightness;

    private ClientOnly() {
    }

    public static void init(IEventBus modBus) {
        // Key mappings belong on the mod bus; the tick, fog and GUI listeners below go on the game
        // bus.
        modBus.addListener(ClientOnly::registerKeyMappings);
        NeoForge.EVENT_BUS.addListener(ClientOnly::onClientTick);
        NeoForge.EVENT_BUS.addListener(ClientOnly::onRenderFog);
        NeoForge.EVENT_BUS.addListener(ClientOnly::onComputeFogColor);
        NeoForge.EVENT_BUS.addListener(ClientOnly::onRenderGui);
    }

    public static FogConfig config() {
        return CONFIG;
    }

    private static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        OPEN_MENU = new KeyMapping(
                "key.atmospherica.open",
                KeyConflictContext.IN_GAME,
                KeyModifier.NONE,
                InputConstants.Type.KEYSYM.getOrCreate(66), // B
                "key.categories.atmospherica"
        );
        event.register(OPEN_MENU);
    }

    private static void onClientTick(ClientTickEvent.Post event) {
        // Ticks can arrive before registration has created the mapping.
        if (OPEN_MENU == null) return;
        
        // Open menu on key press
        if (OPEN_MENU.consumeClick()) {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.player != null) {
                // The current screen is passed in so the menu has a screen to return to. The menu
                // only opens with a player in the world.
                minecraft.setScreen(new FogConfigScreen(minecraft.screen));
            }
        }

        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || mc.player == null) return;
        // With both fog and sky off nothing is computed, and the current values stay as they were.
        if (!CONFIG.isFogEnabled() && !CONFIG.isSkyEnabled()) return;

        ResourceKey<Biome> biomeKey = level.getBiome(mc.player.blockPosition()).unwrapKey().orElse(null);
        if (biomeKey == null) return;
        ResourceLocation currentBiomeId = biomeKey.location();
        // Compared by value, so the flag is true on the first tick and whenever the player crosses
        // into another biome.
        boolean biomeChanged = lastBiomeId == null || !lastBiomeId.equals(currentBiomeId);

        // The fog uses a sqrt-shaped night curve that follows the game clock. The sky uses a
        // smoothstep curve that is also eased in real time.
        float night = getNightBlend(level);
        float skyNight = getSmoothedSkyNightBlend(level);

        BlockPos basePos = mc.player.blockPosition();
        // Get biome default colors for fallback
        Biome baseBiome = level.getBiome(basePos).value();
        int baseDefaultColor = baseBiome.getSpecialEffects().getFogColor();
        int baseDefaultSkyColor = baseBiome.getSpecialEffects().getSkyColor();
        // Checked before getOrCreate adds an entry. True means the player's biome had no stored
        // settings, which triggers the save further down.
        boolean createdBase = !CONFIG.has(currentBiomeId);
        FogSettings center = CONFIG.getOrCreate(currentBiomeId, baseDefaultColor, baseDefaultSkyColor);

        // Biome blending: sample in a square radius (-radius..radius) around the player
        int radius = mc.options.biomeBlendRadius().get();

        // Running totals for the average. Colors are summed per 0..255 channel as ints, and
        // distances, densities and sky darkening as floats.
        float startSum = 0f;
        float endSum = 0f;
        float densSum = 0f;
        float nStartSum = 0f;
        float nEndSum = 0f;
        float nDensSum = 0f;
        float nSkyDarkenSum = 0f;
        int dayRSum = 0;
        int dayGSum = 0;
        int dayBSum = 0;
        int nightRSum = 0;
        int nightGSum = 0;
        int nightBSum = 0;
        int skyRSum = 0;
        int skyGSum = 0;
        int skyBSum = 0;
        int count = 0;

        // A radius r samples (2r+1)² columns at the player's height; for example, radius 2 gives
        // 25 samples. Positions whose biome has no key are skipped and not counted.
        if (radius > 0) {
            for (int ox = -radius; ox <= radius; ox++) {
                for (int oz = -radius; oz <= radius; oz++) {
                    BlockPos pos = basePos.offset(ox, 0, oz);
                    Biome b = level.getBiome(pos).value();
                    ResourceKey<Biome> key = level.getBiome(pos).unwrapKey().orElse(null);
                    if (key == null) continue;
                    // Get biome default colors for fallback
                    int defaultFogColor = b.getSpecialEffects().getFogColor();
                    int defaultSkyColor = b.getSpecialEffects().getSkyColor();
                    // Neighbouring biomes are also looked up with getOrCreate, using their own
                    // vanilla fog and sky colors as the fallback.
                    FogSettings s = CONFIG.getOrCreate(key.location(), defaultFogColor, defaultSkyColor);

                    startSum += s.getStart();
                    endSum += s.getEnd();
                    densSum += s.getDensity();
                    nStartSum += s.getNightStart();
                    nEndSum += s.getNightEnd();
                    nDensSum += s.getNightDensity();
                    nSkyDarkenSum += s.getNightSkyDarken();
                    int rgb = s.getColor();
                    // Each channel is summed separately so the average is per channel; averaging
                    // the packed int would carry bits across channels.
                    dayRSum += (rgb >> 16) & 0xFF;
                    dayGSum += (rgb >> 8) & 0xFF;
                    dayBSum += rgb & 0xFF;
                    int nightRgb = s.getNightColor();
                    nightRSum += (nightRgb >> 16) & 0xFF;
                    nightGSum += (nightRgb >> 8) & 0xFF;
                    nightBSum += nightRgb & 0xFF;
                    int skyRgb = s.getSkyColor();
                    skyRSum += (skyRgb >> 16) & 0xFF;
                    skyGSum += (skyRgb >> 8) & 0xFF;
                    skyBSum += skyRgb & 0xFF;
                    count++;
                }
            }
        }

        // If nothing was sampled (e.g. blend radius 0), fall back to center.
        if (count == 0) {
            // Loads the center biome's own values with count 1, so the divisions below return them
            // unchanged.
            startSum = center.getStart();
            endSum = center.getEnd();
            densSum = center.getDensity();
            nStartSum = center.getNightStart();
            nEndSum = center.getNightEnd();
            nDensSum = center.getNightDensity();
            nSkyDarkenSum = center.getNightSkyDarken();
            int rgb = center.getColor();
            dayRSum = (rgb >> 16) & 0xFF;
            dayGSum = (rgb >> 8) & 0xFF;
            dayBSum = rgb & 0xFF;
            int nightRgb = center.getNightColor();
            nightRSum = (nightRgb >> 16) & 0xFF;
            nightGSum = (nightRgb >> 8) & 0xFF;
            nightBSum = nightRgb & 0xFF;
            int skyRgb = center.getSkyColor();
            skyRSum = (skyRgb >> 16) & 0xFF;
            skyGSum = (skyRgb >> 8) & 0xFF;
            skyBSum = skyRgb & 0xFF;
            count = 1;
        }

        float start = startSum / count;
        float end = endSum / count;
        float density = densSum / count;
        float nStart = nStartSum / count;
        float nEnd = nEndSum / count;
        float nDensity = nDensSum / count;
        float nSkyDarken = nSkyDarkenSum / count;
        // Integer division truncates: red samples 201 and 100 sum to 301 and average to 150.
        int dayRgb = ((dayRSum / count) << 16) | ((dayGSum / count) << 8) | (dayBSum / count);
        int nightRgb = ((nightRSum / count) << 16) | ((nightGSum / count) << 8) | (nightBSum / count);
        int skyRgb = ((skyRSum / count) << 16) | ((skyGSum / count) << 8) | (skyBSum / count);

        // A night blend of 0 gives the day value and 1 the night value. For example, start 20,
        // night start 8 and blend 0.5 give 14.
        float targetStart = lerp(start, nStart, night);
        float targetEnd = lerp(end, nEnd, night);
        float targetDensity = lerp(density, nDensity, night);

        WeatherSettings weather = CONFIG.weather(currentBiomeId);
        float rain = level.getRainLevel(1.0F);
        float thunder = level.getThunderLevel(1.0F);
        WeatherProfile weatherProfile = null;
        float weatherFactor = 0.0F;
        // Thunder is checked first, so during a storm the thunder profile replaces the rain one.
        // The factor is that weather's current intensity, 0..1.
        if (thunder > 0.0F) {
            weatherProfile = weather.thunder;
            weatherFactor = thunder;
        } else if (rain > 0.0F) {
            weatherProfile = weather.rain;
            weatherFactor = rain;
        }

        if (weatherProfile != null && weatherFactor > 0.0F) {
            // The multiplier eases from 1 toward the profile's value with intensity. For example,
            // fogEnd 0.5 at intensity 0.5 gives 0.75.
            float fogStartMul = lerp(1.0F, weatherProfile.fogStart, weatherFactor);
            float fogEndMul = lerp(1.0F, weatherProfile.fogEnd, weatherFactor);
            targetStart *= fogStartMul;
            targetEnd *= fogEndMul;
        }

        // Convert density to an exponential-ish end distance.
        // Higher density => end is nearer (shorter visibility), Lower density => end is farther.
        targetStart = Math.max(0.0F, targetStart);
        // Keeps the end at least one block past the start, so the range below is positive.
        targetEnd = Math.max(targetStart + 1.0F, targetEnd);
        // The floor keeps the division below away from zero.
        targetDensity = Math.max(0.05F, targetDensity);
        float baseRange = Math.max(1.0F, targetEnd - targetStart);
        // Density divides the range. Start 10 and end 110 with density 2 gives a range of 50 and
        // an end of 60; density 0.5 gives an end of 210.
        float targetRange = baseRange / targetDensity;
        targetEnd = targetStart + targetRange;

        // Day and night colors are mixed per channel as 0..1 floats, using the same night blend as
        // the distances.
        float targetRed = lerp(((dayRgb >> 16) & 0xFF) / 255.0F, ((nightRgb >> 16) & 0xFF) / 255.0F, night);
        float targetGreen = lerp(((dayRgb >> 8) & 0xFF) / 255.0F, ((nightRgb >> 8) & 0xFF) / 255.0F, night);
        float targetBlue = lerp((dayRgb & 0xFF) / 255.0F, (nightRgb & 0xFF) / 255.0F, night);

        if (weatherProfile != null && weatherFactor > 0.0F && weatherProfile.hasFogColor()) {
            int weatherFogRgb = weatherProfile.getFogColorOrDefault(dayRgb);
            float weatherRf = ((weatherFogRgb >> 16) & 0xFF) / 255.0F;
            float weatherGf = ((weatherFogRgb >> 8) & 0xFF) / 255.0F;
            float weatherBf = (weatherFogRgb & 0xFF) / 255.0F;
            // The weather fog color pulls the blended color toward itself in proportion to
            // intensity. At intensity 1 it replaces the blend entirely.
            targetRed = lerp(targetRed, weatherRf, weatherFactor);
            targetGreen = lerp(targetGreen, weatherGf, weatherFactor);
            targetBlue = lerp(targetBlue, weatherBf, weatherFactor);
        }

        if (weatherProfile != null && weatherFactor > 0.0F && night > 0.0F) {
            // Darkens fog only at night. For example, fog 0.4, intensity 1 and night 0.5 give 0.2,
            // so each channel is scaled by 0.8; the clamp keeps the multiplier in 0..1.
            float darken = weatherProfile.fog * weatherFactor * night;
            darken = Mth.clamp(darken, 0.0F, 1.0F);
            if (darken > 0.0F) {
                float mul = 1.0F - darken;
                targetRed *= mul;
                targetGreen *= mul;
                targetBlue *= mul;
            }
        }

        // The first computed tick snaps to the target, so fog does not fade in from the zero
        // defaults.
        if (!fogInitialized) {
            currentStart = targetStart;
            currentEnd = targetEnd;
            currentRed = targetRed;
            currentGreen = targetGreen;
            currentBlue = targetBlue;
            fogInitialized = true;
        }

        // Sky target (darkened by night and weather)
        float targetSkyRed = ((skyRgb >> 16) & 0xFF) / 255.0F;
        float targetSkyGreen = ((skyRgb >> 8) & 0xFF) / 255.0F;
        float targetSkyBlue = (skyRgb & 0xFF) / 255.0F;

        if (skyNight > 0.0F) {
            // For example, an averaged nSkyDarken of 0.6 with a sky night blend of 0.5 gives 0.3,
            // so the channels are scaled by 0.7.
            float darken = nSkyDarken * skyNight;
            darken = Mth.clamp(darken, 0.0F, 1.0F);
            if (darken > 0.0F) {
                float mul = 1.0F - darken;
                targetSkyRed *= mul;
                targetSkyGreen *= mul;
                targetSkyBlue *= mul;
            }
        }

        if (weatherProfile != null && weatherFactor > 0.0F) {
            // Unlike the fog darkening, weather darkens the sky at any time of day.
            float skyDarken = weatherProfile.sky * weatherFactor;
            skyDarken = Mth.clamp(skyDarken, 0.0F, 1.0F);
            float mul = 1.0F - skyDarken;
            targetSkyRed *= mul;
            targetSkyGreen *= mul;
            targetSkyBlue *= mul;
        }

        if (!skyInitialized) {
            currentSkyRed = targetSkyRed;
            currentSkyGreen = targetSkyGreen;
            currentSkyBlue = targetSkyBlue;
            skyInitialized = true;
        }

        if (createdBase) {
            // Saves when the player's biome had no entry. After this, has() is true for that
            // biome, so the save is not repeated for it.
            CONFIG.save();
        }

        // If config screen is open and the biome is unchanged, apply immediately for instant feedback
        if ((mc.screen instanceof FogConfigScreen || mc.screen instanceof WeatherConfigScreen) && !biomeChanged) {
            currentStart = targetStart;
            currentEnd = targetEnd;
            currentRed = targetRed;
            currentGreen = targetGreen;
            currentBlue = targetBlue;
            currentSkyRed = targetSkyRed;
            currentSkyGreen = targetSkyGreen;
            currentSkyBlue = targetSkyBlue;
            return;
        }

        // Apply transition speed from config - higher value means faster transition, 0 = instant
        float transitionSpeed = Math.max(0.0F, center.getTransitionSpeed());
        if (transitionSpeed <= 0.0F) {
            currentStart = targetStart;
            currentEnd = targetEnd;
            currentRed = targetRed;
            currentGreen = targetGreen;
            currentBlue = targetBlue;
            currentSkyRed = targetSkyRed;
            currentSkyGreen = targetSkyGreen;
            currentSkyBlue = targetSkyBlue;
        } else {
            // Per-tick lerp factor grows with speed, capped at 1
            float smoothFactor = Math.min(1.0F, transitionSpeed * 0.02F);
            
            // When biome changes, cap the transition speed to avoid sudden jumps
            if (biomeChanged) {
                // This cap applies only on the tick the biome ID changes, because lastBiomeId is
                // updated right after.
                smoothFactor = Math.min(smoothFactor, 0.05F);
            }
            
            currentStart = lerp(currentStart, targetStart, smoothFactor);
            currentEnd = lerp(currentEnd, targetEnd, smoothFactor);
            currentRed = lerp(currentRed, targetRed, smoothFactor);
            currentGreen = lerp(currentGreen, targetGreen, smoothFactor);
            currentBlue = lerp(currentBlue, targetBlue, smoothFactor);
            currentSkyRed = lerp(currentSkyRed, targetSkyRed, smoothFactor);
            currentSkyGreen = lerp(currentSkyGreen, targetSkyGreen, smoothFactor);
            currentSkyBlue = lerp(currentSkyBlue, targetSkyBlue, smoothFactor);
        }
        lastBiomeId = currentBiomeId;
    }

    private static void onRenderFog(ViewportEvent.RenderFog event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || mc.player == null) return;

        // When fog is disabled the event is left alone, so vanilla fog applies.
        if (!CONFIG.isFogEnabled()) {
            return;
        }

        FogType fluid = event.getCamera().getFluidInCamera();
        // Vanilla fog stays in effect inside water, lava and powder snow.
        if (fluid == FogType.WATER || fluid == FogType.LAVA || fluid == FogType.POWDER_SNOW) {
            return;
        }

        ResourceKey<Biome> biomeKey = level.getBiome(mc.player.blockPosition()).unwrapKey().orElse(null);
        if (biomeKey == null) return;

        // Nothing is applied until a tick has computed the first values.
        if (!fogInitialized) return;

        event.setNearPlaneDistance(currentStart);
        event.setFarPlaneDistance(currentEnd);
        // Canceling the event makes the renderer use the distances set here.
        event.setCanceled(true);
    }

    private static void onComputeFogColor(ViewportEvent.ComputeFogColor event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || mc.player == null) return;

        if (!CONFIG.isFogEnabled()) {
            return;
        }

        FogType fluid = event.getCamera().getFluidInCamera();
        if (fluid == FogType.WATER || fluid == FogType.LAVA || fluid == FogType.POWDER_SNOW) {
            return;
        }

        ResourceKey<Biome> biomeKey = level.getBiome(mc.player.blockPosition()).unwrapKey().orElse(null);
        if (biomeKey == null) return;

        if (!fogInitialized) return;

        float r = currentRed;
        float g = currentGreen;
        float b = currentBlue;

        float partialTick = (float) event.getPartialTick();
        float rain = level.getRainLevel(partialTick);
        float thunder = level.getThunderLevel(partialTick);

        // Vanilla returns a sunrise/sunset color as RGBA, or null outside those times. Element 3
        // is its strength.
        float[] sunrise = level.effects().getSunriseColor(level.getTimeOfDay(partialTick), partialTick);
        if (sunrise != null && rain <= 0.0F && thunder <= 0.0F) {
            Vector3f look = event.getCamera().getLookVector();
            // mix is 1 when looking at the horizon and 0 when looking straight up or down.
            float mix = 1.0F - Math.abs(look.y());
            float sunAngle = level.getSunAngle(partialTick);
            // Unit vector toward the sun in the XY plane, derived from the sun angle.
            Vector3f sunDir = new Vector3f(-Mth.sin(sunAngle), Mth.cos(sunAngle), 0.0F);
            float primary = look.dot(sunDir);
            // Remaps the dot product from -1..1 to 0..1, so looking directly away from the sun
            // gives 0.
            primary = Mth.clamp((primary + 1.0F) * 0.5F, 0.0F, 1.0F);
            // For example, looking horizontally straight at the sun gives mix 1 and primary 1, so
            // the blend equals sunrise[3].
            float blend = sunrise[3] * mix * primary;
            blend = Mth.clamp(blend, 0.0F, 1.0F);
            r = Mth.lerp(blend, r, sunrise[0]);
            g = Mth.lerp(blend, g, sunrise[1]);
            b = Mth.lerp(blend, b, sunrise[2]);
        }

        event.setRed(r);
        event.setGreen(g);
        event.setBlue(b);
    }

    public static Vec3 getSkyColor() {
        // Returns null when the sky is disabled or before any tick has computed a sky color.
        if (!CONFIG.isSkyEnabled() || !skyInitialized) {
            return null;
        }
        return new Vec3(currentSkyRed, currentSkyGreen, currentSkyBlue);
    }

    public static ClientLevel minecraftLevel() {
        return Minecraft.getInstance().level;
    }

    /**
     * The star brightness as vanilla computes it: ClientLevelStarsMixin leaves this call alone, so
     * the star layers apply amount, brightness and twinkle once.
     */
    public static float vanillaStarBrightness(ClientLevel level, float partialTick) {
        // The flag is true only while getStarBrightness runs, and isReadingVanillaStarBrightness
        // reports it.
        readingVanillaStarBrightness = true;
        float brightness = level.getStarBrightness(partialTick);
        readingVanillaStarBrightness = false;
        return brightness;
    }

    public static boolean isReadingVanillaStarBrightness() {
        return readingVanillaStarBrightness;
    }
    
    public static boolean isBiomeOverlayEnabled() {
        return showBiomeOverlay;
    }
    
    public static void toggleBiomeOverlay() {
        // The overlay state is kept only in this field, not in CONFIG, so it starts off on each
        // launch.
        showBiomeOverlay = !showBiomeOverlay;
    }
    
    private static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || mc.player == null) return;
        
        // The biome ID is drawn only when the overlay is toggled on and the player's biome has a
        // key.
        if (!showBiomeOverlay) return;
        
        ResourceKey<Biome> biomeKey = level.getBiome(mc.player.blockPosition()).unwrapKey().orElse(null);
        if (biomeKey == null) return;
        
        ResourceLocation biomeId = biomeKey.location();
        String biomeName = biomeId.toString();
        
        int x = 8;
        int y = 12;
        int color = 0xFFFFFF;
        
        // Draw background
        int textWidth = mc.font.width(biomeName);
        int textHeight = 10;
        // Semi-transparent black box with 3 pixels of padding around the text; the height is fixed
        // at 10.
        event.getGuiGraphics().fill(x - 3, y - 3, x + textWidth + 3, y + textHeight + 3, 0x66000000);
        
        // Draw text
        event.getGuiGraphics().drawString(mc.font, biomeName, x, y, color, false);
    }

    private static float lerp(float a, float b, float t) {
        // Not clamped, so a t outside 0..1 extrapolates.
        return a + (b - a) * t;
    }

    private static float getNightBlend(Level level) {
        // The modulo folds a clock that has run past many days into a single day.
        long t = level.getDayTime() % 24000L;
        // Dusk->night fade over 12100-14000 ticks.
        if (t < 12100L) {
            return 0.0F;
        }
        if (t < 14000L) {
            // For example, t 13050 gives p 0.5 and a blend of about 0.707. The square root darkens
            // fog quickly early in the dusk fade.
            float p = (t - 12100L) / 1900.0F;
            return (float) Math.sqrt(Mth.clamp(p, 0.0F, 1.0F));
        }
        if (t <= 22000L) {
            return 1.0F;
        }
        if (t <= 24000L) {
            // Linear fade: t 23000 gives 0.5.
            float p = (t - 22000L) / 2000.0F; // fade out 22000->24000 at dawn
            return 1.0F - p;
        }
        return 0.0F;
    }

    private static float getSkyNightBlend(Level level) {
        long t = level.getDayTime() % 24000L;
        // Fade in at dusk (12000-14000), fade out at dawn (22000-24000)
        if (t < 12000L) {
            return 0.0F;
        }
        if (t < 14000L) {
            // Smoothstep eases both ends of the fade; t 13000 gives exactly 0.5.
            return smoothstep(12000.0F, 14000.0F, t);
        }
        if (t <= 22000L) {
            return 1.0F;
        }
        if (t <= 24000L) {
            return 1.0F - smoothstep(22000.0F, 24000.0F, t);
        }
        return 0.0F;
    }

    private static float smoothstep(float edge0, float edge1, float x) {
        float t = Mth.clamp((x - edge0) / (edge1 - edge0), 0.0F, 1.0F);
        // Computes 3t² − 2t³; for example, t 0.25 gives 0.15625.
        return t * t * (3.0F - 2.0F * t);
    }

    /**
     * State for easing the sky night blend in real time rather than per tick, tied to the level it
     * was computed for.
     */
    private static float skyNightBlendSmooth;
    private static long skyNightBlendLastNanos;
    private static boolean hasSkyNightBlendSmooth;
    private static Level skyNightBlendWorld;

    private static float getSmoothedSkyNightBlend(Level level) {
        // Compared by reference, so any new level object restarts the easing.
        if (skyNightBlendWorld != level) {
            hasSkyNightBlendSmooth = false;
            skyNightBlendWorld = level;
        }

        float target = getSkyNightBlend(level);
        long now = System.nanoTime();
        // The first call for a level snaps to the target.
        if (!hasSkyNightBlendSmooth) {
            skyNightBlendSmooth = target;
            skyNightBlendLastNanos = now;
            hasSkyNightBlendSmooth = true;
            return target;
        }

        float dt = (now - skyNightBlendLastNanos) / 1_000_000_000.0F;
        skyNightBlendLastNanos = now;
        // Capping dt at 0.5 s limits one step after a stall or pause to about 44% of the gap.
        dt = Math.max(0.0F, Math.min(0.5F, dt));
        float tau = 0.85F;
        // At 20 ticks per second, dt is about 0.05, so alpha is about 0.057 per step.
        float alpha = expAlpha(dt, tau);
        skyNightBlendSmooth = Mth.lerp(alpha, skyNightBlendSmooth, target);
        return skyNightBlendSmooth;
    }

    private static float expAlpha(float dtSeconds, float tauSeconds) {
        // A non-positive time constant means no smoothing: the value jumps straight to the target.
        if (tauSeconds <= 0.0F) {
            return 1.0F;
        }
        return (float) (1.0 - Math.exp(-dtSeconds / tauSeconds));
    }
}
