package dot.render;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.engine.component.Entity;
import dot.render.systems.ImageRender;

import dalrovel.camera.CameraManager;
import dalrovel.graphics.SpriteImage;
import dalrovel.physics.Vector2D;

import java.awt.Graphics2D;
import java.util.ArrayList;

public class OverworldBattleRenderer implements IRenderer{

    /**
     * Loaded on first need and shared by all instances.
     */
    private static SpriteImage fightIcon;

    @Override
    public void render(Graphics2D g2, Entity entity, GameContextService contextService) {

        CameraManager cameraManager = contextService.cameraManager;

        //get array list of battling entities
       ArrayList<Entity> battlingEntities = entity.overworldBattleComponent.battlingEntities;

       // figure out shift amount based on the amount of other attackers
       double horizontalShift = .18;
       double xStart = horizontalShift;

       //shift amount applies to how far away from the main character, as well  as being reused as the distance
        //between attackers
       double shiftAmount = (1+xStart*2) / (1+battlingEntities.size());

        // With 3 fighters the first one starts at -0.18 + 0.34 = 0.16.
        xStart = -(xStart) + shiftAmount;
       //shift over by -.5 to account for position starting top right
       //position of entity, needed for shifting
       Vector2D position = entity.getPosition().add(-.5+(xStart), .15);

       //for battles with a location, draw it below
       Entity battlingLocation = entity.overworldBattleComponent.battlingLocation;
       // The location is drawn before the fighters so it sits beneath them.
       if(battlingLocation != null){
           ImageRender.Render(g2, cameraManager, battlingLocation.mapSpatialComponent.position, battlingLocation.imageRenderComponent);
       }

        for(Entity battleEntity : battlingEntities)
        {
            // A skipped entity does not advance the position, so no gap is left in the row.
            if(battleEntity.imageRenderComponent == null) continue;
            ImageRender.Render(g2, cameraManager, position, battleEntity.imageRenderComponent);
            //shift right for the next entity
            position = position.add(shiftAmount, 0);
        }

        //without a location, draw a fight icon so the battle can be identified
         if(battlingLocation == null){
             // The icon is drawn last, at the entity's own position, on top of the fighters.
             if(fightIcon == null){
                 fightIcon = ImageBank.instance.getSpriteImage("fight_icon");
             }
             ImageRender.Render(g2, cameraManager, entity.getPosition(), fightIcon);
         }
    }
}
