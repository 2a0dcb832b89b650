// Stand-in for Automobility's rear attachment: what a car tows, facing its own way.
package io.github.foundationgames.automobility.automobile.attachment;

public class RearAttachment {
    private float yaw;

    public float yaw() { return yaw; }
    public void setYaw(float yaw) { this.yaw = yaw; }
}
