/*
 * Tracks crash damage for Automobility cars as six health values from 0 to 100, kept in the car's
 * persistent NBT, where a missing key reads as 100. tick runs for the driver each server tick. It
 * halts a wrecked car and measures speed as the larger of the car's horizontal speed and its
 * horizontal movement since the previous tick. It keeps a per-car peak speed and calls applyCrash
 * on a wall hit or a sharp drop from that peak, at most once per 16 ticks. It then slows the car
 * by its worst part and emits smoke. The other public methods read, summarize or reset these
 * values by index in PARTS.
 */
package nl.caltevel.racing;

import io.github.foundationgames.automobility.entity.AutomobileEntity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class VehicleDamageSystem {
    /**
     * PARTS order is the index used by healths, damaged(c, part) and repairPart, and it matches
     * the label order in VehicleRepairScreen.
     */
    public static final String CHASSIS="GZDamageChassis", ENGINE="GZDamageEngine", FL="GZDamageFL", FR="GZDamageFR", RL="GZDamageRL", RR="GZDamageRR";
    public static final String[] PARTS={CHASSIS,ENGINE,FL,FR,RL,RR};
    /**
     * Per-car speed from the previous tick and the held peak speed, both keyed by entity UUID.
     */
    private static final Map<UUID,Double> LAST_SPEED=new HashMap<>(), PEAK_SPEED=new HashMap<>();
    private static final Map<UUID,Vec3> LAST_POS=new HashMap<>();
    /**
     * Game time of the last applied crash per car, used for the 16-tick cooldown.
     */
    private static final Map<UUID,Long> LAST_CRASH=new HashMap<>();
    private VehicleDamageSystem(){}

    public static void tick(ServerPlayer driver, AutomobileEntity car) {
        if(car.m_6688_()!=driver) return;
        UUID id=car.m_20148_(); long now=car.m_9236_().m_46467_(); CompoundTag n=car.getPersistentData();
        double chassis=health(n,CHASSIS),engine=health(n,ENGINE),wheel=minWheel(n);
        // Any part at zero immobilizes the car. Every 20 game ticks it emits five particles. The
        // trackers are reset so that driving again starts from a zero peak instead of registering
        // a crash.
        if(chassis<=0||engine<=0||wheel<=0){car.setSpeed(0,car.getVSpeed()); if(now%20==0&&car.m_9236_() instanceof ServerLevel sl)sl.m_8767_(ParticleTypes.f_123755_,car.m_20185_(),car.m_20186_()+1,car.m_20189_(),5,.3,.2,.3,.02);
            LAST_SPEED.put(id,0d); PEAK_SPEED.put(id,0d); LAST_POS.put(id,car.m_20182_()); return;}
        // LAST_POS.put returns the previous position, which is null the first time a car is seen.
        double nativeSpeed=Math.abs(car.getHSpeed()); Vec3 pos=car.m_20182_(); Vec3 oldPos=LAST_POS.put(id,pos);
        // Horizontal distance in x and z only. On the first tick it falls back to the car's own
        // speed.
        double moved=oldPos==null?nativeSpeed:Math.sqrt((pos.f_82479_-oldPos.f_82479_)*(pos.f_82479_-oldPos.f_82479_)+(pos.f_82481_-oldPos.f_82481_)*(pos.f_82481_-oldPos.f_82481_));
        // The peak defaults to the current speed when none is stored yet.
        double speed=Math.max(nativeSpeed,moved); double peak=Math.max(PEAK_SPEED.getOrDefault(id,speed),speed); LAST_SPEED.put(id,speed); PEAK_SPEED.put(id,peak);
        // Example: with a peak of 1.0 at or above the minimum, a speed of 0.45 (at most 0.50) or a
        // movement of 0.3 (at most 0.38) counts as abrupt. A wall hit needs f_19862_ set and the
        // same minimum peak.
        double min=MechanicConfig.CRASH_MIN_SPEED.get(); boolean abrupt=peak>=min&&(speed<=peak*.50||moved<=peak*.38); boolean wall=car.f_19862_&&peak>=min;
        // A car with no recorded crash defaults to time 0, so its first crash passes once game
        // time exceeds 16.
        boolean impact=(wall||abrupt)&&now-LAST_CRASH.getOrDefault(id,0L)>16;
        // After a crash the peak restarts from the current speed. Otherwise it is held while speed
        // stays above 78% of it and follows speed below that, so gradual braking never halves it.
        if(impact){LAST_CRASH.put(id,now); applyCrash(car,peak); PEAK_SPEED.put(id,speed);} else if(speed>peak*.78) PEAK_SPEED.put(id,Math.max(peak,speed)); else PEAK_SPEED.put(id,speed);
        // Health is re-read so that damage from a crash this tick already slows the car.
        engine=health(n,ENGINE);wheel=minWheel(n);chassis=health(n,CHASSIS); double factor=Math.min(1,Math.min(chassis,Math.min(engine,wheel))/100);
        // Example: at factor 0.5 the speed is multiplied by 0.975 + 0.0125 = 0.9875 each tick. The
        // 0.08 floor keeps the multiplier at or above 0.977, and at 99% or more nothing is
        // applied.
        if(factor<.99&&Math.abs(car.getHSpeed())>.01){double f=Math.max(.08,factor); car.setSpeed(car.getHSpeed()*(float)(.975+f*.025),car.getVSpeed());}
        // Smoke appears every 20 ticks when the engine is below 45 or the chassis is below 35. It
        // uses four particles when either is below 20 and two otherwise.
        if((engine<45||chassis<35)&&now%20==0&&car.m_9236_() instanceof ServerLevel sl)sl.m_8767_(ParticleTypes.f_123762_,car.m_20185_(),car.m_20186_()+1,car.m_20189_(),engine<20||chassis<20?4:2,.25,.15,.25,.01);
    }

    /**
     * Severity t is (speed - min) / (severe - min), clamped to 0..1 and squared, with the divisor
     * at least 0.01. Example: min 0.5, severe 1.5 and speed 1.0 give t 0.5 and curve 0.25, so
     * damage is DAMAGE_MIN plus a quarter of the range. The chassis takes the full damage, the
     * engine 30%, and one wheel 35–70%. The wheel and its share come from a Random seeded with the
     * UUID's low bits XOR game time. At or above severe speed, a wheel left at or below the break
     * threshold is set to 0.
     */
    private static void applyCrash(AutomobileEntity car,double speed){CompoundTag n=car.getPersistentData();double min=MechanicConfig.CRASH_MIN_SPEED.get(),severe=MechanicConfig.CRASH_SEVERE_SPEED.get();if(speed<min)return;double t=Math.max(0,Math.min(1,(speed-min)/Math.max(.01,severe-min)));double curve=t*t;double damage=MechanicConfig.CRASH_DAMAGE_MIN.get()+curve*(MechanicConfig.CRASH_DAMAGE_MAX.get()-MechanicConfig.CRASH_DAMAGE_MIN.get());hurt(n,CHASSIS,damage);hurt(n,ENGINE,damage*.30);Random r=new Random(car.m_20148_().getLeastSignificantBits()^car.m_9236_().m_46467_());String wheel=r.nextBoolean()?(r.nextBoolean()?FL:FR):(r.nextBoolean()?RL:RR);hurt(n,wheel,damage*(.35+r.nextDouble()*.35));if(speed>=severe&&health(n,wheel)<=MechanicConfig.WHEEL_BREAK_THRESHOLD.get())n.m_128347_(wheel,0.0);if(car.m_9236_() instanceof ServerLevel sl){sl.m_8767_(ParticleTypes.f_123796_,car.m_20185_(),car.m_20186_()+.4,car.m_20189_(),5,.35,.12,.35,.025);sl.m_8767_(ParticleTypes.f_123797_,car.m_20185_(),car.m_20186_()+.6,car.m_20189_(),4,.30,.15,.30,.07);}}
    /**
     * Health never drops below 0.
     */
    private static void hurt(CompoundTag n,String k,double d){n.m_128347_(k,Math.max(0,health(n,k)-d));}
    /**
     * An absent key means undamaged, and stored values are clamped to 0..100.
     */
    public static double health(CompoundTag n,String k){return n.m_128441_(k)?Math.max(0,Math.min(100,n.m_128459_(k))):100.0;}
    /**
     * Rounded to whole percentages in PARTS order.
     */
    public static int[] healths(AutomobileEntity c){int[] h=new int[PARTS.length];for(int i=0;i<PARTS.length;i++)h[i]=(int)Math.round(health(c.getPersistentData(),PARTS[i]));return h;}
    public static double minWheel(CompoundTag n){return Math.min(Math.min(health(n,FL),health(n,FR)),Math.min(health(n,RL),health(n,RR)));}
    /**
     * Any part below 99.9 counts as damaged.
     */
    public static boolean damaged(AutomobileEntity c){for(String k:PARTS)if(health(c.getPersistentData(),k)<99.9)return true;return false;}
    /**
     * An out-of-range index returns false.
     */
    public static boolean damaged(AutomobileEntity c,int part){return part>=0&&part<PARTS.length&&health(c.getPersistentData(),PARTS[part])<99.9;}
    /**
     * An out-of-range index is ignored. Otherwise the part is set to full health.
     */
    public static void repairPart(AutomobileEntity c,int part){if(part>=0&&part<PARTS.length)c.getPersistentData().m_128347_(PARTS[part],100);}
    /**
     * Locale.ROOT keeps the number format independent of the server locale, and %.0f rounds to
     * whole percents.
     */
    public static String diagnostics(AutomobileEntity c){CompoundTag n=c.getPersistentData();return String.format(Locale.ROOT,"Chassis %.0f%% | Engine %.0f%% | Wheels %.0f/%.0f/%.0f/%.0f%%",health(n,CHASSIS),health(n,ENGINE),health(n,FL),health(n,FR),health(n,RL),health(n,RR));}
}
