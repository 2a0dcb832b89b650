/*
 * Builds and registers the client-side box models for the racing vehicle frames. A static table
 * pairs each frame id with a layer location. register hooks two listeners on the given bus: one
 * registers a layer definition for each id, and one registers an Automobility frame model for each
 * id, tied to that same layer. A layer comes from ApocalypseVehicleModels when that class lists
 * the id. Otherwise it is built by a per-vehicle method that stacks cubes through shared part
 * helpers, and every one of those ends in box.
 */
package nl.caltevel.racing;

import io.github.foundationgames.automobility.automobile.render.AutomobileModels;
import io.github.foundationgames.automobility.automobile.render.BaseModel;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

public final class RaceVehicleClient {
    /**
     * A LinkedHashMap keeps the array order, so both listeners walk the sixteen ids in the same
     * sequence.
     */
    private static final Map<String, ModelLayerLocation> LAYERS = new LinkedHashMap<>();
    static {
        for (String id : new String[]{"rustbucket","scrap_rat","dust_devil","haven_utility","interceptor","black_ash_viper","wasteland_runner","nightshade","caltevel_gt","patient_zero","last_patrol","riot_runner","wasteland_pickup","ash_runner","outbreak_response","dust_scout"}) {
            // Each id gets the location caltevel_racing:frame_<id> with layer name "main".
            // clientSetup rebuilds the same location, which ties each model to its layer.
            LAYERS.put(id, new ModelLayerLocation(new ResourceLocation("caltevel_racing", "frame_" + id), "main"));
        }
    }

    private RaceVehicleClient() {}

    public static void register(IEventBus bus) {
        bus.addListener(RaceVehicleClient::layers);
        bus.addListener(RaceVehicleClient::clientSetup);
    }

    private static void clientSetup(FMLClientSetupEvent e) {
        // The work is queued through enqueueWork instead of run inside the event. Each model
        // factory captures its own layer, so every frame renders the mesh registered for its id.
        e.enqueueWork(() -> LAYERS.forEach((id, layer) -> AutomobileModels.register(new ResourceLocation("caltevel_racing", "frame_" + id), ctx -> new RacingFrameModel(ctx, layer))));
    }

    private static void layers(EntityRenderersEvent.RegisterLayerDefinitions e) {
        // The supplier defers makeLayer until the definition is requested, and it builds the layer
        // once for each id.
        LAYERS.forEach((id, layer) -> e.registerLayerDefinition(layer, () -> makeLayer(id)));
    }

    private static LayerDefinition makeLayer(String id) {
        // The ApocalypseVehicleModels definitions take precedence. If an id has no case in the
        // switch, b gets no cubes, and the "main" part is added empty.
        if (ApocalypseVehicleModels.IDS.contains(id)) return ApocalypseVehicleModels.create(id);
        var mesh = new MeshDefinition();
        var root = mesh.m_171576_();
        var b = CubeListBuilder.m_171558_();
        switch (id) {
            case "rustbucket" -> rustbucket(b);
            case "scrap_rat" -> scrapRat(b);
            case "dust_devil" -> dustDevil(b);
            case "haven_utility" -> havenUtility(b);
            case "interceptor" -> interceptor(b);
            case "black_ash_viper" -> blackAshViper(b);
            case "wasteland_runner" -> wastelandRunner(b);
            case "nightshade" -> nightshade(b);
            case "caltevel_gt" -> caltevelGt(b);
            case "patient_zero" -> patientZero(b);
        }
        root.m_171599_("main", b, PartPose.f_171404_);
        // The texture is 128 by 128. The colour helpers below pick u values from 0 to 112, all
        // with v 0.
        return LayerDefinition.m_171565_(mesh, 128, 128);
    }

    // Vehicle-space box: x runs along the length (mapped to the model's -Z axis), z runs across (mapped to X).
    private static void box(CubeListBuilder b, int u, int v, float x, float y, float z, float dx, float dy, float dz) {
        // Swaps axes and flips length. For example, box(x=-17, y=-7, z=-6, dx=10, dy=4, dz=12)
        // adds a cube with origin (-6, -7, 17-10=7) and size (12, 4, 10), so vehicle x from -17 to
        // -7 becomes model Z from 17 to 7. The deformation of 0 adds no inflation.
        b.m_171514_(u, v).m_171488_(z, y, -x - dx, dz, dy, dx, new CubeDeformation(0));
    }
    /**
     * The six colour helpers differ only in the u value they pass to box.
     */
    private static void body(CubeListBuilder b, float x, float y, float z, float dx, float dy, float dz) { box(b, 0, 0, x,y,z,dx,dy,dz); }
    private static void dark(CubeListBuilder b, float x, float y, float z, float dx, float dy, float dz) { box(b, 36, 0, x,y,z,dx,dy,dz); }
    private static void glass(CubeListBuilder b, float x, float y, float z, float dx, float dy, float dz) { box(b, 64, 0, x,y,z,dx,dy,dz); }
    private static void rust(CubeListBuilder b, float x, float y, float z, float dx, float dy, float dz) { box(b, 80, 0, x,y,z,dx,dy,dz); }
    private static void light(CubeListBuilder b, float x, float y, float z, float dx, float dy, float dz) { box(b, 96, 0, x,y,z,dx,dy,dz); }
    private static void red(CubeListBuilder b, float x, float y, float z, float dx, float dy, float dz) { box(b, 112, 0, x,y,z,dx,dy,dz); }

