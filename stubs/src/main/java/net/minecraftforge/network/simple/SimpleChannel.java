// Stand-in for Forge's SimpleChannel: every message is encoded to a buffer and decoded again, then handled on the
// server (for the sending player), on the stand-in client (for the local player), or printed (for a remote player).
package net.minecraftforge.network.simple;

import java.lang.reflect.RecordComponent;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

import standin.Output;

public class SimpleChannel {
    private static ServerPlayer sendingClient;
    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> messages = new HashMap<>();

    private record Message<M>(int id, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    public SimpleChannel(ResourceLocation name, String version, Predicate<String> clientAccepts, Predicate<String> serverAccepts) {
        // Unlike Forge's channel, construction throws when either acceptance predicate rejects the
        // channel's own version.
        if (!clientAccepts.test(version) || !serverAccepts.test(version)) throw new IllegalStateException("Channel " + name + " refuses its own version " + version);
        this.name = name;
    }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        messages.put(type, new Message<>(id, encoder, decoder, handler));
    }

    /** Runs the action as if the given player's client were the one sending to the server. */
    public static void sendAsClientOf(ServerPlayer player, Runnable action) {
        ServerPlayer before = sendingClient;
        sendingClient = player;
        try {
            action.run();
        } finally {
            sendingClient = before;
        }
    }

    public <M> void sendToServer(M message) {
        ServerPlayer sender = sendingClient != null ? sendingClient : Minecraft.m_91087_().serverPlayer();
        // The message makes a buffer round trip and is handled at once on this thread, whereas
        // Forge sends it over the connection instead.
        deliver(message, new NetworkEvent.Context(sender));
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        // A message to a player who is not local is only printed here, whereas Forge would send it
        // to that client.
        if (target.player().isLocal()) deliver(message, new NetworkEvent.Context(null));
        else Output.println("[to " + target.player().m_36316_().getName() + "] " + describe(transfer(message)));
    }

    @SuppressWarnings("unchecked")
    private <M> M transfer(M message) {
        Message<M> m = (Message<M>) messages.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Message " + message.getClass() + " is not registered on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.m_130130_(m.id);
        m.encoder.accept(message, buf);
        if (buf.m_130242_() != m.id) throw new IllegalStateException("Message id mismatch on " + name);
        M decoded = m.decoder.apply(buf);
        if (buf.readableBytes() != 0) throw new IllegalStateException(buf.readableBytes() + " bytes left after decoding " + message.getClass().getSimpleName());
        return decoded;
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, NetworkEvent.Context context) {
        M decoded = transfer(message);
        ((Message<M>) messages.get(message.getClass())).handler.accept(decoded, () -> context);
    }

    private static String describe(Object o) {
        if (!o.getClass().isRecord()) return String.valueOf(o);
        StringBuilder b = new StringBuilder(o.getClass().getSimpleName()).append('[');
        RecordComponent[] parts = o.getClass().getRecordComponents();
        for (int i = 0; i < parts.length; i++) {
            try {
                Object v = parts[i].getAccessor().invoke(o);
                b.append(i > 0 ? ", " : "").append(parts[i].getName()).append('=').append(v instanceof int[] a ? Arrays.toString(a) : v);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return b.append(']').toString();
    }
}
