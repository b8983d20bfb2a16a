/*
 * One reputation zone from XML, holding start and maximum values, friendly alignments as a single
 * string, and tiers nested inside a reputationTiers wrapper.
 */
package dot.loading.xml.reputation;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class ReputationZoneXml implements Serializable {

	private static final long serialVersionUID = -7557580764877264294L;
	
	public String key;
	public String friendlyAlignments;
	public Integer startReputation;
	public Integer maxReputation;
	/**
	 * Boxed, so an absent value is null, which is distinct from false.
	 */
	public Boolean alwaysApply;
	
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName="reputationTiers")
	public ReputationTierXml[] reputationTiers;

}
