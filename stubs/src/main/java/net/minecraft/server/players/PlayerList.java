// Stand-in for Minecraft's PlayerList: logging players in and out, finding them, and their playerdata files.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private UUID local;

    public PlayerList(MinecraftServer server) { this.server = server; }

    /**
     * Returns a copy, unlike Minecraft, which returns its live player list.
     */
    public List<ServerPlayer> m_11314_() { return List.copyOf(players); }

    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        return null;
    }

    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer p : players) if (p.m_20148_().equals(id)) return p;
        return null;
    }

    /** The first player to log in is the one the stand-in client plays as. */
    public boolean isLocal(ServerPlayer p) { return p.m_20148_().equals(local); }

    public ServerPlayer login(String name) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        ServerPlayer p = new ServerPlayer(server, server.m_129783_(), new GameProfile(id, name));
        // Spawns at a fixed point, not at the level's spawn position as in Minecraft.
        p.m_6034_(0.5, 64, 0.5);
        File file = file(id);
        if (file.exists()) {
            try {
                p.m_20258_(NbtIo.m_128937_(file));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        if (local == null) local = id;
        players.add(p);
        server.m_129783_().m_7967_(p);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p));
        return p;
    }

    public void logout(ServerPlayer p) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        save(p);
        players.remove(p);
        p.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        if (p.m_20148_().equals(local)) local = null;
    }

    /** The player dies, dropping what it carried, and a new player takes its place (PlayerEvent.Clone). */
    public ServerPlayer respawn(ServerPlayer old) {
        ServerPlayer p = new ServerPlayer(server, server.m_129783_(), old.m_36316_());
        p.m_6034_(0.5, 64, 0.5);
        // Drops the old player's items here at respawn; in Minecraft they drop when the player
        // dies.
        for (int slot = 0; slot < old.m_150109_().m_6643_(); slot++) old.m_19983_(old.m_150109_().m_8016_(slot));
        old.remove(Entity.RemovalReason.KILLED);
        players.set(players.indexOf(old), p);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(p, old, true));
        server.m_129783_().m_7967_(p);
        return p;
    }

    public void saveAll() { players.forEach(this::save); }

    private void save(ServerPlayer p) {
        try {
            NbtIo.writeCompressed(p.m_20240_(new CompoundTag()), file(p.m_20148_()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private File file(UUID id) { return server.m_129843_(LevelResource.f_78176_).resolve(id + ".dat").toFile(); }
}
