// Stand-in for Minecraft's CompoundTag over adventure-nbt's: a missing key or another type gives the game's
// defaults (0, false, "", an empty compound or list).
package net.minecraft.nbt;

import net.kyori.adventure.nbt.BinaryTag;
import net.kyori.adventure.nbt.CompoundBinaryTag;
import net.kyori.adventure.nbt.ListBinaryTag;

public class CompoundTag {
    private final CompoundBinaryTag tag;

    public CompoundTag() {
        this(CompoundBinaryTag.empty());
    }

    CompoundTag(CompoundBinaryTag tag) {
        this.tag = tag;
    }

    public boolean contains(String key, int type) {
        BinaryTag value = tag.get(key);
        return value != null && value.type().id() == type;
    }

    public boolean isEmpty() {
        return tag.size() == 0;
    }

    public CompoundTag getCompound(String key) {
        return new CompoundTag(tag.getCompound(key));
    }

    /** A list of another element type reads as empty. */
    public ListTag getList(String key, int type) {
        ListBinaryTag list = tag.getList(key);
        return new ListTag(list.size() == 0 || list.elementType().id() == type ? list : ListBinaryTag.empty());
    }

    public String getString(String key) {
        return tag.getString(key);
    }

    public int getInt(String key) {
        return tag.getInt(key);
    }

    public double getDouble(String key) {
        return tag.getDouble(key);
    }

    public boolean getBoolean(String key) {
        return tag.getBoolean(key);
    }
}
