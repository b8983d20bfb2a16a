/*
 * Runs the dream pane's reveal as a linked chain of timed stages. Each stage turns the time
 * elapsed inside it into a color fade or a revealed-character count that the pane reads while
 * drawing. startAnimation builds the chain for one of two pane types, hides that pane's continue
 * button, and registers a timer whose deltas feed updateAnimation. The chain's last stage makes
 * the button visible again. skip drives every remaining stage to its end at once.
 */
package dot.gui.dream;

import static dot.gui.DefinedColors.FadedText;
import static dalrovel.graphics.GraphicsUtility.fadeColor;

import dot.GameContextService;
import dot.engine.ITimerCommand;
import dot.engine.component.Entity;

import java.awt.Color;

public class DreamPaneAnimation {

	private final GameContextService service;
	/**
	 * Stage now running. It is null once the chain has run past its last stage.
	 */
	DreamPaneAnimationStage currentStage;
	/**
	 * The zero-length last stage. Reaching it counts as finished even before it is left.
	 */
	DreamPaneAnimationStage finishedStage;
	/**
	 * Time elapsed inside the current stage, reset to zero on each stage change.
	 */
	double dreamPageAnimation;
	Color wisdomTitleColor;
	Color wisdomDetailsColor;
	Color wisdomTotalColor;
	Color mainTitleColor;
	/**
	 * Number of dream characters revealed so far, read by DreamPane.drawDream.
	 */
	int dreamCharacterAt;

	public DreamPaneAnimation(GameContextService service) {
		this.service = service;
		// All colors start fully transparent, so text whose stage has not begun is invisible.
		wisdomTitleColor = new Color(0, 0, 0, 0);
		wisdomDetailsColor = new Color(0, 0, 0, 0);
		mainTitleColor = new Color(0, 0, 0, 0);
		wisdomTotalColor = new Color(0, 0, 0, 0);
		dreamCharacterAt = 0;

	}

	public void startAnimation(DreamPane pane) {

		float mainTitleLength = 1.2f;
		DreamPaneAnimationStage mainTitle                = new DreamPaneAnimationStage(mainTitleLength, timePassed -> {
			// percent runs from 0 at the stage start to about 1 at its end. It can pass 1
			// slightly, because the last update uses the elapsed time after the delta was added.
			float percent = (float) timePassed / mainTitleLength;
			mainTitleColor = fadeColor(Color.WHITE, percent);});

		float dreamCharacterLength = 0.03f;
		// The reveal lasts 0.03 per character, so 200 characters take 6.0. At elapsed 1.5 the
		// count is round(1.5 / 0.03) = 50.
		DreamPaneAnimationStage dream                  = new DreamPaneAnimationStage(pane.dreamText.length() * dreamCharacterLength, timePassed -> {
			dreamCharacterAt = (int) Math.round((timePassed) / dreamCharacterLength);});

		DreamPaneAnimationStage dreamPause             = new DreamPaneAnimationStage(0.10f, null);

		float wisdomTitleLength = 1.2f;
		DreamPaneAnimationStage wisdomTitle              = new DreamPaneAnimationStage(wisdomTitleLength, timePassed -> {
			float percent = (float) timePassed / wisdomTitleLength;
			wisdomTitleColor = fadeColor(Color.WHITE, percent);});

		DreamPaneAnimationStage wisdomTitlePause             = new DreamPaneAnimationStage(0.25f, null);

		float wisdomDetailsLength = 1.2f;
		DreamPaneAnimationStage wisdomDetails            = new DreamPaneAnimationStage(wisdomDetailsLength, timePassed -> {
			float percent = (float) timePassed / wisdomDetailsLength;
			wisdomDetailsColor = fadeColor(FadedText, percent);});

		DreamPaneAnimationStage wisdomDetailsPause           = new DreamPaneAnimationStage(0.15f, null);

		float wisdomTotalLength = 1.2f;
		DreamPaneAnimationStage wisdomTotal              = new DreamPaneAnimationStage(wisdomTotalLength, timePassed -> {
			float percent = (float) timePassed / wisdomTotalLength;
			wisdomTotalColor = fadeColor(FadedText, percent);});

		// Shows the button as soon as the chain enters this stage, since nextStage calls update(0)
		// on each new stage.
		DreamPaneAnimationStage finished               = new DreamPaneAnimationStage(0, timePassed -> {pane.continueButton.setVisible(true);});

		mainTitle.nextStage = dream;
		dream.nextStage = dreamPause;
		dreamPause.nextStage = wisdomTitle;
		wisdomTitle.nextStage = wisdomTitlePause;
		wisdomTitlePause.nextStage = wisdomDetails;
		wisdomDetails.nextStage = wisdomDetailsPause;
		wisdomDetailsPause.nextStage = wisdomTotal;
		wisdomTotal.nextStage = finished;

		currentStage = mainTitle;
		finishedStage = finished;
		// Each tick forwards its delta and reports completion through animationFinished.
		service.timerService.executeTimer(new ITimerCommand() {

			@Override
			public boolean execute(double delta, Entity parent) {
				updateAnimation(delta);
				return isFinished();
			}

			@Override
			public boolean isFinished() {
				return animationFinished();
			}

		});
		pane.continueButton.setVisible(false);
	}

