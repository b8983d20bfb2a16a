/*
 * Holds one map generation instruction as Jackson reads it from XML. It carries a key, optional
 * stair, quest-room and time-skip settings, a size, a music package key, events, entry effect
 * scripts and comma-separated tags. Fields are public and stay null when their element is absent.
 */
package dot.loading.xml.mapgenInstructions;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlElementWrapper;
import com.fasterxml.jackson.dataformat.xml.annotation.JacksonXmlProperty;

import dot.loading.xml.SizeXml;
import dot.loading.xml.events.EventsXml;

import dalrovel.StringUtils;

import java.io.Serializable;

public class MapgenInstructionXml implements Serializable {
	private static final long serialVersionUID = -995881443490922297L;

	public String key;

	/**
	 * Boxed, so an absent flag or number stays null and the instruction keeps its default.
	 */
	public Boolean autoAddUpStairs;
	public Boolean autoAddDownStairs;
	public Boolean allowQuestRooms;

	public Integer initialTimeSkip;
	public Integer maxTimeSkip;

	public SizeXml size;

	public String musicPackage;

	public EventsXml events;

	/**
	 * Entry effects sit inside an entryEffects wrapper, one entryEffect element each. When
	 * written, each string passes through ScriptStringSerializer rather than the default string
	 * serializer.
	 */
	@JacksonXmlElementWrapper(localName = "entryEffects")
	@JacksonXmlProperty(localName = "entryEffect")
	@JsonSerialize(contentUsing = StringUtils.ScriptStringSerializer.class)
	public String[] entryEffects;

	/**
	 * Comma-separated.
	 */
	public String tags;
}
