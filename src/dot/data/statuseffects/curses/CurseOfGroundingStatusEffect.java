/*
 * Builds the grounding curse, a curse-type status with a fixed icon and text whose single modifier
 * lowers carry weight by 5.
 */
package dot.data.statuseffects.curses;

import dot.data.DefinedStatModifiers;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.deployment.localization.JavaScanner;

import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class CurseOfGroundingStatusEffect extends ActiveStatusEffect {

	
	private static final long serialVersionUID = 1388032308056305078L;

	/**
	 * Takes no arguments, so every instance has the same modifier.
	 */
	public CurseOfGroundingStatusEffect(){
		
		this.icon = "wounds_7";
		this.name = JavaScanner.M("Curse of Grounding");
		this.nameText = LocalizableText.T(this.name);
		this.key = "curse_grounding";
		this.statusType = JavaScanner.M("curse");
		this.description = JavaScanner.M("There is a cursed item in your inventory.");
		this.descriptionText = LocalizableText.T(this.description);
		this.modifiers = new ArrayList<>();
		this.modifiers.add(DefinedStatModifiers.CarryWeight.of(-5));
	}
	
	/**
	 * After the default fields are read, resets key to curse_grounding so a loaded object reports
	 * that key whatever value was saved.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		this.key = "curse_grounding";
	}
}
