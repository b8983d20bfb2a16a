package dot.render.lighting;

/**
 * The radius, colour, intensity, flicker and height of one kind of light source.
 */
public class LightProfile {
    /**
     * Values are stored exactly as passed. Nothing here checks ranges or clamps the colour
     * channels.
     */
    public final double radius;
    public final int red;
    public final int green;
    public final int blue;
    public final double intensity;
    public final double flicker;
    public final double height;

    public LightProfile(double radius, int red, int green, int blue,
                        double intensity, double flicker, double height) {
        this.radius = radius;
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.intensity = intensity;
        this.flicker = flicker;
        this.height = height;
    }
}
