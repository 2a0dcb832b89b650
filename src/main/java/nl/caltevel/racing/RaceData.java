/*
 * Keeps race courses, keyed by id, in world save data under one name. get fetches or creates the
 * instance, passing load and the no-argument constructor. put and remove change the map and then
 * call m_77762_. load and m_7176_ convert between the map and a Courses list of tags, each course
 * holding its own list of checkpoints.
 */
package nl.caltevel.racing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class RaceData extends SavedData {
    private static final String NAME = "caltevel_racing_courses";
    /**
     * LinkedHashMap keeps insertion order for all() and for saving; putting an existing id
     * replaces that course but keeps its place.
     */
    private final LinkedHashMap<String, Course> courses = new LinkedHashMap<>();

    public static RaceData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(RaceData::load, RaceData::new, NAME);
    }

    /**
     * A read-only view, so it reflects later put and remove calls.
     */
    public Collection<Course> all() { return Collections.unmodifiableCollection(courses.values()); }
    public Course get(String id) { return courses.get(id); }

    public void put(Course course) {
        courses.put(course.id(), course);
        m_77762_();
    }

    public void remove(String id) {
        // m_77762_ is called only when an entry was actually removed.
        if (courses.remove(id) != null) m_77762_();
    }

    public static RaceData load(CompoundTag root) {
        RaceData data = new RaceData();
        ListTag list = root.m_128437_("Courses", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.m_128728_(i);
            List<BlockPos> points = new ArrayList<>();
            List<Float> yaws = new ArrayList<>();
            ListTag cps = c.m_128437_("Checkpoints", 10);
            for (int j = 0; j < cps.size(); j++) {
                CompoundTag p = cps.m_128728_(j);
                points.add(new BlockPos(p.m_128451_("X"), p.m_128451_("Y"), p.m_128451_("Z")));
                // A checkpoint without a stored Yaw reads back as NaN, which matches the save
                // side, where Yaw is written only for finite values.
                yaws.add(p.m_128425_("Yaw", 5) ? p.m_128457_("Yaw") : Float.NaN);
            }
            // Courses with fewer than two checkpoints are dropped on load, and a repeated Id
            // overwrites the earlier course.
            if (points.size() >= 2) {
                data.courses.put(c.m_128461_("Id"), new Course(c.m_128461_("Id"), c.m_128461_("Name"), c.m_128342_("Owner"),
                        c.m_128461_("Dimension"), c.m_128471_("Circuit"), points, yaws));
            }
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag root) {
        ListTag list = new ListTag();
        for (Course course : courses.values()) {
            CompoundTag c = new CompoundTag();
            c.m_128359_("Id", course.id());
            c.m_128359_("Name", course.name());
            c.m_128362_("Owner", course.owner());
            c.m_128359_("Dimension", course.dimension());
            c.m_128379_("Circuit", course.circuit());
            ListTag cps = new ListTag();
            for (int i = 0; i < course.checkpoints().size(); i++) {
                BlockPos pos = course.checkpoints().get(i);
                CompoundTag p = new CompoundTag();
                p.m_128405_("X", pos.m_123341_());
                p.m_128405_("Y", pos.m_123342_());
                p.m_128405_("Z", pos.m_123343_());
                float yaw = course.yawAt(i);
                if (Float.isFinite(yaw)) p.m_128350_("Yaw", yaw);
                cps.add(p);
            }
            c.m_128365_("Checkpoints", cps);
            list.add(c);
        }
        root.m_128365_("Courses", list);
        return root;
    }

    public record Course(String id, String name, UUID owner, String dimension, boolean circuit,
                         List<BlockPos> checkpoints, List<Float> checkpointYaws) {
        public Course {
            // The checkpoints are copied, so later changes to the caller's list do not reach the
            // course.
            checkpoints = List.copyOf(checkpoints);
            List<Float> normalized = new ArrayList<>(checkpoints.size());
            // Yaws are padded or cut to the checkpoint count, so three checkpoints with yaws [90]
            // give [90, NaN, NaN]; List.copyOf then throws if any yaw is null.
            for (int i = 0; i < checkpoints.size(); i++) normalized.add(i < checkpointYaws.size() ? checkpointYaws.get(i) : Float.NaN);
            checkpointYaws = List.copyOf(normalized);
        }

        public Course(String id, String name, UUID owner, String dimension, boolean circuit, List<BlockPos> checkpoints) {
            this(id, name, owner, dimension, circuit, checkpoints, Collections.nCopies(checkpoints.size(), Float.NaN));
        }

        /**
         * An index out of range gives NaN rather than throwing.
         */
        public float yawAt(int index) {
            return index >= 0 && index < checkpointYaws.size() ? checkpointYaws.get(index) : Float.NaN;
        }
    }
}
