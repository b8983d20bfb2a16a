/*
 * Runs two sub-steps on the same context in this order: MakeMountainous turns the Ashen Caldera
 * region's tiles into mountain floor, and then AshenCalderaMoreld places Moreld's tower inside
 * that region. Each sub-step's execute is called directly, so their own keys and descriptions are
 * not used here.
 */
package dot.loading.loaders.worldmap.steps.regions.ashencaldera;

import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;

import java.util.ArrayList;

public class AshenCaldera extends CreateOverworldStep
{
    private static final long	serialVersionUID	= 8695301387478283441L;
    private final boolean		shouldSleep;

    public AshenCaldera( final boolean shouldSleep )
    {
        this.shouldSleep = shouldSleep;
    }

    @Override
    public String getDescription()
    {
        return JavaScanner.M( "placing regions" );
    }

    @Override
    public String getKey()
    {
        return "AshenCaldera";
    }

    @Override
    public void execute( final CreateOverworldContext context )
    {
        final ArrayList<CreateOverworldStep> steps = new ArrayList<>();

        steps.add( new MakeMountainous() );
        steps.add( new AshenCalderaMoreld() );

        for ( final CreateOverworldStep step : steps )
        {
            step.execute( context );
        }
    }
}
