/*
 * Defines one enchantment by name and key, with its bonuses text, uniqueness flag and per-tier
 * potencies.
 */
package dot.loading.xml.enchantments;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class EnchantmentXml implements Serializable {
	private static final long serialVersionUID = 884985141363005237L;

	public String name;
	public String key;
	public String type;
	public String bonuses;
	public Boolean isUnique;
	/**
	 * Reads the potency entries from inside a wrapping element rather than as bare repeated
	 * elements.
	 */
	@JacksonXmlElementWrapper
	@JacksonXmlProperty(localName = "potencies")
	public EnchantmentPotencyXml[] potencies;

}
