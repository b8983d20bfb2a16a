package dot.loading.xml.monsterbehavior;

import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import java.io.Serializable;

public class MonsterBehaviorXml implements Serializable {
	private static final long serialVersionUID = 8623231603861106261L;

	public String key;

	/**
	 * Boxed, so an absent flag stays null and the behavior keeps its default.
	 */
	public Boolean isNeutral;
	public Boolean followPlayer;
	public Boolean canOpenDoors;

	public String startState;

	@JacksonXmlElementWrapper(localName = "packages")
	@JacksonXmlProperty(localName = "package")
	public MonsterBehaviorPackageXml[] packages;
}
