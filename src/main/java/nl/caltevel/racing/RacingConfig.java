/*
 * Declares the mod's server config as one ForgeConfigSpec assembled in a static initializer. It
 * covers race and lobby limits, pot shares and token bonuses, leaderboard points, performance
 * intervals and distances, teleport deployment, shop prices and lockpick rules. Each value is a
 * public static handle returned by a define call on the shared builder, and SPEC is built only
 * after every section has been pushed and popped. Shop prices go through a small helper that
 * appends a key suffix and applies fixed bounds. Only the order of builder calls inside the block
 * decides which section each key falls in, not the order of the field declarations.
 */
package nl.caltevel.racing;

import net.minecraftforge.common.ForgeConfigSpec;

public final class RacingConfig {
    /**
     * Assigned last in the static block, so the spec holds every value defined before build().
     */
    public static final ForgeConfigSpec SPEC;

    // Race and server limits.
    public static final ForgeConfigSpec.IntValue MAX_ACTIVE_RACES;
    public static final ForgeConfigSpec.IntValue MAX_PLAYERS_PER_RACE;
    public static final ForgeConfigSpec.IntValue MIN_PLAYERS_FOR_REWARDS;
    public static final ForgeConfigSpec.BooleanValue ALLOW_SOLO_TEST_RACES;
    public static final ForgeConfigSpec.IntValue MAX_BUY_IN;
    public static final ForgeConfigSpec.IntValue MAX_LAPS;
    public static final ForgeConfigSpec.IntValue DEFAULT_START_DELAY;
    public static final ForgeConfigSpec.IntValue MIN_START_DELAY;
    public static final ForgeConfigSpec.IntValue MAX_START_DELAY;
    public static final ForgeConfigSpec.BooleanValue DEFAULT_PVP;
    public static final ForgeConfigSpec.BooleanValue ALLOW_HOST_PVP_TOGGLE;
    public static final ForgeConfigSpec.BooleanValue ALLOW_HORSE_RACING;

    // Pot shares and Race Token bonuses.
    public static final ForgeConfigSpec.IntValue POT_SHARE_FIRST;
    public static final ForgeConfigSpec.IntValue POT_SHARE_SECOND;
    public static final ForgeConfigSpec.IntValue POT_SHARE_THIRD;
    public static final ForgeConfigSpec.IntValue BONUS_FIRST;
    public static final ForgeConfigSpec.IntValue BONUS_SECOND;
    public static final ForgeConfigSpec.IntValue BONUS_THIRD;
    public static final ForgeConfigSpec.IntValue PARTICIPATION_BONUS;

    // Leaderboard points.
    public static final ForgeConfigSpec.IntValue LEADERBOARD_FIRST;
    public static final ForgeConfigSpec.IntValue LEADERBOARD_SECOND;
    public static final ForgeConfigSpec.IntValue LEADERBOARD_THIRD;
    public static final ForgeConfigSpec.IntValue LEADERBOARD_FINISH;

    // Performance tuning.
    public static final ForgeConfigSpec.BooleanValue PARTICLES_ENABLED;
    public static final ForgeConfigSpec.IntValue HUD_UPDATE_INTERVAL;
    public static final ForgeConfigSpec.IntValue PARTICLE_UPDATE_INTERVAL;
    public static final ForgeConfigSpec.DoubleValue CHECKPOINT_RADIUS;
    public static final ForgeConfigSpec.DoubleValue GATE_HALF_WIDTH;
    public static final ForgeConfigSpec.DoubleValue PARTICLE_VIEW_DISTANCE;
    public static final ForgeConfigSpec.IntValue PASSENGER_SYNC_INTERVAL;
    public static final ForgeConfigSpec.DoubleValue PASSENGER_SYNC_RANGE;

    // Server-side race teleport/deployment.
    public static final ForgeConfigSpec.BooleanValue TELEPORT_ENABLED;
    public static final ForgeConfigSpec.BooleanValue TELEPORT_SPAWN_SELECTED_CAR;
    public static final ForgeConfigSpec.BooleanValue TELEPORT_AUTO_MOUNT;
    public static final ForgeConfigSpec.DoubleValue TELEPORT_Y_OFFSET;

