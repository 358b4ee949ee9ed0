// Stand-in for Minecraft's Player: a profile, and the messages the player receives (logged with the name).
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import java.util.UUID;

import net.minecraft.network.chat.Component;

import org.slf4j.Logger;

public class Player {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final GameProfile gameProfile;

    public Player(GameProfile gameProfile) {
        this.gameProfile = gameProfile;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    public UUID getUUID() {
        return gameProfile.getId();
    }

    public void sendSystemMessage(Component message) {
        LOGGER.info("[to {}] {}", gameProfile.getName(), message.getString());
    }
}
