/*
 * Loot settings of a feature: loot table key, open sound, close effects, and an optional refresh
 * interval in hours with its requirements.
 */
package dot.mapgen3;

import dot.data.requirements.Requirement;
import dot.interaction.immediateeffects.ImmediateEffectReference;

import java.util.ArrayList;

public class FeatureLootComponent {
    public String lootTableKey;
    public String openSound;
    public ArrayList<ImmediateEffectReference> closeEffects;
    public Integer refreshHours;
    public ArrayList<Requirement> refreshRequirements;
}
