/*
 * Defines one Forge SimpleChannel and the five message types it carries: ActionPacket goes from
 * client to server, and the other four go from server to a single player. Each record has static
 * encode, decode and handle methods, which register wires into the channel. decode must read
 * fields in exactly the order, and with the same string limits, that encode wrote them. Handlers
 * defer their work through enqueueWork. Server actions go to RaceActionRouter with the sending
 * player, while client-bound packets reach the tablet screen, HUD or lockpick screen only on the
 * client dist.
 */
package nl.caltevel.racing;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class RaceNetwork {
    /**
     * Client and server accept the channel only when their version strings match exactly (the two
     * predicates below), so sides with different values refuse each other.
     */
    private static final String VERSION = "6";
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("caltevel_racing", "main"), () -> VERSION, version -> VERSION.equals(version), version -> VERSION.equals(version));
    /**
     * Message discriminator counter. register hands out consecutive ids in call order, so the
     * order of registerMessage calls has to be the same on both sides.
     */
    private static int id;

    private RaceNetwork() {}

    public static void register() {
        // On the first call of register, ActionPacket gets 0, SnapshotPacket 1, HudPacket 2,
        // LockpickStartPacket 3 and LeaderboardPacket 4.
        CHANNEL.registerMessage(id++, ActionPacket.class, ActionPacket::encode, ActionPacket::decode, ActionPacket::handle);
        CHANNEL.registerMessage(id++, SnapshotPacket.class, SnapshotPacket::encode, SnapshotPacket::decode, SnapshotPacket::handle);
        CHANNEL.registerMessage(id++, HudPacket.class, HudPacket::encode, HudPacket::decode, HudPacket::handle);
        CHANNEL.registerMessage(id++, LockpickStartPacket.class, LockpickStartPacket::encode, LockpickStartPacket::decode, LockpickStartPacket::handle);
        CHANNEL.registerMessage(id++, LeaderboardPacket.class, LeaderboardPacket::encode, LeaderboardPacket::decode, LeaderboardPacket::handle);
    }

    /**
     * Called on the client with a free-form action string. The 256 limit is used in both encode
     * and decode.
     */
    public static void sendAction(String action) {
        CHANNEL.sendToServer(new ActionPacket(action));
    }

    public record ActionPacket(String action) {
        static void encode(ActionPacket packet, FriendlyByteBuf buf) { buf.m_130072_(packet.action, 256); }
        static ActionPacket decode(FriendlyByteBuf buf) { return new ActionPacket(buf.m_130136_(256)); }
        static void handle(ActionPacket packet, Supplier<NetworkEvent.Context> ctx) {
            ServerPlayer sender = ctx.get().getSender();
            // A null sender means the packet came without a player, so the action is dropped,
            // though the packet is still marked handled. The lambda captures sender, so the router
            // runs later as queued work.
            if (sender != null) ctx.get().enqueueWork(() -> RaceActionRouter.handle(sender, packet.action));
            ctx.get().setPacketHandled(true);
        }
    }

    public record CourseView(String id, String name, boolean circuit, String dimension, List<BlockPos> points) {}
    public record LobbyView(String id, String courseName, String courseId, int players, int buyIn, int laps, boolean started, boolean host, int startDelay, boolean pvp, List<String> racers) {}
    public record VehicleView(String frame, String engine, String wheels, String clazz, int rating, boolean stored) {}

    public record SnapshotPacket(int tokens, List<CourseView> courses, List<LobbyView> lobbies, List<VehicleView> cars,
                                 int selected, List<BlockPos> build, boolean circuit, boolean building, String joined) {
        /**
         * Writes tokens, then the courses, lobbies and cars lists, each prefixed by its size, then
         * selected, the size-prefixed build positions, circuit, building and joined. Each string
         * limit here, such as 96 for course id, 32 for lobby id and racer names, and 8 for vehicle
         * class, is repeated in decode.
         */
        static void encode(SnapshotPacket p, FriendlyByteBuf b) {
            b.m_130130_(p.tokens);
            b.m_130130_(p.courses.size());
            for (CourseView c : p.courses) {
                b.m_130072_(c.id, 96); b.m_130072_(c.name, 64); b.writeBoolean(c.circuit); b.m_130072_(c.dimension, 128);
                b.m_130130_(c.points.size()); for (BlockPos x : c.points) b.m_130064_(x);
            }
            b.m_130130_(p.lobbies.size());
            for (LobbyView l : p.lobbies) {
                b.m_130072_(l.id, 32); b.m_130072_(l.courseName, 64); b.m_130072_(l.courseId, 96);
                // Lobby fields follow record order except that the racer count comes last, just
                // before the names; decode reads them in the same sequence.
                b.m_130130_(l.players); b.m_130130_(l.buyIn); b.m_130130_(l.laps); b.writeBoolean(l.started); b.writeBoolean(l.host); b.m_130130_(l.startDelay); b.writeBoolean(l.pvp); b.m_130130_(l.racers.size());
                for (String name : l.racers) b.m_130072_(name, 32);
            }
            b.m_130130_(p.cars.size());
            for (VehicleView c : p.cars) {
                b.m_130072_(c.frame, 128); b.m_130072_(c.engine, 128); b.m_130072_(c.wheels, 128);
                b.m_130072_(c.clazz, 8); b.m_130130_(c.rating); b.writeBoolean(c.stored);
            }
            b.m_130130_(p.selected); b.m_130130_(p.build.size());
            for (BlockPos x : p.build) b.m_130064_(x);
            b.writeBoolean(p.circuit); b.writeBoolean(p.building); b.m_130072_(p.joined, 32);
        }
        static SnapshotPacket decode(FriendlyByteBuf b) {
            int tokens = b.m_130242_();
            int count = b.m_130242_();
            List<CourseView> courses = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                // Java evaluates these declarations left to right, so id is read before name,
                // matching encode.
                String id = b.m_130136_(96), name = b.m_130136_(64); boolean circuit = b.readBoolean(); String dim = b.m_130136_(128);
                int pc = b.m_130242_(); List<BlockPos> pts = new ArrayList<>(); for (int j = 0; j < pc; j++) pts.add(b.m_130135_());
                courses.add(new CourseView(id,name,circuit,dim,pts));
            }
            count = b.m_130242_(); List<LobbyView> lobbies = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                String id=b.m_130136_(32), courseName=b.m_130136_(64), courseId=b.m_130136_(96);
                int players=b.m_130242_(), buyIn=b.m_130242_(), laps=b.m_130242_(); boolean started=b.readBoolean(), host=b.readBoolean(); int delay=b.m_130242_(); boolean pvp=b.readBoolean(); int nr=b.m_130242_(); List<String> racers=new ArrayList<>(); for(int j=0;j<nr;j++)racers.add(b.m_130136_(32));
                lobbies.add(new LobbyView(id,courseName,courseId,players,buyIn,laps,started,host,delay,pvp,racers));
            }
            count=b.m_130242_(); List<VehicleView> cars=new ArrayList<>();
            // Constructor arguments are evaluated left to right, so frame, engine, wheels, clazz,
            // rating and stored are read in the order encode wrote them.
            for(int i=0;i<count;i++) cars.add(new VehicleView(b.m_130136_(128),b.m_130136_(128),b.m_130136_(128),b.m_130136_(8),b.m_130242_(),b.readBoolean()));
            int selected = b.m_130242_(); count=b.m_130242_(); List<BlockPos> build=new ArrayList<>(); for(int i=0;i<count;i++) build.add(b.m_130135_());
            // circuit, building and joined are read in argument order after the build list,
            // matching the tail of encode.
            return new SnapshotPacket(tokens,courses,lobbies,cars,selected,build,b.readBoolean(),b.readBoolean(),b.m_130136_(32));
        }
        /**
         * unsafeRunWhenOn with Dist.CLIENT keeps the client-only screen call from running on a
         * dedicated server. enqueueWork moves it off the network thread.
         */
        static void handle(SnapshotPacket p, Supplier<NetworkEvent.Context> ctx) { ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> RaceTabletScreen.applySnapshot(p))); ctx.get().setPacketHandled(true); }
    }

    public record HudPacket(int countdown, int lap, int laps, int checkpoint, int total, BlockPos target, boolean finished, int position, int racers) {
        /**
         * countdown is written with writeInt and read with readInt, unlike the other ints. target
         * is optional: a boolean flag comes first, and decode yields null when the flag is false.
         */
        static void encode(HudPacket p, FriendlyByteBuf b) { b.writeInt(p.countdown); b.m_130130_(p.lap); b.m_130130_(p.laps); b.m_130130_(p.checkpoint); b.m_130130_(p.total); b.writeBoolean(p.target != null); if (p.target != null) b.m_130064_(p.target); b.writeBoolean(p.finished); b.m_130130_(p.position); b.m_130130_(p.racers); }
        static HudPacket decode(FriendlyByteBuf b) { int countdown=b.readInt(), lap=b.m_130242_(), laps=b.m_130242_(), cp=b.m_130242_(), total=b.m_130242_(); BlockPos target=b.readBoolean()?b.m_130135_():null; boolean finished=b.readBoolean(); int pos=b.m_130242_(), racers=b.m_130242_(); return new HudPacket(countdown,lap,laps,cp,total,target,finished,pos,racers); }
        static void handle(HudPacket p, Supplier<NetworkEvent.Context> ctx) { ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> RaceHud.apply(p))); ctx.get().setPacketHandled(true); }
    }

    public record LockpickStartPacket(int entityId, int tier, int seed) {
        /**
         * seed uses writeInt and readInt, like countdown in HudPacket. The other two fields use
         * the same calls as the other packets' ints.
         */
        static void encode(LockpickStartPacket p, FriendlyByteBuf b) { b.m_130130_(p.entityId); b.m_130130_(p.tier); b.writeInt(p.seed); }
        static LockpickStartPacket decode(FriendlyByteBuf b) { return new LockpickStartPacket(b.m_130242_(), b.m_130242_(), b.readInt()); }
        static void handle(LockpickStartPacket p, Supplier<NetworkEvent.Context> ctx) { ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> LockpickScreen.open(p.entityId, p.tier, p.seed))); ctx.get().setPacketHandled(true); }
    }

    public record LeaderView(String name, int wins, int podiums, int races, int points) {}
    public record LeaderboardPacket(List<LeaderView> leaders) {
        /**
         * Writes the count first, then for each leader the name (limit 32), wins, podiums, races
         * and points. decode reads them in that order.
         */
        static void encode(LeaderboardPacket p, FriendlyByteBuf b) { b.m_130130_(p.leaders.size()); for (LeaderView l : p.leaders) { b.m_130072_(l.name,32); b.m_130130_(l.wins); b.m_130130_(l.podiums); b.m_130130_(l.races); b.m_130130_(l.points);} }
        static LeaderboardPacket decode(FriendlyByteBuf b) { int n=b.m_130242_(); List<LeaderView> l=new ArrayList<>(); for(int i=0;i<n;i++) l.add(new LeaderView(b.m_130136_(32),b.m_130242_(),b.m_130242_(),b.m_130242_(),b.m_130242_())); return new LeaderboardPacket(l); }
        static void handle(LeaderboardPacket p, Supplier<NetworkEvent.Context> ctx) { ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> RaceTabletScreen.applyLeaderboard(p.leaders))); ctx.get().setPacketHandled(true); }
    }

    /**
     * Each send helper builds one packet and addresses it only to the given player through
     * PacketDistributor.PLAYER.
     */
    public static void sendSnapshot(ServerPlayer player, int tokens, List<CourseView> courses, List<LobbyView> lobbies, List<VehicleView> cars, int selected, List<BlockPos> build, boolean circuit, boolean building, String joined) { CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new SnapshotPacket(tokens,courses,lobbies,cars,selected,build,circuit,building,joined)); }
    public static void sendHud(ServerPlayer player, int countdown, int lap, int laps, int checkpoint, int total, BlockPos target, boolean finished, int position, int racers) { CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new HudPacket(countdown,lap,laps,checkpoint,total,target,finished,position,racers)); }
    public static void sendLockpick(ServerPlayer player, int entityId, int tier, int seed) { CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new LockpickStartPacket(entityId, tier, seed)); }
    /**
     * Converts leaderboard entries to LeaderView and drops the UUID, so the client gets names and
     * numbers only. List order is kept, so a list from RaceLeaderboard.top arrives still ranked.
     */
    public static void sendLeaderboard(ServerPlayer player, List<RaceLeaderboard.Entry> entries) { List<LeaderView> out=new ArrayList<>(); for(RaceLeaderboard.Entry e:entries) out.add(new LeaderView(e.name(),e.wins(),e.podiums(),e.races(),e.points())); CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new LeaderboardPacket(out)); }
}
