/*
 * Gathers everything one feature element defines: text, size, sprite or animation, behavior flags,
 * state sprites, interaction and trap settings, and component sections, each nested object read by
 * its own XML class.
 */
package dot.loading.xml.features;

import dot.loading.xml.SizeXml;
import dot.loading.xml.components.BehaviorComponentXml;
import dot.loading.xml.components.DeathComponentXml;
import dot.loading.xml.components.LifeComponentXml;
import dot.loading.xml.components.StatsComponentXml;

import java.io.Serializable;

/**
 * One feature definition. Boxed fields stay null when absent, so the feature keeps its defaults;
 * every component stays null when its element is absent.
 */
public class FeatureXml implements Serializable {
	private static final long serialVersionUID = 6085095535921271091L;

	public String key;
	public String name;
	public String description;

	public SizeXml size;

	public String sprite;
	public String animation;

	public Boolean hideSprite;
	public Boolean isWallMount;
	public Boolean clearWalls;
	public Boolean blockTiles;
	public Boolean blockVision;
	public Boolean playerInteraction;
	public Integer zIndex;

	/**
	 * Tags arrive as one unsplit string; any splitting happens outside this class.
	 */
	public String tags;

	/**
	 * The open and empty states both reuse FeatureSpriteReferenceXml, so either can give a sprite
	 * or name a feature to swap in.
	 */
	public FeatureSpriteReferenceXml openState;
	public FeatureSpriteReferenceXml emptyState;

	public FeatureInteractionXml interaction;
	public FeatureTriggerComponentXml triggerComponent;
	public FeatureTrapDetailsXml trapDetails;

	public LifeComponentXml lifeComponent;
	public DeathComponentXml deathComponent;
	public StatsComponentXml statsComponent;
	public LootComponentXml lootComponent;
	public MouseHoverComponentXml mouseHoverComponent;
	public LineOfSightComponentXml lineOfSightComponent;
	public BehaviorComponentXml behaviorComponent;
}
