// The stand-in game itself: loads the mod as Forge does, runs the integrated server and the local client,
// and carries out the console verbs of STANDIN.md.
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import io.github.foundationgames.automobility.automobile.AutomobileEngine;
import io.github.foundationgames.automobility.automobile.AutomobileFrame;
import io.github.foundationgames.automobility.automobile.AutomobileWheel;
import io.github.foundationgames.automobility.automobile.render.AutomobileModels;
import io.github.foundationgames.automobility.entity.AutomobileEntity;
import io.github.foundationgames.automobility.item.AutomobilityItems;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.RegisterEvent;

public final class Game {
    private final Path dir;
    private final Map<ModelLayerLocation, Supplier<LayerDefinition>> layers = new LinkedHashMap<>();
    private final ClientLevel clientLevel = new ClientLevel();
    private final Minecraft client = Minecraft.m_91087_();
    private String modId;
    private MinecraftServer server;
    private boolean stopped;
    private int mouseX = -1, mouseY = -1;

    private Game(Path dir) { this.dir = dir; }

    /** Loads the mod from the class path and starts the server, with the game folder at dir. */
    public static Game start(Path dir) {
        Game game = new Game(dir);
        try {
            game.load();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (ReflectiveOperationException | URISyntaxException e) {
            throw new IllegalStateException("The mod could not be loaded", e);
        }
        return game;
    }

    public MinecraftServer server() { return server; }
    public boolean stopped() { return stopped; }

    private void load() throws IOException, ReflectiveOperationException, URISyntaxException {
        // The game's own content and the Automobility library come first, as the mod depends on them.
        Stream.of(Items.AIR, AutomobilityItems.AUTOMOBILE, AutomobileEntity.TYPE, AutomobileWheel.STANDARD, AutomobileEngine.STONE).count();
        ClassLoader loader = Game.class.getClassLoader();
        URL toml = loader.getResource("META-INF/mods.toml");
        if (toml == null) throw new IOException("No META-INF/mods.toml on the class path");
        Config mods;
        try (var reader = new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8)) {
            mods = TomlFormat.instance().createParser().parse(reader);
        }
        modId = mods.<List<Config>>get("mods").get(0).get("modId");
        List<Class<?>> classes = new ArrayList<>();
        URI uri = toml.toURI();
        Path root = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Map.of()).getPath("/") : Path.of(uri).getParent().getParent();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path f : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                String name = root.relativize(f).toString().replace('/', '.').replaceAll("\\.class$", "");
                classes.add(Class.forName(name, false, loader));
            }
        }
        Class<?> modClass = classes.stream().filter(c -> c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(modId))
                .findFirst().orElseThrow(() -> new ClassNotFoundException("No @Mod(\"" + modId + "\") class"));
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modClass.getDeclaredConstructor().newInstance();
        for (Class<?> c : classes) {
            Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
            if (sub == null || !Arrays.asList(sub.value()).contains(net.minecraftforge.api.distmarker.Dist.CLIENT)) continue;
            (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
        }
        // Each config, whatever its type, is read from the config folder under the game folder,
        // and no loading event is posted afterwards. Forge reads server configs from the world's
        // serverconfig folder instead, and posts ModConfigEvent.Loading once a config is loaded.
        for (ModConfig config : ModLoadingContext.get().getConfigs()) config.getSpec().load(dir.resolve("config").resolve(config.getFileName()));
        // RegisterEvent is posted for only these two registries, whereas Forge posts one for every
        // registry. Handlers that wait on any other registry key get no event here.
        modBus.post(new RegisterEvent(Registries.ITEM));
        modBus.post(new RegisterEvent(Registries.f_279569_));
        FMLClientSetupEvent setup = new FMLClientSetupEvent();
        modBus.post(setup);
        setup.runQueuedWork();
        modBus.post(new EntityRenderersEvent.RegisterLayerDefinitions(layers));
        modBus.post(new RegisterKeyMappingsEvent());
        server = new MinecraftServer(dir.resolve("world"));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.m_129892_().getDispatcher()));
        Output.println("Loaded " + modId + " (" + modClass.getName() + ")");
    }

    /** Carries out one console line and returns what it printed. */
    public List<String> run(String line) {
        Output.take();
        String trimmed = line.replaceFirst("(^|\\s)#.*", "").strip();
        if (!trimmed.isEmpty()) {
            try {
                verb(trimmed.split(" +"), trimmed);
            } catch (RuntimeException e) {
                Output.println("Error: " + e);
            }
        }
        return Output.take();
    }

    private void verb(String[] a, String line) {
        switch (a[0]) {
            case "login" -> login(a[1]);
            case "logout" -> logout(player(a[1]));
            case "respawn" -> respawn(player(a[1]));
            case "tp" -> tp(a);
            case "summon" -> summon(a);
            case "block" -> level().setSolid(new BlockPos(i(a[1]), i(a[2]), i(a[3])));
            case "speed" -> { AutomobileEntity car = (AutomobileEntity) entity(a[1]); car.setSpeed(Float.parseFloat(a[2]), car.getVSpeed()); }
            case "kill" -> entity(a[1]).kill();
            case "entities" -> level().getAllEntities().forEach(e -> Output.println(e.toString()));
            case "entity" -> describe(entity(a[1]));
            case "player" -> describe(player(a[1]));
            case "give" -> give(player(a[1]), new ItemStack(item(a[2]), a.length > 3 ? i(a[3]) : 1));
            case "creative" -> give(player(a[1]), tab().get(i(a[2])).copy());
            case "tab" -> listTab();
            case "hold" -> player(a[1]).m_150109_().selected = i(a[2]);
            case "put" -> put(player(a[1]), i(a[2]), i(a[3]));
            case "take" -> take(player(a[1]), i(a[2]));
            case "close" -> player(a[1]).m_6915_();
            case "use" -> use(player(a[1]));
            case "useon" -> useOn(player(a[1]), new BlockPos(i(a[2]), i(a[3]), i(a[4])));
            case "interact" -> interact(player(a[1]), entity(a[2]));
            case "attack" -> attack(player(a[1]), a[2]);
            case "dismount" -> player(a[1]).m_8127_();
            case "cmd" -> { ServerPlayer p = player(a[1]); server.m_129892_().m_230957_(new CommandSourceStack(p, 0, server), rest(line, 2)); }
            case "console" -> server.m_129892_().m_230957_(server.m_129893_(), rest(line, 1));
            case "action" -> action(player(a[1]), rest(line, 2));
            case "key" -> key(i(a[1]));
            case "click" -> click(i(a[1]), i(a[2]));
            case "type" -> type(rest(line, 1));
            case "screen" -> printScreen();
            case "shot" -> shot(Path.of(a[1]));
            case "models" -> models();
            case "tick" -> { for (int n = a.length > 1 ? i(a[1]) : 1; n > 0; n--) tick(); printParticles(); }
            case "save" -> server.saveAll();
            case "stop" -> stop();
            default -> Output.println("Unknown verb: " + a[0]);
        }
    }

    private static int i(String s) { return Integer.parseInt(s); }
    private static String rest(String line, int words) { return line.split(" +", words + 1)[words]; }
    private ServerLevel level() { return server.m_129783_(); }

    private ServerPlayer player(String name) {
        ServerPlayer p = server.m_6846_().m_11255_(name);
        if (p == null) throw new IllegalArgumentException("No player " + name);
        return p;
    }

    private Entity entity(String id) {
        Entity e = level().m_6815_(i(id));
        if (e == null) throw new IllegalArgumentException("No entity " + id);
        return e;
    }

    private Item item(String id) {
        Item item = BuiltInRegistries.ITEM.get(new ResourceLocation(id));
        if (item == null) throw new IllegalArgumentException("No item " + id);
        return item;
    }

    private void login(String name) {
        ServerPlayer p = server.m_6846_().login(name);
        if (p.isLocal()) client.f_91074_ = new LocalPlayer(p);
        Output.println(name + " joined the game" + (p.isLocal() ? " (local client)" : ""));
    }

    private void logout(ServerPlayer p) {
        if (p.isLocal()) {
            client.m_91152_(null);
            client.f_91074_ = null;
        }
        server.m_6846_().logout(p);
        server.saveAll();
        Output.println(p.m_36316_().getName() + " left the game");
    }

    private void respawn(ServerPlayer old) {
        ServerPlayer p = server.m_6846_().respawn(old);
        if (p.isLocal()) client.f_91074_ = new LocalPlayer(p);
        Output.println(p.m_36316_().getName() + " died and respawned");
    }

    private void tp(String[] a) {
        ServerPlayer p = player(a[1]);
        Entity mover = p.m_20202_() != null ? p.m_20202_() : p;
        mover.m_6021_(Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]));
        if (a.length > 5) mover.m_146922_(Float.parseFloat(a[5]));
    }

    private void summon(String[] a) {
        Entity e;
        int at;
        if (a[1].equals("horse")) {
            e = new AbstractHorse(level());
            at = 2;
        } else if (a[1].equals("car")) {
            AutomobileEntity car = new AutomobileEntity(level());
            car.setComponents(AutomobileFrame.REGISTRY.getOrDefault(a[2]), AutomobileWheel.REGISTRY.getOrDefault(a[3]), AutomobileEngine.REGISTRY.getOrDefault(a[4]));
            e = car;
            at = 5;
        } else throw new IllegalArgumentException("Unknown entity kind " + a[1]);
        e.m_6034_(Double.parseDouble(a[at]), Double.parseDouble(a[at + 1]), Double.parseDouble(a[at + 2]));
        if (a.length > at + 3) e.m_146922_(Float.parseFloat(a[at + 3]));
        level().m_7967_(e);
        Output.println("Summoned " + e);
    }

    private void describe(Entity e) {
        Output.println(e.toString());
        Output.println("yaw " + e.m_146908_() + " pitch " + e.m_146909_() + " vehicle " + e.m_20202_() + " passengers " + e.m_20197_());
        if (e instanceof ServerPlayer p) {
            Output.println("floating " + p.f_8906_.floating());
            Output.println("menu " + (p.f_36096_ instanceof ChestMenu m ? "chest of " + m.m_39261_().m_6643_() + " slots" : p.f_36096_));
            for (int s = 0; s < p.m_150109_().m_6643_(); s++) {
                ItemStack stack = p.m_150109_().m_8020_(s);
                if (stack.m_41619_()) continue;
                List<Component> tooltip = new ArrayList<>();
                stack.m_41720_().m_7373_(stack, p.m_9236_(), tooltip, TooltipFlag.NORMAL);
                Output.println("slot " + s + (s == p.m_150109_().selected ? " (held)" : "") + ": " + stack + " \"" + stack.m_41720_().getName(stack).getString() + "\""
                        + tooltip.stream().map(c -> " | " + c.getString()).reduce("", String::concat));
            }
        }
        Output.println("data " + e.getPersistentData());
    }

    /** The mod's creative tab, with its registry id. */
    private Map.Entry<ResourceLocation, CreativeModeTab> modTab() {
        return BuiltInRegistries.CREATIVE_MODE_TAB.entries().entrySet().stream().filter(t -> t.getKey().m_135827_().equals(modId)).findFirst().orElseThrow();
    }

    private List<ItemStack> tab() { return modTab().getValue().getDisplayItems(); }

    private void listTab() {
        Map.Entry<ResourceLocation, CreativeModeTab> t = modTab();
        Output.println("Tab " + t.getKey() + " \"" + t.getValue().getDisplayName().getString() + "\" icon " + t.getValue().getIconItem());
        List<ItemStack> items = tab();
        for (int n = 0; n < items.size(); n++) Output.println(n + ": " + items.get(n));
    }

    private void give(ServerPlayer p, ItemStack stack) {
        String what = stack.toString();
        if (!p.m_150109_().m_36054_(stack)) p.m_36176_(stack, false);
        Output.println("Gave " + what + " to " + p.m_36316_().getName());
    }

    private Container menu(ServerPlayer p) {
        if (!(p.f_36096_ instanceof ChestMenu m)) throw new IllegalStateException(p.m_36316_().getName() + " has no menu open");
        return m.m_39261_();
    }

    private void put(ServerPlayer p, int invSlot, int menuSlot) {
        Container menu = menu(p);
        if (!menu.m_8020_(menuSlot).m_41619_()) throw new IllegalStateException("Menu slot " + menuSlot + " is taken");
        menu.m_6836_(menuSlot, p.m_150109_().m_8016_(invSlot));
    }

    private void take(ServerPlayer p, int menuSlot) {
        Container menu = menu(p);
        ItemStack stack = menu.m_8016_(menuSlot);
        menu.m_6596_();
        give(p, stack);
    }

    private void use(ServerPlayer p) {
        if (p.isLocal()) p.m_21205_().m_41720_().m_7203_(clientLevel, p, InteractionHand.MAIN_HAND);
        Output.println("use: " + p.m_21205_().m_41720_().m_7203_(p.m_9236_(), p, InteractionHand.MAIN_HAND).getResult());
    }

    private void useOn(ServerPlayer p, BlockPos pos) {
        Item item = p.m_21205_().m_41720_();
        InteractionResult clientSide = p.isLocal() ? item.m_6225_(new UseOnContext(clientLevel, p, InteractionHand.MAIN_HAND, pos)) : null;
        InteractionResult serverSide = item.m_6225_(new UseOnContext(p.m_9236_(), p, InteractionHand.MAIN_HAND, pos));
        Output.println("useon: " + serverSide);
        if (!(clientSide != null ? clientSide : serverSide).consumesAction()) use(p);
    }

    private void interact(ServerPlayer p, Entity target) {
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, target);
        // When the event is not cancelled, this stub only tries to mount the target. Minecraft
        // would instead run the target's own interaction code, which is where a horse, for
        // instance, mounts its rider.
        if (MinecraftForge.EVENT_BUS.post(event)) Output.println("interact: cancelled, " + event.getCancellationResult());
        else Output.println("interact: " + (p.m_7998_(target, false) ? "mounted " + target : "nothing happened"));
    }

    private void attack(ServerPlayer p, String target) {
        Entity victim = target.matches("\\d+") ? entity(target) : player(target);
        // Only the attack event is posted, so a hit that is not cancelled deals no damage. In
        // Minecraft the event is posted from inside the victim's hurt handling, which goes on to
        // apply the damage.
        boolean cancelled = MinecraftForge.EVENT_BUS.post(new LivingAttackEvent((LivingEntity) victim, new DamageSource(p)));
        Output.println("attack: " + (cancelled ? "cancelled" : "hit landed"));
    }

    /** A remote player's client sends a Race Tablet action, as its tablet buttons would. */
    private void action(ServerPlayer p, String action) {
        SimpleChannel.sendAsClientOf(p, () -> {
            try {
                Class.forName("nl.caltevel.racing.RaceNetwork").getMethod("sendAction", String.class).invoke(null, action);
            } catch (InvocationTargetException e) {
                throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    private void tick() {
        server.tickServer();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        if (client.f_91080_ != null) client.f_91080_.m_86600_();
        frame();
    }

    private void printParticles() {
        for (ServerLevel l : server.m_129785_()) l.takeParticles().forEach((who, n) -> Output.println("particles " + who + ": " + n));
    }

    /** Draws one frame: the in-game overlay, then the open screen. */
    private GuiGraphics frame() {
        GuiGraphics g = new GuiGraphics(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        if (client.f_91074_ == null) return g;
        MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(g));
        Screen screen = client.f_91080_;
        if (screen != null) {
            screen.m_88315_(g, mouseX, mouseY, 0);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(screen, g, mouseX, mouseY));
        }
        return g;
    }

    private void key(int code) {
        if (client.f_91080_ != null) client.f_91080_.m_7933_(code, 0, 0);
        else KeyMapping.click(code);
    }

    private void click(int x, int y) {
        mouseX = x;
        mouseY = y;
        Screen screen = client.f_91080_;
        if (screen == null) throw new IllegalStateException("No screen is open");
        // Only the Pre event is posted. Forge also posts ScreenEvent.MouseButtonPressed.Post after
        // the screen has handled the click, and no handler for that event ever runs here.
        if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.MouseButtonPressed.Pre(screen, x, y, 0))) screen.m_6375_(x, y, 0);
    }

    private void type(String text) {
        Screen screen = client.f_91080_;
        EditBox box = screen == null ? null : (EditBox) screen.widgets().stream().filter(w -> w instanceof EditBox && w.isFocused()).findFirst().orElse(null);
        if (box == null) throw new IllegalStateException("No text box has focus");
        box.m_94144_(text);
    }

    private void printScreen() {
        GuiGraphics g = frame();
        Screen screen = client.f_91080_;
        Output.println("screen " + (screen == null ? "none" : screen.getClass().getSimpleName()));
        if (screen != null) {
            for (AbstractWidget w : screen.widgets()) {
                String label = w instanceof EditBox box ? "[" + box.m_94155_() + "]" : w.m_6035_().getString().replace("\n", " / ");
                Output.println("widget " + label + " at " + w.m_252754_() + " " + w.m_252907_() + " size " + w.f_93618_ + " " + w.f_93619_ + (w.f_93623_ ? "" : " inactive"));
            }
        }
        for (GuiGraphics.DrawnString s : g.strings()) Output.println("text \"" + s.text() + "\" at " + s.x() + " " + s.y());
    }

    private void shot(Path file) {
        try {
            ImageIO.write(frame().image(), "png", file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        Output.println("Wrote " + file);
    }

    private void models() {
        EntityRendererProvider.Context ctx = new EntityRendererProvider.Context(layers);
        AutomobileModels.all().forEach((id, factory) -> Output.println("model " + id + ": " + factory.apply(ctx).root().cubeCount() + " cubes"));
    }

    private void stop() {
        if (stopped) return;
        server.m_6846_().m_11314_().forEach(this::logout);
        server.saveAll();
        stopped = true;
        Output.println("Stopped");
    }
}
