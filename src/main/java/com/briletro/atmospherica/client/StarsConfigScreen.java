/*
 * Edits the star settings for two modes, day and night, through three slider rows that each pair a
 * text field with a slider, plus a day-only toggle for day stars. All seven values are copied from
 * the config's StarsSettings once. Each slider or field change writes the value for the current
 * tab and copies every value back into the settings, but only the day-stars toggle also calls
 * config.save(). Switching tabs re-runs init, which rebuilds the widgets from the working copies.
 * Sliders and fields push values to each other, and the shared updatingFields flag stops each
 * write from echoing back.
 */
package com.briletro.atmospherica.client;

import com.briletro.atmospherica.config.FogConfig;
import com.briletro.atmospherica.config.StarsSettings;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public final class StarsConfigScreen extends Screen {
    private enum Mode { DAY, NIGHT }

    private final Screen parent;
    private final FogConfig config;
    /**
     * The tab shown when the screen opens; as a field it survives the init calls made by tab
     * switches.
     */
    private Mode mode = Mode.NIGHT;

    /**
     * Working copies of the night values, with the day values below them; save copies all of them
     * into the settings each time any one changes.
     */
    private float amount;
    private float brightness;
    private float twinkle;
    private float dayAmount;
    private float dayBrightness;
    private float dayTwinkle;
    private boolean dayStars;
    /**
     * Makes loading happen only on the first init, so a resize or tab switch, which call init
     * again, keeps edits made on this screen instead of reloading from the config.
     */
    private boolean stateLoaded;
    /**
     * True while code itself writes into a field or applies a field's text, so field responders
     * ignore those writes and setFieldText leaves the field alone.
     */
    private boolean updatingFields;

    private EditBox amountField;
    private EditBox brightnessField;
    private EditBox twinkleField;

    private StarsSlider amountSlider;
    private StarsSlider brightnessSlider;
    private StarsSlider twinkleSlider;

    private Button dayButton;
    private Button nightButton;
    /**
     * The slider under the mouse at the last left press, cleared on left release; render draws
     * only this slider while it is set.
     */
    private AbstractSliderButton activeDragSlider;

    public StarsConfigScreen(Screen parent) {
        super(Component.translatable("screen.atmospherica.stars.title"));
        this.parent = parent;
        this.config = ClientOnly.config();
    }

    @Override
    protected void init() {
        // Tab buttons call init again, so old widgets must be removed first or they would stack
        // up.
        clearWidgets();
        loadStateIfNeeded();

        int contentWidth = 330;
        int left = (this.width - contentWidth) / 2;
        // Centers a block about 184 pixels tall, but never above y = 12; for a height of 240, (240
        // - 184) / 2 = 28.
        int y = Math.max(12, (this.height - 184) / 2);
        // For a content width of 330, half is (330 - 6) / 2 = 162, so two buttons with a 6 pixel
        // gap fill the row.
        int half = (contentWidth - 6) / 2;

        dayButton = this.addRenderableWidget(Button.builder(tabLabel(Mode.DAY), b -> {
            mode = Mode.DAY;
            init();
        }).bounds(left, y, half, 20).build());
        // The button for the tab already shown is disabled, which marks it as selected and makes a
        // second press impossible.
        dayButton.active = mode != Mode.DAY;

        nightButton = this.addRenderableWidget(Button.builder(tabLabel(Mode.NIGHT), b -> {
            mode = Mode.NIGHT;
            init();
        }).bounds(left + half + 6, y, half, 20).build());
        nightButton.active = mode != Mode.NIGHT;
        y += 24;

        // With a content width of 330, 330 / 10 = 33 lies between 24 and 36, so each field is 33
        // wide and each slider starts 39 to the right of left, 291 wide.
        int sliderFieldW = Math.max(24, Math.min(36, contentWidth / 10));
        int sliderGap = 6;
        int sliderX = left + sliderFieldW + sliderGap;
        int sliderW = contentWidth - sliderFieldW - sliderGap;

        amountField = this.addRenderableWidget(new EditBox(this.font, left, y, sliderFieldW, 20, Component.empty()));
        amountField.setMaxLength(7);
        // The amount slider spans 0 to 1000 in whole numbers and starts from the value of
        // whichever tab is shown.
        amountSlider = this.addRenderableWidget(new StarsSlider(sliderX, y, sliderW, 20, 0.0D, 1000.0D, currentAmount(), "screen.atmospherica.stars.amount", true) {
            @Override
            protected void onValueChanged(double value) {
                setCurrentAmount((float) value);
            }
        });
        // Linking the field runs updateMessage, which fills the empty field with the slider's
        // formatted value.
        amountSlider.setValueField(amountField);
        // Typed text goes to the slider; writes the code makes itself are skipped through the
        // flag.
        amountField.setResponder(v -> {
            if (updatingFields) return;
            amountSlider.applyFromField(v);
        });
        y += 24;

        brightnessField = this.addRenderableWidget(new EditBox(this.font, left, y, sliderFieldW, 20, Component.empty()));
        brightnessField.setMaxLength(7);
        brightnessSlider = this.addRenderableWidget(new StarsSlider(sliderX, y, sliderW, 20, 0.0D, 2.0D, currentBrightness(), "screen.atmospherica.stars.brightness", false) {
            @Override
            protected void onValueChanged(double value) {
                setCurrentBrightness((float) value);
            }
        });
        brightnessSlider.setValueField(brightnessField);
        brightnessField.setResponder(v -> {
            if (updatingFields) return;
            brightnessSlider.applyFromField(v);
        });
        y += 24;

        twinkleField = this.addRenderableWidget(new EditBox(this.font, left, y, sliderFieldW, 20, Component.empty()));
        twinkleField.setMaxLength(7);
        twinkleSlider = this.addRenderableWidget(new StarsSlider(sliderX, y, sliderW, 20, 0.0D, 1.0D, currentTwinkle(), "screen.atmospherica.stars.twinkle", false) {
            @Override
            protected void onValueChanged(double value) {
                setCurrentTwinkle((float) value);
            }
        });
        twinkleSlider.setValueField(twinkleField);
        twinkleField.setResponder(v -> {
            if (updatingFields) return;
            twinkleSlider.applyFromField(v);
        });
        y += 24;

        // The toggle exists only on the day tab, so there the Done and Exit row sits 24 pixels
        // lower.
        if (mode == Mode.DAY) {
            this.addRenderableWidget(Button.builder(dayStarsLabel(dayStars), b -> {
                dayStars = !dayStars;
                b.setMessage(dayStarsLabel(dayStars));
                // Unlike slider changes, this toggle writes the config out through save(true).
                save(true);
            }).bounds(left, y, contentWidth, 20).build());
            y += 24;
        }

        // Done and Exit both just return to the parent screen; edits already sit in the settings
        // object by then.
        this.addRenderableWidget(Button.builder(Component.translatable("screen.atmospherica.done"), b -> Minecraft.getInstance().setScreen(parent))
            .bounds(left, y, half, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("screen.atmospherica.exit"), b -> Minecraft.getInstance().setScreen(parent))
            .bounds(left + half + 6, y, half, 20).build());
    }

    /**
     * Left empty so that no background is drawn behind the widgets.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // While a slider is being dragged, only that slider is drawn
        if (activeDragSlider != null) {
            activeDragSlider.render(graphics, mouseX, mouseY, partialTick);
            return;
        }
        super.render(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The base screen handles the click first, so a pressed slider has already taken the value
        // before it is recorded as the dragged one.
        boolean handled = super.mouseClicked(mouseX, mouseY, button);
        if (button == 0) {
            AbstractSliderButton hovered = findHoveredSlider(mouseX, mouseY);
            if (hovered != null) activeDragSlider = hovered;
        }
        return handled;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        boolean handled = super.mouseReleased(mouseX, mouseY, button);
        // Any left release ends the drag-only drawing, whether or not a slider was pressed.
        if (button == 0) activeDragSlider = null;
        return handled;
    }

    private void loadStateIfNeeded() {
        if (stateLoaded) return;
        StarsSettings s = config.stars();
        amount = s.amount;
        brightness = s.brightness;
        twinkle = s.twinkle;
        dayAmount = s.dayAmount;
        dayBrightness = s.dayBrightness;
        dayTwinkle = s.dayTwinkle;
        dayStars = s.dayStars;
        stateLoaded = true;
    }

    private Component dayStarsLabel(boolean enabled) {
        return Component.translatable(enabled ? "screen.atmospherica.stars.day.on" : "screen.atmospherica.stars.day.off")
            .withStyle(enabled ? ChatFormatting.GREEN : ChatFormatting.RED);
    }

    private Component tabLabel(Mode tabMode) {
        return Component.translatable(tabMode == Mode.DAY ? "screen.atmospherica.mode.day" : "screen.atmospherica.mode.night");
    }

    /**
     * Each getter and setter picks the day or night copy by the current tab; setters call
     * save(false), so the settings object changes but the config is not written.
     */
    private float currentAmount() { return mode == Mode.DAY ? dayAmount : amount; }
    private void setCurrentAmount(float value) { if (mode == Mode.DAY) dayAmount = value; else amount = value; save(false); }
    private float currentBrightness() { return mode == Mode.DAY ? dayBrightness : brightness; }
    private void setCurrentBrightness(float value) { if (mode == Mode.DAY) dayBrightness = value; else brightness = value; save(false); }
    private float currentTwinkle() { return mode == Mode.DAY ? dayTwinkle : twinkle; }
    private void setCurrentTwinkle(float value) { if (mode == Mode.DAY) dayTwinkle = value; else twinkle = value; save(false); }

    /**
     * Every value is copied back, not just the one that changed, and then sanitize runs on the
     * whole StarsSettings.
     */
    private void save(boolean persist) {
        StarsSettings s = config.stars();
        s.amount = amount;
        s.brightness = brightness;
        s.twinkle = twinkle;
        s.dayAmount = dayAmount;
        s.dayBrightness = dayBrightness;
        s.dayTwinkle = dayTwinkle;
        s.dayStars = dayStars;
        s.sanitize();
        if (persist) config.save();
    }

    /**
     * An inner class, not static, so its methods can read and set the screen's updatingFields
     * flag.
     */
    private abstract class StarsSlider extends AbstractSliderButton {
        private final double min;
        private final double max;
        private final String key;
        private final boolean integerValue;
        private EditBox valueField;

        protected StarsSlider(int x, int y, int width, int height, double min, double max, double current, String key, boolean integerValue) {
            // The base slider keeps a position from 0 to 1, so the real starting value is
            // converted through sliderValue.
            super(x, y, width, height, Component.empty(), sliderValue(min, max, current));
            this.min = min;
            this.max = max;
            this.key = key;
            this.integerValue = integerValue;
            // At this point valueField is still null, so only the label is set; setFieldText
            // returns early.
            updateMessage();
        }

        @Override
        protected void updateMessage() {
            double current = getCurrentValue();
            // Whole-number sliders round, the others show two decimals with Locale.ROOT so the
            // separator is always a dot, e.g. 0.5 becomes "0.50".
            String valueText = integerValue ? Integer.toString((int) Math.round(current)) : String.format(Locale.ROOT, "%.2f", current);
            setMessage(Component.translatable(key, valueText));
            setFieldText(valueText);
        }

        @Override
        protected void applyValue() {
            onValueChanged(getCurrentValue());
            updateMessage();
        }

        private void setValueField(EditBox field) {
            this.valueField = field;
            updateMessage();
        }

        /**
         * Blank or unparsable text keeps the current value; the field keeps what was typed.
         */
        private void applyFromField(String text) {
            double next = parseSliderField(text, getCurrentValue(), min, max, !integerValue);
            // With the flag set, the updateMessage calls below refresh the label but skip the
            // field, so the text being typed is not replaced.
            updatingFields = true;
            setCurrentValue(next);
            onValueChanged(getCurrentValue());
            updateMessage();
            updatingFields = false;
        }

        private double getCurrentValue() {
            // Maps the 0 to 1 position back to the range; a position of 0.25 on 0 to 1000 gives
            // 250.
            return Mth.clamp(min + this.value * (max - min), min, max);
        }

        private void setCurrentValue(double current) {
            this.value = sliderValue(min, max, current);
            updateMessage();
        }

        // Guarded so the field's responder does not feed the value back into the slider
        private void setFieldText(String text) {
            if (valueField == null || updatingFields) return;
            updatingFields = true;
            valueField.setValue(text);
            updatingFields = false;
        }

        protected abstract void onValueChanged(double newValue);
    }

    private static double sliderValue(double min, double max, double current) {
        // A range that is empty or reversed puts the slider at its left end.
        if (max <= min) return 0.0D;
        // For example, 1.5 on 0 to 2 gives 0.75, and 2500 on 0 to 1000 clamps to 1.
        return Mth.clamp((current - min) / (max - min), 0.0D, 1.0D);
    }

    private static double parseSliderField(String text, double fallback, double min, double max, boolean fractional) {
        if (text == null || text.isBlank()) return fallback;
        try {
            // A comma is accepted as the decimal separator, so "1,5" reads as 1.5.
            String cleaned = text.trim().replace(',', '.');
            double value = Double.parseDouble(cleaned);
            // Whole-number sliders round typed values, so "12.6" becomes 13 before clamping.
            if (!fractional) value = Math.round(value);
            return Mth.clamp(value, min, max);
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Returns the first visible, active slider under the mouse in widget order, or null if there
     * is none.
     */
    private AbstractSliderButton findHoveredSlider(double mouseX, double mouseY) {
        for (GuiEventListener child : children()) {
            if (child instanceof AbstractSliderButton slider && slider.visible && slider.active && slider.isMouseOver(mouseX, mouseY)) {
                return slider;
            }
        }
        return null;
    }
}
