// Stand-in for Minecraft 1.21.1 (not served here): a slider holding a 0..1 value. A click or drag
// sets the value from the mouse x; a changed value is applied, then the message is updated.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

public abstract class AbstractSliderButton extends AbstractWidget {
    protected double value;

    public AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    public void onClick(double mouseX, double mouseY) {
        setValueFromMouse(mouseX);
    }

    @Override
    protected void onDrag(double mouseX, double mouseY, double dragX, double dragY) {
        setValueFromMouse(mouseX);
    }

    private void setValueFromMouse(double mouseX) {
        double old = value;
        value = Mth.clamp((mouseX - (getX() + 4)) / (width - 8), 0.0, 1.0);
        if (old != value) {
            applyValue();
        }
        updateMessage();
    }
}
