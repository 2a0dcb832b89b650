/*
 * Item that starts the race tablet on use and turns block clicks into course checkpoints. Using it
 * runs a client-only branch that opens the loading screen and sends an "open" action through
 * RaceNetwork. Clicking a block lets RaceManager add a checkpoint when the player is a
 * ServerPlayer in building mode. Otherwise the click goes to the default Item behaviour.
 */
package nl.caltevel.racing;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

public final class RaceTabletItem extends Item {
    public RaceTabletItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // The branch runs only when the f_46443_ flag is set and, through DistExecutor, only on
        // the CLIENT dist. The loading screen opens before the request is sent.
        if (level.f_46443_) DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            RaceTabletScreen.openLoading();
            RaceNetwork.sendAction("open");
        });
        // The holder reuses the stack from the used hand and passes the same flag that guarded the
        // branch above.
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        if (ctx.m_43725_().f_46443_) {
            // With the flag set, the click counts as handled only while RaceTabletScreen reports
            // the course builder active.
            return RaceTabletScreen.courseBuilderActive() ? InteractionResult.SUCCESS : super.m_6225_(ctx);
        }
        // A checkpoint is added only for a ServerPlayer that RaceManager reports as building.
        // CONSUME then stops the default Item handling for that click.
        if (ctx.m_43723_() instanceof ServerPlayer sp && RaceManager.isBuilding(sp)) {
            RaceManager.addCheckpoint(sp, ctx.m_8083_().m_7494_());
            return InteractionResult.CONSUME;
        }
        return super.m_6225_(ctx);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // The three tooltip lines are fixed text and ignore the stack and flag.
        tooltip.add(Component.m_237113_("Create, host and join server-wide races").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Course Builder: click blocks to place checkpoints").m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237113_("Automobility + horse racing supported").m_130940_(ChatFormatting.GOLD));
    }
}