    // Tablet item prices.
    public static final ForgeConfigSpec.IntValue LOCKPICK_PRICE;
    public static final ForgeConfigSpec.IntValue LOCK_T1_PRICE;
    public static final ForgeConfigSpec.IntValue LOCK_T2_PRICE;
    public static final ForgeConfigSpec.IntValue LOCK_T3_PRICE;
    public static final ForgeConfigSpec.IntValue ENGINE_STONE_PRICE;
    public static final ForgeConfigSpec.IntValue ENGINE_COPPER_PRICE;
    public static final ForgeConfigSpec.IntValue ENGINE_IRON_PRICE;
    public static final ForgeConfigSpec.IntValue ENGINE_GOLD_PRICE;
    public static final ForgeConfigSpec.IntValue ENGINE_DIAMOND_PRICE;
    public static final ForgeConfigSpec.IntValue WHEEL_STANDARD_PRICE;
    public static final ForgeConfigSpec.IntValue WHEEL_OFFROAD_PRICE;
    public static final ForgeConfigSpec.IntValue WHEEL_STREET_PRICE;
    public static final ForgeConfigSpec.IntValue WHEEL_PLATED_PRICE;
    public static final ForgeConfigSpec.IntValue ENDER_PEARL_PRICE;
    public static final ForgeConfigSpec.IntValue GOLDEN_CARROT_PRICE;
    public static final ForgeConfigSpec.IntValue EXPERIENCE_BOTTLE_PRICE;
    public static final ForgeConfigSpec.IntValue FIREWORK_ROCKET_PRICE;

    // Vehicle security and lockpicking.
    public static final ForgeConfigSpec.IntValue LOCKPICK_ATTEMPT_SECONDS;
    public static final ForgeConfigSpec.IntValue LOCKPICK_SUCCESS_DAMAGE;
    public static final ForgeConfigSpec.IntValue LOCKPICK_FAIL_DAMAGE;

