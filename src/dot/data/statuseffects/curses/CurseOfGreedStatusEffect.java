/*
 * Builds the greed curse, whose only modifier is a movement speed value that
 * CurseGreedMoveSpeedBonus computes from the game context when the object is made. After
 * deserialization the fixed key is set again.
 */
package dot.data.statuseffects.curses;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.deployment.localization.JavaScanner;

import dalrovel.localization.LocalizableText;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import modules.core.quantifiers.CurseGreedMoveSpeedBonus;

public class CurseOfGreedStatusEffect extends ActiveStatusEffect {

	private static final long serialVersionUID = -2802225091542355786L;

	public CurseOfGreedStatusEffect(GameContextService gameContext) {

		this.icon = "wounds_7";
		this.name = JavaScanner.M("Curse of Greed");
		this.nameText = LocalizableText.T(this.name);
		this.key = "curse_greed";
		this.statusType = JavaScanner.M("curse");
		this.description = JavaScanner.M("There is a cursed item in your inventory.\n[p]\nReduces movement speed by 5, plus 1 for every 100 gold in inventory when the curse was\napplied.\n");
		this.descriptionText = LocalizableText.T(this.description);
		this.modifiers = new ArrayList<>();
		// Computed only here, so this class never refreshes the amount once the curse exists, even
		// if the gold carried changes later.
		int amount = CurseGreedMoveSpeedBonus.compute(gameContext);
		this.modifiers.add(DefinedStatModifiers.MoveSpeedBonus.of(amount));
	}

	/**
	 * Overwrites whatever key was read, so a loaded object always carries curse_greed, whatever
	 * the saved value was.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		this.key = "curse_greed";
	}
}
