package dot.behavior.rules;

import dot.GameContextService;
import dot.behavior.action.ActionResult;
import dot.engine.component.Entity;

import java.io.Serializable;

/**
 * Actions are serializable so rules holding them can be serialized.
 */
public interface SimpleAction extends Serializable{

    long serialVersionUID = 1L;

    /***
     * Executes this action.
     * 
     * @param entity
     * @param gs
     * @return Whether the action was performed, not performed, or performed and ended the turn.
     */
    ActionResult execute(Entity entity, GameContextService gs);

}
