// Stand-in for the dedicated server's start with NeoForge's loader: builds the mod class named in args[1]
// by its (IEventBus) constructor, starts a server for the folder args[0], posts the events the server
// posts, then reads console lines until "stop" or the end of input.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.slf4j.Logger;

public final class Main {
    private static final Logger LOGGER = LogUtils.getLogger();

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        // The real NeoForge loader finds @Mod classes itself. Here args[1] names the mod class,
        // and it gets a new bus that nothing else posts to.
        Class.forName(args[1]).getConstructor(IEventBus.class).newInstance(BusBuilder.builder().build());
        MinecraftServer server = new MinecraftServer(Path.of(args[0]));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        LOGGER.info("Server started in {}", server.getServerDirectory().toAbsolutePath());

        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line = console.readLine(); line != null && !line.equals("stop"); line = console.readLine()) {
            String[] words = line.split(" ");
            if (line.endsWith("\t")) {
                String typed = line.substring(0, line.length() - 1);
                LOGGER.info("Completions: {}", server.getCommands().getDispatcher().getCompletionSuggestions(typed, server.createCommandSourceStack()));
            } else if (words.length == 3 && words[0].equals("login")) {
                // A real server adds players only through network logins, but this stub lets the
                // console line "login <name> <uuid>" join one.
                server.getPlayerList().placeNewPlayer(new ServerPlayer(new GameProfile(UUID.fromString(words[2]), words[1])));
            } else if (words.length == 2 && words[0].equals("logout")) {
                server.getPlayerList().remove(server.getPlayerList().getPlayerByName(words[1]));
            } else {
                server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line);
            }
        }
        // Unlike the real stop command, ending the loop saves nothing.
        LOGGER.info("Stopping server");
    }
}
