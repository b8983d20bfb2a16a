/*
 * Runs the player hunger check once per completed player turn. subscribe() registers this object
 * for PlayerTurnCompleteEvent, and each such event builds a PlayerHungryCheckCommand from the
 * shared GameContextService and executes it.
 */
package dot.interaction.refactored;

import dot.GameContextService;
import dot.interaction.commands.PlayerHungryCheckCommand;
import dot.interaction.playerstate.PlayerTurnCompleteEvent;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class PlayerHungryCheck implements 
        IConsumes<PlayerTurnCompleteEvent>, 
        ISubscribes
{
    private static final long serialVersionUID = 4756620295115408110L;

    private GameContextService service;
    
    public PlayerHungryCheck(GameContextService service) { this.service = service; }

    @Override
    public void subscribe() {
        EventBus.subscribe(PlayerTurnCompleteEvent.class, this);
    }


    @Override
    public void consumeEvent(PlayerTurnCompleteEvent event)
    {
        // A new command is built for every event, so no command object is reused from one turn to
        // the next.
        PlayerHungryCheckCommand command = new PlayerHungryCheckCommand(service);
        command.execute();
    }
}
