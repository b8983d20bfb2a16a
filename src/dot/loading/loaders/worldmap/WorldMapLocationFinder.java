/*
 * Holds attempts in insertion order and, on execute, runs each against the same context until one
 * returns a non-null position. Each failure is logged with a numbered message. It returns null
 * when every attempt fails or when no attempt was added.
 */
package dot.loading.loaders.worldmap;

import dot.Logger;

import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class WorldMapLocationFinder
{
    private ArrayList<WorldMapLocationFindAttempt> attempts = null;
    
    
    
    
    public WorldMapLocationFinder()
    {
        attempts = new ArrayList<>();
    }
    
    
    
    public void addAttempt(WorldMapLocationFindAttempt attempt)
    {
        attempts.add(attempt);
    }
    
    
    
    public MapPosition execute(CreateOverworldContext context)
    {
        int attemptCount = 0;
        for (WorldMapLocationFindAttempt attempt : attempts)
        {
            // The counter is 1-based, so the first failure logs "Attempt 1."
            attemptCount += 1;
            
            MapPosition location = attempt.findLocation(context);
            
            if (location != null)
            {
                return location;
            }
            else
            {
                Logger.information("Failed to find location, attempting again with more generous rules. Attempt " + attemptCount + ".");
            }
        }
        
        return null;
    }
}
