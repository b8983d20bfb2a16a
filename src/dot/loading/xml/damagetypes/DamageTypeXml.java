package dot.loading.xml.damagetypes;

import java.io.Serializable;

/**
 * One damage type. Every stat field names a stat type and stays null when absent.
 */
public class DamageTypeXml implements Serializable {
	private static final long serialVersionUID = 3816255290678372438L;

	public String key;
	public String hitSplashColor;

	public String minimumStat;
	public String maximumStat;
	public String resistedBy;
	public String resistedByFlat;
	public String penetrationStat;
	public String penetrationResistStat;
	public String immuneStat;
}
