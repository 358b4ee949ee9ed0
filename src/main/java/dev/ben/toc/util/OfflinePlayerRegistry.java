/*
 * Keeps a two-way index between player names and UUIDs so commands can target players who are not
 * online. load rebuilds the index in a fixed order: the mod's own cache file first, then the
 * server's usercache.json, then the players currently online. Later sources overwrite earlier ones
 * for the same name or UUID. record adds one player and rewrites the cache file. resolve turns
 * user input into a UUID by checking the online list, then UUID syntax, then the lowercased name
 * key. NAME_TO_UUID holds lowercase keys, while UUID_TO_NAME keeps each name's original casing.
 */
package dev.ben.toc.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import dev.ben.toc.TensuraOfflineCommandsMod;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class OfflinePlayerRegistry {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The cache file is a JSON object mapping display name to UUID text.
     */
    private static final Type CACHE_TYPE = new TypeToken<LinkedHashMap<String, String>>() {}.getType();

    /**
     * A UUID seen under two names keeps both lowercase keys pointing at it, while UUID_TO_NAME
     * keeps only the most recent name.
     */
    private static final Map<String, UUID> NAME_TO_UUID = new LinkedHashMap<>();
    private static final Map<UUID, String> UUID_TO_NAME = new LinkedHashMap<>();

    private static Path cachePath;

    private OfflinePlayerRegistry() {
    }

    public static void load(MinecraftServer server) {
        // Both maps are cleared first, so reloading never mixes in entries from a previous load.
        NAME_TO_UUID.clear();
        UUID_TO_NAME.clear();
        cachePath = server.getServerDirectory().resolve("config").resolve("tensuraofflinecommands-known-players.json");

        readCacheFile();
        readUserCache(server.getServerDirectory().resolve("usercache.json"));

        // Each online player triggers a full cache-file rewrite through record; with nobody
        // online, load writes nothing.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            record(player);
        }
    }

    public static void record(ServerPlayer player) {
        remember(player.getGameProfile().getName(), player.getUUID());
        saveCacheFile();
    }

    public static Optional<ResolvedPlayer> resolve(MinecraftServer server, String input) {
        if (input == null || input.isBlank()) {
            return Optional.empty();
        }

        // Online lookup comes first so a connected player's current name and UUID win. It updates
        // the maps but does not save the file.
        ServerPlayer online = server.getPlayerList().getPlayerByName(input);
        if (online != null) {
            remember(online.getGameProfile().getName(), online.getUUID());
            return Optional.of(new ResolvedPlayer(online.getUUID(), online.getGameProfile().getName(), true));
        }

        try {
            UUID uuid = UUID.fromString(input);
            // Any well-formed UUID is accepted even if it has never been seen; its name then falls
            // back to the input text itself.
            String name = UUID_TO_NAME.getOrDefault(uuid, input);
            return Optional.of(new ResolvedPlayer(uuid, name, false));
        } catch (IllegalArgumentException ignored) {
        }

        // Not a UUID: fall back to a case-insensitive name lookup
        UUID uuid = NAME_TO_UUID.get(input.toLowerCase(Locale.ROOT));
        if (uuid == null) {
            return Optional.empty();
        }
        // The display name comes from UUID_TO_NAME, so input "STEVE" returns the stored casing
        // "Steve".
        return Optional.of(new ResolvedPlayer(uuid, UUID_TO_NAME.getOrDefault(uuid, input), false));
    }

    public static Collection<String> suggest(String prefix) {
        // A null prefix becomes "", which matches every key.
        String normalized = prefix == null ? "" : prefix.toLowerCase(Locale.ROOT);
        LinkedHashSet<String> results = new LinkedHashSet<>();

        // Keys are matched in lowercase, then mapped through the UUID back to the current display
        // name. An old key and a new key for one player, such as "steve" and "steve2", both yield
        // "Steve2", and the LinkedHashSet keeps it only once.
        NAME_TO_UUID.keySet().stream()
                .filter(name -> name.startsWith(normalized))
                .map(NAME_TO_UUID::get)
                .map(UUID_TO_NAME::get)
                .filter(value -> value != null && !value.isBlank())
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .forEach(results::add);

        return results;
    }

    public static List<String> allKnownNames() {
        // Lists one entry per known UUID, sorted without regard to case.
        List<String> names = new ArrayList<>(UUID_TO_NAME.values());
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    private static void remember(String name, UUID uuid) {
        // Blank or null names and null UUIDs are ignored, so bad cache rows cannot add empty keys.
        if (name == null || name.isBlank() || uuid == null) {
            return;
        }
        NAME_TO_UUID.put(name.toLowerCase(Locale.ROOT), uuid);
        UUID_TO_NAME.put(uuid, name);
    }

    private static void readUserCache(Path path) {
        if (!Files.exists(path)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
            // Gson ignores usercache fields other than name and uuid.
            UserCacheEntry[] entries = GSON.fromJson(reader, UserCacheEntry[].class);
            if (entries == null) {
                return;
            }
            for (UserCacheEntry entry : entries) {
                if (entry == null || entry.name == null || entry.uuid == null) {
                    continue;
                }
                try {
                    // A malformed UUID string skips only that entry, not the rest of the file.
                    remember(entry.name, UUID.fromString(entry.uuid));
                } catch (IllegalArgumentException ignored) {
                }
            }
        } catch (IOException | JsonParseException e) {
            TensuraOfflineCommandsMod.LOGGER.warn("Failed to read usercache.json", e);
        }
    }

    private static void readCacheFile() {
        if (cachePath == null || !Files.exists(cachePath)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(cachePath, StandardCharsets.UTF_8)) {
            Map<String, String> entries = GSON.fromJson(reader, CACHE_TYPE);
            if (entries == null) {
                return;
            }
            // Sorting fixes the order entries go into the LinkedHashMaps, so where two keys
            // collide after lowercasing, the later one wins.
            entries.entrySet().stream()
                    .sorted(Comparator.comparing(Map.Entry::getKey, String.CASE_INSENSITIVE_ORDER))
                    .forEach(entry -> {
                        try {
                            remember(entry.getKey(), UUID.fromString(entry.getValue()));
                        } catch (IllegalArgumentException ignored) {
                        }
                    });
        } catch (IOException | JsonParseException e) {
            TensuraOfflineCommandsMod.LOGGER.warn("Failed to read offline player cache", e);
        }
    }

    private static void saveCacheFile() {
        if (cachePath == null) {
            return;
        }
        try {
            Files.createDirectories(cachePath.getParent());
            LinkedHashMap<String, String> data = new LinkedHashMap<>();
            // Output is ordered by name, ignoring case. If two UUIDs share a display name, the
            // later put replaces the earlier one in the written map.
            UUID_TO_NAME.entrySet().stream()
                    .sorted(Map.Entry.comparingByValue(String.CASE_INSENSITIVE_ORDER))
                    .forEach(entry -> data.put(entry.getValue(), entry.getKey().toString()));
            try (Writer writer = Files.newBufferedWriter(cachePath, StandardCharsets.UTF_8)) {
                GSON.toJson(data, writer);
            }
        } catch (IOException e) {
            TensuraOfflineCommandsMod.LOGGER.warn("Failed to save offline player cache", e);
        }
    }

    /**
     * online is true only when the player came from the live player list.
     */
    public record ResolvedPlayer(UUID uuid, String name, boolean online) {
    }

    /**
     * Mirrors the name and uuid fields of each usercache.json entry; Gson fills them by field
     * name.
     */
    private static final class UserCacheEntry {
        String name;
        String uuid;
    }
}
