/*
 * Declares sixteen Automobility vehicle frames and a prefab for each as static constants, then
 * hands them to Automobility when register() is called. Two builders make the frames: frame()
 * takes every geometry value per vehicle, while apocalypseFrame() fixes the engine position and
 * derives the last two model values from the length. Every id is placed in the caltevel_racing
 * namespace and also names the frame's texture file and model. Static fields initialize top to
 * bottom, so each frame exists before the prefab that uses it, and all prefabs exist before the
 * PREFABS list gathers them.
 */
package nl.caltevel.racing;

import io.github.foundationgames.automobility.automobile.AutomobileEngine;
import io.github.foundationgames.automobility.automobile.AutomobileFrame;
import io.github.foundationgames.automobility.automobile.AutomobilePrefab;
import io.github.foundationgames.automobility.automobile.AutomobileWheel;
import io.github.foundationgames.automobility.automobile.WheelBase;
import io.github.foundationgames.automobility.item.AutomobileItem;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/** Automobility frames and item prefabs for the racing vehicles. */
public final class RaceVehicles {
    /**
     * Only static constants and helpers live here, so no instance is ever made.
     */
    private RaceVehicles() {
    }

    /**
     * Arguments after the id are weight, length, width, seat, wheelbase, engine back and engine
     * up; the rustbucket is weight 0.85, length 34, width 13, seat 6, wheelbase 27 and engine
     * offsets 21 and 1.6.
     */
    public static final AutomobileFrame RUSTBUCKET = frame("rustbucket", 0.85F, 34F, 13F, 6F, 27F, 21F, 1.6F);
    public static final AutomobileFrame SCRAP_RAT = frame("scrap_rat", 0.75F, 28F, 12F, 5F, 22F, 17F, 1.8F);
    public static final AutomobileFrame DUST_DEVIL = frame("dust_devil", 0.65F, 36F, 14F, 7F, 29F, 22F, 1.8F);
    public static final AutomobileFrame HAVEN_UTILITY = frame("haven_utility", 0.95F, 36F, 14F, 8F, 29F, 21F, 1.8F);
    public static final AutomobileFrame INTERCEPTOR = frame("interceptor", 0.6F, 36F, 13F, 6F, 29F, 22F, 1.5F);
    public static final AutomobileFrame BLACK_ASH_VIPER = frame("black_ash_viper", 0.55F, 38F, 13F, 5F, 31F, 24F, 1.4F);
    public static final AutomobileFrame WASTELAND_RUNNER = frame("wasteland_runner", 0.58F, 36F, 15F, 8F, 29F, 21F, 1.8F);
    public static final AutomobileFrame NIGHTSHADE = frame("nightshade", 0.5F, 38F, 12F, 5F, 31F, 24F, 1.3F);
    public static final AutomobileFrame CALTEVEL_GT = frame("caltevel_gt", 0.48F, 40F, 12F, 5F, 32F, 25F, 1.2F);
    public static final AutomobileFrame PATIENT_ZERO = frame("patient_zero", 0.42F, 40F, 17F, 9F, 32F, 23F, 2.0F);

