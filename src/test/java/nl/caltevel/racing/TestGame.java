package nl.caltevel.racing;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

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
