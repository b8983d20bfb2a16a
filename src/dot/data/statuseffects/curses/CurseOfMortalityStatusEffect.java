/*
 * Builds the mortality curse, a curse-type status with a fixed icon and text whose single modifier
 * takes 0.15 from healing efficiency.
 */
package dot.data.statuseffects.curses;

import dot.data.DefinedStatModifiers;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.deployment.localization.JavaScanner;

import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

public class CurseOfMortalityStatusEffect extends ActiveStatusEffect {

	private static final long serialVersionUID = 141299772226551612L;
	
	/**
	 * Takes no arguments, so every instance has the same modifier.
	 */
	public CurseOfMortalityStatusEffect(){
		
		this.icon = "wounds_7";
		this.name = JavaScanner.M("Curse of Mortality");
		this.nameText = LocalizableText.T(this.name);
		this.key = "curse_mortality";
		this.statusType = JavaScanner.M("curse");
		this.description = JavaScanner.M("There is a cursed item in your inventory.");
		this.descriptionText = LocalizableText.T(this.description);
		this.modifiers = new ArrayList<>();
		this.modifiers.add(DefinedStatModifiers.HealingEfficiency.of(-0.15d));
	}
	
	/**
	 * After the default fields are read, resets key to curse_mortality so a loaded object reports
	 * that key whatever value was saved.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		this.key = "curse_mortality";
	}

}
