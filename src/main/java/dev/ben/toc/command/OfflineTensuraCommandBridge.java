/*
 * Adds offline-player branches under the tensura command, each needing permission level 2. The
 * reset and edit branches store a command template in QueuedCommandStore for a player who is
 * offline. The get branch reads that player's saved playerdata through OfflineTensuraDataReader
 * and prints one value. The offlinequeue branch counts, lists or clears stored entries. Every
 * branch that takes a name first turns it into a uuid and stored name through
 * OfflinePlayerRegistry.resolve and stops with a failure message and result 0 when nothing
 * matches.
 */
package dev.ben.toc.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import dev.ben.toc.queue.QueuedCommandStore;
import dev.ben.toc.util.OfflinePlayerRegistry;
import dev.ben.toc.util.OfflineTensuraDataReader;

import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * Holds only static methods; the private constructor stops instances.
 */
public final class OfflineTensuraCommandBridge {
    private OfflineTensuraCommandBridge() {
    }

    /**
     * Builds a single tensura literal tree and registers it. Brigadier merges a root literal with
     * an existing child of the same name, so these branches sit beside any other tensura
     * subcommands on the same dispatcher. The offlinequeue branch carries its own permission check
     * because its children have none.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("tensura")
                .then(offlineQueuedSubtree("reset"))
                .then(offlineQueuedSubtree("edit"))
                .then(offlineGetSubtree())
                .then(Commands.literal("offlinequeue")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.literal("count")
                                .executes(context -> {
                                    // The command result is the queue size, so count returns 0
                                    // when nothing is queued.
                                    context.getSource().sendSuccess(() -> Component.literal(QueuedCommandStore.size() + " queued offline Tensura command(s)."), false);
                                    return QueuedCommandStore.size();
                                }))
                        .then(Commands.literal("list")
                                .then(Commands.argument("offlineTarget", StringArgumentType.word())
                                        .suggests(OfflineTensuraCommandBridge::suggestOfflineTargets)
                                        .executes(context -> listQueued(context, StringArgumentType.getString(context, "offlineTarget")))))
                        .then(Commands.literal("clear")
                                .then(Commands.argument("offlineTarget", StringArgumentType.word())
                                        .suggests(OfflineTensuraCommandBridge::suggestOfflineTargets)
                                        .executes(context -> clearQueued(context, StringArgumentType.getString(context, "offlineTarget"))))));
        dispatcher.register(root);
    }

    /**
     * Builds "tensura <branch> <offlineTarget> <tail>". The word argument takes one unquoted
     * token, and greedyString takes the rest of the input. For example, "tensura edit Steve race
     * set x" gives offlineTarget "Steve" and tail "race set x". The branch string is captured by
     * the lambda, so both reset and edit reuse this one builder.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> offlineQueuedSubtree(String branch) {
        return Commands.literal(branch)
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("offlineTarget", StringArgumentType.word())
                        .suggests(OfflineTensuraCommandBridge::suggestOfflineTargets)
                        .then(Commands.argument("tail", StringArgumentType.greedyString())
                                .executes(context -> queue(
                                        context,
                                        branch,
                                        StringArgumentType.getString(context, "offlineTarget"),
                                        StringArgumentType.getString(context, "tail")))));
    }

    /**
     * Each leaf passes a lambda to withOfflineData, which does the lookups and checks, so the
     * lambda only formats one field and returns 1. The demonLord soul leaf prints soulPoints()
     * divided by 1000, not the raw value. The spirit level leaf accepts only 0 to 6, which
     * Brigadier rejects before execution.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> offlineGetSubtree() {
        return Commands.literal("get")
                .requires(source -> source.hasPermission(2))
                .then(Commands.argument("offlineTarget", StringArgumentType.word())
                        .suggests(OfflineTensuraCommandBridge::suggestOfflineTargets)
                        .then(Commands.literal("race")
                                .executes(context -> withOfflineData(context, data -> {
                                    // A blank raceId is taken to mean no race is saved; otherwise
                                    // both the display text and the raw id are shown.
                                    context.getSource().sendSuccess(() -> Component.literal(targetName(context) + (data.raceId().isBlank() ? " has no Tensura race saved." : " race: " + data.raceDisplay() + " (" + data.raceId() + ")")).withStyle(ChatFormatting.AQUA), false);
                                    return 1;
                                })))
                        .then(Commands.literal("stat")
                                .then(Commands.literal("ep")
                                        .executes(context -> withOfflineData(context, data -> sendValue(context, "EP", data.ep()))))
                                .then(Commands.literal("spiritualHP")
                                        .executes(context -> withOfflineData(context, data -> sendValue(context, "Spiritual HP", data.spiritualHealth()))))
                                .then(Commands.literal("magicule")
                                        .then(Commands.literal("current")
                                                .executes(context -> withOfflineData(context, data -> sendValue(context, "Current magicule", data.currentMagicule()))))
                                        .then(Commands.literal("max")
                                                .executes(context -> withOfflineData(context, data -> sendValue(context, "Max magicule", data.maxMagicule())))))
                                .then(Commands.literal("aura")
                                        .then(Commands.literal("current")
                                                .executes(context -> withOfflineData(context, data -> sendValue(context, "Current aura", data.currentAura()))))
                                        .then(Commands.literal("max")
                                                .executes(context -> withOfflineData(context, data -> sendValue(context, "Max aura", data.maxAura())))))
                                .then(Commands.literal("resetCounter")
                                        .then(Commands.literal("value")
                                                .executes(context -> withOfflineData(context, data -> sendValue(context, "Reset counter", data.resetCounter()))))))
                        .then(Commands.literal("awakening")
                                .then(Commands.literal("humanKill")
                                        .executes(context -> withOfflineData(context, data -> sendValue(context, "Human kills", data.humanKill()))))
                                .then(Commands.literal("demonLord")
                                        .then(Commands.literal("soul")
                                                .executes(context -> withOfflineData(context, data -> sendValue(context, "Demon Lord souls", data.soulPoints() / 1000))))
                                        .then(Commands.literal("seed")
                                                .executes(context -> withOfflineData(context, data -> sendValue(context, "Demon Lord seed", data.demonLordSeed()))))
                                        .then(Commands.literal("awakened")
                                                .executes(context -> withOfflineData(context, data -> sendValue(context, "True Demon Lord", data.trueDemonLord())))))
                                .then(Commands.literal("hero")
                                        .then(Commands.literal("blessed")
                                                .executes(context -> withOfflineData(context, data -> sendValue(context, "Blessed", data.blessed()))))
                                        .then(Commands.literal("egg")
                                                .executes(context -> withOfflineData(context, data -> sendValue(context, "Hero egg", data.heroEgg()))))
                                        .then(Commands.literal("awakened")
                                                .executes(context -> withOfflineData(context, data -> sendValue(context, "True Hero", data.trueHero()))))))
                        .then(Commands.literal("spirit")
                                .executes(context -> withOfflineData(context, data -> {
                                    var levels = data.spiritLevels();
                                    context.getSource().sendSuccess(() -> Component.literal(targetName(context) + " spirit levels: " + levels).withStyle(ChatFormatting.AQUA), false);
                                    // The bare spirit command returns the number of spirit level
                                    // entries, not 1.
                                    return levels.size();
                                }))
                                .then(Commands.literal("level")
                                        .then(Commands.argument("spirit", IntegerArgumentType.integer(0, 6))
                                                .executes(context -> withOfflineData(context, data -> sendValue(
                                                        context,
                                                        "Spirit " + IntegerArgumentType.getInteger(context, "spirit") + " level",
                                                        data.spiritLevel(IntegerArgumentType.getInteger(context, "spirit")))))))
                                .then(Commands.literal("cooldown")
                                        .executes(context -> withOfflineData(context, data -> sendValue(context, "Spirit cooldown", data.spiritCooldown()))))));
    }

    /**
     * Queues a command for later instead of running it. It checks, in order, for a blank tail, an
     * unknown name and an online player, and each returns 0 without touching the store.
     */
    private static int queue(CommandContext<CommandSourceStack> context, String branch, String offlineTarget, String tail) {
        // A greedy argument can still hold only spaces, so blank text is refused here.
        if (tail == null || tail.isBlank()) {
            context.getSource().sendFailure(Component.literal("You need to add the rest of the Tensura subcommand after the offline player name."));
            return 0;
        }

        var resolved = OfflinePlayerRegistry.resolve(context.getSource().getServer(), offlineTarget);
        if (resolved.isEmpty()) {
            context.getSource().sendFailure(Component.literal("Unknown offline player: " + offlineTarget));
            return 0;
        }

        var target = resolved.get();
        // Online players are refused so the command is not deferred for someone who could be
        // targeted directly.
        if (target.online()) {
            context.getSource().sendFailure(Component.literal("That player is online right now — use the normal Tensura command directly.").withStyle(ChatFormatting.YELLOW));
            return 0;
        }

        // The template keeps a "{player}" placeholder in place of the name, and tail is trimmed.
        // For example, branch "reset" with tail " race " gives "tensura reset {player} race".
        String commandTemplate = "tensura " + branch + " {player} " + tail.trim();
        // The text name of whoever ran the command is stored with the entry.
        String queuedBy = context.getSource().getTextName();
        QueuedCommandStore.enqueue(target.uuid(), target.name(), commandTemplate, queuedBy);
        // Filling in the placeholder here only affects the feedback message; the stored template
        // keeps "{player}". Passing true also sends the feedback to other operators.
        context.getSource().sendSuccess(() -> Component.literal("Queued " + commandTemplate.replace("{player}", target.name()) + " for offline player " + target.name() + ".").withStyle(ChatFormatting.GREEN), true);
        return 1;
    }

