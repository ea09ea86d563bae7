/*
 * Lets the player edit the atmosphere settings of the biome they stand in. Fog, sky and night
 * colours are set through a hue/saturation/value picker mirrored by RGB boxes, and fog start, end,
 * density and transition through sliders paired with text boxes. init resolves the biome, fetches
 * its FogSettings from the shared config and lays out every widget, and the active Tab decides
 * which colour slot and which numeric setters each edit reaches. Picker drags, slider moves and
 * box text, which tick polls, write into the settings as they change, while Done flushes the boxes
 * and saves the config. Side columns, built only on wide enough screens, toggle global features,
 * open other screens and reset stored data, while guard flags and the shared color, hue,
 * saturation and value fields keep picker, boxes and sliders in step.
 */
package com.briletro.atmospherica.client;

import com.briletro.atmospherica.config.FogConfig;
import com.briletro.atmospherica.config.FogSettings;
import com.mojang.blaze3d.platform.NativeImage;

import java.awt.Color;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public final class FogConfigScreen extends Screen {
    /**
     * Screen returned to by Escape, Done, Exit and by init when it finds no world, player or biome
     * key.
     */
    private final Screen parent;

    private ResourceLocation biomeId;
    /**
     * Fog colour of the biome as read in init, kept so a reset can rebuild defaults for the same
     * biome.
     */
    private int biomeDefaultColor;
    /**
     * Settings object being edited; every colour and numeric change is written into it directly,
     * and it is replaced when the biome is reset.
     */
    private FogSettings settings;

    private EditBox startBox;
    private EditBox endBox;
    private EditBox densityBox;
    private EditBox transitionBox;
    private ValueSlider startSlider;
    private ValueSlider endSlider;
    private ValueSlider densitySlider;
    private ValueSlider transitionSlider;
    private EditBox redBox;
    private EditBox greenBox;
    private EditBox blueBox;

    /**
     * Picker square geometry in screen pixels, set by init and used both to draw and to map mouse
     * positions back to saturation and value.
     */
    private int pickerX;
    private int pickerY;
    private int pickerSize;
    private int hueX;
    private int hueY;
    private int hueW;
    private int hueH;
    private int left;
    private int contentWidth;
    /**
     * True when the centred column leaves at least 95 pixels on the left, room for a 76-wide
     * button column plus its 8-pixel gap; when false no side buttons or live panel exist.
     */
    private boolean sidePanelsEnabled;
    private int infoX;
    private int infoY;
    private int infoW;
    private int infoH;

    /**
     * Current colour in HSV form, each in 0..1; the picker crosshair, hue marker and picker
     * texture are driven from these.
     */
    private float hue;
    private float saturation;
    private float value;
    /**
     * Colour of the active tab as 0xRRGGBB with no alpha; kept in step with the HSV fields and the
     * RGB boxes.
     */
    private int color;

    private DynamicTexture pickerTexture;
    private ResourceLocation pickerTextureId;
    /**
     * Hue the picker texture was last built for; -1 matches no hue in 0..1, so an unbuilt texture
     * always counts as stale.
     */
    private float cachedHue = -1f;

    private DynamicTexture hueTexture;
    private ResourceLocation hueTextureId;

    private Tab currentTab = Tab.FOG;

    private boolean draggingPicker;
    private boolean draggingHue;
    /**
     * Set while code writes into the RGB, numeric or slider fields; tick skips the matching polls
     * while any of these is set.
     */
    private boolean updatingColorFields;
    private boolean updatingNumericFields;
    private boolean updatingSliderFields;
    /**
     * Slider the left button went down on, recorded after the click is handled and cleared on any
     * left-button release.
     */
    private AbstractSliderButton activeDragSlider;

    private Button biomeDisplayButton;
    private Button nightTabButton;
    private Button weatherTabButton;
    private Button fogTabButton;
    private Button skyTabButton;
    private Button fogToggleButton;
    private Button skyToggleButton;
    private Button starsToggleButton;
    private Button disableAllButton;
    private Button doneButton;
    private Button exitButton;

    /**
     * Kept from init so updateFieldVisibility can re-place the Done/Exit row when a tab changes
     * the number of slider rows.
     */
    private int fieldsTop;
    private int rowGap;

    public FogConfigScreen(Screen parent) {
        super(Component.translatable("screen.atmospherica.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        // Runs each time the screen is shown; with no world or player there is no biome to edit,
        // so the screen hands straight back to the parent.
        Minecraft minecraft = Minecraft.getInstance();
        Level level = minecraft.level;
        if (level == null || minecraft.player == null) {
            minecraft.setScreen(parent);
            return;
        }

        // A biome holder with no registry key cannot be stored under an id, so the screen also
        // backs out in that case.
        ResourceKey<Biome> biomeKey = level.getBiome(minecraft.player.blockPosition())
                .unwrapKey()
                .orElse(null);
        if (biomeKey == null) {
            minecraft.setScreen(parent);
            return;
        }
        biomeId = biomeKey.location();
        // The biome's own fog and sky colours become the defaults getOrCreate uses when no entry
        // exists for this biome yet.
        biomeDefaultColor = level.getBiome(minecraft.player.blockPosition()).value().getSpecialEffects().getFogColor();
        int defaultSkyColor = level.getBiome(minecraft.player.blockPosition()).value().getSpecialEffects().getSkyColor();

        FogConfig config = ClientOnly.config();
        settings = config.getOrCreate(biomeId, biomeDefaultColor, defaultSkyColor);
        // Must follow the settings lookup; the RGB boxes do not exist yet, so only the colour and
        // HSV fields are set here.
        loadTabColor();

        int contentWidth = 330;
        this.contentWidth = contentWidth;
        this.left = (this.width - contentWidth) / 2;
        // Example: an 854-pixel-wide screen gives left = (854 - 330) / 2 = 262, so the side
        // columns fit; a 500-wide screen gives 85 and drops them.
        this.sidePanelsEnabled = this.left >= 95;

        int available = Math.max(84, this.height - 300);
        // The picker side is the room left after 300 pixels of other rows, held between 84 and
        // 130; a 400-tall screen gives 100, a 700-tall one 130.
        this.pickerSize = Math.max(84, Math.min(130, available));
        int sliderCount = sliderCount();
        // Height of the whole block for the tab active now, with 24 pixels per slider row. With
        // picker 100 on the fog tab it is 22 + 52 + 100 + 8 + 96 + 20 + 34 = 332, so a 400-tall
        // screen starts at top (400 - 332) / 2 = 34.
        int totalHeight = 22 + 52 + this.pickerSize + 8 + sliderCount * 24 + 20 + 34;
        int top = Math.max(10, (this.height - totalHeight) / 2);
        int layoutTop = top;

        addBiomeTopRow(left, contentWidth, top);
        top += 24;
        addQuickAccessRow(left, contentWidth, top);
        top += 24;
        addMainTabs(left, contentWidth, top);
        top += 26;

        this.pickerX = left;
        this.pickerY = top;
        // The 16-pixel hue strip sits 8 pixels right of the picker and is exactly as tall as it.
        this.hueX = this.pickerX + this.pickerSize + 8;
        this.hueY = this.pickerY;
        this.hueW = 16;
        this.hueH = this.pickerSize;

        this.infoX = this.hueX + this.hueW + 12;
        this.infoY = this.pickerY;
        // The info panel takes the rest of the content width but never less than 110; with picker
        // 100 it starts 136 pixels in and is 330 - 136 = 194 wide.
        this.infoW = Math.max(110, (left + contentWidth) - infoX);
        this.infoH = this.pickerSize;

        if (sidePanelsEnabled) {
            // Side columns align with the top of the whole block, not with the picker row.
            addSideButtons(left, contentWidth, layoutTop);
        }

        // Each RGB box is a third of the panel width less 56, held to 26..42; a 194-wide panel
        // gives 46, clamped to 42. The boxes are then spaced fieldW + 20 apart.
        int fieldW = Math.max(26, Math.min(42, (this.infoW - 56) / 3));
        int gap = 6;
        int fieldY = this.infoY + 22;
        this.redBox = new EditBox(font, this.infoX + 20, fieldY, fieldW, 12, Component.empty());
        this.greenBox = new EditBox(font, this.infoX + 20 + fieldW + gap + 14, fieldY, fieldW, 12, Component.empty());
        this.blueBox = new EditBox(font, this.infoX + 20 + (fieldW + gap + 14) * 2, fieldY, fieldW, 12,
                Component.empty());
        // Three characters are enough for 0..255; parseRgbBox still rejects values such as 300.
        this.redBox.setMaxLength(3);
        this.greenBox.setMaxLength(3);
        this.blueBox.setMaxLength(3);
        addRenderableWidget(this.redBox);
        addRenderableWidget(this.greenBox);
        addRenderableWidget(this.blueBox);
        // The boxes are filled here because loadTabColor ran before they existed.
        syncRgbBoxesFromColor();

        // Numeric boxes are a tenth of the content width held to 24..36, so 33 for 330; the slider
        // fills the rest of the row after a 6-pixel gap, 291 pixels here.
        int fieldWidth = Math.max(24, Math.min(36, contentWidth / 10));
        int fieldHeight = 20;
        int fieldsTop = this.pickerY + this.pickerSize + 8;
        int sliderGap = 6;
        int sliderX = left + fieldWidth + sliderGap;
        int sliderW = contentWidth - fieldWidth - sliderGap;
        int boxX = left;
        int rowGap = 24;

        this.startBox = new EditBox(font, boxX, fieldsTop, fieldWidth, fieldHeight, Component.empty());
        this.endBox = new EditBox(font, boxX, fieldsTop + rowGap, fieldWidth, fieldHeight, Component.empty());
        this.densityBox = new EditBox(font, boxX, fieldsTop + rowGap * 2, fieldWidth, fieldHeight, Component.empty());
        this.transitionBox = new EditBox(font, boxX, fieldsTop + rowGap * 3, fieldWidth, fieldHeight,
                Component.empty());

        this.startBox.setMaxLength(10);
        this.endBox.setMaxLength(10);
        this.densityBox.setMaxLength(10);
        this.transitionBox.setMaxLength(10);

        addRenderableWidget(this.startBox);
        addRenderableWidget(this.endBox);
        addRenderableWidget(this.densityBox);
        addRenderableWidget(this.transitionBox);

        // Ranges are start 0..256, end 1..1024, density 0.05..5 snapped to 0.05, and transition
        // 0..5; a step of 0 leaves the value unsnapped. Sliders limit only what dragging can
        // reach, and typed values may go past them.
        this.startSlider = new ValueSlider(sliderX, fieldsTop, sliderW, fieldHeight, 0.0f, 256.0f, 0.0f,
                Component.translatable("screen.atmospherica.start"));
        this.endSlider = new ValueSlider(sliderX, fieldsTop + rowGap, sliderW, fieldHeight, 1.0f, 1024.0f, 0.0f,
                Component.translatable("screen.atmospherica.end"));
        this.densitySlider = new ValueSlider(sliderX, fieldsTop + rowGap * 2, sliderW, fieldHeight, 0.05f, 5.0f,
                0.05f,
                Component.translatable("screen.atmospherica.density"));
        this.transitionSlider = new ValueSlider(sliderX, fieldsTop + rowGap * 3, sliderW, fieldHeight, 0.0f, 5.0f,
                0.0f,
                Component.translatable("screen.atmospherica.transition"));

        addRenderableWidget(this.startSlider);
        addRenderableWidget(this.endSlider);
        addRenderableWidget(this.densitySlider);
        addRenderableWidget(this.transitionSlider);

        // Fills boxes and sliders from the settings for the starting tab, then hides the rows that
        // tab does not use.
        syncNumericBoxesFromSettings();
        updateFieldVisibility();
        updateTabStates();
        updateRightToggleLabels();

        // Two equal buttons with a 6-pixel gap: (330 - 6) / 2 = 162 pixels each.
        int half = (contentWidth - 6) / 2;
        // The Done/Exit row is placed for the slider count of the tab active at init. Tab buttons
        // move it with updateFieldVisibility.
        int buttonY = fieldsTop + rowGap * sliderCount + 6;
        // Done writes any pending box values and the current colour into the settings, saves the
        // whole config, then leaves; Exit leaves without calling either.
        doneButton = addRenderableWidget(Button.builder(Component.translatable("screen.atmospherica.done"), button -> {
            applyChanges();
            ClientOnly.config().save();
            minecraft.setScreen(parent);
        }).bounds(left, buttonY, half, 20).build());

        exitButton = addRenderableWidget(Button.builder(Component.translatable("screen.atmospherica.exit"),
                button -> minecraft.setScreen(parent))
                .bounds(left + half + 6, buttonY, half, 20).build());

        this.fieldsTop = fieldsTop;
        this.rowGap = rowGap;

        // Both textures must exist before the first frame; the hue strip is built only here since
        // it never depends on the selected colour.
        rebuildHueTexture();
        rebuildPickerTexture();
    }

    private void addBiomeTopRow(int left, int contentWidth, int y) {
        // A disabled button serves as a plain label showing the full biome id; its empty action
        // does not run while it is inactive.
        Button biomeButton = Button.builder(Component.literal(biomeId == null ? "" : biomeId.toString()),
                button -> {
                })
                .bounds(left, y, contentWidth, 20)
                .build();
        biomeButton.active = false;
        addRenderableWidget(biomeButton);
    }

    private void addQuickAccessRow(int left, int contentWidth, int y) {
        int half = (contentWidth - 6) / 2;
        // Each tab button sets the tab first, then reloads colour, boxes, visibility and button
        // states, all of which read currentTab.
        nightTabButton = Button.builder(Component.translatable("screen.atmospherica.night"), button -> {
            currentTab = Tab.NIGHT;
            loadTabColor();
            syncNumericBoxesFromSettings();
            updateFieldVisibility();
            updateTabStates();
        }).bounds(left, y, half, 20).build();
        addRenderableWidget(nightTabButton);

        // Weather is a separate screen opened with this one as its parent rather than a tab here,
        // so updateTabStates keeps its button active.
        weatherTabButton = Button.builder(Component.translatable("screen.atmospherica.weather"),
                button -> Minecraft.getInstance().setScreen(new WeatherConfigScreen(this)))
                .bounds(left + half + 6, y, half, 20).build();
        addRenderableWidget(weatherTabButton);
    }

    private void addMainTabs(int left, int contentWidth, int y) {
        int half = (contentWidth - 6) / 2;
        fogTabButton = Button.builder(Component.translatable("screen.atmospherica.fog"), button -> {
            currentTab = Tab.FOG;
            loadTabColor();
            syncNumericBoxesFromSettings();
            updateFieldVisibility();
            updateTabStates();
        }).bounds(left, y, half, 20).build();
        addRenderableWidget(fogTabButton);

        skyTabButton = Button.builder(Component.translatable("screen.atmospherica.sky"), button -> {
            currentTab = Tab.SKY;
            loadTabColor();
            syncNumericBoxesFromSettings();
            updateFieldVisibility();
            updateTabStates();
        }).bounds(left + half + 6, y, half, 20).build();
        addRenderableWidget(skyTabButton);
    }

    /**
     * Left column of four actions and right column of four feature toggles, each 76 wide, placed 8
     * pixels outside the content block and stacked every 24 pixels from the block's top.
     */
    private void addSideButtons(int left, int contentWidth, int topY) {
        int width = 76;
        int leftX = left - width - 8;
        int rightX = left + contentWidth + 8;
        int height = 20;
        int gap = 4;
        int y = topY;

        biomeDisplayButton = Button.builder(Component.translatable("screen.atmospherica.left.biome"),
                button -> {
                    ClientOnly.toggleBiomeOverlay();
                    updateBiomeDisplayLabel();
                })
                .bounds(leftX, y, width, height)
                .build();
        addRenderableWidget(biomeDisplayButton);
        // Sets the ON/OFF label before the first frame; the button is built with only the base
        // text.
        updateBiomeDisplayLabel();
        y += height + gap;
        addRenderableWidget(Button.builder(Component.translatable("screen.atmospherica.left.stars"),
                button -> Minecraft.getInstance().setScreen(new StarsConfigScreen(this)))
                .bounds(leftX, y, width, height).build());
        y += height + gap;
        addRenderableWidget(Button.builder(Component.translatable("screen.atmospherica.left.reset_biome"),
                button -> resetCurrentBiome())
                .bounds(leftX, y, width, height).build());
        y += height + gap;
        addRenderableWidget(Button.builder(Component.translatable("screen.atmospherica.left.reset_all"),
                button -> {
                    Minecraft minecraft = Minecraft.getInstance();
                    // Both answers return to this screen. On confirm the config is cleared and
                    // saved, and the current biome is rebuilt from defaults before returning.
                    ConfirmScreen confirm = new ConfirmScreen(confirmed -> {
                        if (confirmed) {
                            ClientOnly.config().clear();
                            ClientOnly.config().save();
                            reloadCurrentBiome();
                        }
                        minecraft.setScreen(this);
                    }, Component.translatable("screen.atmospherica.reset_all.title"),
                            Component.translatable("screen.atmospherica.reset_all.body"));
                    minecraft.setScreen(confirm);
                })
                .bounds(leftX, y, width, height).build());

        int ry = topY;
        // Each right-column toggle flips its flag, saves the config at once and refreshes all four
        // labels, since the all-toggle label depends on the other three.
        fogToggleButton = Button.builder(Component.empty(), b -> {
            FogConfig config = ClientOnly.config();
            config.setFogEnabled(!config.isFogEnabled());
            config.save();
            updateRightToggleLabels();
        }).bounds(rightX, ry, width, height).build();
        addRenderableWidget(fogToggleButton);
        ry += height + gap;

        skyToggleButton = Button.builder(Component.empty(), b -> {
            FogConfig config = ClientOnly.config();
            config.setSkyEnabled(!config.isSkyEnabled());
            config.save();
            updateRightToggleLabels();
        }).bounds(rightX, ry, width, height).build();
        addRenderableWidget(skyToggleButton);
        ry += height + gap;

        starsToggleButton = Button.builder(Component.empty(), b -> {
            FogConfig config = ClientOnly.config();
            config.stars().enabled = !config.stars().enabled;
            config.stars().sanitize();
            config.save();
            updateRightToggleLabels();
        }).bounds(rightX, ry, width, height).build();
        addRenderableWidget(starsToggleButton);
        ry += height + gap;

        // If all three features are on, all are turned off; otherwise all are turned on. Example:
        // fog on, sky off, stars on gives allEnabled false, so all three become on.
        disableAllButton = Button.builder(Component.empty(), b -> {
            FogConfig config = ClientOnly.config();
            boolean allEnabled = allFeaturesEnabled();
            config.setFogEnabled(!allEnabled);
            config.setSkyEnabled(!allEnabled);
            config.stars().enabled = !allEnabled;
            config.stars().sanitize();
            config.save();
            updateRightToggleLabels();
        }).bounds(rightX, ry, width, height).build();
        addRenderableWidget(disableAllButton);
    }

    private void updateBiomeDisplayLabel() {
        // The button exists only when side panels were built, so on narrow screens there is no
        // label to set.
        if (biomeDisplayButton == null) {
            return;
        }
        boolean enabled = ClientOnly.isBiomeOverlayEnabled();
        Component base = Component.translatable("screen.atmospherica.left.biome");
        Component state = Component.literal(enabled ? ": ON" : ": OFF");
        biomeDisplayButton
                .setMessage(base.copy().append(state.copy().withStyle(enabled ? ChatFormatting.GREEN : ChatFormatting.RED)));
    }

    private void updateTabStates() {
        // The active tab's button is disabled to mark it and to stop it being selected again.
        if (nightTabButton != null) {
            nightTabButton.active = currentTab != Tab.NIGHT;
        }
        if (weatherTabButton != null) {
            weatherTabButton.active = true;
        }
        if (fogTabButton != null) {
            fogTabButton.active = currentTab != Tab.FOG;
        }
        if (skyTabButton != null) {
            skyTabButton.active = currentTab != Tab.SKY;
        }
    }

    private void updateRightToggleLabels() {
        FogConfig config = ClientOnly.config();
        if (fogToggleButton != null) {
            fogToggleButton.setMessage(toggleLabel("screen.atmospherica.right.fog", config.isFogEnabled()));
        }
        if (skyToggleButton != null) {
            skyToggleButton.setMessage(toggleLabel("screen.atmospherica.right.sky", config.isSkyEnabled()));
        }
        if (starsToggleButton != null) {
            starsToggleButton.setMessage(toggleLabel("screen.atmospherica.right.stars", config.stars().enabled));
        }
        if (disableAllButton != null) {
            disableAllButton.setMessage(Component.translatable(allFeaturesEnabled()
                    ? "screen.atmospherica.right.off_all"
                    : "screen.atmospherica.right.on_all"));
        }
    }

    /**
     * True only when fog, sky and stars are all enabled; it decides both the all-toggle's action
     * and its label.
     */
    private boolean allFeaturesEnabled() {
        FogConfig config = ClientOnly.config();
        return config.isFogEnabled() && config.isSkyEnabled() && config.stars().enabled;
    }

    /**
     * Appends .on or .off to the key and colours the text green or red to match.
     */
    private Component toggleLabel(String keyPrefix, boolean enabled) {
        return Component.translatable(keyPrefix + (enabled ? ".on" : ".off"))
                .withStyle(style -> style.withColor(enabled ? 0x55FF55 : 0xFF5555));
    }

    private void addDisabledButton(int x, int y, int width, int height, String key) {
        Button button = Button.builder(Component.translatable(key), b -> {
        }).bounds(x, y, width, height).build();
        button.active = false;
        addRenderableWidget(button);
    }

    @Override
    public void tick() {
        super.tick();
        // The boxes have no change listeners, so their text is parsed every tick; each poll is
        // skipped while code is writing the boxes it reads.
        if (!updatingColorFields) {
            tryUpdateFromRgbBoxes();
        }
        if (!updatingNumericFields && !updatingSliderFields) {
            tryUpdateFromNumericBoxes();
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Left clicks in the picker or hue strip are taken before any widget sees them and start a
        // drag.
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
        // Only a visible, active slider under the cursor is recorded, after the widgets have
        // handled the click.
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
            // Drags keep updating even when the cursor leaves the square or strip; updatePicker
            // and updateHue clamp the position.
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
        if (button == 0) {
            // Any left release ends every drag state, wherever it happens.
            draggingPicker = false;
            draggingHue = false;
            activeDragSlider = null;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // While a slider is being dragged only that slider is drawn.
        if (activeDragSlider != null) {
            activeDragSlider.render(graphics, mouseX, mouseY, partialTick);
            return;
        }

        // Picker and info panel are drawn before super.render so the widgets, including the RGB
        // boxes placed over the panel, appear on top.
        renderColorPicker(graphics);
        renderColorInfo(graphics);
        super.render(graphics, mouseX, mouseY, partialTick);
        if (sidePanelsEnabled) {
            drawLiveInfo(graphics);
        }
    }

    /**
     * The empty body draws no backdrop behind the widgets.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // 256 is the GLFW Escape key; it returns to the parent without applying or saving, like
        // Exit.
        if (keyCode == 256) {
            Minecraft.getInstance().setScreen(parent);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a singleplayer game running while the screen is open, so the live
        // panel's game time keeps moving.
        return false;
    }

    private void renderColorPicker(GuiGraphics graphics) {
        int border = 0xFF2B2B2B;
        graphics.fill(pickerX - 1, pickerY - 1, pickerX + pickerSize + 1, pickerY + pickerSize + 1, border);

        // The texture depends on hue only, so it is rebuilt just when the hue has moved since the
        // last build, such as during a hue drag, not on saturation or value changes.
        if (Math.abs(hue - cachedHue) > 0.0001f) {
            rebuildPickerTexture();
        }
        if (pickerTextureId != null) {
            // Texture and target are both pickerSize square, so it is drawn one texel per pixel.
            graphics.blit(pickerTextureId, pickerX, pickerY, 0.0f, 0.0f, pickerSize, pickerSize, pickerSize, pickerSize);
        }

        // Saturation grows to the right and value to the top; with size 100, saturation 0.5 gives
        // an x offset of round(49.5) = 50. The glyph is shifted left 2 and up 4 to sit roughly
        // centred.
        int crossX = pickerX + Math.round(saturation * (pickerSize - 1));
        int crossY = pickerY + Math.round((1.0f - value) * (pickerSize - 1));
        graphics.drawString(font, "+", crossX - 2, crossY - 4, 0xFFFFFFFF);

        graphics.fill(hueX - 1, hueY - 1, hueX + hueW + 1, hueY + hueH + 1, border);
        if (hueTextureId != null) {
            graphics.blit(hueTextureId, hueX, hueY, 0.0f, 0.0f, hueW, hueH, hueW, hueH);
        }
        // The marker is a 2-pixel white bar reaching 2 pixels past the strip on each side, at hue
        // times the strip height less one.
        int hueYPos = hueY + Math.round(hue * (hueH - 1));
        graphics.fill(hueX - 2, hueYPos - 1, hueX + hueW + 2, hueYPos + 1, 0xFFFFFFFF);
    }

    private void renderColorInfo(GuiGraphics graphics) {
        int bg = 0x80404040;
        graphics.fill(infoX, infoY, infoX + infoW, infoY + infoH, bg);

        // Alpha is masked off so the hex always shows six digits, e.g. 0x80AAFF shows as #80AAFF.
        String hex = String.format(Locale.ROOT, "#%06X", (color & 0x00FFFFFF));
        graphics.drawString(font, Component.translatable("screen.atmospherica.selected", hex), infoX + 8, infoY + 8, 0xFFFFFF);

        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        graphics.drawString(font, "RGB:", infoX + 8, infoY + 40, 0xCFCFCF);
        graphics.drawString(font, String.format(Locale.ROOT, "%d, %d, %d", r, g, b), infoX + 36, infoY + 40, 0xCFCFCF);

        int previewY = infoY + infoH - 26;
        // color carries no alpha, so 0xFF000000 is ORed in to draw the swatch opaque.
        graphics.fill(infoX + 8, previewY, infoX + infoW - 8, previewY + 18, 0xFF000000 | color);
    }

    private void drawLiveInfo(GuiGraphics graphics) {
        Minecraft minecraft = Minecraft.getInstance();
        // The panel's top comes from the picker size and a fixed 132-pixel offset, not from the
        // active tab.
        int y = Math.max(10, (this.height - (pickerSize + 24 + 26 + 24 + 20 + 34)) / 2) + 132;
        Component liveTitle = Component.literal("Live");
        Component biomeText = minecraft.level != null
                ? Component.literal(shortBiomeId(biomeId == null ? "" : biomeId.toString()))
                : Component.literal("no world");
        // Day time modulo 24000 gives the tick within the current day, 0..23999.
        long dayTime = minecraft.level != null ? minecraft.level.getDayTime() % 24000L : 0L;
        Component timeText = Component.literal("Game time: " + dayTime);
        int configuredBiomes = ClientOnly.config().configCount();
        int totalBiomes = 0;
        if (minecraft.level != null) {
            // Counts every entry in the world's biome registry, whether or not any was configured.
            totalBiomes = (int) minecraft.level.registryAccess().registryOrThrow(Registries.BIOME)
                    .stream().count();
        }
        Component totalBiomesText = Component.literal("Biomes in game: " + totalBiomes);
        Component configuredBiomesText = Component.literal("Configured: " + configuredBiomes);

        int textW = 0;
        textW = Math.max(textW, font.width(liveTitle));
        textW = Math.max(textW, font.width(biomeText));
        textW = Math.max(textW, font.width(timeText));
        textW = Math.max(textW, font.width(totalBiomesText));
        textW = Math.max(textW, font.width(configuredBiomesText));
        // Width fits the widest line plus 12 but is at least 76; x is pulled left when needed so
        // the panel ends 4 pixels inside the screen's right edge.
        int w = Math.max(76, textW + 12);
        int x = Math.min(left + contentWidth + 8, width - w - 4);

        int panelBottom = y + 70;
        graphics.fill(x - 2, y - 2, x + w + 2, panelBottom, 0xAA1E1E1E);

        graphics.drawCenteredString(font, liveTitle, x + w / 2, y + 2, 0xFFE0E0E0);

        graphics.drawString(font, biomeText, x + 6, y + 16, 0xFFD0D0D0);
        graphics.drawString(font, timeText, x + 6, y + 28, 0xFFD0D0D0);
        graphics.drawString(font, totalBiomesText, x + 6, y + 40, 0xFFD0D0D0);
        graphics.drawString(font, configuredBiomesText, x + 6, y + 52, 0xFFD0D0D0);
    }

    private String shortBiomeId(String biome) {
        // Drops the namespace: "minecraft:plains" gives "plains"; text without a colon, or ending
        // in one, is returned whole.
        int i = biome.indexOf(':');
        if (i >= 0 && i + 1 < biome.length()) {
            return biome.substring(i + 1);
        }
        return biome;
    }

    private void updatePicker(double mouseX, double mouseY) {
        // Dividing by size - 1 maps the first and last pixel to 0 and 1: with size 100, a cursor
        // 99 pixels in gives saturation 1. The y axis is inverted so the top row is full value.
        float s = (float) ((mouseX - pickerX) / (pickerSize - 1));
        float v = 1.0f - (float) ((mouseY - pickerY) / (pickerSize - 1));
        saturation = Mth.clamp(s, 0.0f, 1.0f);
        value = Mth.clamp(v, 0.0f, 1.0f);
        updateColorFromHsv();
    }

    private void updateHue(double mouseY) {
        // The top of the strip is hue 0 and the bottom is hue 1.
        float h = (float) ((mouseY - hueY) / (hueH - 1));
        hue = Mth.clamp(h, 0.0f, 1.0f);
        updateColorFromHsv();
    }

    private void updateColorFromHsv() {
        // The new colour goes to the slot of the active tab; the fog tab writes the main colour.
        color = hsvToRgb(hue, saturation, value);
        if (currentTab == Tab.SKY) {
            settings.setSkyColor(color);
        } else if (currentTab == Tab.NIGHT) {
            settings.setNightColor(color);
        } else {
            settings.setColor(color);
        }
        // After the boxes are rewritten, the next tick parses the same colour back and stops at
        // the equality check.
        syncRgbBoxesFromColor();
    }

    private void syncRgbBoxesFromColor() {
        updatingColorFields = true;
        // Splits 0xRRGGBB into three decimal strings, e.g. 0xFF8000 gives 255, 128 and 0.
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        redBox.setValue(Integer.toString(r));
        greenBox.setValue(Integer.toString(g));
        blueBox.setValue(Integer.toString(b));
        updatingColorFields = false;
    }

    private void tryUpdateFromRgbBoxes() {
        Integer r = parseRgbBox(redBox);
        Integer g = parseRgbBox(greenBox);
        Integer b = parseRgbBox(blueBox);
        // A box that is empty or out of range, as during typing, leaves the colour untouched until
        // all three are valid.
        if (r == null || g == null || b == null) {
            return;
        }

        int newColor = (r << 16) | (g << 8) | b;
        // Without this check every tick would rewrite the settings and reset the HSV fields from
        // the same colour.
        if (newColor == color) {
            return;
        }

        color = newColor;
        if (currentTab == Tab.SKY) {
            settings.setSkyColor(color);
        } else if (currentTab == Tab.NIGHT) {
            settings.setNightColor(color);
        } else {
            settings.setColor(color);
        }
        // Moves the picker and hue marker to the typed colour; render rebuilds the picker texture
        // once it sees the new hue.
        applyHsvFromColor(color);
    }

    private Integer parseRgbBox(EditBox box) {
        String text = box.getValue().trim();
        if (text.isEmpty()) {
            return null;
        }
        try {
            int value = Integer.parseInt(text);
            // Negative or over-255 values, such as -1 or 300, count as not yet valid rather than
            // being clamped.
            if (value < 0 || value > 255) {
                return null;
            }
            return value;
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private void syncNumericBoxesFromSettings() {
        updatingNumericFields = true;
        // The night tab reads the night values; fog and sky read the day values, and only the fog
        // tab fills the transition row. Sliders clamp to their range, so an end of 2000 leaves the
        // box at 2000 and the slider at its top.
        if (currentTab == Tab.NIGHT) {
            startBox.setValue(formatFloat(settings.getNightStart()));
            endBox.setValue(formatFloat(settings.getNightEnd()));
            densityBox.setValue(formatFloat(settings.getNightDensity()));
            setSliderFromValue(startSlider, settings.getNightStart());
            setSliderFromValue(endSlider, settings.getNightEnd());
            setSliderFromValue(densitySlider, settings.getNightDensity());
        } else {
            startBox.setValue(formatFloat(settings.getStart()));
            endBox.setValue(formatFloat(settings.getEnd()));
            densityBox.setValue(formatFloat(settings.getDensity()));
            setSliderFromValue(startSlider, settings.getStart());
            setSliderFromValue(endSlider, settings.getEnd());
            setSliderFromValue(densitySlider, settings.getDensity());
        }
        if (currentTab == Tab.FOG) {
            transitionBox.setValue(formatFloat(settings.getTransitionSpeed()));
            setSliderFromValue(transitionSlider, settings.getTransitionSpeed());
        }
        updatingNumericFields = false;
    }

    private void tryUpdateFromNumericBoxes() {
        // The sky tab shows no numeric rows, so nothing is read.
        if (currentTab == Tab.SKY) {
            return;
        }

        Float start = parseFloatBox(startBox);
        Float end = parseFloatBox(endBox);
        Float density = parseFloatBox(densityBox);
        Float transition = parseFloatBox(transitionBox);

        // Each box is applied on its own, so one unparsable box does not block the others.
        if (start != null) {
            setSliderFromValue(startSlider, start);
            if (currentTab == Tab.NIGHT) {
                settings.setNightStart(Math.max(0.0f, start));
            } else {
                settings.setStart(Math.max(0.0f, start));
            }
        }
        if (end != null) {
            setSliderFromValue(endSlider, end);
            // End must stay at least 1 above the start just stored: with start 50, a typed end of
            // 20 is stored as 51 while the box still shows 20. Start is applied first, so this
            // uses the new start.
            float minEnd = (currentTab == Tab.NIGHT ? settings.getNightStart() : settings.getStart()) + 1.0f;
            if (currentTab == Tab.NIGHT) {
                settings.setNightEnd(Math.max(minEnd, end));
            } else {
                settings.setEnd(Math.max(minEnd, end));
            }
        }
        // Density is kept at 0.05 or more, and start and transition at 0 or more; there are no
        // upper limits here.
        if (density != null) {
            setSliderFromValue(densitySlider, density);
            if (currentTab == Tab.NIGHT) {
                settings.setNightDensity(Math.max(0.05f, density));
            } else {
                settings.setDensity(Math.max(0.05f, density));
            }
        }
        // Transition exists only on the fog tab, so other tabs ignore its box.
        if (currentTab == Tab.FOG && transition != null) {
            setSliderFromValue(transitionSlider, transition);
            settings.setTransitionSpeed(Math.max(0.0f, transition));
        }
    }

    private Float parseFloatBox(EditBox box) {
        // Commas become points so "0,5" parses as 0.5.
        String text = box.getValue().trim().replace(',', '.');
        if (text.isEmpty()) {
            return null;
        }
        try {
            return Float.parseFloat(text);
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    private void applyChanges() {
        // Pending box text is applied, then the current colour is written to the active tab's
        // slot, so typed values reach the settings even if no tick has run since.
        tryUpdateFromNumericBoxes();
        if (currentTab == Tab.SKY) {
            settings.setSkyColor(color);
        } else if (currentTab == Tab.NIGHT) {
            settings.setNightColor(color);
        } else {
            settings.setColor(color);
        }
    }

    private void updateFieldVisibility() {
        // Sky hides every numeric row and night hides only transition; active is cleared along
        // with visible so hidden fields take no input.
        boolean showFogFields = currentTab != Tab.SKY;
        boolean showTransition = currentTab == Tab.FOG;

        startBox.visible = showFogFields;
        startBox.active = showFogFields;
        endBox.visible = showFogFields;
        endBox.active = showFogFields;
        densityBox.visible = showFogFields;
        densityBox.active = showFogFields;
        startSlider.visible = showFogFields;
        startSlider.active = showFogFields;
        endSlider.visible = showFogFields;
        endSlider.active = showFogFields;
        densitySlider.visible = showFogFields;
        densitySlider.active = showFogFields;
        transitionBox.visible = showTransition;
        transitionBox.active = showTransition;
        transitionSlider.visible = showTransition;
        transitionSlider.active = showTransition;
        // Until init has built the row there is nothing to move; init places each new row itself.
        if (doneButton != null) {
            // Fog puts the row 4 * 24 + 6 = 102 pixels below fieldsTop, night 78, sky 6.
            int buttonY = fieldsTop + rowGap * sliderCount() + 6;
            doneButton.setY(buttonY);
            exitButton.setY(buttonY);
        }
    }

    private int sliderCount() {
        // Numeric rows per tab: fog 4, night 3, sky 0.
        return currentTab == Tab.SKY ? 0 : (currentTab == Tab.FOG ? 4 : 3);
    }

    private boolean isInside(double x, double y, int left, int top, int width, int height) {
        // Edges are inclusive on both sides, so a click one pixel past the last texel still
        // counts; the mapping clamps it to 1.
        return x >= left && x <= left + width && y >= top && y <= top + height;
    }

    private AbstractSliderButton findHoveredSlider(double mouseX, double mouseY) {
        // Returns the first visible, active slider under the cursor in widget order.
        for (GuiEventListener child : children()) {
            if (child instanceof AbstractSliderButton slider) {
                if (slider.visible && slider.active && slider.isMouseOver(mouseX, mouseY)) {
                    return slider;
                }
            }
        }
        return null;
    }

    private static String formatFloat(float value) {
        // Whole numbers print without decimals, e.g. 64.0 gives "64"; others use two decimals with
        // a point, e.g. 1.234 gives "1.23".
        if (value == (long) value) {
            return Long.toString((long) value);
        }
        return String.format(Locale.ROOT, "%.2f", value);
    }

    private static int hsvToRgb(float h, float s, float v) {
        // HSBtoRGB sets the alpha byte to 0xFF; masking leaves a plain 0xRRGGBB value.
        return Color.HSBtoRGB(h, s, v) & 0x00FFFFFF;
    }

    private static float[] rgbToHsv(int color) {
        int r = (color >> 16) & 0xFF;
        int g = (color >> 8) & 0xFF;
        int b = color & 0xFF;
        // RGBtoHSB returns hue, saturation and brightness, each in 0..1.
        float[] hsb = Color.RGBtoHSB(r, g, b, null);
        return new float[] { hsb[0], hsb[1], hsb[2] };
    }

    private void loadTabColor() {
        // Picks the colour slot of the active tab and moves the picker to it; the fog tab uses the
        // main colour.
        if (currentTab == Tab.SKY) {
            color = settings.getSkyColor();
        } else if (currentTab == Tab.NIGHT) {
            color = settings.getNightColor();
        } else {
            color = settings.getColor();
        }
        applyHsvFromColor(color);
        // init calls this before the RGB boxes exist, so they are only synced once built.
        if (redBox != null) {
            syncRgbBoxesFromColor();
        }
    }

    /**
     * Sets the slider's position and label directly without going through applyValue, so no box
     * text or settings are written.
     */
    private void setSliderFromValue(ValueSlider slider, float value) {
        if (slider == null) {
            return;
        }
        updatingSliderFields = true;
        slider.setFromValue(value);
        updatingSliderFields = false;
    }

    /**
     * Selects which colour slot and numeric setters edits reach; FOG is active when the screen
     * opens.
     */
    private enum Tab {
        FOG, SKY, NIGHT
    }

    /**
     * Slider whose 0..1 position maps linearly onto min..max, optionally snapped to step; moving
     * it writes the value into the matching text box and then into the settings.
     */
    private final class ValueSlider extends AbstractSliderButton {
        private final float min;
        private final float max;
        private final float step;
        private final Component label;

        private ValueSlider(int x, int y, int width, int height, float min, float max, float step, Component label) {
            super(x, y, width, height, Component.empty(), 0.0);
            this.min = min;
            this.max = max;
            this.step = step;
            this.label = label;
            updateMessage();
        }

        private float toValue() {
            // Example for density (0.05..5, step 0.05): position 0.5 gives 2.525, divided by 0.05
            // is 50.5, rounded to 51, times 0.05 is 2.55. The final clamp keeps a snapped value
            // inside the range.
            float value = min + (float) (this.value * (max - min));
            if (step > 0.0f) {
                value = Math.round(value / step) * step;
            }
            return Mth.clamp(value, min, max);
        }

        private void setFromValue(float val) {
            float clamped = Mth.clamp(val, min, max);
            // Inverse of toValue: on the end slider (1..1024) a value of 512 gives (512 - 1) /
            // 1023, about 0.4995.
            this.value = (double) (clamped - min) / (max - min);
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            float val = toValue();
            // The label reads like "Density: 2.55", using the same formatting as the boxes.
            setMessage(label.copy().append(Component.literal(": " + formatFloat(val))));
        }

        @Override
        protected void applyValue() {
            // While code fills the boxes from settings, slider moves push nothing back.
            if (updatingNumericFields) {
                return;
            }
            // Writes the slider value into its own box, then runs the same path tick uses to store
            // every box in the settings.
            updatingSliderFields = true;
            float val = toValue();
            if (this == startSlider) {
                startBox.setValue(formatFloat(val));
            } else if (this == endSlider) {
                endBox.setValue(formatFloat(val));
            } else if (this == densitySlider) {
                densityBox.setValue(formatFloat(val));
            } else if (this == transitionSlider) {
                transitionBox.setValue(formatFloat(val));
            }
            updatingSliderFields = false;
            tryUpdateFromNumericBoxes();
        }
    }

    private void resetCurrentBiome() {
        // When init has set no biome there is nothing to reset.
        if (biomeId == null) {
            return;
        }
        // Both the biome's fog entry and its weather entry are removed and saved before the biome
        // is rebuilt from defaults.
        ClientOnly.config().remove(biomeId);
        ClientOnly.config().removeWeather(biomeId);
        ClientOnly.config().save();
        reloadCurrentBiome();
    }

    private void reloadCurrentBiome() {
        // getOrCreate builds the entry from the stored fog colour and a sky colour read now;
        // colour, boxes and visibility are then refreshed for the active tab.
        settings = ClientOnly.config().getOrCreate(biomeId, biomeDefaultColor, getDefaultSkyColor());
        loadTabColor();
        syncNumericBoxesFromSettings();
        updateFieldVisibility();
    }

    private int getDefaultSkyColor() {
        Minecraft minecraft = Minecraft.getInstance();
        Level level = minecraft.level;
        // The sky colour comes from the biome at the player's position at call time; without a
        // world or player a fixed fallback colour is used.
        if (level == null || minecraft.player == null) {
            return 0x7AA4FF;
        }
        return level.getBiome(minecraft.player.blockPosition()).value().getSpecialEffects().getSkyColor();
    }

    private void applyHsvFromColor(int rgb) {
        float[] hsv = rgbToHsv(rgb);
        // Grey colours have no defined hue, so the hue is kept when saturation is near zero;
        // 0x808080 leaves the hue marker and picker texture where they were.
        if (hsv[1] > 0.0001f) {
            hue = hsv[0];
        }
        saturation = hsv[1];
        value = hsv[2];
    }

    private void drawLabelWithPlate(GuiGraphics graphics, Component text, int x, int y) {
        int w = font.width(text);
        int h = 10;
        graphics.fill(x - 2, y - 2, x + w + 4, y + h + 2, 0x66000000);
        graphics.drawString(font, text, x, y, 0xE0E0E0);
    }

    @Override
    public void removed() {
        // The textures go with the screen; init builds new ones if it is shown again.
        if (pickerTexture != null) {
            pickerTexture.close();
        }
        if (hueTexture != null) {
            hueTexture.close();
        }
    }

    private void rebuildPickerTexture() {
        // The hue is recorded first so render's staleness check matches this build; the old
        // texture is closed before a new one replaces it.
        cachedHue = hue;
        if (pickerTexture != null) {
            pickerTexture.close();
        }

        NativeImage image = new NativeImage(pickerSize, pickerSize, false);
        for (int y = 0; y < pickerSize; y++) {
            // Rows run from full value at the top to 0 at the bottom and columns from saturation 0
            // to 1, matching the crosshair mapping in renderColorPicker.
            float v = 1.0f - (float) y / (pickerSize - 1);
            for (int x = 0; x < pickerSize; x++) {
                float s = (float) x / (pickerSize - 1);
                int rgb = hsvToRgb(cachedHue, s, v);
                int r = (rgb >> 16) & 0xFF;
                int g = (rgb >> 8) & 0xFF;
                int b = rgb & 0xFF;
                // Channels are packed with red in the low byte and opaque alpha in the top byte,
                // the byte order the native image stores.
                int abgr = (0xFF << 24) | (b << 16) | (g << 8) | r;
                image.setPixelRGBA(x, y, abgr);
            }
        }

        pickerTexture = new DynamicTexture(image);
        // The id returned by the texture manager, not the name passed in, is what
        // renderColorPicker blits from.
        pickerTextureId = Minecraft.getInstance().getTextureManager()
                .register("atmospherica_picker", pickerTexture);
    }

    private void rebuildHueTexture() {
        if (hueTexture != null) {
            hueTexture.close();
        }

        NativeImage image = new NativeImage(hueW, hueH, false);
        for (int y = 0; y < hueH; y++) {
            // Hue runs from 0 at the top row to 1 at the bottom at full saturation and value,
            // matching updateHue; each row is one solid colour across the strip.
            float h = (float) y / (hueH - 1);
            int rgb = hsvToRgb(h, 1.0f, 1.0f);
            int r = (rgb >> 16) & 0xFF;
            int g = (rgb >> 8) & 0xFF;
            int b = rgb & 0xFF;
            int abgr = (0xFF << 24) | (b << 16) | (g << 8) | r;
            for (int x = 0; x < hueW; x++) {
                image.setPixelRGBA(x, y, abgr);
            }
        }

        hueTexture = new DynamicTexture(image);
        hueTextureId = Minecraft.getInstance().getTextureManager()
                .register("atmospherica_hue", hueTexture);
    }
}
