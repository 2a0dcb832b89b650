/*
 * Runs a car-mechanic duty mode and a component repair flow for Automobility cars. An operator
 * command starts or stops duty for a named player; starting gives tagged tools and spawns a tagged
 * service car, and stopping or logging out removes both. Repairs run in three steps. Interacting
 * with a damaged car while holding the repair kit sends its part healths to
 * MechanicNetwork.inspect. select then locks the car, records the pending car and part, and starts
 * the timing game. finish clears the lock and, on success, takes one part, applies wear to the kit
 * and repairs that component. All state sits in four static maps keyed by player UUID.
 */
package nl.caltevel.racing;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import io.github.foundationgames.automobility.automobile.AutomobileEngine;
import io.github.foundationgames.automobility.automobile.AutomobileWheel;
import io.github.foundationgames.automobility.entity.AutomobileEntity;
import io.github.foundationgames.automobility.item.AutomobilityItems;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public final class CarMechanicSystem {
    /**
     * DUTY maps a player to the level from the start command; onDuty only checks presence.
     * SERVICE_CARS maps a player to the UUID of their spawned car.
     */
    private static final Map<UUID,Integer> DUTY = new HashMap<>();
    private static final Map<UUID,UUID> SERVICE_CARS = new HashMap<>();
    /**
     * PENDING holds the car's entity id and PENDING_PART its part index; both are written together
     * in select and removed together in finish and stop.
     */
    private static final Map<UUID,Integer> PENDING = new HashMap<>();
    private static final Map<UUID,Integer> PENDING_PART = new HashMap<>();
    private CarMechanicSystem() {}
    public static boolean onDuty(ServerPlayer p){ return DUTY.containsKey(p.m_20148_()); }

    public static void commands(RegisterCommandsEvent e) {
        e.getDispatcher().register(Commands.m_82127_("gzcarmechanic")
            .requires(s->s.m_6761_(2))
            .then(Commands.m_82127_("start").then(Commands.m_82129_("player", StringArgumentType.word()).then(Commands.m_82129_("level", IntegerArgumentType.integer(5,50)).executes(c->{
                ServerPlayer p=c.getSource().m_81377_().m_6846_().m_11255_(StringArgumentType.getString(c,"player")); if(p==null) return 0; start(p,IntegerArgumentType.getInteger(c,"level")); return 1;
            }))))
            .then(Commands.m_82127_("stop").then(Commands.m_82129_("player", StringArgumentType.word()).executes(c->{
                ServerPlayer p=c.getSource().m_81377_().m_6846_().m_11255_(StringArgumentType.getString(c,"player")); if(p==null) return 0; stop(p); return 1;
            }))));
    }
    /**
     * Calling stop first clears any earlier car, tools and repair lock, so starting twice leaves
     * only one service car.
     */
    public static void start(ServerPlayer p,int level){ stop(p); DUTY.put(p.m_20148_(),level); giveTools(p); spawnServiceCar(p); p.m_213846_(Component.m_237113_("Car Mechanic duty started. Repair damaged vehicles with your Vehicle Repair Kit.")); }
    /**
     * The pending car id is taken out before release so the lock on that car is cleared as well.
     */
    public static void stop(ServerPlayer p){ DUTY.remove(p.m_20148_()); Integer pending=PENDING.remove(p.m_20148_()); PENDING_PART.remove(p.m_20148_()); release(p,pending); removeDutyTools(p); removeServiceCar(p.f_8924_, p.m_20148_()); }
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e){ if(e.getEntity() instanceof ServerPlayer p) stop(p); }
    private static void giveTools(ServerPlayer p){
        // The GZMechanicDutyTool tag is what removeDutyTools later looks for; a stack that does
        // not fit the inventory is passed to m_36176_ instead.
        ItemStack kit=new ItemStack(CalteVelRacing.VEHICLE_REPAIR_KIT.get()); kit.m_41784_().m_128379_("GZMechanicDutyTool", true); if(!p.m_150109_().m_36054_(kit)) p.m_36176_(kit,false);
        for(ItemStack s:new ItemStack[]{new ItemStack(CalteVelRacing.SPARE_WHEEL.get(),4),new ItemStack(CalteVelRacing.ENGINE_PARTS.get(),4),new ItemStack(CalteVelRacing.BODY_PARTS.get(),4)}){
            s.m_41784_().m_128379_("GZMechanicDutyTool", true); if(!p.m_150109_().m_36054_(s)) p.m_36176_(s,false);
        }
    }
    private static void removeDutyTools(ServerPlayer p){
        // Every slot is scanned, and any stack carrying the tag is set to count 0, wherever it
        // came from.
        for(int i=0;i<p.m_150109_().m_6643_();i++){
            ItemStack s=p.m_150109_().m_8020_(i);
            if(s.m_41782_() && s.m_41783_().m_128471_("GZMechanicDutyTool")) s.m_41764_(0);
        }
    }
    private static void spawnServiceCar(ServerPlayer p){
        // The look vector's vertical part is dropped; looking straight up or down leaves almost
        // nothing, so (0,0,1) is used instead before scaling by 3.0.
        Vec3 look=p.m_20154_(); Vec3 horizontal=new Vec3(look.f_82479_,0,look.f_82481_); if(horizontal.m_82556_()<0.01) horizontal=new Vec3(0,0,1); horizontal=horizontal.m_82541_().m_82490_(3.0);
        AutomobileEntity car=new AutomobileEntity(p.m_284548_());
        car.setComponents(RaceVehicles.HAVEN_UTILITY, AutomobileWheel.TRACTOR, AutomobileEngine.IRON);
        car.m_6034_(p.m_20185_()+horizontal.f_82479_,p.m_20186_(),p.m_20189_()+horizontal.f_82481_); car.m_146922_(p.m_146908_());
        // The flag and owner UUID are kept in the car's persistent data, separate from the
        // SERVICE_CARS map.
        car.getPersistentData().m_128379_("GZMechanicServiceCar",true); car.getPersistentData().m_128362_("GZMechanicOwner",p.m_20148_());
        // The map entry is recorded only when adding the car to the level succeeds, so
        // removeServiceCar has nothing to remove otherwise.
        if(p.m_284548_().m_7967_(car)) SERVICE_CARS.put(p.m_20148_(),car.m_20148_());
    }
    private static void removeServiceCar(MinecraftServer server, UUID owner){
        UUID id=SERVICE_CARS.remove(owner); if(id==null) return;
        // Every level is searched for the car's UUID, and the search stops at the first hit.
        for(ServerLevel level:server.m_129785_()){ Entity e=level.m_8791_(id); if(e!=null){ e.m_20153_(); e.m_146870_(); break; } }
    }

    public static void interact(PlayerInteractEvent.EntityInteract e){
        if(!(e.getEntity() instanceof ServerPlayer p) || !(e.getTarget() instanceof AutomobileEntity car)) return;
        // Only a kit in the main hand counts, and the event is cancelled so the car's normal
        // interaction does not also run.
        if(!p.m_21120_(InteractionHand.MAIN_HAND).m_150930_(CalteVelRacing.VEHICLE_REPAIR_KIT.get())) return;
        e.setCanceled(true);
        if(!VehicleDamageSystem.damaged(car)) { p.m_213846_(Component.m_237113_("Vehicle diagnostics: no repair required.")); return; }
        MechanicNetwork.inspect(p,car.m_19879_(),VehicleDamageSystem.healths(car));
    }

    public static void select(ServerPlayer p,int id,int part){
        Entity e=p.m_9236_().m_6815_(id);
        // Part 0 needs Body Parts, 1 Engine Parts, and 2 to 5 a wheel; out-of-range or undamaged
        // parts are ignored without a message.
        if(!(e instanceof AutomobileEntity car) || part<0 || part>5 || !VehicleDamageSystem.damaged(car,part)) return;
        if(car.getPersistentData().m_128471_("GZRepairLocked")) { p.m_213846_(Component.m_237113_("Another player is already repairing this vehicle.")); return; }
        if(part==0 && !has(p,CalteVelRacing.BODY_PARTS.get())) { p.m_213846_(Component.m_237113_("You need Body Parts.")); return; }
        if(part==1 && !has(p,CalteVelRacing.ENGINE_PARTS.get())) { p.m_213846_(Component.m_237113_("You need Engine Parts.")); return; }
        if(part>=2 && !hasWheel(p)) { p.m_213846_(Component.m_237113_("You need a Spare Wheel or Automobility Wheel.")); return; }
        // The lock on any car this player was already repairing is released before the new car is
        // locked.
        release(p,PENDING.get(p.m_20148_())); car.getPersistentData().m_128379_("GZRepairLocked",true); PENDING.put(p.m_20148_(),id); PENDING_PART.put(p.m_20148_(),part);
        // The seed comes from the player's random source and is passed on for the client's target
        // placement.
        MechanicNetwork.start(p,id,p.m_217043_().m_188502_());
    }
    public static void finish(ServerPlayer p,int id,boolean ok){
        // pending is compared with the int id by value through unboxing; a missing or different
        // pending entry only releases the recorded car.
        Integer pending=PENDING.remove(p.m_20148_()); Integer part=PENDING_PART.remove(p.m_20148_()); if(pending==null || part==null || pending!=id){ release(p,pending); return; }
        // The lock is cleared before ok is checked, so a failed timing also unlocks the car.
        Entity e=p.m_9236_().m_6815_(id); if(!(e instanceof AutomobileEntity car)) return; car.getPersistentData().m_128473_("GZRepairLocked");
        if(!ok){ p.m_213846_(Component.m_237113_("Repair timing failed. No parts were consumed.")); return; }
        // The part is checked again because the inventory may have changed while the game ran; a
        // failure here consumes nothing.
        if(part==0?!has(p,CalteVelRacing.BODY_PARTS.get()):part==1?!has(p,CalteVelRacing.ENGINE_PARTS.get()):!hasWheel(p)){ p.m_213846_(Component.m_237113_("The part for this repair is no longer in your inventory.")); return; }
        // consumeWheel takes a Spare Wheel first and an Automobility wheel only when no Spare
        // Wheel is found.
        if(part==0) consume(p,CalteVelRacing.BODY_PARTS.get()); else if(part==1) consume(p,CalteVelRacing.ENGINE_PARTS.get()); else consumeWheel(p);
        damageRepairKit(p); VehicleDamageSystem.repairPart(car,part);
        // Only on-duty mechanics trigger the gzcarrepaircomplete command, run with the player's
        // name.
        if(onDuty(p)) p.f_8924_.m_129892_().m_230957_(p.f_8924_.m_129893_(), "gzcarrepaircomplete " + p.m_36316_().getName());
        p.m_213846_(Component.m_237113_("Vehicle component repaired successfully."));
    }
    private static void release(ServerPlayer p,Integer id){ if(id!=null && p.m_9236_().m_6815_(id) instanceof AutomobileEntity car) car.getPersistentData().m_128473_("GZRepairLocked"); }
    /**
     * Both checks look only at the stacks in f_35974_.
     */
    private static boolean has(ServerPlayer p,Item it){ for(ItemStack s:p.m_150109_().f_35974_) if(s.m_150930_(it)&&!s.m_41619_()) return true; return false; }
    private static boolean hasWheel(ServerPlayer p){ Item aw=AutomobilityItems.AUTOMOBILE_WHEEL.require(); for(ItemStack s:p.m_150109_().f_35974_) if(!s.m_41619_()&&(s.m_150930_(CalteVelRacing.SPARE_WHEEL.get())||s.m_150930_(aw))) return true; return false; }
    private static void consume(ServerPlayer p,Item it){ for(ItemStack s:p.m_150109_().f_35974_) if(s.m_150930_(it)){s.m_41774_(1); return;} }
    private static void consumeWheel(ServerPlayer p){ for(ItemStack s:p.m_150109_().f_35974_) if(s.m_150930_(CalteVelRacing.SPARE_WHEEL.get())){s.m_41774_(1); return;} Item aw=AutomobilityItems.AUTOMOBILE_WHEEL.require(); for(ItemStack s:p.m_150109_().f_35974_) if(s.m_150930_(aw)){s.m_41774_(1); return;} }
    /**
     * A kit in the main hand is preferred; otherwise the first kit in f_35974_ receives m_41622_
     * with amount 1.
     */
    private static void damageRepairKit(ServerPlayer p){ ItemStack kit=p.m_21205_(); if(!kit.m_150930_(CalteVelRacing.VEHICLE_REPAIR_KIT.get())) for(ItemStack s:p.m_150109_().f_35974_) if(s.m_150930_(CalteVelRacing.VEHICLE_REPAIR_KIT.get())){kit=s; break;} if(kit.m_150930_(CalteVelRacing.VEHICLE_REPAIR_KIT.get())) kit.m_41622_(1,p,x->x.m_21190_(InteractionHand.MAIN_HAND)); }
}