    /**
     * Unlike queue, listing does not refuse online players, so entries can be shown for anyone the
     * registry resolves. The result is the number of entries, or 0 when there are none.
     */
    private static int listQueued(CommandContext<CommandSourceStack> context, String offlineTarget) {
        var resolved = OfflinePlayerRegistry.resolve(context.getSource().getServer(), offlineTarget);
        if (resolved.isEmpty()) {
            context.getSource().sendFailure(Component.literal("Unknown offline player: " + offlineTarget));
            return 0;
        }

        var entries = QueuedCommandStore.list(resolved.get().uuid());
        if (entries.isEmpty()) {
            context.getSource().sendFailure(Component.literal("No queued Tensura commands for " + resolved.get().name() + "."));
            return 0;
        }

        context.getSource().sendSuccess(() -> Component.literal("Queued Tensura command(s) for " + resolved.get().name() + ":"), false);
        // Each entry is sent as its own chat line.
        entries.forEach(entry -> context.getSource().sendSuccess(() -> Component.literal("- " + entry.describe()), false));
        return entries.size();
    }

    /**
     * Returns the number removed, and reports success even when that number is 0.
     */
    private static int clearQueued(CommandContext<CommandSourceStack> context, String offlineTarget) {
        var resolved = OfflinePlayerRegistry.resolve(context.getSource().getServer(), offlineTarget);
        if (resolved.isEmpty()) {
            context.getSource().sendFailure(Component.literal("Unknown offline player: " + offlineTarget));
            return 0;
        }

        int removed = QueuedCommandStore.clear(resolved.get().uuid());
        context.getSource().sendSuccess(() -> Component.literal("Cleared " + removed + " queued Tensura command(s) for " + resolved.get().name() + "."), true);
        return removed;
    }

