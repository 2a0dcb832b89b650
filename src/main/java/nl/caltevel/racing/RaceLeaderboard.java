/*
 * Keeps per-player race statistics in a map keyed by UUID and stores it as server saved data under
 * one fixed name. finish folds one race result into a player's record, and top ranks the records
 * for display. load and m_7176_ convert the map to and from a list of compound tags under
 * "Entries", using the same six keys. Every finish call ends with m_77762_, right after the map
 * changes.
 */
package nl.caltevel.racing;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class RaceLeaderboard extends SavedData {
    private static final String NAME = "caltevel_racing_leaderboard";
    /**
     * Holds one record per player UUID; each finish replaces that player's record instead of
     * adding a second one.
     */
    private final Map<UUID, Entry> entries = new HashMap<>();

    public record Entry(UUID uuid, String name, int wins, int podiums, int races, int points) {}

    public static RaceLeaderboard get(MinecraftServer server) {
        // load is used for data that already exists, and the no-argument constructor for a new
        // empty board, both under NAME.
        return server.m_129783_().m_8895_().m_164861_(RaceLeaderboard::load, RaceLeaderboard::new, NAME);
    }

    public void finish(UUID uuid, String name, int place) {
        // A first-time racer starts from an all-zero record. The name passed in always replaces
        // the stored one.
        Entry old = entries.getOrDefault(uuid, new Entry(uuid, name, 0, 0, 0, 0));
        int wins = old.wins() + (place == 1 ? 1 : 0);
        // A win also counts as a podium, so first place adds 1 to both wins and podiums.
        int podiums = old.podiums() + (place <= 3 ? 1 : 0);
        // Points come from config for places 1, 2 and 3, and any other place gets the finish
        // value. Example: place 2 adds LEADERBOARD_SECOND and place 5 adds LEADERBOARD_FINISH.
        int pointsAwarded = place == 1 ? RacingConfig.LEADERBOARD_FIRST.get() : place == 2 ? RacingConfig.LEADERBOARD_SECOND.get() : place == 3 ? RacingConfig.LEADERBOARD_THIRD.get() : RacingConfig.LEADERBOARD_FINISH.get();
        entries.put(uuid, new Entry(uuid, name, wins, podiums, old.races() + 1, old.points() + pointsAwarded));
        m_77762_();
    }

    public List<Entry> top(int limit) {
        // Sorts by wins, then points, then podiums, all descending, then by name ignoring case;
        // races plays no part. Example: 3 wins and 10 points ranks above 3 wins and 8 points. A
        // limit above the map size returns every entry.
        return entries.values().stream().sorted(Comparator.comparingInt(Entry::wins).reversed()
                .thenComparing(Comparator.comparingInt(Entry::points).reversed())
                .thenComparing(Comparator.comparingInt(Entry::podiums).reversed())
                .thenComparing(Entry::name, String.CASE_INSENSITIVE_ORDER)).limit(limit).toList();
    }

    public static RaceLeaderboard load(CompoundTag tag) {
        RaceLeaderboard data = new RaceLeaderboard();
        // 10 = compound tag type
        ListTag list = tag.m_128437_("Entries", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entryTag = list.m_128728_(i);
            UUID id = entryTag.m_128342_("UUID");
            // A later duplicate UUID in the list overwrites an earlier one in the map.
            data.entries.put(id, new Entry(id, entryTag.m_128461_("Name"), entryTag.m_128451_("Wins"),
                    entryTag.m_128451_("Podiums"), entryTag.m_128451_("Races"), entryTag.m_128451_("Points")));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Entry entry : entries.values()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128362_("UUID", entry.uuid());
            entryTag.m_128359_("Name", entry.name());
            entryTag.m_128405_("Wins", entry.wins());
            entryTag.m_128405_("Podiums", entry.podiums());
            entryTag.m_128405_("Races", entry.races());
            entryTag.m_128405_("Points", entry.points());
            list.add(entryTag);
        }
        tag.m_128365_("Entries", list);
        return tag;
    }
}
