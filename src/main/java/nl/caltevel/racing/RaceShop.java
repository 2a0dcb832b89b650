/*
 * Sells a fixed catalogue of items for Race Tokens. ENTRIES is filled once in the static block and
 * maps each shop id to a display name and a price supplier, which reads config on every call.
 * create maps the same ids to the stack handed out. buy checks the entry, the token balance and
 * the created stack, then takes the tokens, gives the stack, confirms in chat and resends the
 * snapshot through RaceManager. preview returns the same stack without charging.
 */
package nl.caltevel.racing;

import io.github.foundationgames.automobility.automobile.AutomobileEngine;
import io.github.foundationgames.automobility.automobile.AutomobileWheel;
import io.github.foundationgames.automobility.item.AutomobileEngineItem;
import io.github.foundationgames.automobility.item.AutomobileWheelItem;
import io.github.foundationgames.automobility.item.AutomobilityItems;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.IntSupplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class RaceShop {
    public static final class Entry {
        private final String id;
        private final String name;
        /**
         * Price is a supplier, not a stored number, so each price() call reads the current config
         * value.
         */
        private final IntSupplier price;
        private Entry(String id, String name, IntSupplier price) {
            this.id = id; this.name = name; this.price = price;
        }
        public String id() { return id; }
        public String name() { return name; }
        /**
         * Negative prices are clamped to zero. Example: a config value of -5 gives a price of 0,
         * so buying never adds tokens.
         */
        public int price() { return Math.max(0, price.getAsInt()); }
    }

    /**
     * LinkedHashMap keeps the insertion order of the static block, so iterating lists items in
     * that order.
     */
    public static final Map<String, Entry> ENTRIES = new LinkedHashMap<>();

    static {
        // Each id added here needs a matching case in create. Otherwise create falls to its
        // default branch, and buy stops at the unavailable-item check.
        add("lockpick", "Car Key Lockpick", () -> RacingConfig.LOCKPICK_PRICE.get());
        add("lock1", "Basic Car Lock", () -> RacingConfig.LOCK_T1_PRICE.get());
        add("lock2", "Reinforced Car Lock", () -> RacingConfig.LOCK_T2_PRICE.get());
        add("lock3", "Military Car Lock", () -> RacingConfig.LOCK_T3_PRICE.get());
        add("engine_stone", "Stone Engine", () -> RacingConfig.ENGINE_STONE_PRICE.get());
        add("engine_copper", "Copper Engine", () -> RacingConfig.ENGINE_COPPER_PRICE.get());
        add("engine_iron", "Iron Engine", () -> RacingConfig.ENGINE_IRON_PRICE.get());
        add("engine_gold", "Gold Engine", () -> RacingConfig.ENGINE_GOLD_PRICE.get());
        add("engine_diamond", "Diamond Engine", () -> RacingConfig.ENGINE_DIAMOND_PRICE.get());
        add("wheel_standard", "Standard Wheels x2", () -> RacingConfig.WHEEL_STANDARD_PRICE.get());
        add("wheel_offroad", "Off-Road Wheels x2", () -> RacingConfig.WHEEL_OFFROAD_PRICE.get());
        add("wheel_street", "Street Wheels x2", () -> RacingConfig.WHEEL_STREET_PRICE.get());
        add("wheel_plated", "Plated Wheels x2", () -> RacingConfig.WHEEL_PLATED_PRICE.get());
        add("ender_pearl", "Ender Pearl", () -> RacingConfig.ENDER_PEARL_PRICE.get());
        add("golden_carrot", "Golden Carrots x4", () -> RacingConfig.GOLDEN_CARROT_PRICE.get());
        add("xp_bottle", "Experience Bottles x4", () -> RacingConfig.EXPERIENCE_BOTTLE_PRICE.get());
        add("firework", "Firework Rockets x8", () -> RacingConfig.FIREWORK_ROCKET_PRICE.get());
    }

    private RaceShop() {}

    private static void add(String id, String name, IntSupplier price) {
        ENTRIES.put(id, new Entry(id, name, price));
    }

    public static void buy(ServerPlayer player, String id) {
        Entry entry = ENTRIES.get(id);
        // Unknown ids return silently, with no chat message.
        if (entry == null) return;
        int price = entry.price();
        // A balance equal to the price is enough. Example: 10 tokens buys an item priced 10.
        if (RaceManager.tokens(player) < price) {
            player.m_213846_(Component.m_237113_("Not enough Race Tokens.").m_130940_(ChatFormatting.RED));
            return;
        }
        ItemStack stack = create(id);
        // Checked before any tokens are taken, so a refused item costs nothing.
        if (stack.m_41619_()) {
            player.m_213846_(Component.m_237113_("That shop item is currently unavailable.").m_130940_(ChatFormatting.RED));
            return;
        }
        // Tokens are deducted only after both checks pass, as a negative amount passed to
        // addTokens.
        RaceManager.addTokens(player, -price);
        // When m_36054_ returns false, the same stack is passed to m_36176_ instead.
        if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
        player.m_213846_(Component.m_237113_("Purchased " + entry.name() + " for " + price + " Race Tokens.").m_130940_(ChatFormatting.GREEN));
        // Resends the snapshot after the balance has changed.
        RaceManager.sendSnapshot(player);
    }

    /**
     * Each call builds a new stack through create. An unknown id gets the default branch result.
     */
    public static ItemStack preview(String id) { return create(id); }

    private static ItemStack create(String id) {
        return switch (id) {
            case "lockpick" -> new ItemStack(CalteVelRacing.CAR_KEY_LOCKPICK.get());
            case "lock1" -> new ItemStack(CalteVelRacing.CAR_LOCK_T1.get());
            case "lock2" -> new ItemStack(CalteVelRacing.CAR_LOCK_T2.get());
            case "lock3" -> new ItemStack(CalteVelRacing.CAR_LOCK_T3.get());
            // Engine stacks come from the Automobility engine item's createStack with the chosen
            // engine type. The cast assumes the registered item is an AutomobileEngineItem.
            case "engine_stone" -> ((AutomobileEngineItem) AutomobilityItems.AUTOMOBILE_ENGINE.require()).createStack(AutomobileEngine.STONE);
            case "engine_copper" -> ((AutomobileEngineItem) AutomobilityItems.AUTOMOBILE_ENGINE.require()).createStack(AutomobileEngine.COPPER);
            case "engine_iron" -> ((AutomobileEngineItem) AutomobilityItems.AUTOMOBILE_ENGINE.require()).createStack(AutomobileEngine.IRON);
            case "engine_gold" -> ((AutomobileEngineItem) AutomobilityItems.AUTOMOBILE_ENGINE.require()).createStack(AutomobileEngine.GOLD);
            case "engine_diamond" -> ((AutomobileEngineItem) AutomobilityItems.AUTOMOBILE_ENGINE.require()).createStack(AutomobileEngine.DIAMOND);
            case "wheel_standard" -> wheels(AutomobileWheel.STANDARD);
            case "wheel_offroad" -> wheels(AutomobileWheel.OFF_ROAD);
            case "wheel_street" -> wheels(AutomobileWheel.STREET);
            case "wheel_plated" -> wheels(AutomobileWheel.PLATED);
            case "ender_pearl" -> new ItemStack(Items.f_42584_);
            // The counts 4, 4 and 8 here match the "x4" and "x8" in the display names.
            case "golden_carrot" -> new ItemStack(Items.f_42677_, 4);
            case "xp_bottle" -> new ItemStack(Items.f_42612_, 4);
            case "firework" -> new ItemStack(Items.f_42688_, 8);
            default -> ItemStack.f_41583_;
        };
    }

    /**
     * Builds one wheel stack of the given type. The "x2" in the wheel entry names matches the 2
     * passed to m_41764_.
     */
    private static ItemStack wheels(AutomobileWheel wheel) {
        ItemStack stack = ((AutomobileWheelItem) AutomobilityItems.AUTOMOBILE_WHEEL.require()).createStack(wheel);
        stack.m_41764_(2);
        return stack;
    }
}
