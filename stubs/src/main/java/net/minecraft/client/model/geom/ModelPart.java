// Stand-in for Minecraft's ModelPart: a baked part with its cubes and children.
package net.minecraft.client.model.geom;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.builders.CubeListBuilder;

public record ModelPart(List<CubeListBuilder.Cube> cubes, Map<String, ModelPart> children) {
    public int cubeCount() { return cubes.size() + children.values().stream().mapToInt(ModelPart::cubeCount).sum(); }
}
