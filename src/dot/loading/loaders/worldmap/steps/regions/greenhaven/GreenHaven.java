/*
 * Runs the Greenhaven sub-steps one after another on the same context, in the order they are
 * added. The order matters where a later step keeps space around lists that an earlier one fills:
 * CaeluthenSanctum runs after AralluTemple and keeps clear of the Arallu temple through both the
 * temple and dungeon lists. The shouldSleep flag is passed only to the roads step.
 */
package dot.loading.loaders.worldmap.steps.regions.greenhaven;

import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;

import java.util.ArrayList;

public class GreenHaven extends CreateOverworldStep
{
    private static final long	serialVersionUID	= 1062569226678631224L;
    private final boolean		shouldSleep;

    public GreenHaven( final boolean shouldSleep )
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
        return "GreenHaven";
    }

    @Override
    public void execute( final CreateOverworldContext context )
    {
        final ArrayList<CreateOverworldStep> steps = new ArrayList<>();

        steps.add( new GreenHavenCityCapital() );
        steps.add( new GreenHavenCaves() );

        // Place towns
        steps.add( new GreenHavenTowns() );

        // Place dungeons
        steps.add( new GreenHavenBlackwoodMarauders() );

        // Create the Temples
        steps.add( new AralluTemple() );

        steps.add( new CaeluthenSanctum() );
        steps.add( new StarterCastle() );
        steps.add( new StarterTemple() );

        // Create the hamlets and farms
        steps.add( new GreenHavenPlaceSagohaiHouse() );
        steps.add( new GreenHavenGremlins() );
        steps.add( new GreenHavenHamlets() );
        steps.add( new GreenHavenFarms() );

        // Create roads
        steps.add( new GreenHavenRoads( this.shouldSleep ) );

        // Each sub-step's execute is called directly, so their keys and descriptions are not
        // consulted here.
        for ( final CreateOverworldStep step : steps )
        {
            step.execute( context );
        }
    }
}