	public void startAnimation(WearinessOnlyDreamPane pane) {

		float mainTitleLength = 1.2f;
		DreamPaneAnimationStage mainTitle                = new DreamPaneAnimationStage(mainTitleLength, timePassed -> {
			float percent = (float) timePassed / mainTitleLength;
			mainTitleColor = fadeColor(Color.WHITE, percent);});


		float wisdomTitleLength = 1.2f;
		DreamPaneAnimationStage wisdomTitle              = new DreamPaneAnimationStage(wisdomTitleLength, timePassed -> {
			float percent = (float) timePassed / wisdomTitleLength;
			wisdomTitleColor = fadeColor(Color.WHITE, percent);});

		DreamPaneAnimationStage wisdomTitlePause             = new DreamPaneAnimationStage(0.25f, null);

		float wisdomDetailsLength = 1.2f;
		DreamPaneAnimationStage wisdomDetails            = new DreamPaneAnimationStage(wisdomDetailsLength, timePassed -> {
			float percent = (float) timePassed / wisdomDetailsLength;
			wisdomDetailsColor = fadeColor(FadedText, percent);});

		DreamPaneAnimationStage finished               = new DreamPaneAnimationStage(0, timePassed -> {pane.continueButton.setVisible(true);});

		// Shorter chain for the weariness-only pane: title, wisdom title, a pause, then the
		// finished stage.
		mainTitle.nextStage = wisdomTitle;
		wisdomTitle.nextStage = wisdomTitlePause;
		wisdomTitlePause.nextStage = finished;

		currentStage = mainTitle;
		finishedStage = finished;

		service.timerService.executeTimer(new ITimerCommand() {

			@Override
			public boolean execute(double delta, Entity parent) {
				updateAnimation(delta);
				return isFinished();
			}

			@Override
			public boolean isFinished() {
				return animationFinished();
			}

		});
		pane.continueButton.setVisible(false);
	}

	protected void updateAnimation(double delta) {
		if (currentStage == null)
			return;

		dreamPageAnimation += delta;

		currentStage.update(dreamPageAnimation);
		// One large delta can cross a stage's end, but only one stage advances per call. The
		// remainder is dropped because nextStage resets the elapsed time to zero.
		if (dreamPageAnimation >= currentStage.length) {
			nextStage();
		}
	}

	private void nextStage() {
		dreamPageAnimation = 0;

		if (currentStage == null)
			return;

		currentStage = currentStage.nextStage;
		if (currentStage == null)
			return;

		// Entering a stage applies its state at time zero at once, without waiting for the next
		// tick.
		currentStage.update(0);
	}

	protected boolean animationFinished() {
		return currentStage == finishedStage || currentStage == null;
	}

	public void skip() {
		// Each stage first gets its full length, so it ends in its final state with full colors
		// and all characters, and then the chain advances until it runs out. The finished stage's
		// callback therefore still shows the button.
		while (currentStage != null) {
			currentStage.update(currentStage.length);
			nextStage();
		}
	}
}
