// Stand-in for Minecraft's dedicated server: a server folder with its world, players and commands.
package net.minecraft.server;

import com.mojang.logging.LogUtils;

import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;

public class MinecraftServer {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Path serverDirectory;
    private final PlayerList playerList = new PlayerList();
    private final Commands commands = new Commands();

    public MinecraftServer(Path serverDirectory) {
        this.serverDirectory = serverDirectory;
    }

    public Path getServerDirectory() {
        return serverDirectory;
    }

    public Path getWorldPath(LevelResource resource) {
        // The real server takes the world folder's name from level-name in server.properties,
        // while this stub always uses "world".
        return serverDirectory.resolve("world").resolve(resource.getId());
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    /** The console: its replies go to the log. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, "Server", 4, message -> LOGGER.info(message.getString()));
    }
}
