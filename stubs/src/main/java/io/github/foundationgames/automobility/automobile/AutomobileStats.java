// Stand-in for Automobility's AutomobileStats: how a frame, wheel and engine together drive (the stand-in's own formulas).
package io.github.foundationgames.automobility.automobile;

public class AutomobileStats {
    private float acceleration, comfortableSpeed, handling, grip;

    public void from(AutomobileFrame frame, AutomobileWheel wheel, AutomobileEngine engine) {
        float weight = frame.weight();
        acceleration = engine.torque() / (0.5f + weight);
        comfortableSpeed = engine.speed() * (1.2f - weight * 0.4f);
        handling = wheel.grip() * (1.2f - weight * 0.5f);
        grip = wheel.grip() * (0.8f + weight * 0.3f);
    }

    public float getAcceleration() { return acceleration; }
    public float getComfortableSpeed() { return comfortableSpeed; }
    public float getHandling() { return handling; }
    public float getGrip() { return grip; }
}
