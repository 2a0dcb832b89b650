// Stand-in for Forge's ForgeConfigSpec: commented, sectioned values with ranges, bound to a TOML file through night-config.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> sectionComments;
    private CommentedConfig config;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
        this.values = values;
        this.sectionComments = sectionComments;
        values.forEach(v -> v.spec = this);
    }

    /** Reads the file, writing it with defaults and comments when it is missing, and resetting missing or invalid values. */
    public void load(Path file) {
        try {
            Files.createDirectories(file.getParent());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        boolean exists = Files.exists(file);
        CommentedFileConfig fileConfig = CommentedFileConfig.builder(file, TomlFormat.instance()).preserveInsertionOrder().build();
        if (exists) fileConfig.load();
        boolean changed = !exists;
        // Only defined values are checked, so keys in the file that no value defines are kept,
        // whereas Forge's correction removes them.
        for (ConfigValue<?> v : values) {
            if (!v.valid.test(fileConfig.get(v.path))) {
                fileConfig.set(v.path, v.def);
                changed = true;
            }
            if (v.comment != null) fileConfig.setComment(v.path, v.comment);
        }
        sectionComments.forEach(fileConfig::setComment);
        if (changed) fileConfig.save();
        // The file is closed once read, so edits made to it while the game runs are not seen,
        // whereas Forge's config handling watches its files and reloads them.
        fileConfig.close();
        config = fileConfig;
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
        private final List<String> path = new ArrayList<>();
        private String comment;

        public Builder comment(String comment) { this.comment = comment; return this; }

        public Builder push(String section) {
            path.add(section);
            if (comment != null) sectionComments.put(List.copyOf(path), comment);
            comment = null;
            return this;
        }

        public Builder pop() { path.remove(path.size() - 1); return this; }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }

        private List<String> at(String name) {
            List<String> p = new ArrayList<>(path);
            p.add(name);
            return List.copyOf(p);
        }

        private String withRange(String range) { return comment == null ? range : comment + "\n" + range; }

        public BooleanValue define(String name, boolean def) {
            return add(new BooleanValue(at(name), def, comment, o -> o instanceof Boolean));
        }

        public IntValue defineInRange(String name, int def, int min, int max) {
            return add(new IntValue(at(name), def, withRange("Range: " + min + " ~ " + max),
                    o -> (o instanceof Integer || o instanceof Long) && ((Number) o).longValue() >= min && ((Number) o).longValue() <= max));
        }

        public DoubleValue defineInRange(String name, double def, double min, double max) {
            return add(new DoubleValue(at(name), def, withRange("Range: " + min + " ~ " + max),
                    o -> o instanceof Number n && n.doubleValue() >= min && n.doubleValue() <= max));
        }

        public ForgeConfigSpec build() { return new ForgeConfigSpec(List.copyOf(values), Map.copyOf(sectionComments)); }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T def;
        private final String comment;
        private final Predicate<Object> valid;
        private final Function<Object, T> convert;
        private ForgeConfigSpec spec;

        ConfigValue(List<String> path, T def, String comment, Predicate<Object> valid, Function<Object, T> convert) {
            this.path = path;
            this.def = def;
            this.comment = comment;
            this.valid = valid;
            this.convert = convert;
        }

        public List<String> getPath() { return path; }
        public T getDefault() { return def; }

        @Override public T get() {
            if (spec == null || spec.config == null) throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            return convert.apply(spec.config.get(path));
        }

        public void set(T value) {
            if (spec == null || spec.config == null) throw new IllegalStateException("Cannot set config value before config is loaded: " + path);
            spec.config.set(path, value);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean def, String comment, Predicate<Object> valid) { super(path, def, comment, valid, o -> (Boolean) o); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int def, String comment, Predicate<Object> valid) { super(path, def, comment, valid, o -> ((Number) o).intValue()); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double def, String comment, Predicate<Object> valid) { super(path, def, comment, valid, o -> ((Number) o).doubleValue()); }
    }
}
