package dot.gui.charactercreation.events;

/**
 * Called when the previous page is clicked during character creation.
 */
public class CharacterCreationWizardPrevClicked {
}
