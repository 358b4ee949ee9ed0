// Stand-in for Minecraft's NbtIo: reads a gzip NBT file, handing on to adventure-nbt.
package net.minecraft.nbt;

import java.io.IOException;
import java.nio.file.Path;

import net.kyori.adventure.nbt.BinaryTagIO;

public final class NbtIo {
    private NbtIo() {
    }

    /**
     * Ignores the accounter, unlike Minecraft, which caps bytes read.
     */
    public static CompoundTag readCompressed(Path path, NbtAccounter accounter) throws IOException {
        return new CompoundTag(BinaryTagIO.reader().read(path, BinaryTagIO.Compression.GZIP));
    }
}
