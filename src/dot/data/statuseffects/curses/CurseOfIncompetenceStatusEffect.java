/*
 * Builds the incompetence curse, a curse-type status with a fixed icon and text whose single
 * modifier takes 0.05 from wisdom gained.
 */
package dot.data.statuseffects.curses;

import dot.data.DefinedStatModifiers;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.deployment.localization.JavaScanner;

import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class CurseOfIncompetenceStatusEffect  extends ActiveStatusEffect {

	private static final long serialVersionUID = -2817991392843015528L;

	/**
	 * Takes no arguments, so every instance has the same modifier.
	 */
	public CurseOfIncompetenceStatusEffect(){
		
		this.icon = "wounds_7";
		this.name = JavaScanner.M("Curse of Incompetence");
		this.nameText = LocalizableText.T(this.name);
		this.key = "curse_incompetence";
		this.statusType = JavaScanner.M("curse");
		this.description = JavaScanner.M("There is a cursed item in your inventory.");
		this.descriptionText = LocalizableText.T(this.description);
		this.modifiers = new ArrayList<>();
		this.modifiers.add(DefinedStatModifiers.WisdomGained.of(-.05d));
	}
	
	/**
	 * After the default fields are read, resets key to curse_incompetence so a loaded object
	 * reports that key whatever value was saved.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		this.key = "curse_incompetence";
	}
}
