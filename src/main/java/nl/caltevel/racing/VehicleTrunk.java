/*
 * Provides a 54-slot container per car whose items live in the car's persistent NBT as a list of
 * slot-tagged item compounds. get hands out one shared instance per car, so all viewers edit the
 * same container. The constructor loads from NBT, and each m_6596_ call writes the full list back.
 * openNearest picks the closest unremoved car within range, checks the lock tags and opens a chest
 * menu on the trunk. When a car leaves a server level, the trunk is either just forgotten, with
 * items kept in NBT, or emptied onto the ground, depending on the removal reason and the
 * garage-storing flag.
 */
package nl.caltevel.racing;

import io.github.foundationgames.automobility.entity.AutomobileEntity;

import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid="caltevel_racing")
public final class VehicleTrunk extends SimpleContainer {
    private static final String KEY = "GZVehicleTrunk";
    /**
     * Keys are weak, and each trunk refers to its car only through a WeakReference, so an entry
     * does not by itself keep the car reachable.
     */
    private static final WeakHashMap<AutomobileEntity, VehicleTrunk> OPEN = new WeakHashMap<>();
    private final WeakReference<AutomobileEntity> vehicle;
    /**
     * Stays false while the constructor fills slots, so the change callback does not rewrite NBT
     * from partially loaded contents.
     */
    private boolean ready;
    private VehicleTrunk(AutomobileEntity car) {
        super(54);
        this.vehicle = new WeakReference<>(car);
        // Type 10 selects compound entries. Entries whose slot is outside 0..53 are skipped.
        ListTag items = car.getPersistentData().m_128437_(KEY, 10);
        for (int i=0;i<items.size();i++) { CompoundTag item=items.m_128728_(i); int slot=item.m_128451_("Slot"); if(slot>=0&&slot<54) m_6836_(slot, ItemStack.m_41712_(item)); }
        ready = true;
    }
    /**
     * The first call for a car loads it from NBT, and later calls reuse that instance.
     */
    public static VehicleTrunk get(AutomobileEntity car) { return OPEN.computeIfAbsent(car, VehicleTrunk::new); }
    /**
     * Rebuilds the whole list from non-empty slots. If the car is gone, nothing is written.
     */
    @Override public void m_6596_() {
        super.m_6596_();
        if (!ready) return;
        AutomobileEntity car = vehicle.get();
        if (car == null) return;
        ListTag items = new ListTag();
        for (int i=0;i<54;i++) if (!m_8020_(i).m_41619_()) { CompoundTag item = m_8020_(i).m_41739_(new CompoundTag()); item.m_128405_("Slot", i); items.add(item); }
        car.getPersistentData().m_128365_(KEY, items);
    }
    /**
     * Re-checked while the menu is open: the car must be unremoved, in the player's level, at a
     * squared distance of at most 36, and still openable under the lock rules.
     */
    @Override public boolean m_6542_(Player player) {
        AutomobileEntity car = vehicle.get();
        return car != null && !car.m_213877_() && car.m_9236_()==player.m_9236_() && car.m_20280_(player) <= 36.0 && mayOpen(player, car);
    }
    /**
     * The trunk is open when the lock tier is 0 or less, no owner is stored, or the stored owner
     * equals the player's UUID string. Missing tags read as 0 and as an empty string.
     */
    private static boolean mayOpen(Player player, AutomobileEntity car) {
        String owner = car.getPersistentData().m_128461_("GZCarLockOwner");
        return car.getPersistentData().m_128451_("GZCarLockTier") <= 0 || owner.isEmpty() || owner.equals(player.m_20148_().toString());
    }
    public static void openNearest(ServerPlayer player) {
        if (player.m_5833_() || !player.m_6084_()) return;
        // The search box is grown by 6 and then filtered to a squared distance of at most 36, and
        // the nearest remaining car wins.
        AutomobileEntity car = player.m_284548_().m_6443_(AutomobileEntity.class, player.m_20191_().m_82400_(6.0), c -> !c.m_213877_() && c.m_20280_(player) <= 36.0).stream().min(Comparator.comparingDouble(c -> c.m_20280_(player))).orElse(null);
        if (car == null) { player.m_5661_(Component.m_237113_("Stand next to a vehicle to open its trunk."), true); return; }
        if (!mayOpen(player, car)) { player.m_5661_(Component.m_237113_("This vehicle is locked."), true); return; }
        VehicleTrunk trunk = get(car);
        player.m_5893_(new SimpleMenuProvider((id, inventory, p)-> ChestMenu.m_39246_(id, inventory, trunk), Component.m_237115_("container.caltevel_racing.trunk")));
    }
    /**
     * Closes the menu for every player whose open chest menu uses this trunk or the car's rear
     * attachment container, then saves the trunk if one was loaded.
     */
    public static void closeViewers(AutomobileEntity car) {
        VehicleTrunk trunk=OPEN.get(car);
        for(ServerPlayer player:car.m_20194_().m_6846_().m_11314_()) if(player.f_36096_ instanceof ChestMenu menu&&(menu.m_39261_()==trunk||menu.m_39261_()==car.getRearAttachment())) player.m_6915_();
        if(trunk!=null) trunk.m_6596_();
    }
    @SubscribeEvent public static void removed(EntityLeaveLevelEvent event) {
        if(event.getLevel().m_5776_()||!(event.getEntity() instanceof AutomobileEntity car)) return;
        // In these cases the cached trunk is dropped, but its items stay in the car's NBT.
        if(car.m_146911_()==null||!car.m_146911_().m_146965_()||car.getPersistentData().m_128471_("GZGarageStoring")) { OPEN.remove(car); return; }
        // get may create the trunk here so the NBT contents are loaded before each non-empty slot
        // is removed and spawned at the car. The final m_6596_ then writes an empty list, so the
        // same items are not kept in NBT as well.
        closeViewers(car); VehicleTrunk trunk=get(car); for(int i=0;i<54;i++){ItemStack s=trunk.m_8016_(i); if(!s.m_41619_())car.m_19983_(s);} trunk.m_6596_(); OPEN.remove(car);
    }
}
