// Stand-in for Automobility's WheelBase: where a frame's four wheels sit.
package io.github.foundationgames.automobility.automobile;

public record WheelBase(float length, float width) {
    public static WheelBase basic(float length, float width) { return new WheelBase(length, width); }
}
