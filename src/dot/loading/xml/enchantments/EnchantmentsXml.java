/*
 * Top-level list of enchantments under an "enchantments" root; each repeated "enchantment" element
 * becomes one EnchantmentXml.
 */
package dot.loading.xml.enchantments;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlRootElement;

import java.io.Serializable;

@JacksonXmlRootElement(localName = "enchantments")
public class EnchantmentsXml implements Serializable {
	private static final long serialVersionUID = -8004306313665701437L;

	@JacksonXmlProperty(localName = "enchantment")
	public EnchantmentXml[] enchantments;

}
