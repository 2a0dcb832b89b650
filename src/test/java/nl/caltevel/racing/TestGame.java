package nl.caltevel.racing;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;

/**
 * Starts the stand-in game with the mod in a class loader of its own, so that every start is a fresh
 * game, as a new process would be, and drives it with the console verbs.
 */
final class TestGame implements AutoCloseable {
    private final URLClassLoader loader;
    private final Object game;
    private final Method run;

    TestGame(Path dir) {
        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (entry.contains("test-classes")) continue;
            try {
                urls.add(new File(entry).toURI().toURL());
            } catch (MalformedURLException e) {
                throw new IllegalStateException(e);
            }
        }
        loader = new URLClassLoader(urls.toArray(URL[]::new), ClassLoader.getPlatformClassLoader());
        try {
            Class<?> type = loader.loadClass("standin.Game");
            game = type.getMethod("start", Path.class).invoke(null, dir);
            run = type.getMethod("run", String.class);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes a saved player file with these Race Tokens, read back when the player logs in. */
    static void savedTokens(Path dir, String name, int tokens) {
        CompoundTag forge = new CompoundTag();
        forge.m_128405_("GZRaceTokens", tokens);
        CompoundTag root = new CompoundTag();
        root.m_128365_("ForgeData", forge);
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        try {
            NbtIo.writeCompressed(root, dir.resolve("world/playerdata/" + id + ".dat").toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Writes a config file (caltevel-racing or caltevel-racing-mechanics) that the next start reads; values it leaves out get their defaults. */
    static void config(Path dir, String name, String toml) {
        try {
            Files.createDirectories(dir.resolve("config"));
            Files.writeString(dir.resolve("config/" + name + ".toml"), toml);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The persistent data line of the player or entity, as the player and entity verbs print it. */
    String data(String verb) {
        return run(verb).stream().filter(l -> l.startsWith("data ")).findFirst().orElseThrow();
    }

    /** Summons an entity (e.g. "car caltevel_racing:nightshade automobility:street automobility:diamond 3 64 0") and returns its id. */
    String summon(String what) {
        return run("summon " + what).get(0).replaceAll(".*#(\\d+) .*", "$1");
    }

    /** The id of the first entity whose line in the entities list contains the text. */
    String idOf(String text) {
        return run("entities").stream().filter(l -> l.contains(text)).findFirst().orElseThrow().replaceAll(".*#(\\d+) .*", "$1");
    }

    /** Clicks the middle of the open screen's widget with this label, as the screen verb lists it. */
    List<String> clickWidget(String label) {
        String prefix = "widget " + label + " at ";
        String line = run("screen").stream().filter(l -> l.startsWith(prefix)).findFirst().orElseThrow(() -> new AssertionError("No widget " + label));
        String[] w = line.substring(prefix.length()).split(" ");
        return run("click " + (Integer.parseInt(w[0]) + Integer.parseInt(w[3]) / 2) + " " + (Integer.parseInt(w[1]) + Integer.parseInt(w[4]) / 2));
    }

    /** Where the screen drew this text: the x and y of its top left corner. */
    int[] textAt(String text) {
        String prefix = "text \"" + text + "\" at ";
        String line = run("screen").stream().filter(l -> l.startsWith(prefix)).findFirst().orElseThrow(() -> new AssertionError("No text " + text));
        String[] xy = line.substring(prefix.length()).split(" ");
        return new int[]{Integer.parseInt(xy[0]), Integer.parseInt(xy[1])};
    }

    /** Clicks the middle of the drawn text (6 by 8 pixels a character). */
    List<String> clickText(String text) {
        int[] at = textAt(text);
        return run("click " + (at[0] + text.length() * 3) + " " + (at[1] + 4));
    }

    /** Builds and saves a three-gate course (0 64 0, 10 64 0, 20 64 10) named "BUILDER Loop" and returns its id. */
    String buildCourse(String builder, boolean circuit) {
        run("action " + builder + " new", "useon " + builder + " 0 63 0", "useon " + builder + " 10 63 0", "useon " + builder + " 20 63 10");
        if (circuit) run("action " + builder + " togglecircuit");
        List<String> out = run("action " + builder + " save:" + builder + " Loop");
        for (String line : out) {
            Matcher m = Pattern.compile("CourseView\\[id=([^,]+), name=" + builder + " Loop").matcher(line);
            if (m.find()) return m.group(1);
        }
        throw new AssertionError("No course saved: " + out);
    }

    /** Runs each line and returns everything they printed. */
    @SuppressWarnings("unchecked")
    List<String> run(String... lines) {
        List<String> out = new ArrayList<>();
        for (String line : lines) {
            try {
                out.addAll((List<String>) run.invoke(game, line));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return out;
    }

    @Override public void close() {
        run("stop");
        try {
            loader.close();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
