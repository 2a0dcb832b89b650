// Stand-in for Minecraft's CubeListBuilder: the boxes of one part, each with its texture offset.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

public class CubeListBuilder {
    public record Cube(int u, int v, float x, float y, float z, float w, float h, float d, float grow) {}

    private final List<Cube> cubes = new ArrayList<>();
    private int u, v;

    public static CubeListBuilder m_171558_() { return new CubeListBuilder(); }

    public List<Cube> cubes() { return List.copyOf(cubes); }
    public CubeListBuilder m_171514_(int u, int v) { this.u = u; this.v = v; return this; }
    public CubeListBuilder m_171481_(float x, float y, float z, float w, float h, float d) { return m_171488_(x, y, z, w, h, d, new CubeDeformation(0)); }

    public CubeListBuilder m_171488_(float x, float y, float z, float w, float h, float d, CubeDeformation deformation) {
        // The negative-size check belongs to this stub; Minecraft's builder accepts any box size.
        if (w < 0 || h < 0 || d < 0) throw new IllegalArgumentException("Negative cube size " + w + " x " + h + " x " + d);
        cubes.add(new Cube(u, v, x, y, z, w, h, d, deformation.grow()));
        return this;
    }
}
