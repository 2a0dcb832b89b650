// Stand-in for Automobility's AutomobileFrame: a car body with its weight and model placement.
package io.github.foundationgames.automobility.automobile;

import net.minecraft.resources.ResourceLocation;

public record AutomobileFrame(ResourceLocation id, float weight, FrameModel model) {
    public static final AutomobileFrame EMPTY = new AutomobileFrame(new ResourceLocation("automobility", "empty"), 1, null);
    public static final ComponentRegistry<AutomobileFrame> REGISTRY = new ComponentRegistry<>(AutomobileFrame::id, EMPTY);

    public record FrameModel(ResourceLocation texture, ResourceLocation modelId, WheelBase wheelBase, float lengthPx,
                             float seatHeight, float enginePosBack, float enginePosUp, float rearAttachmentPos, float frontAttachmentPos) {}
}
