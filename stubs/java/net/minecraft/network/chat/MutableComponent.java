// Stand-in for Minecraft 1.21.1 (not served here): a literal or translatable text with a style and
// appended siblings.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        // Only the color of the code is kept, so bold or italic codes, which the game applies to
        // the style, change nothing here.
        style = style.withColor(format.getColor());
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> modifier) {
        style = modifier.apply(style);
        return this;
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, args);
        copy.style = style;
        siblings.forEach(sibling -> copy.append(sibling.copy()));
        return copy;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(key == null ? text : Language.format(key, args));
        siblings.forEach(sibling -> out.append(sibling.getString()));
        return out.toString();
    }

    @Override
    public String toString() {
        return getString();
    }
}
