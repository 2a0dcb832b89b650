// Stand-in for Automobility's BaseModel: a model baked from its layer through the renderer context.
package io.github.foundationgames.automobility.automobile.render;

import java.util.function.Function;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class BaseModel {
    private final Function<ResourceLocation, RenderType> renderType;
    private final ModelPart root;

    public BaseModel(Function<ResourceLocation, RenderType> renderType, EntityRendererProvider.Context ctx, ModelLayerLocation layer) {
        this.renderType = renderType;
        this.root = ctx.bakeLayer(layer);
    }

    public ModelPart root() { return root; }
    public RenderType renderType(ResourceLocation texture) { return renderType.apply(texture); }
}
