/*
 * Registers the racing items and a creative tab, and starts the mod's other subsystems when the
 * mod is constructed. The static fields queue each item and the tab on their deferred registers as
 * the class initialises, so everything is queued before the constructor attaches the registers to
 * the mod event bus. The constructor then registers the two common config files, calls each
 * subsystem's register method, and runs HUD, vehicle client and trunk key setup only on the client
 * side.
 */
package nl.caltevel.racing;

import io.github.foundationgames.automobility.item.AutomobileFrameItem;
import io.github.foundationgames.automobility.item.AutomobilityItems;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod(CalteVelRacing.MOD_ID)
public final class CalteVelRacing {
    public static final String MOD_ID = "caltevel_racing";
    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.f_279569_, MOD_ID);
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, MOD_ID);

    /**
     * The tablet is the one item built as a RaceTabletItem; every other entry here is a plain Item
     * that differs only in its properties.
     */
    public static final RegistryObject<Item> RACE_TABLET = ITEMS.register("race_tablet",
            () -> new RaceTabletItem(new Item.Properties().m_41487_(1)));

    public static final RegistryObject<Item> CAR_KEY_LOCKPICK = ITEMS.register("car_key_lockpick",
            () -> new Item(new Item.Properties().m_41487_(1).m_41503_(24)));
    public static final RegistryObject<Item> ADMIN_LOCKPICK = ITEMS.register("admin_lockpick",
            () -> new Item(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> CAR_LOCK_T1 = ITEMS.register("car_lock_t1",
            () -> new Item(new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> CAR_LOCK_T2 = ITEMS.register("car_lock_t2",
            () -> new Item(new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> CAR_LOCK_T3 = ITEMS.register("car_lock_t3",
            () -> new Item(new Item.Properties().m_41487_(16)));

    public static final RegistryObject<Item> VEHICLE_REPAIR_KIT = ITEMS.register("vehicle_repair_kit",
            () -> new Item(new Item.Properties().m_41487_(1).m_41503_(10)));
    public static final RegistryObject<Item> SPARE_WHEEL = ITEMS.register("spare_wheel",
            () -> new Item(new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> ENGINE_PARTS = ITEMS.register("engine_parts",
            () -> new Item(new Item.Properties().m_41487_(16)));
    public static final RegistryObject<Item> BODY_PARTS = ITEMS.register("body_parts",
            () -> new Item(new Item.Properties().m_41487_(16)));
    /**
     * The icon and item list are given as lambdas, so RACE_TABLET.get() and the prefab stacks are
     * only requested when the tab builds its contents, after registration.
     */
    public static final RegistryObject<CreativeModeTab> RACING_TAB = TABS.register("racing", () ->
            CreativeModeTab.builder().m_257941_(Component.m_237113_("CalteVel Racing"))
                    .m_257737_(() -> new ItemStack(RACE_TABLET.get()))
                    .m_257501_((params, output) -> {
                        // Adds every item queued on ITEMS, so a new item registered above appears
                        // in the tab with no change here.
                        ITEMS.getEntries().forEach(item -> output.m_246326_(item.get()));
                        // Each prefab vehicle is listed, followed by the frame of each prefab.
                        RaceVehicles.PREFABS.forEach(prefab -> output.m_246342_(prefab.toStack()));
                        // The frame stack is made through the Automobility frame item, which has
                        // to be an AutomobileFrameItem for this cast to succeed.
                        RaceVehicles.PREFABS.forEach(prefab -> output.m_246342_(((AutomobileFrameItem) AutomobilityItems.AUTOMOBILE_FRAME.require()).createStack(prefab.frame())));
                    }).m_257652_());

    public CalteVelRacing() {
        // Both files are COMMON configs under different file names, so crash and seat settings
        // live apart from the race settings in RacingConfig.
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, RacingConfig.SPEC, "caltevel-racing.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, MechanicConfig.SPEC, "caltevel-racing-mechanics.toml");
        var bus = FMLJavaModLoadingContext.get().getModEventBus();
        // Attaching the registers to the mod bus here is what turns the entries queued by the
        // static fields into registered objects.
        ITEMS.register(bus);
        TABS.register(bus);
        RaceVehicles.register();
        RaceNetwork.register();
        MechanicNetwork.register();
        RaceEvents.register();
        // DistExecutor only runs this on the physical client, which keeps client-only classes from
        // loading on a dedicated server; it needs the supplier of a runnable, hence the double
        // lambda.
        net.minecraftforge.fml.DistExecutor.unsafeRunWhenOn(net.minecraftforge.api.distmarker.Dist.CLIENT, () -> () -> {
            RaceHud.register();
            RaceVehicleClient.register(bus);
            TrunkKey.register(bus);
        });
    }
}