    /**
     * Prefab ids reuse the frame ids in the same "caltevel_racing" namespace. A prefab must be
     * declared below the frame it references.
     */
    public static final AutomobilePrefab RUSTBUCKET_CAR = prefab("rustbucket", RUSTBUCKET, AutomobileWheel.CARRIAGE, AutomobileEngine.STONE);
    /**
     * Static fields initialize in textual order, so each prefab line reads a frame that is already
     * built; placed above its frame, it would receive null.
     */
    public static final AutomobilePrefab SCRAP_RAT_CAR = prefab("scrap_rat", SCRAP_RAT, AutomobileWheel.OFF_ROAD, AutomobileEngine.STONE);
    public static final AutomobilePrefab DUST_DEVIL_CAR = prefab("dust_devil", DUST_DEVIL, AutomobileWheel.OFF_ROAD, AutomobileEngine.COPPER);
    public static final AutomobilePrefab HAVEN_UTILITY_CAR = prefab("haven_utility", HAVEN_UTILITY, AutomobileWheel.TRACTOR, AutomobileEngine.IRON);
    public static final AutomobilePrefab INTERCEPTOR_CAR = prefab("interceptor", INTERCEPTOR, AutomobileWheel.PLATED, AutomobileEngine.IRON);
    public static final AutomobilePrefab BLACK_ASH_VIPER_CAR = prefab("black_ash_viper", BLACK_ASH_VIPER, AutomobileWheel.STREET, AutomobileEngine.GOLD);
    public static final AutomobilePrefab WASTELAND_RUNNER_CAR = prefab("wasteland_runner", WASTELAND_RUNNER, AutomobileWheel.OFF_ROAD, AutomobileEngine.GOLD);
    public static final AutomobilePrefab NIGHTSHADE_CAR = prefab("nightshade", NIGHTSHADE, AutomobileWheel.STREET, AutomobileEngine.DIAMOND);
    public static final AutomobilePrefab CALTEVEL_GT_CAR = prefab("caltevel_gt", CALTEVEL_GT, AutomobileWheel.STANDARD, AutomobileEngine.DIAMOND);
    public static final AutomobilePrefab PATIENT_ZERO_CAR = prefab("patient_zero", PATIENT_ZERO, AutomobileWheel.BEJEWELED, AutomobileEngine.DIAMOND);

    // Apocalypse vehicles: frames share a fixed engine offset and wheelbase (see apocalypseFrame).
    public static final AutomobileFrame LAST_PATROL = apocalypseFrame("last_patrol", 44F, 18F, 5F, 0.85F);
    public static final AutomobilePrefab LAST_PATROL_CAR = prefab("last_patrol", LAST_PATROL, AutomobileWheel.STREET, AutomobileEngine.IRON);
    /**
     * apocalypseFrame takes weight last, unlike frame(): riot_runner is length 44, width 19, seat
     * 7 and weight 1.05.
     */
    public static final AutomobileFrame RIOT_RUNNER = apocalypseFrame("riot_runner", 44F, 19F, 7F, 1.05F);
    public static final AutomobilePrefab RIOT_RUNNER_CAR = prefab("riot_runner", RIOT_RUNNER, AutomobileWheel.PLATED, AutomobileEngine.IRON);
    public static final AutomobileFrame WASTELAND_PICKUP = apocalypseFrame("wasteland_pickup", 46F, 19F, 6F, 1.00F);
    public static final AutomobilePrefab WASTELAND_PICKUP_CAR = prefab("wasteland_pickup", WASTELAND_PICKUP, AutomobileWheel.PLATED, AutomobileEngine.IRON);
    public static final AutomobileFrame ASH_RUNNER = apocalypseFrame("ash_runner", 44F, 19F, 4F, 0.70F);
    public static final AutomobilePrefab ASH_RUNNER_CAR = prefab("ash_runner", ASH_RUNNER, AutomobileWheel.STREET, AutomobileEngine.GOLD);
    public static final AutomobileFrame OUTBREAK_RESPONSE = apocalypseFrame("outbreak_response", 44F, 20F, 7F, 1.20F);
    public static final AutomobilePrefab OUTBREAK_RESPONSE_CAR = prefab("outbreak_response", OUTBREAK_RESPONSE, AutomobileWheel.PLATED, AutomobileEngine.IRON);
    /**
     * The wheelbase choice in apocalypseFrame matches this exact id string, so renaming it would
     * move this frame from 26 to 30.
     */
    public static final AutomobileFrame DUST_SCOUT = apocalypseFrame("dust_scout", 38F, 19F, 4F, 0.60F);
    public static final AutomobilePrefab DUST_SCOUT_CAR = prefab("dust_scout", DUST_SCOUT, AutomobileWheel.OFF_ROAD, AutomobileEngine.COPPER);

