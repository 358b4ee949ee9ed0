// Stand-in for Minecraft's MutableComponent: a styled message; this plain stand-in keeps no colour.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;

    MutableComponent(String text) {
        this.text = text;
    }

    /**
     * Ignores the format, unlike Minecraft, which applies the style.
     */
    public MutableComponent withStyle(ChatFormatting format) {
        return this;
    }

    @Override
    public String getString() {
        return text;
    }
}
