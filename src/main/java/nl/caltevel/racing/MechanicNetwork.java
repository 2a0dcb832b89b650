/*
 * Carries the car-mechanic exchange between server and client over one Forge SimpleChannel.
 * Inspect and Start go from the server to a single player, and on the client they open
 * VehicleRepairScreen or CarRepairTimingScreen. Select and Result go from the client to the
 * server, where they hand the sending player's choice to CarMechanicSystem.select or
 * CarMechanicSystem.finish. register must run before any send, and each message's decoder reads
 * its fields in the order its encoder writes them.
 */
package nl.caltevel.racing;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

public final class MechanicNetwork {
    /**
     * Both peers must report exactly "1": this string is the advertised version and, through
     * equals, the accept test for either side, so changing it shuts out peers still on the old
     * value.
     */
    private static final String PROTOCOL_VERSION = "1";
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(new ResourceLocation("caltevel_racing", "mechanic"),
            () -> PROTOCOL_VERSION,
            PROTOCOL_VERSION::equals,
            PROTOCOL_VERSION::equals);
    /**
     * Next message discriminator; it is never reset, so ids follow the order of registration.
     */
    private static int id;

    private MechanicNetwork() {}

    /**
     * Assigns ids 0 to 3 in the order shown, so both sides must register the same classes in the
     * same order, and reordering changes which id each message uses.
     */
    public static void register() {
        CHANNEL.registerMessage(id++, Inspect.class, Inspect::enc, Inspect::dec, Inspect::handle);
        CHANNEL.registerMessage(id++, Select.class, Select::enc, Select::dec, Select::handle);
        CHANNEL.registerMessage(id++, Start.class, Start::enc, Start::dec, Start::handle);
        CHANNEL.registerMessage(id++, Result.class, Result::enc, Result::dec, Result::handle);
    }

    public static void inspect(ServerPlayer p, int car, int[] hp) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new Inspect(car, hp));
    }

    public static void select(int car, int part) {
        CHANNEL.sendToServer(new Select(car, part));
    }

    public static void start(ServerPlayer p, int car, int seed) {
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), new Start(car, seed));
    }

    public static void result(int car, boolean ok) {
        CHANNEL.sendToServer(new Result(car, ok));
    }

    public record Inspect(int car, int[] hp) {
        static void enc(Inspect p, FriendlyByteBuf b) {
            b.m_130130_(p.car);
            for (int v : p.hp) b.m_130130_(v);
        }

        static Inspect dec(FriendlyByteBuf b) {
            int c = b.m_130242_();
            // enc writes every hp entry after car, but dec always reads back exactly six, so the
            // array must hold six values or the fields go out of step.
            int[] h = new int[6];
            for (int i = 0; i < 6; i++) h[i] = b.m_130242_();
            return new Inspect(c, h);
        }

        /**
         * Work is queued for the main thread, and the screen is opened only when running on the
         * client dist.
         */
        static void handle(Inspect p, Supplier<NetworkEvent.Context> c) {
            c.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> VehicleRepairScreen.open(p.car, p.hp)));
            c.get().setPacketHandled(true);
        }
    }

    public record Select(int car, int part) {
        static void enc(Select p, FriendlyByteBuf b) {
            b.m_130130_(p.car);
            b.m_130130_(p.part);
        }

        static Select dec(FriendlyByteBuf b) {
            return new Select(b.m_130242_(), b.m_130242_());
        }

        /**
         * getSender is null when no server-side player sent the packet; then nothing is queued,
         * but the packet is still marked handled.
         */
        static void handle(Select p, Supplier<NetworkEvent.Context> c) {
            ServerPlayer sender = c.get().getSender();
            if (sender != null) c.get().enqueueWork(() -> CarMechanicSystem.select(sender, p.car, p.part));
            c.get().setPacketHandled(true);
        }
    }

    public record Start(int car, int seed) {
        static void enc(Start p, FriendlyByteBuf b) {
            b.m_130130_(p.car);
            // seed goes through writeInt and readInt rather than the call used for car, so enc and
            // dec must stay matched.
            b.writeInt(p.seed);
        }

        static Start dec(FriendlyByteBuf b) {
            return new Start(b.m_130242_(), b.readInt());
        }

        static void handle(Start p, Supplier<NetworkEvent.Context> c) {
            c.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> CarRepairTimingScreen.open(p.car, p.seed)));
            c.get().setPacketHandled(true);
        }
    }

    public record Result(int car, boolean ok) {
        static void enc(Result p, FriendlyByteBuf b) {
            b.m_130130_(p.car);
            b.writeBoolean(p.ok);
        }

        static Result dec(FriendlyByteBuf b) {
            return new Result(b.m_130242_(), b.readBoolean());
        }

        static void handle(Result p, Supplier<NetworkEvent.Context> c) {
            ServerPlayer sender = c.get().getSender();
            if (sender != null) c.get().enqueueWork(() -> CarMechanicSystem.finish(sender, p.car, p.ok));
            c.get().setPacketHandled(true);
        }
    }
}
