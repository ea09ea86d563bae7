/*
 * A client screen for editing the rain and thunder weather profiles of the biome the player is
 * standing in. It offers four slider and text-field pairs (fog, sky, fog start, fog end) and a fog
 * colour picker made of a saturation/value square, a hue strip and RGB boxes. init reads the
 * biome, lays out every widget, and then fillFields loads the selected mode's profile into them.
 * Slider, field and colour edits write straight into the in-memory profile, and only Done and
 * Reset call config.save(). The flags updatingFields and updatingColorFields stop widgets from
 * feeding changes back into each other while code sets their text.
 */
package com.briletro.atmospherica.client;

import com.briletro.atmospherica.config.FogConfig;
import com.briletro.atmospherica.config.WeatherProfile;
import com.briletro.atmospherica.config.WeatherSettings;
import com.mojang.blaze3d.platform.NativeImage;

import java.awt.Color;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public final class WeatherConfigScreen extends Screen {
    private final Screen parent;
    private final FogConfig config;
    /**
     * Selects which WeatherProfile of the biome's WeatherSettings every read and write targets,
     * through currentProfile.
     */
    private enum Mode { RAIN, THUNDER }
    private Mode mode = Mode.RAIN;
    private ResourceLocation biomeId;
    /**
     * Fog colour from the biome's special effects, shown whenever the profile stores no colour of
     * its own.
     */
    private int biomeDefaultFogColor;
    private EditBox redBox;
    private EditBox greenBox;
    private EditBox blueBox;

    private EditBox fogField;
    private EditBox skyField;
    private EditBox fogStartField;
    private EditBox fogEndField;
    private WeatherSlider fogSlider;
    private WeatherSlider skySlider;
    private WeatherSlider fogStartSlider;
    private WeatherSlider fogEndSlider;
    private Button rainButton;
    private Button thunderButton;
    /**
     * True while code writes a slider's text field or applies typed text, so field responders skip
     * re-applying and the slider does not overwrite what was typed.
     */
    private boolean updatingFields;
    /**
     * True while syncRgbBoxesFromColor fills the RGB boxes, so their responders ignore those
     * writes.
     */
    private boolean updatingColorFields;
    /**
     * Whether the profile should keep a colour: when false, save stores null and the biome default
     * is shown.
     */
    private boolean customColor;
    /**
     * Slider pressed with the left button; while set, render draws only this slider, and
     * mouseReleased clears it.
     */
    private AbstractSliderButton activeDragSlider;

    private int left;
    private int contentWidth;
    private int pickerX;
    private int pickerY;
    private int pickerSize;
    private int hueX;
    private int hueY;
    private int hueW;
    private int hueH;
    private int infoX;
    private int infoY;
    private int infoW;
    private int infoH;
    /**
     * Packed 0xRRGGBB fog colour; hue, saturation and value below hold its HSV form, each in 0..1.
     */
    private int color;
    private float hue;
    private float saturation;
    private float value;
    /**
     * Hue the picker texture was last built for; starting at -1 puts it outside 0..1, so the first
     * render always builds the texture.
     */
    private float cachedHue = -1.0f;
    private DynamicTexture pickerTexture;
    private ResourceLocation pickerTextureId;
    private DynamicTexture hueTexture;
    private ResourceLocation hueTextureId;
    private boolean draggingPicker;
    private boolean draggingHue;

    public WeatherConfigScreen(Screen parent) {
        super(Component.translatable("screen.atmospherica.weather.title"));
        this.parent = parent;
        this.config = ClientOnly.config();
    }

    @Override
    protected void init() {
        Minecraft minecraft = Minecraft.getInstance();
        Level level = minecraft.level;
        // Without a level or player there is no biome to edit, so the screen hands control
        // straight back to the parent.
        if (level == null || minecraft.player == null) {
            minecraft.setScreen(parent);
            return;
        }

        // unwrapKey is empty for a biome holder with no registry key, and such a biome has no id
        // to store settings under.
        ResourceKey<Biome> biomeKey = level.getBiome(minecraft.player.blockPosition()).unwrapKey().orElse(null);
        if (biomeKey == null) {
            minecraft.setScreen(parent);
            return;
        }
        biomeId = biomeKey.location();
        biomeDefaultFogColor = level.getBiome(minecraft.player.blockPosition()).value().getSpecialEffects().getFogColor();
        // init runs again whenever the window is resized, so old widgets are dropped and the
        // layout is rebuilt from the new size.
        clearWidgets();

        contentWidth = 330;
        // Centres a fixed 330-pixel column; for example, a width of 854 gives left = 262.
        left = (width - contentWidth) / 2;
        // Square side is height minus 260, clamped to 84..126: height 360 gives 100, height 300
        // gives 84, and height 480 gives 126.
        pickerSize = Math.max(84, Math.min(126, height - 260));
        int top = 8;
        // Two buttons side by side with a 6-pixel gap: (330 - 6) / 2 = 162 each.
        int half = (contentWidth - 6) / 2;
        Button biomeButton = Button.builder(Component.literal(biomeId.toString()), b -> {})
            .bounds(left, top, contentWidth, 20)
            .build();
        biomeButton.active = false;
        addRenderableWidget(biomeButton);
        top += 28;
        // Saving before the switch keeps unsaved slider values in the old mode's profile;
        // fillFields then loads the new mode's values.
        rainButton = addRenderableWidget(Button.builder(Component.empty(), b -> {
            save(false);
            mode = Mode.RAIN;
            fillFields();
        }).bounds(left, top, half, 20).build());
        thunderButton = addRenderableWidget(Button.builder(Component.empty(), b -> {
            save(false);
            mode = Mode.THUNDER;
            fillFields();
        }).bounds(left + half + 6, top, half, 20).build());
        top += 28;
        pickerX = left;
        pickerY = top;
        hueX = pickerX + pickerSize + 8;
        hueY = pickerY;
        hueW = 16;
        hueH = pickerSize;
        infoX = hueX + hueW + 12;
        infoY = pickerY;
        // With pickerSize 126, infoX is left + 162, which leaves 168 pixels; with 84 it leaves
        // 210. 110 is the floor.
        infoW = Math.max(110, left + contentWidth - infoX);
        infoH = pickerSize;
        // Splits the info panel among three boxes, clamped to 26..42: 168 gives (168 - 56) / 3 =
        // 37, and 210 gives 42.
        int fieldW = Math.max(26, Math.min(42, (infoW - 56) / 3));
        int gap = 6;
        int fieldY = infoY + 22;
        redBox = addRenderableWidget(new EditBox(this.font, infoX + 20, fieldY, fieldW, 12, Component.empty()));
        greenBox = addRenderableWidget(new EditBox(this.font, infoX + 20 + fieldW + gap + 14, fieldY, fieldW, 12, Component.empty()));
        blueBox = addRenderableWidget(new EditBox(this.font, infoX + 20 + (fieldW + gap + 14) * 2, fieldY, fieldW, 12, Component.empty()));
        // Three characters hold any channel value from 0 to 255.
        redBox.setMaxLength(3);
        greenBox.setMaxLength(3);
        blueBox.setMaxLength(3);

        // 330 / 10 = 33 pixels for each value field, leaving 330 - 33 - 6 = 291 for the slider.
        int sliderFieldW = Math.max(24, Math.min(36, contentWidth / 10));
        int sliderGap = 6;
        int sliderX = left + sliderFieldW + sliderGap;
        int sliderW = contentWidth - sliderFieldW - sliderGap;
        int y = pickerY + pickerSize + 8;
        fogField = addRenderableWidget(new EditBox(this.font, left, y, sliderFieldW, 20, Component.empty()));
        fogField.setMaxLength(7);
        // Fog and sky range over 0..1, fog start and end over 0..5, and all four show two
        // decimals.
        fogSlider = addRenderableWidget(new WeatherSlider(sliderX, y, sliderW, 20, 0, 1, currentProfile().fog, "screen.atmospherica.weather.night_fog.slider", true));
        // The constructor's updateMessage ran before any field was attached, so linking the field
        // here writes its first text.
        fogSlider.setValueField(fogField);
        // Typed text reaches the slider only when it is not a write made by the code itself.
        fogField.setResponder(v -> {
            if (!updatingFields) {
                fogSlider.applyFromField(v);
            }
        });
        y += 24;
        skyField = addRenderableWidget(new EditBox(this.font, left, y, sliderFieldW, 20, Component.empty()));
        skyField.setMaxLength(7);
        skySlider = addRenderableWidget(new WeatherSlider(sliderX, y, sliderW, 20, 0, 1, currentProfile().sky, "screen.atmospherica.weather.sky.slider", true));
        skySlider.setValueField(skyField);
        skyField.setResponder(v -> {
            if (!updatingFields) {
                skySlider.applyFromField(v);
            }
        });
        y += 24;
        fogStartField = addRenderableWidget(new EditBox(this.font, left, y, sliderFieldW, 20, Component.empty()));
        fogStartField.setMaxLength(7);
        fogStartSlider = addRenderableWidget(new WeatherSlider(sliderX, y, sliderW, 20, 0, 5, currentProfile().fogStart, "screen.atmospherica.weather.fog_start.slider", true));
        fogStartSlider.setValueField(fogStartField);
        fogStartField.setResponder(v -> {
            if (!updatingFields) {
                fogStartSlider.applyFromField(v);
            }
        });
        y += 24;
        fogEndField = addRenderableWidget(new EditBox(this.font, left, y, sliderFieldW, 20, Component.empty()));
        fogEndField.setMaxLength(7);
        fogEndSlider = addRenderableWidget(new WeatherSlider(sliderX, y, sliderW, 20, 0, 5, currentProfile().fogEnd, "screen.atmospherica.weather.fog_end.slider", true));
        fogEndSlider.setValueField(fogEndField);
        fogEndField.setResponder(v -> {
            if (!updatingFields) {
                fogEndSlider.applyFromField(v);
            }
        });
        y += 28;
        // Defaults are copied into the profile and loaded into the widgets, and save(true) then
        // writes those defaults back and persists them. fillFields has already cleared
        // customColor, so fogColor is saved as null.
        addRenderableWidget(Button.builder(Component.translatable("screen.atmospherica.weather.reset"), b -> {
            resetCurrentMode();
            fillFields();
            save(true);
        }).bounds(left, y, half, 20).build());
        // Done saves and persists. Exit below only leaves, but earlier slider, field and colour
        // edits have already changed the in-memory profile.
        addRenderableWidget(Button.builder(Component.translatable("screen.atmospherica.done"), b -> {
            save(true);
            minecraft.setScreen(parent);
        }).bounds(left + half + 6, y, half, 20).build());
        y += 24;
        addRenderableWidget(Button.builder(Component.translatable("screen.atmospherica.exit"), b -> minecraft.setScreen(parent))
            .bounds(left, y, contentWidth, 20).build());
        redBox.setResponder(v -> tryUpdateFromRgbBoxes());
        greenBox.setResponder(v -> tryUpdateFromRgbBoxes());
        blueBox.setResponder(v -> tryUpdateFromRgbBoxes());
        // The hue strip depends only on its size, so it is built once per init; the picker square
        // is built lazily in render when the hue changes.
        rebuildHueTexture();
        fillFields();
    }

    /**
     * Draws nothing, so no background is drawn behind the widgets.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // While a slider is dragged, only that slider is drawn and the rest of the screen is
        // hidden.
        if (activeDragSlider != null) {
            activeDragSlider.render(graphics, mouseX, mouseY, partialTick);
            return;
        }
        renderColorPicker(graphics);
        renderColorInfo(graphics);
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0) {
            if (isInside(mouseX, mouseY, pickerX, pickerY, pickerSize, pickerSize)) {
                draggingPicker = true;
                updatePicker(mouseX, mouseY);
                return true;
            }
            if (isInside(mouseX, mouseY, hueX, hueY, hueW, hueH)) {
                draggingHue = true;
                updateHue(mouseY);
                return true;
            }
        }
        boolean handled = super.mouseClicked(mouseX, mouseY, button);
        if (button == 0) {
            AbstractSliderButton hovered = findHoveredSlider(mouseX, mouseY);
            if (hovered != null) {
                activeDragSlider = hovered;
            }
        }
        return handled;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button == 0) {
            if (draggingPicker) {
                updatePicker(mouseX, mouseY);
                return true;
            }
            if (draggingHue) {
                updateHue(mouseY);
                return true;
            }
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Widgets are released first, then every drag state is cleared so the next click starts
        // fresh.
        boolean handled = super.mouseReleased(mouseX, mouseY, button);
        if (button == 0) {
            draggingPicker = false;
            draggingHue = false;
            activeDragSlider = null;
        }
        return handled;
    }

    private void refreshModeButtons() {
        rainButton.setMessage(Component.translatable("screen.atmospherica.weather.rain"));
        // The button for the mode already shown is disabled, so only the other mode can be picked.
        rainButton.active = mode != Mode.RAIN;
        thunderButton.setMessage(Component.translatable("screen.atmospherica.weather.thunder"));
        thunderButton.active = mode != Mode.THUNDER;
    }

    /**
     * The colour state is set before the RGB boxes are synced, and each slider's setCurrentValue
     * rewrites its text field through updateMessage.
     */
    private void fillFields() {
        refreshModeButtons();
        WeatherProfile profile = currentProfile();
        customColor = profile.hasFogColor();
        color = profile.getFogColorOrDefault(biomeDefaultFogColor);
        applyHsvFromColor(color);
        syncRgbBoxesFromColor();
        fogSlider.setCurrentValue(profile.fog);
        skySlider.setCurrentValue(profile.sky);
        fogStartSlider.setCurrentValue(profile.fogStart);
        fogEndSlider.setCurrentValue(profile.fogEnd);
    }

    private void resetCurrentMode() {
        // A fresh WeatherSettings supplies the default rain and thunder profiles to copy from.
        WeatherSettings defaults = new WeatherSettings();
        WeatherProfile target = currentProfile();
        WeatherProfile source = mode == Mode.RAIN ? defaults.rain : defaults.thunder;
        target.fog = source.fog;
        target.sky = source.sky;
        target.fogStart = source.fogStart;
        target.fogEnd = source.fogEnd;
        target.clearFogColor();
        // Sanitizes the whole biome entry, covering both modes, after the copy.
        config.weather(biomeId).sanitize();
    }

    /**
     * All four slider values are copied into the profile, and the colour is masked to 24 bits or
     * stored as null. Only Done and Reset pass persist = true.
     */
    private void save(boolean persist) {
        WeatherProfile profile = currentProfile();
        profile.fog = (float) fogSlider.getCurrentValue();
        profile.sky = (float) skySlider.getCurrentValue();
        profile.fogStart = (float) fogStartSlider.getCurrentValue();
        profile.fogEnd = (float) fogEndSlider.getCurrentValue();
        profile.fogColor = customColor ? color & 0xFFFFFF : null;
        config.weather(biomeId).sanitize();
        if (persist) {
            config.save();
        }
    }

    private WeatherProfile currentProfile() {
        WeatherSettings weather = config.weather(biomeId);
        return mode == Mode.RAIN ? weather.rain : weather.thunder;
    }

    private void renderColorPicker(GuiGraphics graphics) {
        int border = 0xFF2B2B2B;
        graphics.fill(pickerX - 1, pickerY - 1, pickerX + pickerSize + 1, pickerY + pickerSize + 1, border);
        // The square is rebuilt only when the hue has moved more than a tiny tolerance since the
        // last build.
        if (Math.abs(hue - cachedHue) > 0.0001f) {
            rebuildPickerTexture();
        }
        if (pickerTextureId != null) {
            graphics.blit(pickerTextureId, pickerX, pickerY, 0, 0, pickerSize, pickerSize, pickerSize, pickerSize);
        }
        // Saturation runs left to right and value bottom to top. With pickerSize 126, saturation
        // 0.5 puts the cross round(62.5) = 63 pixels in, and value 1 puts it on the top row.
        int crossX = pickerX + Math.round(saturation * (pickerSize - 1));
        int crossY = pickerY + Math.round((1f - value) * (pickerSize - 1));
        graphics.drawString(this.font, "+", crossX - 2, crossY - 4, 0xFFFFFFFF);

        graphics.fill(hueX - 1, hueY - 1, hueX + hueW + 1, hueY + hueH + 1, border);
        if (hueTextureId != null) {
            graphics.blit(hueTextureId, hueX, hueY, 0, 0, hueW, hueH, hueW, hueH);
        }
        // Hue 0 is at the top of the strip and hue 1 at the bottom; the marker is a 2-pixel line,
        // slightly wider than the strip.
        int hueYPos = hueY + Math.round(hue * (hueH - 1));
        graphics.fill(hueX - 2, hueYPos - 1, hueX + hueW + 2, hueYPos + 1, 0xFFFFFFFF);
    }

    private void renderColorInfo(GuiGraphics graphics) {
        int bg = 0x80404040;
        graphics.fill(infoX, infoY, infoX + infoW, infoY + infoH, bg);
        Component modeText = Component.translatable(mode == Mode.RAIN ? "screen.atmospherica.weather.rain" : "screen.atmospherica.weather.thunder");
        graphics.drawString(this.font, modeText, infoX + 8, infoY + 8, 0xFFFFFF);
        // Only the 24 colour bits are shown, so 0x3A7FC0 prints as "#3A7FC0".
        String hex = String.format(Locale.ROOT, "#%06X", color & 0xFFFFFF);
        graphics.drawString(this.font, Component.translatable("screen.atmospherica.weather.color", hex), infoX + 8, infoY + 40, 0xCFCFCF);
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        graphics.drawString(this.font, String.format(Locale.ROOT, "RGB: %d, %d, %d", r, g, b), infoX + 8, infoY + 54, 0xCFCFCF);
        int previewY = infoY + infoH - 26;
        // color carries no alpha, so full opacity is added for the preview bar.
        graphics.fill(infoX + 8, previewY, infoX + infoW - 8, previewY + 18, 0xFF000000 | color);
    }

    private void updatePicker(double mouseX, double mouseY) {
        // Maps the cursor onto 0..1 across the square. With pickerSize 126, a cursor 25 pixels in
        // gives 25 / 125 = 0.2. Clamping keeps dragging outside the square on its edges.
        float s = (float) ((mouseX - pickerX) / (pickerSize - 1));
        float v = 1f - (float) ((mouseY - pickerY) / (pickerSize - 1));
        saturation = Mth.clamp(s, 0f, 1f);
        value = Mth.clamp(v, 0f, 1f);
        updateColorFromHsv();
    }

    private void updateHue(double mouseY) {
        // Same mapping along the strip's height; clamped so the hue stays in 0..1 while dragging
        // past either end.
        float h = (float) ((mouseY - hueY) / (hueH - 1));
        hue = Mth.clamp(h, 0f, 1f);
        updateColorFromHsv();
    }

    /**
     * A picker or hue move marks the colour as custom and writes it into the profile at once,
     * without waiting for save.
     */
    private void updateColorFromHsv() {
        color = hsvToRgb(hue, saturation, value);
        customColor = true;
        currentProfile().fogColor = color & 0xFFFFFF;
        syncRgbBoxesFromColor();
    }

    private void syncRgbBoxesFromColor() {
        updatingColorFields = true;
        redBox.setValue(Integer.toString((color >> 16) & 0xFF));
        greenBox.setValue(Integer.toString((color >> 8) & 0xFF));
        blueBox.setValue(Integer.toString(color & 0xFF));
        updatingColorFields = false;
    }

    /**
     * The colour changes only when all three boxes hold valid values, and nothing happens if the
     * result equals the current colour.
     */
    private void tryUpdateFromRgbBoxes() {
        if (updatingColorFields) {
            return;
        }
        Integer r = parseRgbBox(redBox);
        Integer g = parseRgbBox(greenBox);
        Integer b = parseRgbBox(blueBox);
        if (r == null || g == null || b == null) {
            return;
        }
        // For example, boxes 255, 128 and 0 give 0xFF8000.
        int newColor = (r << 16) | (g << 8) | b;
        if (newColor == color) {
            return;
        }
        color = newColor;
        customColor = true;
        currentProfile().fogColor = color & 0xFFFFFF;
        applyHsvFromColor(color);
    }

    /**
     * Returns null for empty, non-numeric or out-of-range text: " 42 " gives 42, while "300" and
     * "-1" give null.
     */
    private Integer parseRgbBox(EditBox box) {
        String text = box.getValue().trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            int value = Integer.parseInt(text);
            if (value < 0 || value > 255) {
                return null;
            }
            return value;
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private boolean isInside(double x, double y, int left, int top, int width, int height) {
        // Both edges are inclusive, so the pixel just past the right or bottom edge still counts;
        // updatePicker clamps it back into range.
        return x >= left && x <= left + width && y >= top && y <= top + height;
    }

    /**
     * Returns the first visible, active slider under the cursor, in the order of the screen's
     * children.
     */
    private AbstractSliderButton findHoveredSlider(double mouseX, double mouseY) {
        for (GuiEventListener child : this.children()) {
            if (child instanceof AbstractSliderButton slider
                    && slider.visible
                    && slider.active
                    && slider.isMouseOver(mouseX, mouseY)) {
                return slider;
            }
        }
        return null;
    }

    private void applyHsvFromColor(int rgb) {
        // RGBtoHSB returns hue, saturation and brightness; for grey 0x808080 the saturation is 0.
        float[] hsv = rgbToHsv(rgb);
        // Keep the previous hue for greys, where hue is undefined
        if (hsv[1] > 0.0001f) {
            hue = hsv[0];
        }
        saturation = hsv[1];
        value = hsv[2];
    }

    @Override
    public void removed() {
        // Done, Exit and Escape leave this screen for good, so its textures go with it.
        if (pickerTexture != null) {
            pickerTexture.close();
        }
        if (hueTexture != null) {
            hueTexture.close();
        }
    }

    private void rebuildPickerTexture() {
        // cachedHue is updated before the pixels are drawn, so render does not rebuild again on
        // the next frame.
        cachedHue = hue;
        // The previous texture is closed before a new one is registered under the same name.
        if (pickerTexture != null) {
            pickerTexture.close();
        }
        NativeImage image = new NativeImage(pickerSize, pickerSize, false);
        for (int y = 0; y < pickerSize; y++) {
            // Rows run from value 1 at the top to 0 at the bottom, and columns from saturation 0
            // to 1, matching how updatePicker reads the cursor.
            float v = 1f - (float) y / (pickerSize - 1);
            for (int x = 0; x < pickerSize; x++) {
                float s = (float) x / (pickerSize - 1);
                int rgb = hsvToRgb(cachedHue, s, v);
                int r = (rgb >> 16) & 0xFF;
                int g = (rgb >> 8) & 0xFF;
                int b = rgb & 0xFF;
                // NativeImage stores pixels in ABGR order
                int abgr = 0xFF000000 | (b << 16) | (g << 8) | r;
                image.setPixelRGBA(x, y, abgr);
            }
        }
        pickerTexture = new DynamicTexture(image);
        pickerTextureId = Minecraft.getInstance().getTextureManager().register("atmospherica_weather_picker", pickerTexture);
    }

    /**
     * One hue per row at full saturation and value; the top row (h = 0) and bottom row (h = 1) are
     * both red because hue wraps.
     */
    private void rebuildHueTexture() {
        if (hueTexture != null) {
            hueTexture.close();
        }
        NativeImage image = new NativeImage(hueW, hueH, false);
        for (int y = 0; y < hueH; y++) {
            float h = (float) y / (hueH - 1);
            int rgb = hsvToRgb(h, 1f, 1f);
            int r = (rgb >> 16) & 0xFF;
            int g = (rgb >> 8) & 0xFF;
            int b = rgb & 0xFF;
            int abgr = 0xFF000000 | (b << 16) | (g << 8) | r;
            for (int x = 0; x < hueW; x++) {
                image.setPixelRGBA(x, y, abgr);
            }
        }
        hueTexture = new DynamicTexture(image);
        hueTextureId = Minecraft.getInstance().getTextureManager().register("atmospherica_weather_hue", hueTexture);
    }

    private static int hsvToRgb(float h, float s, float v) {
        // HSBtoRGB sets the alpha byte, and the mask strips it so the result stays 0xRRGGBB.
        return Color.HSBtoRGB(h, s, v) & 0xFFFFFF;
    }

    private static float[] rgbToHsv(int color) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        return Color.RGBtoHSB(r, g, b, null);
    }

    /**
     * Maps the slider's inherited 0..1 position onto min..max. Every change rewrites its label and
     * linked field and stores all four slider values in the profile through save(false).
     */
    private final class WeatherSlider extends AbstractSliderButton {
        private final double min;
        private final double max;
        private final String key;
        private final boolean fractional;
        private EditBox valueField;

        private WeatherSlider(int x, int y, int width, int height, double min, double max, double current, String key, boolean fractional) {
            // The normalized start position is computed statically because super needs it before
            // min and max are assigned.
            super(x, y, width, height, Component.empty(), sliderValue(min, max, current));
            this.min = min;
            this.max = max;
            this.key = key;
            this.fractional = fractional;
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            // Locale.ROOT keeps a dot as the decimal separator, so the text matches what
            // parseSliderField reads.
            String valueText = fractional
                ? String.format(Locale.ROOT, "%.2f", getCurrentValue())
                : Integer.toString((int) Math.round(getCurrentValue()));
            setMessage(Component.translatable(key, valueText));
            setFieldText(valueText);
        }

        @Override
        protected void applyValue() {
            save(false);
            updateMessage();
        }

        private void setValueField(EditBox field) {
            this.valueField = field;
            updateMessage();
        }

        private void applyFromField(String text) {
            // Text that cannot be parsed keeps the current value. The field keeps what was typed:
            // updatingFields stops the formatted value from being written over it.
            double next = parseSliderField(text, getCurrentValue(), min, max, fractional);
            // The flag stays set through save and updateMessage, so setFieldText skips writing
            // back into the field being typed in.
            updatingFields = true;
            setCurrentValue(next);
            save(false);
            updateMessage();
            updatingFields = false;
        }

        private double getCurrentValue() {
            // value is the inherited normalized position: for fog start (0..5), 0.4 gives 2.0.
            return Mth.clamp(min + value * (max - min), min, max);
        }

        private void setCurrentValue(double current) {
            this.value = sliderValue(min, max, current);
            updateMessage();
        }

        private void setFieldText(String text) {
            // Skipped while another update is under way; setting the flag stops the field's
            // responder from feeding the text back.
            if (valueField != null && !updatingFields) {
                updatingFields = true;
                valueField.setValue(text);
                updatingFields = false;
            }
        }
    }

    /**
     * Inverse of getCurrentValue: for 0..5, current 2 gives 0.4 and current 7 clamps to 1.0. An
     * empty or reversed range gives 0.
     */
    private static double sliderValue(double min, double max, double current) {
        if (max <= min) {
            return 0.0;
        }
        return Mth.clamp((current - min) / (max - min), 0.0, 1.0);
    }

    /**
     * Accepts a comma as the decimal mark: "1,5" gives 1.5, and "7" in 0..5 clamps to 5. Blank or
     * unparseable text returns the fallback, and non-fractional sliders are rounded first.
     */
    private static double parseSliderField(String text, double fallback, double min, double max, boolean fractional) {
        if (text == null || text.isBlank()) {
            return fallback;
        }
        try {
            String cleaned = text.trim().replace(',', '.');
            double parsed = Double.parseDouble(cleaned);
            if (!fractional) {
                parsed = Math.round(parsed);
            }
            return Mth.clamp(parsed, min, max);
        } catch (Exception ignored) {
            return fallback;
        }
    }
}
