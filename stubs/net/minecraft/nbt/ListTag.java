// Stand-in for Minecraft's ListTag over adventure-nbt's.
package net.minecraft.nbt;

import net.kyori.adventure.nbt.ListBinaryTag;

public class ListTag {
    private final ListBinaryTag list;

    ListTag(ListBinaryTag list) {
        this.list = list;
    }

    public int size() {
        return list.size();
    }

    public CompoundTag getCompound(int index) {
        return new CompoundTag(list.getCompound(index));
    }
}