    /**
     * Shared guard for every get leaf. It runs the name lookup, the online check, the playerdata
     * read and the hasAnyTensuraData check in that order, and the first failure returns 0. Only
     * when all pass does the action run, and its return value becomes the command result.
     */
    private static int withOfflineData(CommandContext<CommandSourceStack> context, OfflineDataAction action) {
        String offlineTarget = StringArgumentType.getString(context, "offlineTarget");
        var resolved = OfflinePlayerRegistry.resolve(context.getSource().getServer(), offlineTarget);
        if (resolved.isEmpty()) {
            context.getSource().sendFailure(Component.literal("Unknown offline player: " + offlineTarget));
            return 0;
        }

        var target = resolved.get();
        if (target.online()) {
            context.getSource().sendFailure(Component.literal("That player is online right now — use the normal Tensura get command directly.").withStyle(ChatFormatting.YELLOW));
            return 0;
        }

        // The read is keyed by the resolved uuid, not by the typed name.
        Optional<OfflineTensuraDataReader.OfflinePlayerData> data = OfflineTensuraDataReader.read(context.getSource().getServer(), target.uuid());
        if (data.isEmpty()) {
            context.getSource().sendFailure(Component.literal("No playerdata file found for " + target.name() + "."));
            return 0;
        }
        // A playerdata file can exist without Tensura data, so this case gets its own message,
        // separate from a missing file.
        if (!data.get().hasAnyTensuraData()) {
            context.getSource().sendFailure(Component.literal(target.name() + " has no saved Tensura capability data in playerdata yet."));
            return 0;
        }

        return action.run(data.get());
    }

    /**
     * Any value type is accepted because string concatenation converts it; a null value prints as
     * "null". The result is always 1.
     */
    private static int sendValue(CommandContext<CommandSourceStack> context, String label, Object value) {
        context.getSource().sendSuccess(() -> Component.literal(targetName(context) + " " + label + ": " + value).withStyle(ChatFormatting.AQUA), false);
        return 1;
    }

    /**
     * Returns the name exactly as typed, not the resolved stored name, so messages echo the
     * caller's spelling.
     */
    private static String targetName(CommandContext<CommandSourceStack> context) {
        return StringArgumentType.getString(context, "offlineTarget");
    }

    /**
     * Lowercases the partial input before asking the registry. It then drops any name whose player
     * is currently in the player list, so only offline names are suggested.
     */
    private static CompletableFuture<Suggestions> suggestOfflineTargets(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        String remaining = builder.getRemaining().toLowerCase(Locale.ROOT);
        for (String name : OfflinePlayerRegistry.suggest(remaining)) {
            if (context.getSource().getServer().getPlayerList().getPlayerByName(name) == null) {
                builder.suggest(name);
            }
        }
        return builder.buildFuture();
    }

    /**
     * Lets each get leaf hand withOfflineData a lambda that turns the read data into a command
     * result.
     */
    @FunctionalInterface
    private interface OfflineDataAction {
        int run(OfflineTensuraDataReader.OfflinePlayerData data);
    }
}
