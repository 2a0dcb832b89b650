/*
 * Buys shop entries by action with 500 saved tokens, then checks the messages, the inventory slots
 * filled in purchase order and the remaining balance.
 */
package nl.caltevel.racing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The token shop. */
class ShopTest {
    @TempDir Path dir;

    @Test
    void purchasesChargeTokensAndGiveTheNamedCounts() {
        TestGame.savedTokens(dir, "Bea", 500);
        try (TestGame game = new TestGame(dir)) {
            game.run("login Alex", "login Bea");
            assertTrue(game.run("action Bea shop:golden_carrot").contains("[Bea] Purchased Golden Carrots x4 for 45 Race Tokens."));
            assertTrue(game.run("action Bea shop:wheel_street").contains("[Bea] Purchased Street Wheels x2 for 250 Race Tokens."));
            // Spending 45 + 250 = 295 leaves 205, which is too little for this entry, and the
            // refusal adds no item.
            assertTrue(game.run("action Bea shop:engine_diamond").contains("[Bea] Not enough Race Tokens."));
            // Only the first printed line is compared; 205 − 100 leaves the 105 checked below.
            assertEquals(List.of("[Bea] Purchased Car Key Lockpick for 100 Race Tokens."), game.run("action Bea shop:lockpick").subList(0, 1));
            List<String> player = game.run("player Bea");
            assertTrue(player.contains("slot 0 (held): 4 minecraft:golden_carrot \"item.minecraft.golden_carrot\""));
            assertTrue(player.contains("slot 1: 2 automobility:automobile_wheel {Automobile:{wheels:\"automobility:street\"}} \"item.automobility.automobile_wheel\""));
            // A newly bought pick has its full durability of 24.
            assertTrue(player.contains("slot 2: 1 caltevel_racing:car_key_lockpick (durability 24/24) \"Car Key Lockpick\""));
            assertTrue(player.contains("data {GZRaceTokens:105}"));
        }
    }
}
