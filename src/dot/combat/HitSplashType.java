/*
 * Fixed palette of hit splash kinds. Each kind is a shared static instance that holds only the
 * color used to draw its damage splash.
 */
package dot.combat;

import java.awt.Color;

public class HitSplashType {

	/**
	 * The only state. The float constructors take components from 0 to 1, Color(int) is opaque
	 * RGB, and Color(int, true) also reads alpha from the top byte.
	 */
	public final Color damageColor;

	public static HitSplashType Self = new HitSplashType(new Color(0xCCFF0000, true));// Red, transparent;
	public static HitSplashType Regular = new HitSplashType(new Color(1f, 0f, 0f, 0.8f)); // Red;
	public static HitSplashType ZeroHit = new HitSplashType(new Color(0.49f, 0.459f, 0.49f, 0.85f)); // Gray, transparent;
	public static HitSplashType Miss = new HitSplashType(new Color(0.65f, 0.65f, 0.65f, 0.8f)); // Gray;
	public static HitSplashType True = new HitSplashType(new Color(0.5f, 0.5f, 0.5f)); // Gray;
	public static HitSplashType Essence = new HitSplashType(new Color(0x507BD1)); // Blue;
	public static HitSplashType Burn = new HitSplashType(new Color(0xEF3E00)); // Orange;
	public static HitSplashType Dread = new HitSplashType(new Color(0x1C1C1C)); // Near black;
	public static HitSplashType Fellflame = new HitSplashType(new Color(0x22A488)); // Teal green;
	public static HitSplashType Poison = new HitSplashType(new Color(0.2f, 0.8f, 0.2f, 0.8f)); // Green;
	public static HitSplashType Bleed = new HitSplashType(new Color(0.65f, 0.0f, 0.0f, 0.9f)); // Dark red;
	public static HitSplashType Frostbite = new HitSplashType(new Color(0.35f, 0.51f, 0.53f, 0.9f)); // Teal;

	/**
	 * Countered, Parried and Deflect use the same color values as Miss but are separate instances.
	 * Callers can tell them apart by reference even though they render alike.
	 */
	public static HitSplashType Countered = new HitSplashType(new Color(0.65f, 0.65f, 0.65f, 0.8f)); // Gray;
	public static HitSplashType Parried = new HitSplashType(new Color(0.65f, 0.65f, 0.65f, 0.8f)); // Gray;
	public static HitSplashType Deflect = new HitSplashType(new Color(0.65f, 0.65f, 0.65f, 0.8f)); // Gray;

	public static HitSplashType Thunder = new HitSplashType(new Color(0xD18700)); // Amber;

	/**
	 * Public, so callers can build splash kinds with colors outside this palette.
	 */
	public HitSplashType(Color color) {
		this.damageColor = color;
	}

}
