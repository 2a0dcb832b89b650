// The stand-in game's console output: every line the game prints, kept for tests to read back.
package standin;

import java.util.ArrayList;
import java.util.List;

public final class Output {
    private static final List<String> LINES = new ArrayList<>();

    private Output() {}

    public static synchronized void println(String line) {
        LINES.add(line);
        System.out.println(line);
    }

    /** Every line printed since the last call, then forgets them. */
    public static synchronized List<String> take() {
        List<String> lines = List.copyOf(LINES);
        LINES.clear();
        return lines;
    }
}
