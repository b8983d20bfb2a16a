/*
 * Holds a requirement's description and its outcome. The one-argument constructor sets
 * hasRequirement true and leaves errorMessage null. The two-argument constructor sets it false and
 * stores the given error message.
 */
package dot.interaction.enchantments;

public class SpecialRequirement {
  public final String description;
  public final boolean hasRequirement;
  public final String errorMessage;

  public SpecialRequirement(String description) {
    this.description = description;
    this.hasRequirement = true;
    this.errorMessage = null;
  }

  public SpecialRequirement(String description, String errorMessage) {
    this.description = description;
    this.hasRequirement = false;
    this.errorMessage = errorMessage;
  }
}
