// Stand-in for Minecraft's MinecraftServer: the integrated server with its levels, players and commands.
package net.minecraft.server;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer {
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();

    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        // Holds only the overworld; Minecraft also loads the other dimensions of the world.
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD, new DimensionDataStorage(worldDir.resolve("data"))));
        File entities = worldDir.resolve("entities.dat").toFile();
        try {
            // Restores entities from one entities.dat file, where Minecraft keeps them in
            // per-region entity storage.
            if (entities.exists()) m_129783_().loadEntities(NbtIo.m_128937_(entities).m_128437_("Entities", 10));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ServerLevel m_129783_() { return levels.get(Level.OVERWORLD); }
    public Iterable<ServerLevel> m_129785_() { return levels.values(); }
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    public Path m_129843_(LevelResource resource) { return worldDir.resolve(resource.id()); }
    public PlayerList m_6846_() { return playerList; }
    public PlayerList getPlayerList() { return playerList; }
    public Commands m_129892_() { return commands; }
    public CommandSourceStack m_129893_() { return new CommandSourceStack(null, 4, this); }

    /** One server tick, in the order STANDIN.md gives. */
    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : m_129785_()) level.tick();
        for (ServerPlayer p : playerList.m_11314_()) {
            p.f_8906_.tickFloating();
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
            if (p.f_36096_ != null && !p.f_36096_.stillValid(p)) p.m_6915_();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /** Writes dirty saved data and every online player's data. */
    public void saveAll() {
        for (ServerLevel level : m_129785_()) level.m_8895_().save();
        playerList.saveAll();
        CompoundTag root = new CompoundTag();
        root.m_128365_("Entities", m_129783_().saveEntities());
        try {
            NbtIo.writeCompressed(root, worldDir.resolve("entities.dat").toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
