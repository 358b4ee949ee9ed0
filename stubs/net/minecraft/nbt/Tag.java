// Stand-in for Minecraft's NBT Tag: the type ids the mod asks for.
package net.minecraft.nbt;

public interface Tag {
    int TAG_COMPOUND = 10;
}
