// Stand-in for Minecraft's DimensionDataStorage: named SavedData read from and written to <name>.dat files.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path dir;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dir) { this.dir = dir; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> factory, String name) {
        SavedData cached = cache.get(name);
        if (cached != null) return (T) cached;
        File file = dir.resolve(name + ".dat").toFile();
        T data;
        try {
            // Reads the file as it is, without Minecraft's upgrade step for data from older
            // versions.
            data = file.exists() ? load.apply(NbtIo.m_128937_(file).m_128469_("data")) : factory.get();
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read saved data " + file, e);
        }
        cache.put(name, data);
        return data;
    }

    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", data.m_7176_(new CompoundTag()));
            // A fixed data version, where Minecraft writes the running game's version.
            root.m_128405_("DataVersion", 3465);
            try {
                NbtIo.writeCompressed(root, dir.resolve(name + ".dat").toFile());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            data.setDirty(false);
        });
    }
}