    static {
        // Every entry goes through this one builder; the push and pop around each group set the
        // TOML table its keys land in, so multiplayer.maxActiveRaces is the full path of the first
        // value.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        // A comment() call attaches only to the next define or push, which is why it sits directly
        // before push here and directly before each define below.
        b.comment("CalteVel Racing multiplayer and lobby limits.").push("multiplayer");
        // defineInRange takes key, default, minimum and maximum; when Forge corrects the config, a
        // file value outside the bounds is reset to the default, so this one stays within 1 to 100
        // and is 8 unless set.
        MAX_ACTIVE_RACES = b.comment("Maximum number of active race lobbies on the server at once.").defineInRange("maxActiveRaces", 8, 1, 100);
        MAX_PLAYERS_PER_RACE = b.comment("Maximum number of racers in one lobby.").defineInRange("maxPlayersPerRace", 16, 1, 200);
        // The minimum bound is 2, the same as the default, so the file can raise this value but
        // never lower it to 1; solo test races have their own switch on the next line.
        MIN_PLAYERS_FOR_REWARDS = b.comment("Minimum racers required for Race Tokens and leaderboard progress.").defineInRange("minPlayersForRewards", 2, 2, 200);
        ALLOW_SOLO_TEST_RACES = b.comment("Allow a single player to start an unranked test race.").define("allowSoloTestRaces", true);
        // Bounds reach 100,000,000, well inside int's limit; a maximum of 0 caps every buy-in at
        // zero.
        MAX_BUY_IN = b.comment("Maximum Race Token buy-in a host may set.").defineInRange("maxBuyIn", 1_000_000, 0, 100_000_000);
        MAX_LAPS = b.comment("Maximum laps for circuit races.").defineInRange("maxLaps", 99, 1, 999);
        // The three staging delays are each checked only against their own fixed range; the spec
        // does not tie the default to the minimum or the maximum, so a file may hold a minimum of
        // 30 alongside a default of 15.
        DEFAULT_START_DELAY = b.comment("Default staging countdown in seconds.").defineInRange("defaultStartDelaySeconds", 15, 3, 600);
        MIN_START_DELAY = b.comment("Minimum host-selectable staging countdown.").defineInRange("minStartDelaySeconds", 3, 1, 600);
        MAX_START_DELAY = b.comment("Maximum host-selectable staging countdown.").defineInRange("maxStartDelaySeconds", 120, 1, 3600);
        DEFAULT_PVP = b.comment("Whether newly hosted races start with PvP enabled.").define("defaultPvp", false);
        ALLOW_HOST_PVP_TOGGLE = b.comment("Allow lobby hosts to change the PvP setting.").define("allowHostPvpToggle", true);
        ALLOW_HORSE_RACING = b.comment("Allow mounted horses to qualify as a race mount.").define("allowHorseRacing", true);
        // Each push needs its pop before the next section, otherwise the following push would nest
        // inside this table.
        b.pop();

        b.comment("Race Token payouts. Pot shares are percentages of the combined buy-in pot.").push("rewards");
        // These keys have no comment() of their own, so only the section comment describes them.
        // Each share is checked only within 0 to 100; the defaults 60, 25 and 15 add up to 100, so
        // a 1,000-token pot maps to 600, 250 and 150.
        POT_SHARE_FIRST = b.defineInRange("firstPlacePotPercent", 60, 0, 100);
        POT_SHARE_SECOND = b.defineInRange("secondPlacePotPercent", 25, 0, 100);
        POT_SHARE_THIRD = b.defineInRange("thirdPlacePotPercent", 15, 0, 100);
        // Bonus tokens are separate from the pot shares: by default 100, 60 and 30 for the top
        // three and 20 for the key named for other finishers.
        BONUS_FIRST = b.defineInRange("firstPlaceBonusTokens", 100, 0, 1_000_000);
        BONUS_SECOND = b.defineInRange("secondPlaceBonusTokens", 60, 0, 1_000_000);
        BONUS_THIRD = b.defineInRange("thirdPlaceBonusTokens", 30, 0, 1_000_000);
        PARTICIPATION_BONUS = b.defineInRange("otherFinisherBonusTokens", 20, 0, 1_000_000);
        b.pop();

        b.comment("Persistent Top Racers leaderboard point values.").push("leaderboard");
        // Defaults are 10, 6 and 4 points for the top three and 2 for other finishers, each capped
        // at 10,000.
        LEADERBOARD_FIRST = b.defineInRange("firstPlacePoints", 10, 0, 10_000);
        LEADERBOARD_SECOND = b.defineInRange("secondPlacePoints", 6, 0, 10_000);
        LEADERBOARD_THIRD = b.defineInRange("thirdPlacePoints", 4, 0, 10_000);
        LEADERBOARD_FINISH = b.defineInRange("otherFinisherPoints", 2, 0, 10_000);
        b.pop();

        b.comment("Performance tuning. Values are normal Forge server config values and are preserved across restarts.").push("performance");
        PARTICLES_ENABLED = b.define("raceParticlesEnabled", true);
        // At 20 ticks per second, the default of 5 ticks gives four HUD updates a second; the
        // lower bound of 1 means one every tick.
        HUD_UPDATE_INTERVAL = b.comment("Ticks between normal race HUD updates. 20 ticks = 1 second.").defineInRange("hudUpdateIntervalTicks", 5, 1, 100);
        // The default of 10 ticks is two marker particle passes a second, and the bound of 200 is
        // one pass every ten seconds.
        PARTICLE_UPDATE_INTERVAL = b.comment("Ticks between race marker particle updates.").defineInRange("particleUpdateIntervalTicks", 10, 1, 200);
        CHECKPOINT_RADIUS = b.comment("Distance in blocks at which a checkpoint counts as passed.").defineInRange("checkpointRadius", 5.5D, 1.0D, 20.0D);
        // A half-width of 3 puts each end of the gate 3 blocks from its center, for a gate 6
        // blocks wide.
        GATE_HALF_WIDTH = b.comment("Half-width of the left/right particle gate placed perpendicular to the direction the builder was facing.").defineInRange("gateHalfWidth", 3.0D, 1.0D, 12.0D);
        // Defaults to 160 blocks, the same as passengerSyncRange, and is bounded from 24 to 512.
        PARTICLE_VIEW_DISTANCE = b.comment("Do not send race gate particles to a racer farther than this distance from the target gate.").defineInRange("particleViewDistance", 160.0D, 24.0D, 512.0D);
        // The default of 40 ticks is one sync every two seconds; the floor of 10 ticks allows at
        // most two a second.
        PASSENGER_SYNC_INTERVAL = b.comment("Hybrid-server safety sync for Automobility passengers. Higher values use fewer packets.").defineInRange("passengerSyncIntervalTicks", 40, 10, 200);
        PASSENGER_SYNC_RANGE = b.comment("Range for the low-frequency Automobility passenger visibility sync.").defineInRange("passengerSyncRange", 160.0D, 32.0D, 512.0D);
        b.pop();

        b.comment("Server-authoritative race teleport/deployment settings.").push("teleport");
        // This switch has no comment() call, so only the section comment describes it in the file.
        TELEPORT_ENABLED = b.define("enabled", true);
        TELEPORT_SPAWN_SELECTED_CAR = b.comment("Deploy the selected stored garage car at the race start when teleporting.").define("spawnSelectedGarageCar", true);
        TELEPORT_AUTO_MOUNT = b.comment("Automatically mount the player into the deployed race car.").define("autoMountSelectedCar", true);
        // A signed offset in blocks from -2 to 8; the default of 0.5 places the racer half a block
        // above the saved start.
        TELEPORT_Y_OFFSET = b.comment("Vertical offset used when placing the racer/car at the saved race start.").defineInRange("startYOffset", 0.5D, -2.0D, 8.0D);
        b.pop();

        b.comment("Race Tablet shop prices in Race Tokens.").push("shop");
        // price() appends "Price" to each shop key, so this entry is stored as
        // carKeyLockpickPrice.
        LOCKPICK_PRICE = price(b, "carKeyLockpick", 100);
        LOCK_T1_PRICE = price(b, "basicCarLock", 150);
        LOCK_T2_PRICE = price(b, "reinforcedCarLock", 400);
        LOCK_T3_PRICE = price(b, "militaryCarLock", 900);
        ENGINE_STONE_PRICE = price(b, "stoneEngine", 120);
        ENGINE_COPPER_PRICE = price(b, "copperEngine", 250);
        ENGINE_IRON_PRICE = price(b, "ironEngine", 500);
        ENGINE_GOLD_PRICE = price(b, "goldEngine", 900);
        ENGINE_DIAMOND_PRICE = price(b, "diamondEngine", 1600);
        WHEEL_STANDARD_PRICE = price(b, "standardWheels", 80);
        WHEEL_OFFROAD_PRICE = price(b, "offRoadWheels", 200);
        WHEEL_STREET_PRICE = price(b, "streetWheels", 250);
        WHEEL_PLATED_PRICE = price(b, "platedWheels", 400);
        ENDER_PEARL_PRICE = price(b, "enderPearl", 180);
        GOLDEN_CARROT_PRICE = price(b, "goldenCarrot", 45);
        EXPERIENCE_BOTTLE_PRICE = price(b, "experienceBottle", 70);
        FIREWORK_ROCKET_PRICE = price(b, "fireworkRocket", 35);
        b.pop();

        b.comment("Vehicle security and lockpick server validation.").push("security");
        // The timeout is bounded from 5 to 120 seconds and defaults to 20.
        LOCKPICK_ATTEMPT_SECONDS = b.defineInRange("lockpickAttemptTimeoutSeconds", 20, 5, 120);
        // Damage runs from 0 to 24, where 0 costs no durability; by default a success costs 1 and
        // a failure costs 2.
        LOCKPICK_SUCCESS_DAMAGE = b.defineInRange("lockpickDurabilityDamageOnSuccess", 1, 0, 24);
        LOCKPICK_FAIL_DAMAGE = b.defineInRange("lockpickDurabilityDamageOnFailure", 2, 0, 24);
        b.pop();
        // build() runs after the last pop, so every section is closed and all values above belong
        // to the spec.
        SPEC = b.build();
    }

    /**
     * Every shop item shares bounds of 0 to 100,000,000, so a free price of 0 is allowed; the name
     * "goldEngine" becomes the key "goldEnginePrice".
     */
    private static ForgeConfigSpec.IntValue price(ForgeConfigSpec.Builder b, String name, int def) {
        return b.defineInRange(name + "Price", def, 0, 100_000_000);
    }

    /**
     * Private, so the class is used only through its static fields.
     */
    private RacingConfig() {
    }
}
