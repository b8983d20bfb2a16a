/*
 * Produces a sequence of torch and skull-spike feature names whose state persists across calls. No
 * more than three of one type come in a row, and consecutive skull spikes within a run use
 * different variant numbers. Callers need to keep one instance for the whole sequence for those
 * limits to hold.
 */
package modules.factions.gremlins.decorators;

import dalrovel.Utils;

public class GrimjawLobbyFeatureGenerator {

  private boolean firstFeatureGenerated = false;
  private FeatureType mostRecentFeatureTypeGenerated;

  private enum FeatureType { Torch, SkullSpike;

    public static FeatureType otherFeatureType(FeatureType featureType) {
      //featureType is the most recently generated type
      if (featureType == Torch)
        featureType = SkullSpike;
      else
        featureType = Torch;
      return featureType;
    }
  }
  private final int maximumNumberOfFeaturesOfTypeGenerated = 3;
  private int numberOfFeaturesOfTypeGenerated = 0;
  private int mostRecentSkullSpikeNumber;

  public String randomFeature()
  {
    // Rolls 1 to 3 for a torch and 4 to 6 for a skull spike.
    int d6 = Utils.randInt(1, 6);
    FeatureType featureType;
    if (d6 <= 3)
      featureType = FeatureType.Torch;
    else
      featureType = FeatureType.SkullSpike;

    if (!firstFeatureGenerated)
    {
      firstFeatureGenerated = true;
    }
    else if (featureType == mostRecentFeatureTypeGenerated && numberOfFeaturesOfTypeGenerated == maximumNumberOfFeaturesOfTypeGenerated)
    {
      // A roll that would extend a run already at three is forced to the other type. The counter
      // reset here becomes 1 a few lines later.
      featureType = FeatureType.otherFeatureType(featureType);
      numberOfFeaturesOfTypeGenerated = 0;
    }
    else if (featureType != mostRecentFeatureTypeGenerated)
    {
      numberOfFeaturesOfTypeGenerated = 0;
    }

    mostRecentFeatureTypeGenerated = featureType;
    numberOfFeaturesOfTypeGenerated++;

    String featureName;
    if (featureType == FeatureType.Torch)
    {
      featureName = "gremlin_torch";
    }
    else
    {
      int d4;
      // A count of 1 means a new skull-spike run, so -1 clears the previous variant and any roll
      // is accepted.
      if (numberOfFeaturesOfTypeGenerated == 1)
      {
        mostRecentSkullSpikeNumber = -1;
      }

      // Rerolls until the variant differs from the previous skull spike in the run, so two in a
      // row never match.
      do
      {
        d4 = Utils.randInt(1, 4);
      } while (d4 == mostRecentSkullSpikeNumber);

      mostRecentSkullSpikeNumber = d4;

      featureName = "gremlin_skullspike_0" + d4;
    }

    return featureName;
  }
}
