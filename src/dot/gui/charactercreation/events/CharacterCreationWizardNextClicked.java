package dot.gui.charactercreation.events;

/**
 * Called when the next button is clicked during character creation.
 */
public class CharacterCreationWizardNextClicked {
}