    private static void base(CubeListBuilder b, float len, float width, float y) {
        // The slab is centred on x and z. For example, base(34,13,-3) spans x -17..17 and z
        // -6.5..6.5, and the dark end bars sit at x -18..-16 and 16..18, half a unit wider on each
        // side.
        body(b, -len/2f, y, -width/2f, len, 3, width);
        dark(b, -len/2f-1f, y+2f, -width/2f-.5f, 2, 2, width+1f);
        dark(b, len/2f-1f, y+2f, -width/2f-.5f, 2, 2, width+1f);
    }
    private static void hood(CubeListBuilder b, float x, float len, float width, float y, float h) {
        body(b, x, y, -width/2f, len, h, width);
        // The inner box is inset 1 on each side and shifted by 0.55 of h in y. Its height is at
        // least 1, so hood(-17,10,12,-7,4) gives a second box at x -16, y -9.2, height 2.2, width
        // 10.
        body(b, x+1f, y-(h*.55f), -width/2f+1f, len-2f, Math.max(1,h*.55f), width-2f);
    }
    private static void cabin(CubeListBuilder b, float x, float len, float width, float y, float h) {
        body(b, x, y, -width/2f, len, h, width);
        // The two side panels are 1 thick. They start 0.12 outside the body edge (w/2-0.88 to
        // w/2+0.12), so they stand slightly proud of it. The panel height floor of 1 keeps short
        // cabins from getting zero or negative panels.
        glass(b, x+1f, y+.6f, -width/2f-.12f, len-2f, Math.max(1,h-2f), 1f);
        glass(b, x+1f, y+.6f, width/2f-.88f, len-2f, Math.max(1,h-2f), 1f);
        dark(b, x+2f, y-2f, -width/2f+1f, len-4f, 2f, width-2f);
    }
    /**
     * Extends 1 unit beyond the body width on each side.
     */
    private static void bumper(CubeListBuilder b, float x, float width, float y) { dark(b, x, y, -width/2f-1f, 2, 2, width+2f); }
    private static void roofRack(CubeListBuilder b, float x, float len, float width, float y) {
        // Four 1-unit bars form a rectangular outline: two along the length at each edge and two
        // across at x and x+len-1.
        dark(b, x, y, -width/2f, len, 1, 1); dark(b, x, y, width/2f-1f, len, 1, 1); dark(b, x, y, -width/2f, 1, 1, width); dark(b, x+len-1f, y, -width/2f, 1, 1, width);
    }
    private static void lamps(CubeListBuilder b, float x, float width, float y) {
        // The lamps mirror each other. With width 11 they span z -4.5..-1.5 and 1.5..4.5.
        light(b, x, y, -width/2f+1f, 1, 2, 3); light(b, x, y, width/2f-4f, 1, 2, 3);
    }
    private static void ram(CubeListBuilder b, float x, float width, float y) {
        // The bar overhangs 2 units per side. Two uprights, 1 unit further toward negative x, run
        // from y-4 for 5 units.
        dark(b, x, y, -width/2f-2f, 2, 2, width+4f);
        dark(b, x-1f, y-4f, -width/2f-1f, 1, 5, 2);
        dark(b, x-1f, y-4f, width/2f-1f, 1, 5, 2);
    }
    private static void spoiler(CubeListBuilder b, float x, float width, float y) {
        // Two 1x4x1 posts set 1 unit along x hold the bar, spanning y-4 to y.
        dark(b, x, y, -width/2f-1f, 2, 1, width+2f);
        dark(b, x+1f, y-4f, -width/2f, 1, 4, 1);
        dark(b, x+1f, y-4f, width/2f-1f, 1, 4, 1);
    }

