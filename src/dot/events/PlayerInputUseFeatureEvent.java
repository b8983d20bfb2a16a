/*
 * Carries a feature entity to use and a flag to lift use restrictions.
 */
package dot.events;

import dot.engine.component.Entity;

public class PlayerInputUseFeatureEvent {

    public final Entity entity;
    public final boolean noUseRestrictions;

    /**
     * Sets noUseRestrictions to false by delegating to the two-argument constructor.
     */
    public PlayerInputUseFeatureEvent( final Entity featureEntity ) {
        this(featureEntity, false);
    }

    public PlayerInputUseFeatureEvent( final Entity featureEntity, final boolean noUseRestrictions ) {
        this.entity = featureEntity;
        this.noUseRestrictions = noUseRestrictions;
    }

}
