/*
 * Keeps one process-wide list of console commands aimed at players by UUID and persists it as
 * pretty-printed JSON in the server's config directory. load binds the server and file path and
 * replaces the list with the file's contents. enqueue and clear change the list and then rewrite
 * the whole file. executeFor runs a joining player's entries through the server's command
 * dispatcher with "{player}" filled in, and drops the entries that did not throw. Before load has
 * run, save writes nothing because queuePath is null, and executeFor returns at once because
 * server is null.
 */
package dev.ben.toc.queue;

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
import java.time.Instant;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public final class QueuedCommandStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Carries the element type past erasure so Gson builds QueuedCommand entries rather than
     * untyped maps.
     */
    private static final Type LIST_TYPE = new TypeToken<ArrayList<QueuedCommand>>() {}.getType();
    /**
     * Holds commands in the order they were enqueued, and executeFor runs them in that order; all
     * methods share this list.
     */
    private static final List<QueuedCommand> QUEUE = new ArrayList<>();

    private static Path queuePath;
    private static MinecraftServer server;

    private QueuedCommandStore() {
    }

    public static void load(MinecraftServer currentServer) {
        server = currentServer;
        // Each load replaces the whole queue with the file's contents; a missing file leaves it
        // empty, and so does a read error, which is only logged.
        queuePath = currentServer.getServerDirectory().resolve("config").resolve("tensuraofflinecommands-queue.json");
        QUEUE.clear();

        if (!Files.exists(queuePath)) {
            return;
        }
        try (Reader reader = Files.newBufferedReader(queuePath, StandardCharsets.UTF_8)) {
            List<QueuedCommand> loaded = GSON.fromJson(reader, LIST_TYPE);
            if (loaded != null) {
                QUEUE.addAll(loaded);
            }
        } catch (IOException | JsonParseException e) {
            TensuraOfflineCommandsMod.LOGGER.warn("Failed to load queued offline Tensura commands", e);
        }
    }

    public static void enqueue(UUID targetUuid, String targetNameHint, String commandTemplate, String queuedBy) {
        // queuedAt is the current Instant in ISO-8601 text, and the whole list is rewritten after
        // every add.
        QUEUE.add(new QueuedCommand(targetUuid, targetNameHint, commandTemplate, queuedBy, Instant.now().toString()));
        save();
    }

    public static List<QueuedCommand> list(UUID targetUuid) {
        // The result is an unmodifiable snapshot from Stream.toList, so later queue changes do not
        // show through it.
        return QUEUE.stream().filter(entry -> entry.targetUuid.equals(targetUuid)).toList();
    }

    /**
     * Returns how many entries were removed. For example, with 5 queued and 2 for this UUID, it
     * returns 5 - 3 = 2, and the file is rewritten only when that count is above zero.
     */
    public static int clear(UUID targetUuid) {
        int before = QUEUE.size();
        QUEUE.removeIf(entry -> entry.targetUuid.equals(targetUuid));
        if (QUEUE.size() != before) {
            save();
        }
        return before - QUEUE.size();
    }

    public static int size() {
        return QUEUE.size();
    }

    public static void executeFor(ServerPlayer player) {
        if (server == null) {
            return;
        }
        int executed = 0;
        // An explicit iterator lets entries be removed mid-loop without a
        // ConcurrentModificationException.
        Iterator<QueuedCommand> iterator = QUEUE.iterator();
        while (iterator.hasNext()) {
            QueuedCommand entry = iterator.next();
            if (!entry.targetUuid.equals(player.getUUID())) {
                continue;
            }
            // Every literal "{player}" is replaced with the player's current profile name, so
            // "give {player} stone" becomes "give Steve stone".
            String command = entry.commandTemplate.replace("{player}", player.getGameProfile().getName());
            try {
                // The command runs with the server's own command source rather than the player's.
                // An entry whose execution throws stays queued and is tried again on the next
                // executeFor.
                server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), command);
                executed++;
                iterator.remove();
            } catch (Exception e) {
                TensuraOfflineCommandsMod.LOGGER.error("Failed to execute queued offline Tensura command {}", command, e);
                player.sendSystemMessage(Component.literal("[TOC] Failed queued command: " + command).withStyle(ChatFormatting.RED));
            }
        }
        // Failures alone send only their red messages and leave the file untouched; only
        // successful removals trigger a save.
        if (executed > 0) {
            player.sendSystemMessage(Component.literal("[TOC] Executed " + executed + " queued Tensura command(s).").withStyle(ChatFormatting.GREEN));
            save();
        }
    }

    private static void save() {
        if (queuePath == null) {
            return;
        }
        try {
            Files.createDirectories(queuePath.getParent());
            try (Writer writer = Files.newBufferedWriter(queuePath, StandardCharsets.UTF_8)) {
                // newBufferedWriter truncates the existing file, so the file always holds exactly
                // the current list.
                GSON.toJson(QUEUE, writer);
            }
        } catch (IOException e) {
            TensuraOfflineCommandsMod.LOGGER.warn("Failed to save queued offline Tensura commands", e);
        }
    }

    /**
     * Gson maps the component names directly to JSON keys, so renaming a component breaks reading
     * of existing queue files.
     */
    public record QueuedCommand(UUID targetUuid, String targetNameHint, String commandTemplate, String queuedBy, String queuedAt) {
        public boolean matchesName(String name) {
            // Matching ignores case, and an entry with a null hint never matches.
            return targetNameHint != null && targetNameHint.equalsIgnoreCase(name);
        }

        public String describe() {
            // Shows the hint in place of "{player}", or "<player>" when there is no hint.
            return commandTemplate.replace("{player}", targetNameHint == null ? "<player>" : targetNameHint);
        }
    }
}
