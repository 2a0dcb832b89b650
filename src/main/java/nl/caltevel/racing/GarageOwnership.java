/*
 * Keeps a world-saved map from vehicle UUID strings to owner UUID strings, used to decide whether
 * a player may store or claim a vehicle. The first time get returns an instance, it indexes the
 * GZRaceGarage entries of every saved player file and of every online player. Each garage id and
 * entity UUID is recorded against that player. An id seen for two different players becomes
 * "conflict", which matches no player. mayStore and claim combine this map with tags on the
 * vehicle itself.
 */
package nl.caltevel.racing;

import io.github.foundationgames.automobility.entity.AutomobileEntity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "caltevel_racing")
public final class GarageOwnership extends SavedData {
    public static final String OWNER = "GZGarageOwner";
    public static final String ID = "GZGarageVehicleId";

    /**
     * Keys are vehicle UUID strings; values are owner UUID strings or "conflict".
     */
    private final CompoundTag owners = new CompoundTag();
    /**
     * Not written by the save method, so every newly loaded instance scans again.
     */
    private boolean scanned;

    public static GarageOwnership load(CompoundTag tag) {
        GarageOwnership data = new GarageOwnership();
        data.owners.m_128391_(tag.m_128469_("Owners"));
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Saved under "Owners", the same key load reads back.
        tag.m_128365_("Owners", owners.m_6426_());
        return tag;
    }

    public static GarageOwnership get(MinecraftServer server) {
        GarageOwnership data = server.m_129783_().m_8895_().m_164861_(
                GarageOwnership::load, GarageOwnership::new, "caltevel_garage_ownership");
        if (!data.scanned) {
            // Index garages of all saved players once, so existing vehicles get an owner
            Path dir = server.m_129843_(LevelResource.f_78176_);
            // Only files whose name before ".dat" parses as a UUID are indexed; other names are
            // skipped. Any read failure aborts get with IllegalStateException instead of returning
            // a partly built index.
            if (Files.isDirectory(dir)) try (Stream<Path> files = Files.list(dir)) {
                for (Path file : files.filter(p -> p.getFileName().toString().endsWith(".dat")).toList()) {
                    String name = file.getFileName().toString();
                    UUID owner;
                    try { owner = UUID.fromString(name.substring(0, name.length() - 4)); }
                    catch (IllegalArgumentException ignored) { continue; }
                    CompoundTag root = NbtIo.m_128937_(file.toFile());
                    data.index(owner, root.m_128469_("ForgeData"));
                }
            } catch (IOException ex) {
                throw new IllegalStateException("Cannot safely migrate existing garage ownership", ex);
            }
            // Online players are indexed after the files. Entries that repeat the file data change
            // nothing, while a different owner turns the entry into "conflict".
            for (ServerPlayer player : server.m_6846_().m_11314_()) data.index(player.m_20148_(), player.getPersistentData());
            // Set only after both passes complete.
            data.scanned = true;
        }
        return data;
    }

    /**
     * Reads compound entries (list type 10). Each entry's ID and EntityUUID are both recorded when
     * present.
     */
    private void index(UUID owner, CompoundTag player) {
        ListTag entries = player.m_128437_("GZRaceGarage", 10);
        for (int i = 0; i < entries.size(); i++) {
            CompoundTag e = entries.m_128728_(i);
            if (e.m_128403_(ID)) record(e.m_128342_(ID), owner);
            if (e.m_128403_("EntityUUID")) record(e.m_128342_("EntityUUID"), owner);
        }
    }

    /**
     * The first owner wins. A later different owner turns the value into "conflict", and since
     * "conflict" never equals an owner's UUID string, it stays that way and denies everyone in
     * mayStore.
     */
    private void record(UUID id, UUID owner) {
        String key = id.toString(), value = owner.toString();
        if (!owners.m_128441_(key)) {
            owners.m_128359_(key, value);
            m_77762_();
        } else if (!owners.m_128461_(key).equals(value)) {
            owners.m_128359_(key, "conflict");
            m_77762_();
        }
    }

    /**
     * Checks three sources: the car's OWNER tag, the map entry for the car's entity UUID, and the
     * map entry for its stored garage ID. Any non-empty value other than the player's UUID denies;
     * a car with no owner anywhere passes.
     */
    public static boolean mayStore(ServerPlayer player, AutomobileEntity car) {
        GarageOwnership data = get(player.f_8924_);
        String expected = player.m_20148_().toString();
        for (String owner : new String[]{car.getPersistentData().m_128461_(OWNER),
                data.owners.m_128461_(car.m_20148_().toString()),
                car.getPersistentData().m_128403_(ID) ? data.owners.m_128461_(car.getPersistentData().m_128342_(ID).toString()) : ""}) if (!owner.isEmpty() && !owner.equals(expected)) return false;
        return true;
    }

    public static boolean claim(ServerPlayer player, AutomobileEntity car, UUID id) {
        GarageOwnership data = get(player.f_8924_);
        String owner = data.owners.m_128461_(id.toString());
        // Also rejects a garage id already owned by someone else, before recording both ids and
        // tagging the car.
        if ((!owner.isEmpty() && !owner.equals(player.m_20148_().toString())) || !mayStore(player, car)) return false;
        data.record(id, player.m_20148_());
        data.record(car.m_20148_(), player.m_20148_());
        car.getPersistentData().m_128359_(OWNER, player.m_20148_().toString());
        car.getPersistentData().m_128362_(ID, id);
        return true;
    }

    @SubscribeEvent
    public static void cloned(PlayerEvent.Clone event) {
        CompoundTag old = event.getOriginal().getPersistentData(), next = event.getEntity().getPersistentData();
        for (String key : new String[]{"GZRaceGarage", "GZRaceSelectedVehicle", "GZRaceTokens"})
            if (old.m_128441_(key)) next.m_128365_(key, old.m_128423_(key).m_6426_());
    }
}
