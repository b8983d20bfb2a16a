/*
 * Runs a ghost as a rule machine with three working states: it waits below ground, sleuths above
 * ground through walls while using abilities, and rests stealthily while wandering. Each state
 * draws its own random turn budget on entry and lowers it each turn. Wait and rest end only once
 * the budget is 0 or less and SurfaceClear holds; sleuth ends on its budget alone and goes to
 * rest. The start state picks wait or sleuth from FirstWaitCycle. With IsFrightening, the
 * IsFrightening stat is set to 0 on entering wait and back to 1 by the howl on surfacing.
 */
package modules.core.behaviors.ghost;

import dot.GameContextService;
import dot.behavior.action.ActionResult;
import dot.behavior.rules.RuleSet;
import dot.behavior.rules.SimpleAction;
import dot.data.DefinedStatModifiers;
import dot.engine.component.Entity;
import dot.interaction.notification.NotificationType;

import modules.core.behaviors.Actions;
import modules.core.behaviors.Behaviour;
import modules.core.behaviors.Conditions;
import modules.core.behaviors.TurnCosts;

public class GhostBehavior extends Behaviour {

    private static final long serialVersionUID = -4882771829097445615L;

    private final RuleSet ruleSet;

    private final String SLEUTH = "sleuth";
    private final String REST = "rest";
    private final String WAIT = "wait";

    public GhostBehavior(GameContextService gContext, int StealthRange, boolean IsFrightening, boolean FirstWaitCycle) {
        RuleSet set = new RuleSet();

        // Entering WAIT sets 50 to 80 turns below ground; with IsFrightening it also sets the stat
        // to 0, so only the howl sets it again.
        set.addEntryAction(WAIT, Actions.setRandomValue("turns_rest", 50,80));
        set.addEntryAction(WAIT,Actions.SetBelowGround);
        if (IsFrightening) set.addEntryAction(WAIT,MakeFrightening);

        // Both branches surface the ghost once turns_rest is 0 or below and the surface is clear;
        // only the frightening variant howls first.
        if (IsFrightening) {
            set.whenInState(WAIT).and(Conditions.equalOrLess("turns_rest", 0)).and(Actions.SurfaceClear)
                    .thenPerformAction(GhostHowl)
                    .thenPerformAction(Actions.SetAboveGround).thenSetState(SLEUTH);
        }
        else set.whenInState(WAIT).and(Conditions.equalOrLess("turns_rest", 0)).and(Actions.SurfaceClear)
                .thenPerformAction(Actions.SetAboveGround).thenSetState(SLEUTH);

        // Otherwise one turn is spent counting down at DefaultCost, for example 50 turns of
        // waiting before the ghost can surface.
        set.whenInState(WAIT)
                .thenPerformAction(Actions.decreaseCount("turns_rest"))
                .thenEndTurn(TurnCosts.DefaultCost);

        // Nothing here sends the ghost below ground in REST; it only turns stealthy with
        // StealthRange for 40 to 60 turns.
        set.addEntryAction(REST,Actions.setRandomValue("turns_rest", 40,60));

        set.addEntryAction(REST, Actions.SetStealthy(StealthRange));

        set.whenInState(REST).and(Conditions.equalOrLess("turns_rest", 0)).and(Actions.SurfaceClear)
                .thenSetState(SLEUTH);

        set.whenInState(REST)
                .thenPerformAction(Actions.decreaseCount("turns_rest"))
                .thenPerformAction(Actions.WanderBig)
                .thenEndTurn(TurnCosts.DefaultCost);

        // Entering SLEUTH removes the stealth from REST, sets the sleuth budget and lets the ghost
        // pass through walls.
        set.addEntryAction(SLEUTH, Actions.SetNotStealthy);
        set.addEntryAction(SLEUTH, Actions.setRandomValue("turns_sleuth", 50,80));
        set.addEntryAction(SLEUTH,Actions.SetAboveGround);
        set.addEntryAction(SLEUTH,Actions.SetIgnoreWalls);

        // This rule ends no turn, so the following rules still apply in the same turn after the
        // count drops and abilities are checked.
        set.whenInState(SLEUTH)
                .thenPerformAction(Actions.decreaseCount("turns_sleuth"))
                .thenPerformAction(Actions.CheckAbilities);

        // Unlike the other exits, going back to REST needs no SurfaceClear check.
        set.whenInState(SLEUTH)
                .and(Conditions.equalOrLess("turns_sleuth", 0))
                .thenSetState(REST);

        // Using an ability costs AttackCost; if none is usable, the ghost wanders at MoveCost
        // instead.
        set.whenInState(SLEUTH).and(Conditions.CanUseAbility).and(Actions.SurfaceClear)
                .thenPerformAction(Actions.UseAbility)
                .thenEndTurn(TurnCosts.AttackCost);

        set.whenInState(SLEUTH)
                .thenPerformAction(Actions.WanderBig)
                .thenEndTurn(TurnCosts.MoveCost);

        // FirstWaitCycle decides whether the ghost begins hidden in WAIT or goes straight to
        // SLEUTH.
        if (FirstWaitCycle) set.whenInState("start").thenSetState(WAIT);
        else set.whenInState("start").thenSetState(SLEUTH);
        set.setState("start");
        ruleSet = set;
    }

    @Override
    public String getCurrentState() {
        return ruleSet.getCurrentState();
    }

    @Override
    public boolean update(GameContextService gContext, Entity myEntity) {
        // Runs the rule set through execute on every update and always reports true.
        ruleSet.execute(myEntity, gContext);
        return true;
    }

    /**
     * Plays the arrival sound, posts a localized notice and sets IsFrightening to 1 as the ghost
     * surfaces.
     */
    public static SimpleAction GhostHowl = new SimpleAction() {
        private static final long serialVersionUID = 8214226931291758479L;

        @Override
        public ActionResult execute(Entity e, GameContextService gContext) {
            gContext.soundService.playSound("ghost_arrive");
            gContext.notificationService.addMessage(GameContextService.L("A chilling whisper brushes the air"), NotificationType.Special);
            e.statsComponent.setBase(DefinedStatModifiers.IsFrightening, 1);
            return ActionResult.Performed;
        }
    };

    /**
     * Sets the IsFrightening base stat to 0; it runs as a WAIT entry action, so the stat stays at
     * 0 while the ghost is below ground.
     */
    public static SimpleAction MakeFrightening = new SimpleAction() {
        private static final long serialVersionUID = 8214226931291758479L;

        @Override
        public ActionResult execute(Entity e, GameContextService gContext) {

            e.statsComponent.setBase(DefinedStatModifiers.IsFrightening, 0);
            return ActionResult.Performed;
        }
    };
}
