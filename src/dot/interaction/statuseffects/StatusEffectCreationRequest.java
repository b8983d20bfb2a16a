package dot.interaction.statuseffects;

import dot.data.StatusEffectDefinition;

import dalrovel.annotations.NotNull;

import java.awt.Color;

/**
 * Holds what is needed to create a status effect. The background color may stay null.
 */
public class StatusEffectCreationRequest
{
	@NotNull
	public StatusEffectDefinition definition;
	/** The item's key. */
	@NotNull
	public String itemKey;
	/** Optional background color for the status effect. */
	public Color statusEffectBackgroundColor;

	public StatusEffectCreationRequest(StatusEffectDefinition definition, String key)
	{
		super();

		this.definition = definition;
		this.itemKey = key;
	}
}
