// Stand-in for Automobility's AutomobileData: the components named in an Automobile tag.
package io.github.foundationgames.automobility.automobile;

import net.minecraft.nbt.CompoundTag;

public class AutomobileData {
    private AutomobileFrame frame = AutomobileFrame.EMPTY;
    private AutomobileWheel wheel = AutomobileWheel.EMPTY;
    private AutomobileEngine engine = AutomobileEngine.EMPTY;

    public void read(CompoundTag tag) {
        frame = AutomobileFrame.REGISTRY.getOrDefault(tag.m_128461_("frame"));
        wheel = AutomobileWheel.REGISTRY.getOrDefault(tag.m_128461_("wheels"));
        engine = AutomobileEngine.REGISTRY.getOrDefault(tag.m_128461_("engine"));
    }

    public AutomobileFrame getFrame() { return frame; }
    public AutomobileWheel getWheel() { return wheel; }
    public AutomobileEngine getEngine() { return engine; }
}
