/*
 * Use-time settings as read from XML: a type, added time, multiplier, speed stat, override time
 * and calculator, each null when absent.
 */
package dot.loading.xml.abilities;

import java.io.Serializable;

public class AbilityUseTimeXml implements Serializable {

	private static final long serialVersionUID = 6173970906545727391L;
	
	public String type;
	
	public Integer addTime;
	
	public Double multiplier;
	
	public String useSpeedStat;
	
	public Integer overrideTime;
	
	public String calculator;
}
