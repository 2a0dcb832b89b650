// Starts the stand-in game with the mod loaded and reads console verbs from standard input (see STANDIN.md).
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

public final class Main {
    private Main() {}

    /** The one argument is the game folder, run/ by default. */
    public static void main(String[] args) throws IOException {
        Game game = Game.start(Path.of(args.length > 0 ? args[0] : "run"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !game.stopped(); line = in.readLine()) game.run(line);
        game.run("stop");
    }
}
