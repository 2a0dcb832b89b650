// Stand-in for Minecraft's Player: inventory, abilities, open menu and chat output.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import java.util.OptionalInt;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import standin.Output;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    private final Abilities abilities = new Abilities();
    private boolean spectator;
    private int menuCounter;
    public AbstractContainerMenu f_36096_;

    protected Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        m_20084_(profile.getId());
    }

    public GameProfile m_36316_() { return profile; }
    public Inventory m_150109_() { return inventory; }
    public Abilities m_150110_() { return abilities; }
    public boolean m_5833_() { return spectator; }
    public void setSpectator(boolean spectator) { this.spectator = spectator; }

    @Override public ItemStack m_21120_(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.getSelected() : inventory.offhand.get(0);
    }

    public void m_5661_(Component message, boolean actionBar) {
        // Prints to the console output instead of sending the message to the player's client.
        Output.println("[" + profile.getName() + (actionBar ? " actionbar" : "") + "] " + message.getString());
    }

    public OptionalInt m_5893_(MenuProvider provider) {
        if (f_36096_ != null) m_6915_();
        // The id counts up without wrapping, unlike Minecraft's 1-100 cycle, and a null menu is
        // not turned into an empty result.
        f_36096_ = provider.createMenu(++menuCounter, inventory, this);
        return OptionalInt.of(f_36096_.containerId);
    }

    public void m_6915_() { f_36096_ = null; }

    @Override protected void addAdditionalSaveData(CompoundTag tag) {
        tag.m_128365_("Inventory", inventory.save());
        tag.m_128405_("SelectedItemSlot", inventory.selected);
        tag.m_128379_("instabuild", abilities.f_35937_);
    }

    @Override protected void readAdditionalSaveData(CompoundTag tag) {
        inventory.load(tag.m_128437_("Inventory", 10));
        inventory.selected = tag.m_128451_("SelectedItemSlot");
        abilities.f_35937_ = tag.m_128471_("instabuild");
    }

    public ItemEntity m_36176_(ItemStack stack, boolean includeThrower) {
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(level, m_20185_(), m_20186_() + 1.3, m_20189_(), stack);
        level.m_7967_(item);
        stack.m_41764_(0);
        return item;
    }
}
