/*
 * Reads a player's saved data file from the world's playerdata folder without the player being
 * online, and exposes typed getters over the Tensura capability compounds inside it. read
 * decompresses the NBT and finds the capability root under the first matching key in
 * CAP_ROOT_KEYS. It then pulls three sub-compounds, each of which is an empty tag when absent. The
 * getters use the plain NBT accessors, so a missing key reads as 0, false or "". Nothing here
 * writes back to the file.
 */
package dev.ben.toc.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

public final class OfflineTensuraDataReader {
    /**
     * Keys are tried in this order; the first one holding a compound is used.
     */
    private static final String[] CAP_ROOT_KEYS = {"ForgeCaps", "forgecaps", "NeoForgeCaps", "neoforgecaps"};
    private static final String PLAYER_CAP_KEY = "tensura:player_cap";
    private static final String EP_CAP_KEY = "tensura:ep";
    private static final String SKILL_CAP_KEY = "tensura:presets";

    private OfflineTensuraDataReader() {
    }

    public static Optional<OfflinePlayerData> read(MinecraftServer server, UUID uuid) {
        // The file name is the UUID's canonical string plus ".dat".
        Path datFile = server.getWorldPath(LevelResource.PLAYER_DATA_DIR).resolve(uuid + ".dat");
        // A player who has never saved data gives an empty Optional rather than an error.
        if (!Files.exists(datFile)) {
            return Optional.empty();
        }

        try {
            // unlimitedHeap sets no size cap on the NBT that is read.
            CompoundTag root = NbtIo.readCompressed(datFile, NbtAccounter.unlimitedHeap());
            CompoundTag caps = findCapabilityRoot(root);
            CompoundTag playerCap = caps.getCompound(PLAYER_CAP_KEY);
            CompoundTag epCap = caps.getCompound(EP_CAP_KEY);
            CompoundTag skillCap = caps.getCompound(SKILL_CAP_KEY);
            return Optional.of(new OfflinePlayerData(datFile, root, playerCap, epCap, skillCap));
        } catch (IOException e) {
            // Read failures become unchecked exceptions that carry the file path, so callers must
            // catch RuntimeException to report them.
            throw new RuntimeException("Failed to read playerdata " + datFile + ": " + e.getMessage(), e);
        }
    }

    // Returns the first capability compound found under any known key, or an empty one
    private static CompoundTag findCapabilityRoot(CompoundTag root) {
        for (String key : CAP_ROOT_KEYS) {
            // The type check means a key holding a non-compound tag is skipped, not returned.
            if (root.contains(key, Tag.TAG_COMPOUND)) {
                return root.getCompound(key);
            }
        }
        // Returning a fresh empty tag lets the getCompound calls in read succeed and yield empty
        // compounds.
        return new CompoundTag();
    }

    public record OfflinePlayerData(
            Path datFile,
            CompoundTag root,
            CompoundTag playerCap,
            CompoundTag epCap,
            CompoundTag skillCap
    ) {
        public boolean hasAnyTensuraData() {
            // True if any one of the three compounds has at least one key.
            return !playerCap.isEmpty() || !epCap.isEmpty() || !skillCap.isEmpty();
        }

        public String raceId() {
            return playerCap.getString("race");
        }

        public String raceDisplay() {
            String race = raceId();
            // getString gives "" for a missing key, which shows as "none".
            if (race == null || race.isBlank()) {
                return "none";
            }
            if (!race.contains(":")) {
                return race;
            }
            // An id that fails to parse is shown raw. Otherwise only the path is prettified, so
            // "tensura:some_race" becomes "Some Race".
            ResourceLocation id = ResourceLocation.tryParse(race);
            return id == null ? race : prettify(id.getPath());
        }

        public double currentMagicule() {
            return playerCap.getDouble("magicule");
        }

        public double maxMagicule() {
            return playerCap.getDouble("baseMagicule");
        }

        public double currentAura() {
            return playerCap.getDouble("aura");
        }

        public double maxAura() {
            return playerCap.getDouble("baseAura");
        }

        public int resetCounter() {
            return playerCap.getInt("resetCounter");
        }

        public int soulPoints() {
            return playerCap.getInt("soulPoints");
        }

        public boolean demonLordSeed() {
            return playerCap.getBoolean("seed");
        }

        public boolean trueDemonLord() {
            return playerCap.getBoolean("trueDemonLord");
        }

        public boolean blessed() {
            return playerCap.getBoolean("blessed");
        }

        public boolean heroEgg() {
            return playerCap.getBoolean("egg");
        }

        public boolean trueHero() {
            return playerCap.getBoolean("trueHero");
        }

        public int humanKill() {
            return epCap.getInt("HumanKill");
        }

        public double ep() {
            return epCap.getDouble("EP");
        }

        public double spiritualHealth() {
            return epCap.getDouble("SpiritualHealth");
        }

        public int spiritCooldown() {
            return skillCap.getInt("spiritCooldown");
        }

        public int spiritLevel(int spiritId) {
            // getList returns an empty list when the key is missing or its elements are not
            // compounds, and the bounds check then yields 0.
            ListTag spiritList = skillCap.getList("spiritList", Tag.TAG_COMPOUND);
            if (spiritId < 0 || spiritId >= spiritList.size()) {
                return 0;
            }
            // Element i holds its level under the key "spirit" + i, so index 2 reads "spirit2"
            // from the third element.
            return spiritList.getCompound(spiritId).getInt("spirit" + spiritId);
        }

        public List<Integer> spiritLevels() {
            ListTag spiritList = skillCap.getList("spiritList", Tag.TAG_COMPOUND);
            List<Integer> levels = new ArrayList<>();
            for (int i = 0; i < spiritList.size(); i++) {
                // Produces one level per list element, in list order, using the same per-index key
                // as spiritLevel.
                levels.add(spiritList.getCompound(i).getInt("spirit" + i));
            }
            return levels;
        }

        private static String prettify(String input) {
            // Underscores become spaces before splitting. Empty parts from doubled or leading
            // underscores are skipped, so "a__b" becomes "A B".
            String[] parts = input.replace('_', ' ').split(" ");
            StringBuilder out = new StringBuilder();
            for (String part : parts) {
                if (part.isBlank()) {
                    continue;
                }
                if (!out.isEmpty()) {
                    out.append(' ');
                }
                out.append(part.substring(0, 1).toUpperCase(Locale.ROOT));
                if (part.length() > 1) {
                    out.append(part.substring(1));
                }
            }
            // Input with no non-blank parts, such as "" or "__", is returned unchanged.
            return out.isEmpty() ? input : out.toString();
        }
    }
}
