/*
 * Defines the crash damage and passenger seat settings as one Forge config spec, which
 * CalteVelRacing registers as its own common file. The static block defines each value inside a
 * named section, and SPEC is built only after every value exists, so all the value fields are
 * assigned once the class has initialised.
 */
package nl.caltevel.racing;

import net.minecraftforge.common.ForgeConfigSpec;

/** Settings for vehicle crash damage and passenger seating. */
public final class MechanicConfig {
    public static final ForgeConfigSpec SPEC;

    // Defaults are kept low so that parking-speed bumps do not destroy vehicles.
    public static final ForgeConfigSpec.DoubleValue CRASH_MIN_SPEED;
    public static final ForgeConfigSpec.DoubleValue CRASH_SEVERE_SPEED;
    public static final ForgeConfigSpec.DoubleValue CRASH_DAMAGE_MIN;
    public static final ForgeConfigSpec.DoubleValue CRASH_DAMAGE_MAX;
    public static final ForgeConfigSpec.DoubleValue WHEEL_BREAK_THRESHOLD;

    /**
     * These three offsets share the passengerSeat section and the same range of −3 to 3, except
     * yOffset, which runs from −1 to 3.
     */
    public static final ForgeConfigSpec.DoubleValue PASSENGER_SEAT_SIDE_OFFSET;
    public static final ForgeConfigSpec.DoubleValue PASSENGER_SEAT_BACK_OFFSET;
    public static final ForgeConfigSpec.DoubleValue PASSENGER_SEAT_Y_OFFSET;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        // push and pop are paired, so these keys go under vehicleDamage and the seat keys under
        // passengerSeat.
        b.push("vehicleDamage");
        CRASH_MIN_SPEED = b.comment(
                "Minimum horizontal blocks/tick before a collision can damage a car. Low-speed bumps below this are ignored.")
                .defineInRange("crashMinSpeed", 0.45D, 0.05D, 3.0D);
        CRASH_SEVERE_SPEED = b.comment(
                "Impacts at/above this speed may completely break an already damaged wheel.")
                .defineInRange("severeCrashSpeed", 1.15D, 0.10D, 4.0D);
        CRASH_DAMAGE_MIN = b.comment(
                "Damage from the smallest qualifying crash. Kept low so parking-speed bumps do not destroy vehicles.")
                .defineInRange("minimumCrashDamage", 1.0D, 0.0D, 100.0D);
        CRASH_DAMAGE_MAX = b.comment("Maximum component damage from a very severe crash.")
                .defineInRange("maximumCrashDamage", 22.0D, 1.0D, 100.0D);
        // Unlike the keys above it, this key has no comment text, so it will appear in the file
        // without an explanation; its default is 22 on a 0–100 scale.
        WHEEL_BREAK_THRESHOLD = b.defineInRange("wheelBreakHealthThreshold", 22.0D, 0.0D, 100.0D);
        b.pop();

        b.push("passengerSeat");
        PASSENGER_SEAT_SIDE_OFFSET = b.defineInRange("sideOffset", 0.55D, -3.0D, 3.0D);
        PASSENGER_SEAT_BACK_OFFSET = b.defineInRange("backOffset", 0.15D, -3.0D, 3.0D);
        PASSENGER_SEAT_Y_OFFSET = b.defineInRange("yOffset", 0.45D, -1.0D, 3.0D);
        b.pop();
        // Building last means the spec includes every value defined above it.
        SPEC = b.build();
    }

    private MechanicConfig() {}
}
