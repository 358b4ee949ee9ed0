/*
 * Wires the mod into server events on the NeoForge game bus. On server start it loads the offline
 * player registry and the queued command store; on command registration it adds the offline
 * command tree. On each login it records the player and runs their queued commands.
 */
package dev.ben.toc;

import com.mojang.logging.LogUtils;

import dev.ben.toc.command.OfflineTensuraCommandBridge;
import dev.ben.toc.queue.QueuedCommandStore;
import dev.ben.toc.util.OfflinePlayerRegistry;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;

import org.slf4j.Logger;

@Mod(TensuraOfflineCommandsMod.MOD_ID)
public final class TensuraOfflineCommandsMod {
    public static final String MOD_ID = "tensuraofflinecommands";
    public static final Logger LOGGER = LogUtils.getLogger();

    public TensuraOfflineCommandsMod(IEventBus modBus) {
        // Listeners go on the global NeoForge bus, not modBus, because server start, command
        // registration and login events are posted there.
        NeoForge.EVENT_BUS.register(this);
    }

    @SubscribeEvent
    public void onServerStarted(ServerStartedEvent event) {
        OfflinePlayerRegistry.load(event.getServer());
        QueuedCommandStore.load(event.getServer());
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        OfflineTensuraCommandBridge.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only ServerPlayer instances are handled, so non-server player entities fire neither
        // call.
        if (event.getEntity() instanceof ServerPlayer player) {
            OfflinePlayerRegistry.record(player);
            QueuedCommandStore.executeFor(player);
        }
    }
}
