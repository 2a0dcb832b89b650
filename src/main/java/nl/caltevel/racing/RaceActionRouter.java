/*
 * Routes a player's action string to the matching race feature and passes anything it does not
 * recognise to RaceManager.handleAction.
 */
package nl.caltevel.racing;

import net.minecraft.server.level.ServerPlayer;

public final class RaceActionRouter {
    private RaceActionRouter() {}

    public static void handle(ServerPlayer player, String action) {
        // Any exception, whether from a malformed lockpick action or from a handler, is swallowed,
        // and the player gets a fresh snapshot instead.
        try {
            if (action.equals("trunk")) VehicleTrunk.openNearest(player);
            else if (action.equals("leaderboard")) RaceNetwork.sendLeaderboard(player, RaceLeaderboard.get(player.f_8924_).top(10));
            else if (action.equals("registernearby")) RaceGarageRegistration.registerNearest(player);
            else if (action.startsWith("shop:")) RaceShop.buy(player, action.substring("shop:".length()));
            else if (action.startsWith("lockpick:")) {
                // Limit 3 keeps any extra colons in parts[2]; "lockpick:42:true" calls finish with
                // 42 and true, and any value other than "true" (in any case) gives false.
                String[] parts = action.split(":", 3);
                CarSecurity.finish(player, Integer.parseInt(parts[1]), Boolean.parseBoolean(parts[2]));
            } else {
                RaceManager.handleAction(player, action);
            }
        } catch (Exception ignored) {
            RaceManager.sendSnapshot(player);
        }
    }
}
