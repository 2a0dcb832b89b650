/*
 * Runs the server side of a checkpoint racing system. Players build courses as ordered block
 * positions, save them through RaceData, host or join buy-in lobbies, and race while checkpoint
 * hits are tracked and Race Tokens are paid out. State is held in three static maps: build
 * sessions by player UUID, lobbies by id, and a player-to-lobby index that must stay consistent
 * with each lobby's players map. Client requests arrive as action strings in handleAction, and
 * each handler ends by pushing snapshots to one player or to all. tick checks exact tick values
 * such as the start moment, so it must run once per game tick.
 */
package nl.caltevel.racing;

import io.github.foundationgames.automobility.automobile.AutomobileData;
import io.github.foundationgames.automobility.automobile.AutomobileStats;
import io.github.foundationgames.automobility.entity.AutomobileEntity;
import io.github.foundationgames.automobility.item.AutomobileItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class RaceManager {
    /**
     * Keys inside each player's persistent data: the token balance, the garage list and the
     * selected garage index. The two lock keys are written on individual garage entries.
     */
    private static final String TOKENS = "GZRaceTokens";
    private static final String GARAGE = "GZRaceGarage";
    private static final String SELECTED = "GZRaceSelectedVehicle";
    private static final String LOCK_OWNER = "GZCarLockOwner";
    private static final String LOCK_TIER = "GZCarLockTier";
    /**
     * Open course-builder sessions keyed by player UUID. A session is dropped only by a successful
     * saveBuild.
     */
    private static final Map<UUID, BuildSession> BUILDERS = new HashMap<>();
    /**
     * Insertion-ordered, so snapshots and tick visit lobbies in creation order.
     */
    private static final LinkedHashMap<String, Lobby> LOBBIES = new LinkedHashMap<>();
    /**
     * Player UUID to lobby id, so a player belongs to at most one lobby. Every path that removes a
     * player from a lobby, or removes a lobby, also clears the matching entries here.
     */
    private static final Map<UUID, String> JOINED = new HashMap<>();
    /**
     * Feeds lobby ids R1, R2, and so on. It is never reset, so an id is not reused while this
     * class stays loaded.
     */
    private static int lobbySequence = 1;
    private RaceManager(){}

    public static boolean isBuilding(ServerPlayer p){ return BUILDERS.containsKey(p.m_20148_()); }

    public static void beginBuild(ServerPlayer p){
        // Replaces any existing session, which discards points already placed.
        BUILDERS.put(p.m_20148_(), new BuildSession(new ArrayList<>(), new ArrayList<>(), false));
        p.m_213846_(Component.m_237113_("Course Builder enabled. Right-click blocks with the Race Tablet to place checkpoints.").m_130940_(ChatFormatting.AQUA));
        sendSnapshot(p);
    }

    public static void addCheckpoint(ServerPlayer p, BlockPos pos){
        BuildSession b = BUILDERS.get(p.m_20148_());
        if(b == null) return;
        // Only the most recent point is compared against 9.0, so a course may still come back to
        // an earlier position.
        if(!b.points.isEmpty() && b.points.get(b.points.size()-1).m_123331_(pos) < 9.0D){
            p.m_213846_(Component.m_237113_("Checkpoint is too close to the previous marker.").m_130940_(ChatFormatting.RED));
            return;
        }
        // Points and yaws are appended together, so yaws.get(i) is the facing saved for
        // points.get(i). Builder markers and saved courses rely on this pairing.
        b.points.add(pos.m_7949_());
        b.yaws.add(p.m_146908_());
        // The first point is labelled START and later points are numbered from 1, so the third
        // point placed is reported as Checkpoint 2.
        p.m_213846_(Component.m_237113_((b.points.size() == 1 ? "START" : "Checkpoint " + (b.points.size()-1)) + " placed at " + pos.m_123344_()).m_130940_(ChatFormatting.GREEN));
        sendSnapshot(p);
    }

    public static void undo(ServerPlayer p){
        BuildSession b = BUILDERS.get(p.m_20148_());
        if(b != null && !b.points.isEmpty()) {
            b.points.remove(b.points.size()-1);
            if(!b.yaws.isEmpty()) b.yaws.remove(b.yaws.size()-1);
        }
        // A snapshot is sent even when there is no session or nothing to undo, so the client view
        // is still refreshed.
        sendSnapshot(p);
    }

    public static void toggleCircuit(ServerPlayer p){
        BuildSession b = BUILDERS.get(p.m_20148_());
        if(b != null) b.circuit = !b.circuit;
        sendSnapshot(p);
    }

    public static void saveBuild(ServerPlayer p, String raw){
        BuildSession b = BUILDERS.get(p.m_20148_());
        // At least two points are needed: the start plus one more. On failure the session is kept
        // so the builder can continue.
        if(b == null || b.points.size() < 2){
            p.m_213846_(Component.m_237113_("A course needs at least a start and one checkpoint/finish.").m_130940_(ChatFormatting.RED));
            return;
        }
        // A null or blank name becomes "Unnamed Race", and longer names are cut to 32 characters.
        String name = raw == null ? "" : raw.trim();
        if(name.isEmpty()) name = "Unnamed Race";
        if(name.length() > 32) name = name.substring(0,32);
        // The id is the first 8 characters of the player's UUID string, a dash, and
        // System.nanoTime as an unsigned base-36 number. Two saves by the same player differ only
        // through the timer.
        String id = p.m_20148_().toString().substring(0,8) + "-" + Long.toUnsignedString(System.nanoTime(), 36);
        // The course records the dimension id of the builder's current level as a string. levelFor
        // later resolves that string back into a level.
        RaceData.get(p.f_8924_).put(new RaceData.Course(id, name, p.m_20148_(), p.m_9236_().m_46472_().m_135782_().toString(), b.circuit, b.points, b.yaws));
        BUILDERS.remove(p.m_20148_());
        p.m_213846_(Component.m_237113_("Saved server-wide race: " + name).m_130940_(ChatFormatting.GOLD));
        // Every online player is updated because the course list is shared server-wide.
        broadcastSnapshots(p.f_8924_);
    }

    public static void host(ServerPlayer p, String courseId, int buyIn, int laps){
        RaceData.Course c = RaceData.get(p.f_8924_).get(courseId);
        if(c == null) return;
        // The cap counts staging and running lobbies alike. A running lobby is only removed by
        // tick once all its racers finish, or when it empties.
        if(LOBBIES.size() >= RacingConfig.MAX_ACTIVE_RACES.get()){
            p.m_213846_(Component.m_237113_("The server already has the maximum number of active races (" + RacingConfig.MAX_ACTIVE_RACES.get() + ").").m_130940_(ChatFormatting.RED));
            return;
        }
        // Leaving the current lobby with a refund happens before the balance check, so the
        // refunded buy-in counts toward the new one.
        if(JOINED.containsKey(p.m_20148_())) leaveCurrent(p, true);
        // Clamps the buy-in to the range 0 to MAX_BUY_IN. With a maximum of 100, a request of -5
        // becomes 0 and a request of 250 becomes 100.
        buyIn = Math.max(0, Math.min(RacingConfig.MAX_BUY_IN.get(), buyIn));
        // Only circuits use laps, clamped to 1 to MAX_LAPS. Point-to-point courses always race
        // exactly 1 lap.
        laps = c.circuit() ? Math.max(1, Math.min(RacingConfig.MAX_LAPS.get(), laps)) : 1;
        if(tokens(p) < buyIn){
            p.m_213846_(Component.m_237113_("Not enough Race Tokens for this buy-in.").m_130940_(ChatFormatting.RED));
            return;
        }
        // The host pays the buy-in up front like any joiner. It comes back through leaveCurrent
        // before the start, or through start when the race is unranked.
        addTokens(p, -buyIn);
        String id = "R" + (lobbySequence++);
        Lobby l = new Lobby(id, courseId, p.m_20148_(), buyIn, laps);
        // The host is the first entry in the insertion-ordered players map.
        l.players.put(p.m_20148_(), new RacerState());
        LOBBIES.put(id, l);
        JOINED.put(p.m_20148_(), id);
        p.m_213846_(Component.m_237113_("Hosting " + c.name() + " • " + id + " • " + l.startDelaySeconds + "s staging • PvP " + (l.pvp ? "ON" : "OFF")).m_130940_(ChatFormatting.GREEN));
        broadcastSnapshots(p.f_8924_);
    }

    public static void join(ServerPlayer p, String id){
        Lobby l = LOBBIES.get(id);
        // Unknown lobbies, races already started and repeat joins are ignored without a message.
        if(l == null || l.started || l.players.containsKey(p.m_20148_())) return;
        if(l.players.size() >= RacingConfig.MAX_PLAYERS_PER_RACE.get()){
            p.m_213846_(Component.m_237113_("That race is full (max " + RacingConfig.MAX_PLAYERS_PER_RACE.get() + " racers).").m_130940_(ChatFormatting.RED));
            return;
        }
        if(tokens(p) < l.buyIn){
            p.m_213846_(Component.m_237113_("Not enough Race Tokens to join.").m_130940_(ChatFormatting.RED));
            return;
        }
        // Leaving a previous lobby happens only after the capacity and balance checks pass. Its
        // refund therefore does not count toward this buy-in.
        if(JOINED.containsKey(p.m_20148_())) leaveCurrent(p, true);
        addTokens(p, -l.buyIn);
        l.players.put(p.m_20148_(), new RacerState());
        JOINED.put(p.m_20148_(), id);
        announceLobby(p.f_8924_, l, p.m_36316_().getName() + " joined the race");
        broadcastSnapshots(p.f_8924_);
    }

    public static void leaveCurrent(ServerPlayer p, boolean refund){
        // The index entry is removed first, so the player is released even if the lobby no longer
        // exists.
        String id = JOINED.remove(p.m_20148_());
        if(id == null) return;
        Lobby l = LOBBIES.get(id);
        if(l == null) return;
        // After the start no refund is given here. A ranked buy-in stays in the pot, and an
        // unranked one was already returned by start.
        if(!l.started && refund) addTokens(p, l.buyIn);
        l.players.remove(p.m_20148_());
        // The host leaving before the start, or the last racer leaving, dissolves the lobby. Before
        // the start, the remaining online racers are refunded and released.
        if((!l.started && l.host.equals(p.m_20148_())) || l.players.isEmpty()){
            // Once started, the lobby survives the host leaving. It is removed here only when
            // nobody is left; otherwise tick removes it after every remaining racer finishes.
            if(!l.started){
                for(UUID u : new ArrayList<>(l.players.keySet())){
                    ServerPlayer o = p.f_8924_.m_6846_().m_11259_(u);
                    if(o != null) addTokens(o, l.buyIn);
                    JOINED.remove(u);
                }
            }
            LOBBIES.remove(id);
        } else announceLobby(p.f_8924_, l, p.m_36316_().getName() + " left the race");
        broadcastSnapshots(p.f_8924_);
    }

    public static void updateSettings(ServerPlayer p, String id, int delay, boolean pvp){
        Lobby l = LOBBIES.get(id);
        if(l == null || l.started || !l.host.equals(p.m_20148_())) return;
        // Bounds are taken as the min and max of both config values, so swapped settings still
        // form a valid range. With MIN 30 and MAX 5, the range is 5 to 30 and a request of 60
        // becomes 30.
        int min = Math.min(RacingConfig.MIN_START_DELAY.get(), RacingConfig.MAX_START_DELAY.get());
        int max = Math.max(RacingConfig.MIN_START_DELAY.get(), RacingConfig.MAX_START_DELAY.get());
        l.startDelaySeconds = Math.max(min, Math.min(max, delay));
        // The host's PvP choice applies only when the toggle is allowed. Otherwise every settings
        // update resets PvP to the config default.
        l.pvp = RacingConfig.ALLOW_HOST_PVP_TOGGLE.get() ? pvp : RacingConfig.DEFAULT_PVP.get();
        announceLobby(p.f_8924_, l, "Settings: " + l.startDelaySeconds + "s start delay • PvP " + (l.pvp ? "ON" : "OFF"));
        broadcastSnapshots(p.f_8924_);
    }

    public static void start(ServerPlayer p, String id){
        Lobby l = LOBBIES.get(id);
        // Only the host may start, and only once, with at least one racer.
        if(l == null || !l.host.equals(p.m_20148_()) || l.started || l.players.isEmpty()) return;
        if(l.players.size() == 1 && !RacingConfig.ALLOW_SOLO_TEST_RACES.get()){
            p.m_213846_(Component.m_237113_("Solo test races are disabled in the server config.").m_130940_(ChatFormatting.RED));
            return;
        }
        l.started = true;
        // Ranking is decided once, at the start, from the player count at that moment.
        l.ranked = l.players.size() >= RacingConfig.MIN_PLAYERS_FOR_REWARDS.get();
        // countdownEnd uses the same clock that tick reads. Each second is 20 ticks, so a 10
        // second delay ends 200 ticks later.
        l.countdownEnd = p.f_8924_.m_129783_().m_46467_() + (long)l.startDelaySeconds * 20L;
        // The pot is buy-in times racers for ranked races, for example 4 racers at 50 give 200.
        // Unranked races keep a pot of 0.
        l.pot = l.ranked ? l.buyIn * l.players.size() : 0;
        // Unranked races refund every buy-in as soon as they start.
        if(!l.ranked && l.buyIn > 0) {
            for(UUID u : l.players.keySet()) {
                ServerPlayer racer = p.f_8924_.m_6846_().m_11259_(u);
                if(racer != null) addTokens(racer, l.buyIn);
            }
        }
        // Every racer starts at checkpoint 1, because index 0 is the start gate where they stand.
        // Old lock data is cleared so tick captures fresh positions.
        for(RacerState s : l.players.values()){ s.checkpoint = 1; s.lap = 1; s.finished = false; clearStartLock(s); }
        if(!l.ranked) p.m_213846_(Component.m_237113_("UNRANKED TEST RACE • buy-ins refunded • no Race Tokens or leaderboard progress will be awarded.").m_130940_(ChatFormatting.YELLOW));
        announceLobby(p.f_8924_, l, "Race staged • GO in " + l.startDelaySeconds + " seconds" + (l.ranked ? "" : " • UNRANKED"));
        broadcastSnapshots(p.f_8924_);
    }

    public static void teleportToStart(ServerPlayer p){
        if(!RacingConfig.TELEPORT_ENABLED.get()){
            p.m_213846_(Component.m_237113_("Race teleport is disabled in the server config.").m_130940_(ChatFormatting.RED));
            return;
        }
        String id = JOINED.get(p.m_20148_());
        Lobby l = id == null ? null : LOBBIES.get(id);
        // Teleporting is only offered while the lobby is still staging.
        if(l == null || l.started) return;
        RaceData.Course c = RaceData.get(p.f_8924_).get(l.courseId);
        if(c == null || c.checkpoints().isEmpty()) return;
        ServerLevel level = levelFor(p.f_8924_, c);
        if(level == null){
            p.m_213846_(Component.m_237113_("The saved race dimension is not available on this server.").m_130940_(ChatFormatting.RED));
            return;
        }

        BlockPos s = c.checkpoints().get(0);
        // Teleports to the centre of the start block horizontally, with the configured vertical
        // offset.
        double x = s.m_123341_() + .5D;
        double y = s.m_123342_() + RacingConfig.TELEPORT_Y_OFFSET.get();
        double z = s.m_123343_() + .5D;
        float yaw = gateYaw(c, 0);
        AutomobileEntity deployed = null;
        if(RacingConfig.TELEPORT_SPAWN_SELECTED_CAR.get()) {
            deployed = deploySelectedCar(p, level, x, y, z, yaw);
            // When a selected car is required but none was deployed, the teleport is refused
            // unless horse racing is enabled and the player's m_20202_ entity is an AbstractHorse.
            if(deployed == null && !(RacingConfig.ALLOW_HORSE_RACING.get() && p.m_20202_() instanceof AbstractHorse)) {
                p.m_213846_(Component.m_237113_("Store and select a car in your Race Garage before teleporting.").m_130940_(ChatFormatting.RED));
                return;
            }
        }
        if(deployed != null) {
            if(p.m_20159_()) p.m_8127_();
            // With a car deployed, the player is placed 1 block above the car's spawn point and
            // then optionally seated in it. Without a car, the player lands on the spawn point
            // itself.
            p.m_8999_(level, x, y + 1.0D, z, yaw, p.m_146909_());
            if(RacingConfig.TELEPORT_AUTO_MOUNT.get()) p.m_7998_(deployed, true);
        } else p.m_8999_(level, x, y, z, yaw, p.m_146909_());
        sendSnapshot(p);
    }

    /**
     * Returns true only when both players are in the same lobby and that lobby has PvP off.
     * Players in no lobby, or in different lobbies, are never blocked.
     */
    public static boolean shouldBlockRacePvp(ServerPlayer attacker, ServerPlayer victim){
        String attackerLobby = JOINED.get(attacker.m_20148_());
        String victimLobby = JOINED.get(victim.m_20148_());
        if(attackerLobby == null || !attackerLobby.equals(victimLobby)) return false;
        Lobby l = LOBBIES.get(attackerLobby);
        return l != null && !l.pvp;
    }

    public static void registerHeldCar(ServerPlayer p){
        ItemStack stack = p.m_21205_();
        if(!(stack.m_41720_() instanceof AutomobileItem)){
            p.m_213846_(Component.m_237113_("Hold a complete Automobility car item in your main hand.").m_130940_(ChatFormatting.RED));
            return;
        }
        // The vehicle's configuration comes from the item's "Automobile" tag, and an empty tag is
        // rejected.
        CompoundTag auto = stack.m_41698_("Automobile").m_6426_();
        if(auto.m_128456_()){
            p.m_213846_(Component.m_237113_("Could not read that vehicle.").m_130940_(ChatFormatting.RED));
            return;
        }
        // A fresh random vehicle id means storeEntry always appends a new entry instead of
        // overwriting one. The entry starts with no lock and marked as stored.
        storeEntry(p, auto, "", 0, true, UUID.randomUUID());
        // The stack is reduced by one unless the player's m_150110_().f_35937_ flag is set.
        if(!p.m_150110_().f_35937_) stack.m_41774_(1);
        p.m_213846_(Component.m_237113_("Vehicle stored in your Race Garage.").m_130940_(ChatFormatting.GREEN));
        sendSnapshot(p);
    }

    public static boolean storePlacedCar(ServerPlayer p, AutomobileEntity car){
        return GarageStorage.store(p, car);
    }
    /**
     * Derives a rating and class from the frame, wheel and engine stats, then upserts the garage
     * entry matching vehicleId. The match is on either the GZGarageVehicleId field or an
     * EntityUUID field. Returns the written entry.
     */
    static CompoundTag storeEntry(ServerPlayer p, CompoundTag auto, String lockOwner, int lockTier, boolean stored, UUID vehicleId){
        AutomobileData d = new AutomobileData(); d.read(auto); AutomobileStats stats = new AutomobileStats(); stats.from(d.getFrame(), d.getWheel(), d.getEngine());
        int rating = rating(stats); String fp = fingerprint(auto);
        ListTag g = garage(p); CompoundTag e = null;
        // && binds tighter than ||, so an entry matches when (it has GZGarageVehicleId and it
        // equals vehicleId) or (it has EntityUUID and it equals vehicleId).
        for(int i=0;i<g.size();i++) if(g.m_128728_(i).m_128403_("GZGarageVehicleId") && g.m_128728_(i).m_128342_("GZGarageVehicleId").equals(vehicleId) || g.m_128728_(i).m_128403_("EntityUUID") && g.m_128728_(i).m_128342_("EntityUUID").equals(vehicleId)){ e=g.m_128728_(i); break; }
        if(e==null){ e=new CompoundTag(); g.add(e); }
        e.m_128362_("GZGarageVehicleId", vehicleId); e.m_128359_("Fingerprint", fp); e.m_128359_("Frame", auto.m_128461_("frame")); e.m_128359_("Wheels", auto.m_128461_("wheels")); e.m_128359_("Engine", auto.m_128461_("engine")); e.m_128405_("Rating", rating); e.m_128359_("Class", vehicleClass(rating)); e.m_128365_("Automobile", auto.m_6426_()); e.m_128379_("Stored", stored);
        // EntityUUID is always dropped, leaving GZGarageVehicleId as the entry's only id.
        e.m_128473_("EntityUUID");
        // Lock fields are kept only for a non-empty owner or a positive tier. Otherwise they are
        // removed, so updating an entry can clear an earlier lock.
        if(!lockOwner.isEmpty()) e.m_128359_(LOCK_OWNER, lockOwner); else e.m_128473_(LOCK_OWNER);
        if(lockTier > 0) e.m_128405_(LOCK_TIER, lockTier); else e.m_128473_(LOCK_TIER);
        // The list is written back because garage returns a new, detached ListTag when none is
        // stored yet. Whenever the garage holds exactly one entry, that entry becomes the
        // selection.
        p.getPersistentData().m_128365_(GARAGE,g); if(g.size()==1) p.getPersistentData().m_128405_(SELECTED,0); return e;
    }
    /**
     * Out-of-range indexes are ignored, but a snapshot is still sent.
     */
    public static void selectVehicle(ServerPlayer p, int i){ ListTag g=garage(p); if(i>=0&&i<g.size()) p.getPersistentData().m_128405_(SELECTED,i); sendSnapshot(p); }
    private static AutomobileEntity deploySelectedCar(ServerPlayer p, ServerLevel level, double x, double y, double z, float yaw){
        ListTag g=garage(p); if(g.isEmpty()) return null;
        // The stored selection is clamped into the list. A saved index of 5 with 3 entries deploys
        // entry 2.
        int selected=Math.max(0,Math.min(g.size()-1,p.getPersistentData().m_128451_(SELECTED)));
        return GarageStorage.deploy(p, selected, level, x, y, z, yaw);
    }
    private static Entity findEntity(MinecraftServer server, UUID uuid){
        for(ServerLevel level : server.m_129785_()){
            Entity e = level.m_8791_(uuid);
            if(e != null) return e;
        }
        return null;
    }
    /**
     * A negative stored balance reads as 0.
     */
    public static int tokens(ServerPlayer p){ return Math.max(0,p.getPersistentData().m_128451_(TOKENS)); }
    /**
     * The result never goes below 0, so a balance of 30 plus -50 is stored as 0.
     */
    public static void addTokens(ServerPlayer p,int a){ p.getPersistentData().m_128405_(TOKENS,Math.max(0,tokens(p)+a)); }
    // 9 = list tag, 10 = compound tag
    private static ListTag garage(ServerPlayer p){ return p.getPersistentData().m_128425_(GARAGE,9)?p.getPersistentData().m_128437_(GARAGE,10):new ListTag(); }
    /**
     * Joins the frame, wheels and engine strings with "|" separators.
     */
    private static String fingerprint(CompoundTag t){ return t.m_128461_("frame")+"|"+t.m_128461_("wheels")+"|"+t.m_128461_("engine"); }
    /**
     * A weighted sum of the four stats, rounded and at least 1. Acceleration 0.5, comfortable
     * speed 1.0, handling 0.5 and grip 0.5 give 70+55+60+45 = 230.
     */
    private static int rating(AutomobileStats s){ return Math.max(1, Math.round(s.getAcceleration()*140+s.getComfortableSpeed()*55+s.getHandling()*120+s.getGrip()*90)); }
    /**
     * The class thresholds are 250, 400, 575 and 750. A rating of 230 is D, 400 is B, and 750 or
     * more is S.
     */
    private static String vehicleClass(int r){ return r<250?"D":r<400?"C":r<575?"B":r<750?"A":"S"; }

    public static void handleAction(ServerPlayer p, String action){
        // Any exception, such as a non-numeric field or a missing segment, is reported to the
        // player in chat instead of propagating. Actions that match no branch do nothing.
        try {
            // Arguments are colon-separated, for example "host:<courseId>:50:3" or
            // "settings:R2:10:true". A save name is taken whole after "save:", so it may itself
            // contain colons.
            if(action.equals("open")) sendSnapshot(p);
            else if(action.equals("new")) beginBuild(p);
            else if(action.equals("undo")) undo(p);
            else if(action.equals("togglecircuit")) toggleCircuit(p);
            else if(action.startsWith("save:")) saveBuild(p, action.substring(5));
            else if(action.startsWith("host:")) { String[] x=action.split(":",4); host(p,x[1],Integer.parseInt(x[2]),Integer.parseInt(x[3])); }
            else if(action.startsWith("join:")) join(p, action.substring(5));
            else if(action.startsWith("settings:")) { String[] x=action.split(":",4); updateSettings(p,x[1],Integer.parseInt(x[2]),Boolean.parseBoolean(x[3])); }
            else if(action.startsWith("start:")) start(p, action.substring(6));
            else if(action.equals("leave")) leaveCurrent(p, true);
            else if(action.equals("tp")) teleportToStart(p);
            else if(action.equals("registerheld")) registerHeldCar(p);
            else if(action.startsWith("select:")) selectVehicle(p, Integer.parseInt(action.substring(7)));
        } catch(Exception e) { p.m_213846_(Component.m_237113_("Race Tablet action failed: " + e.getMessage()).m_130940_(ChatFormatting.RED)); }
    }

    public static void tick(MinecraftServer server){
        // Returns immediately when there is no lobby and no builder, so idle ticks cost nothing.
        if(LOBBIES.isEmpty() && BUILDERS.isEmpty()) return;
        long time = server.m_129783_().m_46467_();
        // Both intervals are floored at 1 so the modulo checks below never divide by zero.
        int hudInterval = Math.max(1, RacingConfig.HUD_UPDATE_INTERVAL.get()), particleInterval = Math.max(1, RacingConfig.PARTICLE_UPDATE_INTERVAL.get());
        if(RacingConfig.PARTICLES_ENABLED.get() && !BUILDERS.isEmpty() && time % particleInterval == 0) showBuilderMarkers(server);
        Iterator<Lobby> it = LOBBIES.values().iterator();
        while(it.hasNext()){
            // Lobbies whose course is missing or empty are skipped each tick, not removed.
            Lobby l = it.next(); RaceData.Course c = RaceData.get(server).get(l.courseId); if(c==null || c.checkpoints().isEmpty()) continue;
            if(!l.started){
                if(RacingConfig.PARTICLES_ENABLED.get() && time % particleInterval == 0) showStartMarker(server, l, c);
                continue;
            }
            if(RacingConfig.PARTICLES_ENABLED.get() && time < l.countdownEnd && time % particleInterval == 0) showStartMarker(server, l, c);
            long remainingTicks = l.countdownEnd - time;
            // The countdown is rounded up to whole seconds, so 45 remaining ticks show as
            // ceil(2.25) = 3.
            int countdown = (int) Math.ceil(remainingTicks / 20.0D);
            // Racers are frozen in place for the last 10 seconds of the countdown.
            boolean lockStart = remainingTicks > 0L && remainingTicks <= 200L;
            // Iterates over a copy of the racer ids. Offline racers are skipped and keep their
            // state unchanged.
            for(UUID u : new ArrayList<>(l.players.keySet())){
                ServerPlayer p = server.m_6846_().m_11259_(u); if(p==null) continue; RacerState rs = l.players.get(u); int position = positionFor(server, l, c, u);
                if(time < l.countdownEnd){
                    if(lockStart) holdForStart(p, rs);
                    // While counting down, the HUD shows at least 1 and points at the start gate.
                    RaceNetwork.sendHud(p, Math.max(1, countdown), rs.lap, l.laps, rs.checkpoint, c.checkpoints().size(), c.checkpoints().get(0), false, position, l.players.size());
                    continue;
                }
                clearStartLock(rs);
                // Only on the exact GO tick is a countdown of 0 sent, which is why the regular
                // update below skips that tick.
                if(time == l.countdownEnd) RaceNetwork.sendHud(p, 0, rs.lap, l.laps, rs.checkpoint, c.checkpoints().size(), target(c, rs), false, position, l.players.size());
                if(rs.finished) continue;
                if(time % hudInterval == 0 && time != l.countdownEnd) RaceNetwork.sendHud(p, -1, rs.lap, l.laps, rs.checkpoint, c.checkpoints().size(), target(c, rs), false, position, l.players.size());
                BlockPos target = target(c, rs);
                // Distance is measured from the racer's vehicle, if any, to the centre of the
                // target block. A racer advances at most one checkpoint per tick.
                if(target != null && racePosition(p).m_82554_(Vec3.m_82512_(target)) <= RacingConfig.CHECKPOINT_RADIUS.get()) advance(server, l, c, p, rs);
            }
            if(RacingConfig.PARTICLES_ENABLED.get() && time >= l.countdownEnd && time % particleInterval == 0) showCheckpointParticles(server, l, c);
            // The lobby stays until every racer in it is finished. Removal goes through the
            // iterator and also releases all of its racers from the index.
            if(l.players.values().stream().allMatch(r->r.finished)){
                for(UUID u : l.players.keySet()) JOINED.remove(u);
                it.remove(); broadcastSnapshots(server);
            }
        }
    }
    /**
     * Uses the position of the m_20202_ entity when present, so a racer in a car is measured by
     * the car's position.
     */
    private static Vec3 racePosition(ServerPlayer p){
        Entity e=p.m_20202_();
        return e!=null?e.m_20182_():p.m_20182_();
    }
    /**
     * The position and rotation are captured once per moving entity. Switching between car and
     * player captures again. Each call then zeroes motion and restores the captured pose, which
     * holds the racer still.
     */
    private static void holdForStart(ServerPlayer p, RacerState rs){
        Entity mover = p.m_20202_() != null ? p.m_20202_() : p;
        if(rs.startLockPos == null || !Objects.equals(rs.startLockEntity, mover.m_20148_())){
            rs.startLockEntity = mover.m_20148_();
            rs.startLockPos = mover.m_20182_();
            rs.startLockYaw = mover.m_146908_();
            rs.startLockPitch = mover.m_146909_();
        }
        mover.m_20256_(Vec3.f_82478_);
        mover.m_6034_(rs.startLockPos.f_82479_, rs.startLockPos.f_82480_, rs.startLockPos.f_82481_);
        mover.m_146922_(rs.startLockYaw);
        mover.m_146926_(rs.startLockPitch);
        p.m_20256_(Vec3.f_82478_);
        p.f_19789_ = 0.0F;
    }
    private static void clearStartLock(RacerState rs){
        rs.startLockEntity = null;
        rs.startLockPos = null;
    }
    /**
     * The index is clamped to the last checkpoint. With 5 checkpoints, a racer at checkpoint 7
     * targets index 4.
     */
    private static BlockPos target(RaceData.Course c, RacerState r){ return c.checkpoints().isEmpty()?null:c.checkpoints().get(Math.min(r.checkpoint,c.checkpoints().size()-1)); }
    /**
     * Returns a 1-based rank from a sorted copy of the racers. Finished racers come first, in
     * finish order. Unfinished racers are ordered by progress, (lap-1) times checkpoint count plus
     * checkpoint, highest first. With 6 checkpoints, lap 2 checkpoint 1 scores 7 and beats lap 1
     * checkpoint 5, which scores 5. Ties go to the smaller squared distance to the target, and
     * offline racers sort last. An unknown racer gets rank 1.
     */
    private static int positionFor(MinecraftServer server, Lobby l, RaceData.Course c, UUID racer){
        List<UUID> order=new ArrayList<>(l.players.keySet());
        order.sort((a,b)->{ RacerState ra=l.players.get(a), rb=l.players.get(b); if(!ra.finished&&!rb.finished){ int pa=(ra.lap-1)*c.checkpoints().size()+ra.checkpoint, pb=(rb.lap-1)*c.checkpoints().size()+rb.checkpoint; if(pa!=pb) return Integer.compare(pb,pa); ServerPlayer spa=server.m_6846_().m_11259_(a), spb=server.m_6846_().m_11259_(b); BlockPos ta=target(c,ra), tb=target(c,rb); double da=spa!=null&&ta!=null?racePosition(spa).m_82557_(Vec3.m_82512_(ta)):Double.MAX_VALUE, db=spb!=null&&tb!=null?racePosition(spb).m_82557_(Vec3.m_82512_(tb)):Double.MAX_VALUE; return Double.compare(da,db); } if(ra.finished&&rb.finished) return Integer.compare(l.finishOrder.indexOf(a), l.finishOrder.indexOf(b)); return ra.finished?-1:1; });
        int i=order.indexOf(racer); return i<0?1:i+1;
    }
    /**
     * Reaching an index equal to the checkpoint count means the last point was passed. For a
     * circuit with 4 points and 2 laps, the targets are 1, 2 and 3, then the start gate (index 0)
     * and 1, 2 and 3 again, and passing the last point on lap 2 finishes.
     */
    private static void advance(MinecraftServer server,Lobby l,RaceData.Course c,ServerPlayer p,RacerState r){
        r.checkpoint++;
        if(r.checkpoint>=c.checkpoints().size()){
            if(!c.circuit()||r.lap>=l.laps){
                r.finished=true; l.finishOrder.add(p.m_20148_()); int place=l.finishOrder.size(); int reward=0;
                if(l.ranked){
                    // Only the first three places share the pot, and all later places receive the
                    // participation bonus.
                    int share=place==1?RacingConfig.POT_SHARE_FIRST.get():place==2?RacingConfig.POT_SHARE_SECOND.get():place==3?RacingConfig.POT_SHARE_THIRD.get():0;
                    int bonus=place==1?RacingConfig.BONUS_FIRST.get():place==2?RacingConfig.BONUS_SECOND.get():place==3?RacingConfig.BONUS_THIRD.get():RacingConfig.PARTICIPATION_BONUS.get();
                    // Integer arithmetic: a pot of 200 with a 50 percent share and a bonus of 10
                    // pays 100 + 10 = 110. The leaderboard is updated only for ranked races.
                    reward=l.pot*share/100+bonus; addTokens(p,reward); RaceLeaderboard.get(server).finish(p.m_20148_(),p.m_36316_().getName(),place);
                }
                RaceNetwork.sendHud(p,-1,r.lap,l.laps,r.checkpoint,c.checkpoints().size(),null,true,place,l.players.size());
                p.m_213846_(Component.m_237113_(l.ranked?"Finished #"+place+" • +"+reward+" Race Tokens":"Unranked test finished • no Tokens / leaderboard progress").m_130940_(l.ranked?ChatFormatting.GOLD:ChatFormatting.YELLOW)); return;
            }
            // Resetting to 0 makes the start gate the first target of the next lap.
            r.lap++; r.checkpoint=0;
        }
        RaceNetwork.sendHud(p,-1,r.lap,l.laps,r.checkpoint,c.checkpoints().size(),target(c,r),false,positionFor(server,l,c,p.m_20148_()),l.players.size());
    }
    private static void showBuilderMarkers(MinecraftServer server){
        for(Map.Entry<UUID, BuildSession> entry : BUILDERS.entrySet()){
            ServerPlayer p = server.m_6846_().m_11259_(entry.getKey()); if(p == null) continue;
            BuildSession b = entry.getValue(); ServerLevel level = p.m_284548_();
            for(int i=0; i<b.points.size(); i++){
                BlockPos cp = b.points.get(i);
                // Each builder sees only their own points within the particle view distance,
                // compared as squared distances.
                if(p.m_20238_(Vec3.m_82512_(cp)) > sq(RacingConfig.PARTICLE_VIEW_DISTANCE.get())) continue;
                // Falls back to the builder's current facing if the yaws list is shorter than the
                // points list.
                float yaw = i < b.yaws.size() ? b.yaws.get(i) : p.m_146908_();
                sendGate(level, p, cp, yaw, i == 0);
            }
        }
    }

    private static void showStartMarker(MinecraftServer server,Lobby l,RaceData.Course c){
        ServerLevel level=levelFor(server,c); if(level==null) return;
        BlockPos cp=c.checkpoints().get(0);
        float yaw=gateYaw(c, 0);
        for(UUID u : l.players.keySet()){
            ServerPlayer p=server.m_6846_().m_11259_(u);
            // Only racers in the course's level and within view distance of the start see this
            // gate.
            if(p==null||p.m_9236_()!=level||p.m_20238_(Vec3.m_82512_(cp))>sq(RacingConfig.PARTICLE_VIEW_DISTANCE.get())) continue;
            sendGate(level, p, cp, yaw, true);
        }
    }
    private static void showCheckpointParticles(MinecraftServer server,Lobby l,RaceData.Course c){
        ServerLevel level=levelFor(server,c); if(level==null) return;
        for(Map.Entry<UUID,RacerState> e : l.players.entrySet()){
            if(e.getValue().finished) continue;
            ServerPlayer p=server.m_6846_().m_11259_(e.getKey()); if(p==null||p.m_9236_()!=level) continue;
            // Each unfinished racer sees only their own next gate, clamped to the last checkpoint.
            int idx = Math.min(e.getValue().checkpoint, c.checkpoints().size()-1);
            BlockPos cp=c.checkpoints().get(idx);
            if(p.m_20238_(Vec3.m_82512_(cp))>sq(RacingConfig.PARTICLE_VIEW_DISTANCE.get())) continue;
            sendGate(level, p, cp, gateYaw(c, idx), false);
        }
    }

    /** Draws a gate of two particle posts with a particle bar across the top, shown only to the given player. */
    private static void sendGate(ServerLevel level, ServerPlayer p, BlockPos cp, float yaw, boolean start){
        double half = RacingConfig.GATE_HALF_WIDTH.get();
        double rad = Math.toRadians(yaw);
        // The offset (cos, sin) is perpendicular to the travel direction (-sin, cos) encoded by
        // gateYaw's atan2(-dx, dz), so the posts stand across the track. At yaw 0 the posts sit at
        // cx minus half and cx plus half along x.
        double rx = Math.cos(rad), rz = Math.sin(rad);
        double cx = cp.m_123341_() + .5D, cz = cp.m_123343_() + .5D;
        double lx = cx - rx * half, lz = cz - rz * half, rrx = cx + rx * half, rrz = cz + rz * half;
        // Six particle points per post, from 0.25 to 4.0 blocks above the block, spaced 0.75
        // apart.
        for(int h=0; h<=5; h++){
            double yy = cp.m_123342_() + .25D + h * .75D;
            level.m_8624_(p, start ? ParticleTypes.f_123748_ : ParticleTypes.f_123810_, true, lx, yy, lz, 2, .04, .05, .04, .005);
            level.m_8624_(p, start ? ParticleTypes.f_123748_ : ParticleTypes.f_123810_, true, rrx, yy, rrz, 2, .04, .05, .04, .005);
        }
        // The bar is spread along the gate axis using the absolute offsets. Start gates use 14
        // particles and other gates use 8.
        level.m_8624_(p, ParticleTypes.f_175830_, true, cx, cp.m_123342_()+4.2D, cz,
            start ? 14 : 8, Math.abs(rx*half), .12D, Math.abs(rz*half), .015D);
    }
    private static double sq(double d){ return d*d; }
    private static float gateYaw(RaceData.Course c, int idx){
        // A saved yaw is used whenever it is finite. Otherwise the yaw is derived from
        // neighbouring checkpoints.
        float saved = c.yawAt(idx);
        if(Float.isFinite(saved)) return saved;
        if(c.checkpoints().size() < 2) return 0F;
        BlockPos a, b;
        // Normal gates face the next checkpoint, and the last gate faces away from the previous
        // one. From a at x 0 to b at x 10, dx is 10 and dz is 0, giving atan2(-10, 0) = -90
        // degrees.
        if(idx < c.checkpoints().size()-1) { a=c.checkpoints().get(idx); b=c.checkpoints().get(idx+1); }
        else { a=c.checkpoints().get(idx-1); b=c.checkpoints().get(idx); }
        double dx=b.m_123341_()-a.m_123341_(), dz=b.m_123343_()-a.m_123343_();
        return (float)Math.toDegrees(Math.atan2(-dx,dz));
    }
    /**
     * Any exception while building the dimension key, such as a malformed stored id, yields null.
     * Callers treat null as the dimension being unavailable.
     */
    private static ServerLevel levelFor(MinecraftServer s,RaceData.Course c){ try { return s.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(c.dimension()))); } catch(Exception ignored){ return null; } }

    public static void sendSnapshot(ServerPlayer p){
        // Each snapshot is built for its recipient: all saved courses, the lobbies, this player's
        // garage, and their build session.
        List<RaceNetwork.CourseView> courses=new ArrayList<>(); for(RaceData.Course c:RaceData.get(p.f_8924_).all()) courses.add(new RaceNetwork.CourseView(c.id(),c.name(),c.circuit(),c.dimension(),c.checkpoints()));
        List<RaceNetwork.LobbyView> lobbies=new ArrayList<>();
        // Lobbies whose course is gone are omitted. Offline racers are listed by the first 8
        // characters of their UUID. The host flag is true only for the recipient who hosts.
        for(Lobby l:LOBBIES.values()){ RaceData.Course c=RaceData.get(p.f_8924_).get(l.courseId); if(c==null) continue; List<String> racers=new ArrayList<>(); for(UUID u:l.players.keySet()){ ServerPlayer rp=p.f_8924_.m_6846_().m_11259_(u); racers.add(rp!=null?rp.m_36316_().getName():u.toString().substring(0,8)); } lobbies.add(new RaceNetwork.LobbyView(l.id,c.name(),l.courseId,l.players.size(),l.buyIn,l.laps,l.started,l.host.equals(p.m_20148_()),l.startDelaySeconds,l.pvp,racers)); }
        // An entry without a Stored flag counts as stored.
        List<RaceNetwork.VehicleView> cars=new ArrayList<>(); ListTag g=garage(p); for(int i=0;i<g.size();i++){ CompoundTag e=g.m_128728_(i); cars.add(new RaceNetwork.VehicleView(e.m_128461_("Frame"),e.m_128461_("Engine"),e.m_128461_("Wheels"),e.m_128461_("Class"),e.m_128451_("Rating"),!e.m_128441_("Stored")||e.m_128471_("Stored"))); }
        // The build points are copied with List.copyOf. The current lobby id is sent as "" when
        // the player is in no lobby.
        BuildSession b=BUILDERS.get(p.m_20148_()); RaceNetwork.sendSnapshot(p,tokens(p),courses,lobbies,cars,p.getPersistentData().m_128451_(SELECTED),b==null?List.of():List.copyOf(b.points),b!=null&&b.circuit,b!=null,JOINED.getOrDefault(p.m_20148_(),""));
    }
    private static void broadcastSnapshots(MinecraftServer s){ for(ServerPlayer p:s.m_6846_().m_11314_()) sendSnapshot(p); }
    private static void announceLobby(MinecraftServer s,Lobby l,String text){ for(UUID u:l.players.keySet()){ ServerPlayer p=s.m_6846_().m_11259_(u); if(p!=null) p.m_213846_(Component.m_237113_(text).m_130940_(ChatFormatting.AQUA)); } }

    /**
     * Parallel lists in which each yaws index matches the points index.
     */
    private static final class BuildSession { final List<BlockPos> points; final List<Float> yaws; boolean circuit; BuildSession(List<BlockPos> p,List<Float> y,boolean c){points=p;yaws=y;circuit=c;} }
    /**
     * checkpoint is the index of the next target. The start-lock fields are null until
     * holdForStart captures a pose.
     */
    private static final class RacerState { int checkpoint=1, lap=1; boolean finished; UUID startLockEntity; Vec3 startLockPos; float startLockYaw, startLockPitch; }
    /**
     * players keeps join order, and finishOrder records the order of crossings. countdownEnd is
     * measured in game ticks, and pot stays 0 for unranked races.
     */
    private static final class Lobby { final String id,courseId; final UUID host; final int buyIn,laps; final LinkedHashMap<UUID,RacerState> players=new LinkedHashMap<>(); final List<UUID> finishOrder=new ArrayList<>(); boolean started,pvp,ranked; int startDelaySeconds; long countdownEnd; int pot; Lobby(String id,String c,UUID h,int b,int l){this.id=id;courseId=c;host=h;buyIn=b;laps=l;this.startDelaySeconds=RacingConfig.DEFAULT_START_DELAY.get();this.pvp=RacingConfig.DEFAULT_PVP.get();} }
}
