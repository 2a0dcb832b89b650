/*
 * Client-side racing tablet screen: packets from the server are cached in static fields (data,
 * leaders, builderActive), and each open instance turns that cache into widgets in build() and
 * into panels and text in m_88315_. Button actions send plain string actions through
 * RaceNetwork.sendAction. The server's answers come back through applySnapshot and
 * applyLeaderboard, which update the cache and, when this screen is the one shown, clamp the
 * selection indices and rebuild it. All layout is recomputed from the current screen size: a fixed
 * navigation column on the left and a content area on the right. The build and render methods of
 * each page repeat the same offset and grid arithmetic, so text, previews and panels line up with
 * the buttons placed over them.
 */
package nl.caltevel.racing;

import io.github.foundationgames.automobility.item.AutomobilityItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public final class RaceTabletScreen extends Screen {
    /**
     * CREATE has no navigation button of its own; it is reached from HOME or RACES, and nav()
     * lights the RACES button while it is shown.
     */
    private enum Page { HOME, RACES, CREATE, GARAGE, SHOP, LEADERBOARD }

    /**
     * Static, so the last snapshot outlives the screen and is shown straight away when the tablet
     * is reopened; before any packet it holds empty lists and zero tokens.
     */
    private static RaceNetwork.SnapshotPacket data = new RaceNetwork.SnapshotPacket(0, List.of(), List.of(), List.of(), 0, List.of(), false, false, "");
    private static List<RaceNetwork.LeaderView> leaders = List.of();
    /**
     * Mirrors snapshot.building() so that openLoading can start on the builder page while a course
     * is being built.
     */
    private static boolean builderActive;

    private Page page = Page.HOME;
    /**
     * courseIndex and carIndex are positions in the snapshot's course and car lists; shopOffset
     * and lobbyOffset are the first entry shown on their pages.
     */
    private int courseIndex;
    private int carIndex;
    private int shopOffset;
    private int lobbyOffset;
    /**
     * The edit boxes are recreated on every build with fixed or server-supplied values, so any
     * rebuild (page switch, PVP toggle, new snapshot) discards text typed but not yet sent.
     */
    private EditBox name;
    private EditBox buyIn;
    private EditBox laps;
    private EditBox delay;
    /**
     * Local PVP choice, sent only by APPLY; it is overwritten from the joined lobby when a
     * snapshot arrives for its host or when CREATE is opened.
     */
    private boolean pvp;

    public RaceTabletScreen() {
        super(Component.m_237113_("CalteVel Racing"));
    }

    /**
     * Opens a fresh instance using whatever snapshot is cached; it sends no request itself.
     */
    public static void openLoading() {
        RaceTabletScreen screen = new RaceTabletScreen();
        if (builderActive) screen.page = Page.CREATE;
        Minecraft.m_91087_().m_91152_(screen);
    }

    public static boolean courseBuilderActive() {
        return builderActive;
    }

    /**
     * Replaces the cache first, so the open screen's refresh reads the new lists. A snapshot with
     * building set forces the CREATE page. PVP is copied back only for the host, whose APPLY sends
     * it; other players keep their local value.
     */
    public static void applySnapshot(RaceNetwork.SnapshotPacket snapshot) {
        data = snapshot;
        builderActive = snapshot.building();
        if (Minecraft.m_91087_().f_91080_ instanceof RaceTabletScreen screen) {
            if (snapshot.building()) {
                screen.page = Page.CREATE;
            }
            var joined = screen.joinedLobby();
            if (joined != null && joined.host()) {
                screen.pvp = joined.pvp();
            }
            screen.refresh();
        }
    }

    /**
     * Copies the list so later changes to the caller's list cannot alter what is drawn, and
     * switches an open screen to the leaderboard page.
     */
    public static void applyLeaderboard(List<RaceNetwork.LeaderView> views) {
        leaders = List.copyOf(views);
        if (Minecraft.m_91087_().f_91080_ instanceof RaceTabletScreen screen) {
            screen.page = Page.LEADERBOARD;
            screen.refresh();
        }
    }

    @Override protected void m_7856_() { build(); }
    @Override public boolean m_7043_() { return false; }

    /**
     * Panel width is the screen width minus a 20 px margin, kept between 320 and 460: 400 gives
     * 380, 900 gives 460, and 300 gives 320, which is wider than the screen and makes uiX()
     * negative (-10).
     */
    private int uiW() { return Math.min(460, Math.max(320, this.f_96543_ - 20)); }
    private int uiH() { return Math.min(250, Math.max(210, this.f_96544_ - 20)); }
    private int uiX() { return (this.f_96543_ - uiW()) / 2; }
    private int uiY() { return (this.f_96544_ - uiH()) / 2; }
    /**
     * The content area starts right of the navigation column, whose buttons span x+8 to x+70, and
     * of the divider drawn at x+74.
     */
    private int contentX() { return uiX() + 78; }
    private int contentY() { return uiY() + 34; }
    private int contentW() { return uiW() - 86; }
    /**
     * Returns 0 for an empty list, so callers must still check for emptiness before get();
     * otherwise clamp(-1, 5) is 0 and clamp(7, 5) is 4.
     */
    private int clamp(int i, int size) { return size <= 0 ? 0 : Math.max(0, Math.min(size - 1, i)); }
    private void send(String action) { RaceNetwork.sendAction(action); }
    /**
     * Any parse failure, including empty text, letters or a value beyond int range, yields the
     * fallback; negative numbers pass through unchanged.
     */
    private int num(String text, int fallback) { try { return Integer.parseInt(text); } catch (Exception e) { return fallback; } }

    private RaceNetwork.CourseView course() {
        return data.courses().isEmpty() ? null : data.courses().get(clamp(courseIndex, data.courses().size()));
    }

    private RaceNetwork.CourseView courseById(String id) {
        for (var c : data.courses()) if (c.id().equals(id)) return c;
        return null;
    }

    /**
     * Matches the snapshot's joined id against the listed lobbies; null when the player is in none
     * of them.
     */
    private RaceNetwork.LobbyView joinedLobby() {
        for (var l : data.lobbies()) if (l.id().equals(data.joined())) return l;
        return null;
    }

    /**
     * lobbyOffset is capped at size-1, not size-pageSize, so a shrinking list keeps at least one
     * row visible: with the offset at 8, a list that drops to 5 lobbies moves it to 4. The statics
     * may have changed under this instance, hence the clamps before build().
     */
    private void refresh() {
        courseIndex = clamp(courseIndex, data.courses().size());
        carIndex = clamp(carIndex, data.cars().size());
        lobbyOffset = Math.max(0, Math.min(lobbyOffset, Math.max(0, data.lobbies().size() - 1)));
        this.m_169413_();
        build();
    }

    /**
     * Opening CREATE reloads pvp from the joined lobby (false when there is none), dropping any
     * toggle not yet applied. The leaderboard request goes out after the page is built, so the
     * cached list shows until applyLeaderboard answers and rebuilds.
     */
    private void switchPage(Page target) {
        page = target;
        if (target == Page.CREATE) {
            var l = joinedLobby();
            pvp = l != null && l.pvp();
        }
        this.m_169413_();
        build();
        if (target == Page.LEADERBOARD) send("leaderboard");
    }

    /**
     * Every widget is created through button() or field(), and build() creates the full set again
     * each time it runs.
     */
    private FlatButton button(String label, int x, int y, int w, int h, Runnable action) {
        FlatButton b = new FlatButton(x, y, w, h, Component.m_237113_(label), action);
        this.m_142416_(b);
        return b;
    }

    /**
     * Edit boxes are 16 px high; max caps the number of characters and value is the initial text.
     */
    private EditBox field(int x, int y, int w, String value, int max) {
        EditBox e = new EditBox(this.f_96547_, x, y, w, 16, Component.m_237119_());
        e.m_94182_(false); e.m_94202_(0xFFE8F6FF); e.m_94205_(0xFF8FA7B7); e.m_94199_(max); e.m_94144_(value);
        this.m_142416_(e); return e;
    }

    private void build() {
        int x = uiX(), y = uiY(), w = uiW();
        // Five navigation buttons, 21 px high and 28 px apart, starting 39 px below the top edge.
        int nx = x + 8, ny = y + 39, nw = 62;
        nav("HOME", Page.HOME, nx, ny, nw); ny += 28;
        nav("RACES", Page.RACES, nx, ny, nw); ny += 28;
        nav("GARAGE", Page.GARAGE, nx, ny, nw); ny += 28;
        nav("SHOP", Page.SHOP, nx, ny, nw); ny += 28;
        nav("TOP", Page.LEADERBOARD, nx, ny, nw);

        // REFRESH asks for the leaderboard on that page and for a fresh snapshot everywhere else;
        // the LEADERBOARD page adds no widgets of its own.
        button("REFRESH", x + w - 61, y + 7, 53, 17, () -> { if (page == Page.LEADERBOARD) send("leaderboard"); else send("open"); });
        switch (page) {
            case HOME -> buildHome();
            case RACES -> buildRaces();
            case CREATE -> buildCreate();
            case GARAGE -> buildGarage();
            case SHOP -> buildShop();
            case LEADERBOARD -> {}
        }
    }

    private void nav(String label, Page target, int x, int y, int w) {
        FlatButton b = button(label, x, y, w, 21, () -> switchPage(target));
        // The RACES entry also counts as active on CREATE, because CREATE sits under RACES.
        b.activePage = page == target || target == Page.RACES && page == Page.CREATE;
    }

    private void buildHome() {
        int x = contentX(), y = contentY(), w = contentW();
        // Three equal buttons with a 6 px margin and 6 px gaps: a content width of 374 gives bw =
        // 116 at x+6, x+122 and x+238.
        int bw = (w - 24) / 3;
        button("JOIN RACE", x + 6, y + 142, bw, 23, () -> switchPage(Page.RACES));
        button("CREATE", x + 12 + bw, y + 142, bw, 23, () -> switchPage(Page.CREATE));
        button("GARAGE", x + 18 + 2 * bw, y + 142, bw, 23, () -> switchPage(Page.GARAGE));
        // Teleport and leave are only offered while the snapshot names a joined lobby.
        if (!data.joined().isEmpty()) {
            button("TELEPORT", x + 6, y + 172, 78, 21, () -> send("tp"));
            button("LEAVE", x + 90, y + 172, 62, 21, () -> send("leave"));
        }
    }

    private void buildRaces() {
        int x = contentX(), y = contentY(), w = contentW();
        button("CREATE RACE", x + w - 88, y + 3, 80, 20, () -> switchPage(Page.CREATE));
        var joined = joinedLobby();
        // Only two rows fit when the joined-lobby panel takes the lower half at y+108; rows are 34
        // px apart from y+28, so two rows end at y+96.
        int pageSize = joined == null ? 4 : 2;
        // start and end must match renderRaces exactly, or the JOIN buttons drift away from their
        // rows.
        int start = Math.min(lobbyOffset, Math.max(0, data.lobbies().size() - 1));
        int end = Math.min(data.lobbies().size(), start + pageSize);
        int rowY = y + 28;
        for (int i = start; i < end; i++) {
            var l = data.lobbies().get(i);
            String id = l.id();
            // Each lambda captures its own lobby view and id; a started lobby shows RACING and the
            // click does nothing, judged by the snapshot in force when the button was built.
            button(l.started() ? "RACING" : "JOIN", x + w - 55, rowY + 6, 47, 20, () -> {
                if (!l.started()) send("join:" + id);
            });
            rowY += 34;
        }
        if (data.lobbies().size() > pageSize) {
            // The arrows sit below the last row: y + 94 under two rows, y + 162 under four.
            button("<", x + w - 86, y + 26 + pageSize * 34, 24, 18, () -> { lobbyOffset = Math.max(0, lobbyOffset - pageSize); refresh(); });
            // Forward paging stops at size-pageSize so the last page is full: with 7 lobbies and
            // pageSize 4, > moves the offset from 0 to 3, showing rows 3 to 6, and < then returns
            // it to 0.
            button(">", x + w - 56, y + 26 + pageSize * 34, 24, 18, () -> { lobbyOffset = Math.min(Math.max(0, data.lobbies().size() - pageSize), lobbyOffset + pageSize); refresh(); });
        }
        if (joined != null) {
            // Host controls share one row at py+68, inside the joined-lobby panel drawn by
            // renderRaces.
            int py = y + 108;
            if (!joined.started()) button("TELEPORT", x + 8, py + 68, 68, 19, () -> send("tp"));
            button("LEAVE", x + 80, py + 68, 52, 19, () -> send("leave"));
            if (joined.host() && !joined.started()) {
                // delay is shared with buildCreate and always refers to the box from the latest
                // build; APPLY reads it at click time and falls back to 15 when the text does not
                // parse.
                delay = field(x + 138, py + 68, 34, Integer.toString(joined.startDelay()), 4);
                // The toggle only rebuilds locally; the rebuild also resets the delay box to the
                // server's start delay.
                button(pvp ? "PVP ON" : "PVP OFF", x + 176, py + 68, 55, 19, () -> { pvp = !pvp; this.m_169413_(); build(); });
                // Sends "settings:<lobby id>:<delay>:<true|false>".
                button("APPLY", x + 235, py + 68, 48, 19, () -> send("settings:" + joined.id() + ":" + num(delay.m_94155_(), 15) + ":" + pvp));
                button("START", x + w - 69, py + 68, 61, 19, () -> send("start:" + joined.id()));
            }
        }
    }

    /**
     * The left column edits the course being built and picks a saved course; the right column
     * holds either lobby controls for a host or the hosting form.
     */
    private void buildCreate() {
        int x = contentX(), y = contentY();
        button("< RACES", x + 5, y + 3, 55, 18, () -> switchPage(Page.RACES));
        int left = x + 5;
        button("NEW", left, y + 31, 42, 19, () -> send("new"));
        button("UNDO", left + 46, y + 31, 42, 19, () -> send("undo"));
        button(data.circuit() ? "CIRCUIT ON" : "CIRCUIT OFF", left + 92, y + 31, 72, 19, () -> send("togglecircuit"));
        // The name box is reset to "New Race" on every rebuild, including each snapshot that
        // arrives while building.
        name = field(left, y + 57, 112, "New Race", 32);
        button("SAVE", left + 116, y + 56, 48, 19, () -> send("save:" + name.m_94155_()));
        // The course arrows clamp rather than wrap, so they do nothing at either end of the list.
        button("<", left, y + 102, 22, 19, () -> { courseIndex = clamp(courseIndex - 1, data.courses().size()); refresh(); });
        button(">", left + 142, y + 102, 22, 19, () -> { courseIndex = clamp(courseIndex + 1, data.courses().size()); refresh(); });

        var joined = joinedLobby();
        int right = x + 180;
        // Only the host of a lobby that has not started gets these controls; any other player,
        // including a non-host member, sees the hosting form instead.
        if (joined != null && joined.host() && !joined.started()) {
            delay = field(right, y + 91, 38, Integer.toString(joined.startDelay()), 4);
            button(pvp ? "PVP ON" : "PVP OFF", right + 42, y + 90, 56, 19, () -> { pvp = !pvp; this.m_169413_(); build(); });
            button("APPLY", right + 102, y + 90, 48, 19, () -> send("settings:" + joined.id() + ":" + num(delay.m_94155_(), 15) + ":" + pvp));
            button("TELEPORT", right, y + 119, 66, 20, () -> send("tp"));
            button("START RACE", right + 70, y + 119, 80, 20, () -> send("start:" + joined.id()));
            button("LEAVE", right, y + 145, 54, 19, () -> send("leave"));
        } else {
            // Buy-in accepts up to 9 characters and laps up to 3, which keeps both within int
            // range for num().
            buyIn = field(right, y + 86, 65, "0", 9);
            laps = field(right + 72, y + 86, 38, "1", 3);
            // Does nothing when no courses exist; unparsable input falls back to buy-in 0 and 1
            // lap, so empty boxes send "host:<course id>:0:1".
            button("HOST", right, y + 113, 110, 21, () -> {
                var c = course();
                if (c != null) send("host:" + c.id() + ":" + num(buyIn.m_94155_(), 0) + ":" + num(laps.m_94155_(), 1));
            });
        }
    }

    private void buildGarage() {
        int x = contentX(), y = contentY(), w = contentW();
        button("STORE NEARBY", x + 6, y + 4, 94, 20, () -> send("registernearby"));
        button("STORE HELD", x + 105, y + 4, 82, 20, () -> send("registerheld"));
        if (!data.cars().isEmpty()) {
            button("<", x + 6, y + 179, 25, 20, () -> { carIndex = clamp(carIndex - 1, data.cars().size()); refresh(); });
            // Sends the position in data.cars(), which refresh() keeps within the list.
            button("SELECT", x + 35, y + 179, 55, 20, () -> send("select:" + carIndex));
            button(">", x + 94, y + 179, 25, 20, () -> { carIndex = clamp(carIndex + 1, data.cars().size()); refresh(); });
            // Sends the same "tp" action as the teleport buttons.
            if (!data.joined().isEmpty()) button("DEPLOY AT RACE", x + w - 102, y + 179, 94, 20, () -> send("tp"));
        }
    }

    private void buildShop() {
        int x = contentX(), y = contentY(), w = contentW();
        // Build and render both index shop entries by their position in ENTRIES' key order, so
        // that order must stay the same between the two calls.
        List<String> ids = new ArrayList<>(RaceShop.ENTRIES.keySet());
        int shown = 4;
        for (int i = 0; i < shown; i++) {
            int idx = shopOffset + i;
            if (idx >= ids.size()) break;
            String id = ids.get(idx);
            var entry = RaceShop.ENTRIES.get(id);
            // Two-by-two grid with 8 px gaps: a content width of 374 gives bw = 174, columns at
            // x+7 and x+189, and rows 67 px apart from y+38.
            int col = i % 2, row = i / 2, gap = 8;
            int bw = (w - 26) / 2;
            int bx = x + 7 + col * (bw + gap), by = y + 38 + row * 67;
            // The newline splits the label into a name line and a price line inside FlatButton.
            button(entry.name() + "\n" + entry.price() + " TOKENS", bx, by, bw, 58, () -> send("shop:" + id));
        }
        button("<", x + w / 2 - 45, y + 180, 35, 19, () -> { shopOffset = Math.max(0, shopOffset - shown); refresh(); });
        // Forward paging stops at size-4: with 6 entries the offset moves from 0 to 2, showing
        // entries 2 to 5; with 4 or fewer it stays at 0.
        button(">", x + w / 2 + 10, y + 180, 35, 19, () -> { shopOffset = Math.min(Math.max(0, ids.size() - shown), shopOffset + shown); refresh(); });
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        this.m_280273_(g);
        int x = uiX(), y = uiY(), w = uiW(), h = uiH();
        g.m_280509_(x - 2, y - 2, x + w + 2, y + h + 2, 0xE02E4757);
        g.m_280509_(x, y, x + w, y + h, 0xF20A1118);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 29, 0xFF0E1B25);
        g.m_280509_(x + 74, y + 30, x + 75, y + h - 1, 0xFF24404F);
        g.m_280509_(x + 75, y + 30, x + w - 1, y + h - 1, 0xE90B151D);
        g.m_280509_(x + 75, y + 29, x + w - 1, y + 30, 0xFF00AEEF);
        g.m_280056_(this.f_96547_, "CALTEVEL", x + 10, y + 10, 0xFFE9F5FA, false);
        g.m_280056_(this.f_96547_, "RACING", x + 67, y + 10, 0xFF20C7FF, false);
        // The token count is read from the cached snapshot on every frame, so a new snapshot shows
        // up without a rebuild.
        g.m_280056_(this.f_96547_, "TOKENS " + data.tokens(), x + w - 124, y + 10, 0xFF72E0FF, false);
        switch (page) {
            case HOME -> renderHome(g);
            case RACES -> renderRaces(g);
            case CREATE -> renderCreate(g);
            case GARAGE -> renderGarage(g);
            case SHOP -> renderShop(g);
            case LEADERBOARD -> renderLeaderboard(g);
        }
        super.m_88315_(g, mouseX, mouseY, partial);
    }

    private void renderHome(GuiGraphics g) {
        int x = contentX(), y = contentY(), w = contentW();
        panel(g, x + 6, y + 7, w - 12, 124);
        g.m_280056_(this.f_96547_, "DRIVE.", x + 18, y + 24, 0xFFFFFFFF, false);
        g.m_280056_(this.f_96547_, "RACE.", x + 18, y + 41, 0xFF61D7FF, false);
        g.m_280056_(this.f_96547_, "SURVIVE.", x + 18, y + 58, 0xFFFFFFFF, false);
        g.m_280056_(this.f_96547_, "MORE THAN A RACE.", x + 18, y + 79, 0xFF8EA5B5, false);
        g.m_280056_(this.f_96547_, "Build courses, store cars and race for Tokens.", x + 18, y + 99, 0xFFB8C9D4, false);
        g.m_280056_(this.f_96547_, data.joined().isEmpty() ? "NO ACTIVE RACE" : "ACTIVE LOBBY  " + data.joined(), x + 18, y + 116, data.joined().isEmpty() ? 0xFF5F7888 : 0xFF65E892, false);
    }

    private void renderRaces(GuiGraphics g) {
        int x = contentX(), y = contentY(), w = contentW();
        g.m_280056_(this.f_96547_, "AVAILABLE RACES", x + 7, y + 9, 0xFFFFFFFF, false);
        var joined = joinedLobby();
        int pageSize = joined == null ? 4 : 2;
        // Uses the same start and row spacing as buildRaces so each panel sits under its JOIN
        // button.
        int start = Math.min(lobbyOffset, Math.max(0, data.lobbies().size() - 1));
        int rowY = y + 28;
        if (data.lobbies().isEmpty()) g.m_280056_(this.f_96547_, "No active races.", x + 9, rowY + 9, 0xFF7F94A3, false);
        for (int i = start; i < Math.min(data.lobbies().size(), start + pageSize); i++) {
            var l = data.lobbies().get(i);
            panel(g, x + 6, rowY, w - 12, 29);
            g.m_280056_(this.f_96547_, l.courseName(), x + 12, rowY + 5, 0xFFEAF7FF, false);
            g.m_280056_(this.f_96547_, l.players() + " racers | " + l.laps() + " laps | " + l.buyIn() + " tokens", x + 12, rowY + 17, 0xFF7F9CAD, false);
            rowY += 34;
        }
        if (joined != null) {
            int py = y + 108;
            panel(g, x + 6, py, w - 12, 91);
            // Track details come from the course list by id; an id not in the list gives "Track
            // unavailable".
            var track = courseById(joined.courseId());
            g.m_280056_(this.f_96547_, joined.host() ? "YOUR RACE / HOST" : "JOINED RACE", x + 12, py + 7, 0xFF61D7FF, false);
            g.m_280056_(this.f_96547_, joined.courseName() + "  [" + joined.id() + "]", x + 12, py + 20, 0xFFFFFFFF, false);
            String trackInfo = track == null ? "Track unavailable" : (track.circuit() ? "Circuit" : "Sprint") + " | " + track.points().size() + " track points | " + joined.laps() + " laps";
            g.m_280056_(this.f_96547_, trackInfo, x + 12, py + 33, 0xFF90A9B7, false);
            String racers = String.join(", ", joined.racers());
            // Long racer lists are cut to 45 characters plus "...", so a 60-character list is
            // drawn as 48.
            if (racers.length() > 48) racers = racers.substring(0, 45) + "...";
            g.m_280056_(this.f_96547_, "Racers: " + racers, x + 12, py + 46, 0xFFC6D7E0, false);
            // Labels the delay box that buildRaces places at x+138 on the row below.
            if (joined.host() && !joined.started()) g.m_280056_(this.f_96547_, "Delay", x + 143, py + 58, 0xFF607C8C, false);
        }
    }

    private void renderCreate(GuiGraphics g) {
        int x = contentX(), y = contentY(), w = contentW();
        int left = x + 5, right = x + 180;
        g.m_280056_(this.f_96547_, "CREATE RACE", x + 68, y + 8, 0xFFFFFFFF, false);
        g.m_280056_(this.f_96547_, "COURSE BUILDER", left, y + 22, 0xFF61D7FF, false);
        g.m_280056_(this.f_96547_, data.building() ? "BUILD MODE ACTIVE" : "BUILD MODE OFF", left, y + 79, data.building() ? 0xFF65E892 : 0xFF607C8C, false);
        g.m_280056_(this.f_96547_, "Placed: " + data.build().size() + " gates", left, y + 91, 0xFF8EA5B5, false);
        // These dark boxes sit behind the edit boxes from buildCreate, such as the name box at
        // y+57 inside this one at y+55.
        inputBox(g, left - 2, y + 55, 116, 20);
        g.m_280056_(this.f_96547_, "SAVED TRACK", left, y + 126, 0xFF61D7FF, false);
        panel(g, left + 25, y + 99, 114, 20);
        var c = course();
        // Centred at left+82, midway between the arrow buttons at left and left+142.
        g.m_280137_(this.f_96547_, c == null ? "No tracks" : c.name(), left + 82, y + 105, c == null ? 0xFF687D8B : 0xFFFFFFFF);

        var joined = joinedLobby();
        if (joined != null && joined.host() && !joined.started()) {
            panel(g, right - 4, y + 24, w - 177, 144);
            g.m_280056_(this.f_96547_, "HOST LOBBY", right + 4, y + 32, 0xFF61D7FF, false);
            g.m_280056_(this.f_96547_, joined.courseName() + " [" + joined.id() + "]", right + 4, y + 47, 0xFFFFFFFF, false);
            var track = courseById(joined.courseId());
            g.m_280056_(this.f_96547_, (track == null ? 0 : track.points().size()) + " points | " + joined.laps() + " laps", right + 4, y + 61, 0xFF8EA5B5, false);
            String racers = String.join(", ", joined.racers());
            // The right column is narrower, so the limit here is 21 characters plus "...".
            if (racers.length() > 24) racers = racers.substring(0, 21) + "...";
            g.m_280056_(this.f_96547_, "Racers: " + racers, right + 4, y + 76, 0xFFC6D7E0, false);
            inputBox(g, right - 2, y + 89, 42, 20);
            g.m_280056_(this.f_96547_, "DELAY", right + 2, y + 111, 0xFF607C8C, false);
        } else {
            panel(g, right - 4, y + 24, w - 177, 120);
            g.m_280056_(this.f_96547_, "RACE SETUP", right + 4, y + 32, 0xFF61D7FF, false);
            g.m_280056_(this.f_96547_, c == null ? "Select a saved track" : c.name(), right + 4, y + 48, c == null ? 0xFF687D8B : 0xFFFFFFFF, false);
            if (c != null) g.m_280056_(this.f_96547_, (c.circuit() ? "Circuit" : "Sprint") + " | " + c.points().size() + " points", right + 4, y + 61, 0xFF8EA5B5, false);
            inputBox(g, right - 2, y + 84, 69, 20);
            inputBox(g, right + 70, y + 84, 42, 20);
            g.m_280056_(this.f_96547_, "BUY-IN", right + 2, y + 106, 0xFF607C8C, false);
            g.m_280056_(this.f_96547_, "LAPS", right + 74, y + 106, 0xFF607C8C, false);
        }
    }

    private void renderGarage(GuiGraphics g) {
        int x = contentX(), y = contentY(), w = contentW();
        g.m_280056_(this.f_96547_, "MY GARAGE", x + 7, y + 31, 0xFFFFFFFF, false);
        // Clamped again here because carIndex is only brought into range on refresh and a new
        // snapshot may have shortened the list.
        RaceNetwork.VehicleView v = data.cars().isEmpty() ? null : data.cars().get(clamp(carIndex, data.cars().size()));
        if (v == null) {
            panel(g, x + 7, y + 47, w - 14, 119);
            g.m_280137_(this.f_96547_, "NO STORED VEHICLES", x + w / 2, y + 87, 0xFF7C929F);
            g.m_280137_(this.f_96547_, "Park nearby and press STORE NEARBY.", x + w / 2, y + 105, 0xFF607D8D);
            return;
        }
        panel(g, x + 7, y + 47, w - 14, 123);
        ItemStack car = carStack(v);
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x + 32, y + 74, 120);
        g.m_280168_().m_85841_(2.25F, 2.25F, 1);
        g.m_280480_(car, 0, 0);
        g.m_280168_().m_85849_();
        int tx = x + 94;
        g.m_280056_(this.f_96547_, shortId(v.frame()).toUpperCase(), tx, y + 58, 0xFFFFFFFF, false);
        // Compares the shown position with the snapshot's selected index, so both must refer to
        // the same list order.
        if (carIndex == data.selected()) tag(g, "SELECTED", x + w - 69, y + 54, 58, 15, 0xFF087DB2);
        g.m_280056_(this.f_96547_, "CLASS  " + v.clazz() + "   RATING  " + v.rating(), tx, y + 80, 0xFF9EB4C1, false);
        g.m_280056_(this.f_96547_, "ENGINE  " + shortId(v.engine()), tx, y + 96, 0xFF9EB4C1, false);
        g.m_280056_(this.f_96547_, "WHEELS  " + shortId(v.wheels()), tx, y + 112, 0xFF9EB4C1, false);
        g.m_280056_(this.f_96547_, "STATUS  " + (v.stored() ? "STORED" : "DEPLOYED"), tx, y + 128, v.stored() ? 0xFF69E599 : 0xFFFFC45B, false);
        // The counter is one-based: index 0 of 3 cars reads "CAR 1 / 3".
        g.m_280137_(this.f_96547_, "CAR " + (carIndex + 1) + " / " + data.cars().size(), x + w / 2, y + 155, 0xFF7B94A3);
    }

    private void renderShop(GuiGraphics g) {
        int x = contentX(), y = contentY(), w = contentW();
        g.m_280056_(this.f_96547_, "RACE TOKEN SHOP", x + 7, y + 10, 0xFFFFFFFF, false);
        g.m_280056_(this.f_96547_, "Parts, security and race loot", x + 7, y + 23, 0xFF6F8999, false);
        List<String> ids = new ArrayList<>(RaceShop.ENTRIES.keySet());
        // Previews use the same grid arithmetic as buildShop and sit 5 px right and 7 px down
        // inside each button.
        for (int i = 0; i < 4; i++) {
            int idx = shopOffset + i;
            if (idx >= ids.size()) break;
            int col = i % 2, row = i / 2, gap = 8;
            int bw = (w - 26) / 2;
            int bx = x + 7 + col * (bw + gap), by = y + 38 + row * 67;
            g.m_280480_(RaceShop.preview(ids.get(idx)), bx + 5, by + 7);
        }
    }

    private void renderLeaderboard(GuiGraphics g) {
        int x = contentX(), y = contentY(), w = contentW();
        g.m_280056_(this.f_96547_, "TOP RACERS // OUTSKIRTS", x + 7, y + 10, 0xFFFFFFFF, false);
        panel(g, x + 6, y + 29, w - 12, 166);
        g.m_280056_(this.f_96547_, "# RACER", x + 14, y + 39, 0xFF61D7FF, false);
        g.m_280056_(this.f_96547_, "W  P  R  PTS", x + w - 102, y + 39, 0xFF61D7FF, false);
        if (leaders.isEmpty()) {
            g.m_280137_(this.f_96547_, "No multiplayer results yet.", x + w / 2, y + 88, 0xFF78909F);
            return;
        }
        // At most eight rows, 16 px apart from y+56, so the last lands at y+168 inside the panel
        // ending at y+195; the first three rows get their own colours.
        for (int i = 0; i < Math.min(8, leaders.size()); i++) {
            var e = leaders.get(i);
            int yy = y + 56 + i * 16;
            int color = i == 0 ? 0xFFFFD86B : i == 1 ? 0xFFD8E4EB : i == 2 ? 0xFFD09B67 : 0xFFFFFFFF;
            g.m_280056_(this.f_96547_, (i + 1) + ". " + e.name(), x + 14, yy, color, false);
            g.m_280056_(this.f_96547_, e.wins() + "  " + e.podiums() + "  " + e.races() + "  " + e.points(), x + w - 102, yy, color, false);
        }
    }

    /**
     * Builds an item used only for drawing, carrying the view's frame, wheels and engine ids in
     * its "Automobile" tag.
     */
    private ItemStack carStack(RaceNetwork.VehicleView v) {
        ItemStack stack = new ItemStack(AutomobilityItems.AUTOMOBILE.require());
        CompoundTag auto = stack.m_41698_("Automobile");
        auto.m_128359_("frame", v.frame());
        auto.m_128359_("wheels", v.wheels());
        auto.m_128359_("engine", v.engine());
        return stack;
    }

    /**
     * Drops everything up to the first colon and turns underscores into spaces: "mod:big_wheel"
     * becomes "big wheel", and an id without a colon keeps its full text.
     */
    private String shortId(String id) {
        int i = id.indexOf(':');
        String s = i >= 0 ? id.substring(i + 1) : id;
        return s.replace('_', ' ');
    }

    /**
     * A filled rectangle with a 1 px edge along the top and left sides.
     */
    private void panel(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + h, 0xCC101E28);
        g.m_280509_(x, y, x + w, y + 1, 0xFF264859);
        g.m_280509_(x, y, x + 1, y + h, 0xFF1E3948);
    }

    private void inputBox(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + h, 0xFF071017);
        g.m_280509_(x, y, x + w, y + 1, 0xFF244757);
    }

    /**
     * Fills the rectangle and centres the text 4 px below its top.
     */
    private void tag(GuiGraphics g, String text, int x, int y, int w, int h, int color) {
        g.m_280509_(x, y, x + w, y + h, color);
        g.m_280137_(this.f_96547_, text, x + w / 2, y + 4, 0xFFFFFFFF);
    }

    /**
     * The action runs only when the f_93623_ flag is set, and the same flag chooses the dimmed
     * text colour.
     */
    private static final class FlatButton extends AbstractButton {
        private final Runnable action;
        /**
         * Set by nav() after construction; it changes the fill and edge colours and adds a 3 px
         * stripe on the left side.
         */
        private boolean activePage;
        FlatButton(int x, int y, int w, int h, Component text, Runnable action) { super(x, y, w, h, text); this.action = action; }
        @Override public void m_5691_() { if (this.f_93623_) action.run(); }
        @Override protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        boolean hover = this.m_198029_();
        int bg = activePage ? 0xFF087DB2 : hover ? 0xFF173545 : 0xFF10232E;
        int edge = activePage ? 0xFF31C9FF : hover ? 0xFF2C667E : 0xFF203F4F;
        g.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, bg);
        g.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + 1, edge);
        if (activePage) g.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + 3, this.m_252907_() + this.f_93619_, 0xFF5DDCFF);
        String text = this.m_6035_().getString();
        // Two-line labels draw the first part 7 px above the vertical centre and the second 5 px
        // below it; single-line labels are centred as one component.
        int split = text.indexOf('\n');
        if (split >= 0) {
            g.m_280137_(Minecraft.m_91087_().f_91062_, text.substring(0, split), this.m_252754_() + this.f_93618_ / 2, this.m_252907_() + this.f_93619_ / 2 - 7, this.f_93623_ ? 0xFFEAF7FF : 0xFF657A86);
            g.m_280137_(Minecraft.m_91087_().f_91062_, text.substring(split + 1), this.m_252754_() + this.f_93618_ / 2, this.m_252907_() + this.f_93619_ / 2 + 5, this.f_93623_ ? 0xFF5DDCFF : 0xFF657A86);
        } else {
            g.m_280653_(Minecraft.m_91087_().f_91062_, this.m_6035_(), this.m_252754_() + this.f_93618_ / 2, this.m_252907_() + (this.f_93619_ - 8) / 2, this.f_93623_ ? 0xFFEAF7FF : 0xFF657A86);
        }
        }
        /**
         * Narration falls back to m_168802_ with the button's own output.
         */
        @Override protected void m_168797_(NarrationElementOutput output) { m_168802_(output); }
    }
}
