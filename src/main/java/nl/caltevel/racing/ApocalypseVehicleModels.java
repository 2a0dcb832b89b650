/*
 * Builds a model layer for a vehicle id by reading a JSON array of cube entries from the mod's
 * resources and adding one child part per entry under a single part named "main". Each entry's
 * size becomes a cube centred on the part's origin, its uv pair sets the texture offset, and its
 * position and rotation form the part pose. IDS holds six ids, but create itself accepts any id
 * and looks the resource up by that name. A missing resource or read error is rethrown as
 * IllegalStateException naming the id.
 */
package nl.caltevel.racing;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Set;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

public final class ApocalypseVehicleModels {
    public static final Set<String> IDS = Set.of(
            "last_patrol", "riot_runner", "wasteland_pickup",
            "ash_runner", "outbreak_response", "dust_scout");

    public static LayerDefinition create(String id) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        PartDefinition main = root.m_171599_("main", CubeListBuilder.m_171558_(), PartPose.f_171404_);
        try (InputStream source = ApocalypseVehicleModels.class.getResourceAsStream(
                "/assets/caltevel_racing/vehicle_models/" + id + ".json")) {
            // getResourceAsStream gives null for an absent resource; turning that into IOException
            // lets the single catch below report it with the id.
            if (source == null) throw new IOException("Missing vehicle model: " + id);
            JsonArray parts = JsonParser.parseReader(new InputStreamReader(source, StandardCharsets.UTF_8)).getAsJsonArray();
            // Child names piece_0, piece_1 and so on follow array order, so reordering entries in
            // the JSON renames the parts.
            for (int index = 0; index < parts.size(); index++) {
                JsonObject data = parts.get(index).getAsJsonObject();
                JsonArray p = data.getAsJsonArray("position");
                JsonArray s = data.getAsJsonArray("size");
                JsonArray uvArray = data.getAsJsonArray("uv");
                JsonArray r = data.getAsJsonArray("rotation");
                // The negated half sizes centre the cube: a size of [10, 4, 6] gives offsets -5,
                // -2, -3 with extents 10, 4, 6.
                float width = floatAt(s, 0), height = floatAt(s, 1), depth = floatAt(s, 2);
                main.m_171599_("piece_" + index, CubeListBuilder.m_171558_()
                                .m_171514_(uvArray.get(0).getAsInt(), uvArray.get(1).getAsInt())
                                .m_171481_(-width / 2f, -height / 2f, -depth / 2f, width, height, depth),
                        PartPose.m_171423_(floatAt(p, 0), floatAt(p, 1), floatAt(p, 2), floatAt(r, 0), floatAt(r, 1), floatAt(r, 2)));
            }
        } catch (IOException ex) {
            throw new IllegalStateException("Cannot load apocalypse vehicle " + id, ex);
        }
        return LayerDefinition.m_171565_(mesh, 512, 512);
    }

    /**
     * A short array or a missing key ends in a runtime exception rather than IOException, so it
     * leaves create without the id-wrapping.
     */
    private static float floatAt(JsonArray array, int index) { return array.get(index).getAsFloat(); }
}