    private static void rustbucket(CubeListBuilder b) {
        // The bumper, lamps and ram in each vehicle sit at the most negative x. Here the bumper at
        // -19 lies just past the base's end bar at -18.
        base(b,34,13,-3); hood(b,-17,10,12,-7,4); cabin(b,-7,12,11,-11,7); body(b,5,-6,-6.5f,11,3,13);
        body(b,7,-9,-6.5f,9,2,2); body(b,7,-9,4.5f,9,2,2); bumper(b,-19,15,-2); lamps(b,-18,11,-6);
        roofRack(b,-6,10,11,-13); rust(b,10,-10,-7.2f,4,4,14.4f); dark(b,15,-7,-7,2,4,14);
    }
    private static void scrapRat(CubeListBuilder b) {
        base(b,28,12,-2); hood(b,-14,9,11,-6,3); body(b,-4,-4,-5,9,2,10); dark(b,-5,-11,-6,2,8,2); dark(b,5,-11,-6,2,8,2);
        dark(b,-5,-11,4,12,2,2); dark(b,-5,-11,-6,12,2,2); dark(b,8,-8,-4,3,5,8); bumper(b,-16,14,-1); lamps(b,-15,10,-5); rust(b,8,-4,-6,6,2,12);
    }
    private static void dustDevil(CubeListBuilder b) {
        base(b,36,14,-4); hood(b,-18,12,13,-9,4); cabin(b,-6,13,12,-13,8); body(b,7,-8,-7,10,3,14); ram(b,-21,16,-2);
        roofRack(b,-5,11,12,-15); lamps(b,-19,12,-8); rust(b,10,-11,-8,5,3,16); dark(b,14,-12,-8,2,7,16);
    }
    private static void havenUtility(CubeListBuilder b) {
        base(b,36,14,-4); hood(b,-18,10,13,-9,4); cabin(b,-8,21,12,-13,8); body(b,13,-8,-7,4,3,14); bumper(b,-20,16,-2);
        roofRack(b,-7,19,12,-15); lamps(b,-19,12,-8); dark(b,4,-16,-4,6,2,8); rust(b,14,-11,-8,3,6,16);
    }
    private static void interceptor(CubeListBuilder b) {
        base(b,36,13,-3); hood(b,-18,11,12,-8,4); cabin(b,-7,16,11,-11,7); body(b,9,-7,-6,9,3,12); bumper(b,-20,15,-1); lamps(b,-19,11,-7);
        red(b,-1,-13,-5,4,2,4); light(b,3,-13,-5,4,2,4); dark(b,15,-9,-7,2,6,14);
    }
    private static void blackAshViper(CubeListBuilder b) {
        base(b,38,13,-3); hood(b,-19,13,12,-8,4); cabin(b,-6,14,11,-10,6); body(b,8,-7,-6,11,3,12); bumper(b,-21,15,-1); lamps(b,-20,11,-7);
        rust(b,-13,-10,-3,8,2,6); spoiler(b,16,15,-11); red(b,-20,-6,-4,1,2,3); red(b,-20,-6,1,1,2,3);
    }
    private static void wastelandRunner(CubeListBuilder b) {
        base(b,36,15,-4); hood(b,-18,10,14,-9,4); cabin(b,-8,22,13,-14,9); ram(b,-22,19,-2); roofRack(b,-7,20,13,-16);
        lamps(b,-19,13,-8); rust(b,12,-12,-9,5,7,18); dark(b,-3,-17,-5,7,2,10);
    }
    private static void nightshade(CubeListBuilder b) {
        base(b,38,12,-2); hood(b,-19,13,11,-7,3); cabin(b,-6,15,10,-9,5); body(b,9,-6,-5.5f,10,3,11); bumper(b,-21,14,-1);
        lamps(b,-20,10,-6); spoiler(b,16,14,-9); dark(b,-10,-9,-4,5,2,8); red(b,17,-6,-4,2,1,8);
    }
    private static void caltevelGt(CubeListBuilder b) {
        base(b,40,12,-2); hood(b,-20,14,11,-7,3); cabin(b,-6,15,10,-9,5); body(b,9,-6,-5.5f,11,3,11); bumper(b,-22,14,-1);
        lamps(b,-21,10,-6); spoiler(b,17,15,-10); red(b,-13,-8,-4,8,1,8); dark(b,13,-8,-6.5f,5,2,13);
    }
    private static void patientZero(CubeListBuilder b) {
        // The widest layout: the ram at -25 with width 23 also overhangs the base's 17-unit width
        // by 5 on each side.
        base(b,40,17,-5); hood(b,-20,13,16,-11,5); cabin(b,-7,18,15,-15,9); body(b,11,-10,-8.5f,9,5,17); ram(b,-25,23,-2);
        dark(b,-24,-10,-11,3,10,2); dark(b,-24,-10,9,3,10,2); roofRack(b,-6,16,15,-18); lamps(b,-21,15,-10);
        rust(b,14,-14,-10,5,9,20); dark(b,-3,-19,-6,8,2,12); red(b,-5,-20,-5,4,2,4); light(b,1,-20,-5,4,2,4);
    }

    private static final class RacingFrameModel extends BaseModel {
        RacingFrameModel(EntityRendererProvider.Context ctx, ModelLayerLocation layer) {
            // Adds no parts of its own. It passes the RenderType::m_110458_ factory, the context
            // and the id's layer to BaseModel.
            super(RenderType::m_110458_, ctx, layer);
        }
    }
}
