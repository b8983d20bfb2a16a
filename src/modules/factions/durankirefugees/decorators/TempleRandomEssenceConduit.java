/*
 * Rolls, once at construction, whether a temple power conduit pair is broken, and builds the
 * feature keys and electric tile suffix to match.
 */
package modules.factions.durankirefugees.decorators;

import dalrovel.Utils;

public class TempleRandomEssenceConduit {

	private boolean broken;
	
	private String[] powerConduits = { "temple_power_conduit_", "temple_power_conduit_" };
	
	private String electricTileSuffix;
	
	public TempleRandomEssenceConduit(int numberBroken, int maxNumberBroken) {
		// Once the broken count reaches the cap no more breaks happen; otherwise a roll of 1 or 2
		// on randInt(1, 10) breaks it.
		if (numberBroken >= maxNumberBroken) {
			this.setUnbroken();
			return;
		}
		int d10 = Utils.randInt(1, 10);
		if (d10 > 2) {
			this.setUnbroken();
			return;
		}
		// if we get this far then we have to break the conduit
		broken = true;
		int d6 = Utils.randInt(1, 6);
		// One conduit gets the broken suffix and the other off, each way on half the d6 faces,
		// e.g. temple_power_conduit_broken and temple_power_conduit_off.
		if (d6 <= 3) {
			this.powerConduits[0] = this.powerConduits[0] + "broken";
			this.powerConduits[1] = this.powerConduits[1] + "off";
		} else {
			this.powerConduits[0] = this.powerConduits[0] + "off";
			this.powerConduits[1] = this.powerConduits[1] + "broken";
		}
		this.electricTileSuffix = "off";
	}

	private void setUnbroken() {
		broken = false;
		for (int i = 0; i < powerConduits.length; i++) {
			this.powerConduits[i] = this.powerConduits[i] + "on";
		}
		this.electricTileSuffix = "on";
	}
	
	public boolean isBroken() {
		return this.broken;
	}
	
	public String firstPowerConduit() {
		return this.powerConduits[0];
	}
	
	public String lastPowerConduit() {
		return this.powerConduits[1];
	}
	
	public String electricTile(String keyFragment) {
		return keyFragment + this.electricTileSuffix;
	}
	
}