    /**
     * Built after every prefab field; List.of rejects null elements, so a prefab declared below
     * this line would still be null here and throw NullPointerException during class
     * initialization. The list cannot be modified.
     */
    public static final List<AutomobilePrefab> PREFABS = List.of(RUSTBUCKET_CAR, SCRAP_RAT_CAR,
            DUST_DEVIL_CAR, HAVEN_UTILITY_CAR, INTERCEPTOR_CAR, BLACK_ASH_VIPER_CAR, WASTELAND_RUNNER_CAR,
            NIGHTSHADE_CAR, CALTEVEL_GT_CAR, PATIENT_ZERO_CAR,
            LAST_PATROL_CAR, RIOT_RUNNER_CAR, WASTELAND_PICKUP_CAR, ASH_RUNNER_CAR, OUTBREAK_RESPONSE_CAR, DUST_SCOUT_CAR);

    /**
     * Registers the frames and item prefabs.
     */
    public static void register() {
        // Frames are listed here apart from PREFABS, so a new vehicle needs its frame added to
        // this list and its prefab added to PREFABS. Frames are registered before the prefabs are
        // handed over.
        List.of(RUSTBUCKET, SCRAP_RAT, DUST_DEVIL, HAVEN_UTILITY, INTERCEPTOR,
                BLACK_ASH_VIPER, WASTELAND_RUNNER, NIGHTSHADE, CALTEVEL_GT, PATIENT_ZERO,
                LAST_PATROL, RIOT_RUNNER, WASTELAND_PICKUP, ASH_RUNNER, OUTBREAK_RESPONSE, DUST_SCOUT)
                .forEach(frame -> AutomobileFrame.REGISTRY.register(frame));
        // The array constructor reference yields an AutomobilePrefab[] sized to the list's sixteen
        // entries.
        AutomobileItem.addPrefabs(PREFABS.toArray(AutomobilePrefab[]::new));
    }

    /**
     * Passes -14 and 2 where frame() passes the engine offsets, and sets the last two model values
     * to half the length plus 1 and plus 2: length 44 gives 23 and 24, length 38 gives 20 and 21.
     */
    private static AutomobileFrame apocalypseFrame(String id, float length, float width,
                                                   float seat, float weight) {
        // The dust scout gets a shorter wheelbase than the other apocalypse frames.
        return new AutomobileFrame(
                new ResourceLocation("caltevel_racing", id),
                weight,
                new AutomobileFrame.FrameModel(
                        new ResourceLocation("caltevel_racing", "textures/entity/automobile/frame/" + id + ".png"),
                        new ResourceLocation("caltevel_racing", "frame_" + id),
                        WheelBase.basic(id.equals("dust_scout") ? 26F : 30F, width),
                        length, seat, -14F, 2F, (length / 2F) + 1F, (length / 2F) + 2F));
    }

    /**
     * Texture and model ids come from the frame id. Id "nightshade" needs
     * "textures/entity/automobile/frame/nightshade.png" and model "frame_nightshade" in the
     * "caltevel_racing" namespace.
     */
    private static AutomobileFrame frame(String id, float weight, float length, float width,
                                         float seat, float wheelbase, float engineBack, float engineUp) {
        // ResourceLocation throws on characters outside its allowed lowercase set, so ids stay
        // lowercase with underscores.
        ResourceLocation rid = new ResourceLocation("caltevel_racing", id);
        // The last two model values trail the length by 8 and 3: the rustbucket's 34 gives 26 and
        // 31.
        AutomobileFrame.FrameModel model = new AutomobileFrame.FrameModel(
                new ResourceLocation("caltevel_racing", "textures/entity/automobile/frame/" + id + ".png"),
                new ResourceLocation("caltevel_racing", "frame_" + id),
                WheelBase.basic(wheelbase, width), length, seat, engineBack, engineUp, length - 8F, length - 3F);
        return new AutomobileFrame(rid, weight, model);
    }

    /**
     * Prefab ids reuse the frame id text in the same namespace, so "scrap_rat" becomes
     * caltevel_racing:scrap_rat.
     */
    private static AutomobilePrefab prefab(String id, AutomobileFrame frame, AutomobileWheel wheels, AutomobileEngine engine) {
        return new AutomobilePrefab(new ResourceLocation("caltevel_racing", id), frame, wheels, engine);
    }
}
