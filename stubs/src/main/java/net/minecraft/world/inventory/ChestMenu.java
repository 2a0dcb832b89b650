// Stand-in for Minecraft's ChestMenu: a chest screen over a container of rows of nine.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int rows;

    private ChestMenu(int id, Container container, int rows) {
        super(id);
        this.container = container;
        this.rows = rows;
    }

    /**
     * Ignores the inventory and skips Minecraft's check that the container has 54 slots.
     */
    public static ChestMenu m_39246_(int id, Inventory inventory, Container container) { return new ChestMenu(id, container, 6); }

    public Container m_39261_() { return container; }
    public int getRowCount() { return rows; }
    @Override public boolean stillValid(Player player) { return container.m_6542_(player); }
}
