/*
 * Zooms the camera in or out from key bindings or the mouse wheel. subscribe registers two bus
 * lambdas, one for key presses and one for wheel events. The two paths run independently and both
 * act on the camera manager from the game context.
 */
package dot.interaction.refactored;

import dot.GameContextService;
import dot.events.KeyPressedEvent;
import dot.events.WorldMouseWheelMovedEvent;
import dot.interaction.Hud_Interaction;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;
import dalrovel.gui.GuiManager;

/**
 * Controls the camera zoom by hotkeys or mousewheel
 */
public class ZoomCameraInOrOut implements ISubscribes   {
	
	private static final long serialVersionUID = -5482808643420500001L;
	
	private GameContextService service;

	public ZoomCameraInOrOut( GameContextService service ) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(WorldMouseWheelMovedEvent.class, event -> mouseWheelMoved(event) );
		EventBus.subscribe(KeyPressedEvent.class, event -> keyPressed(event) );
	}
	
	public void keyPressed( KeyPressedEvent event ) {
		int code = event.keyEvent.getKeyCode();
		var keyBindings = service.keyBindings;
		var cameraManager = service.cameraManager;
		
		
		// No key zooms the camera while the GUI is in focus mode.
		if( GuiManager.Instance.isFocusMode ) {
			return;
		}
		
		// A non-zero result means the key counts as a developer UI-scale switch, so it is not also
		// tested against the zoom bindings.
		int uiScaleSwitchDirection = Hud_Interaction.isDeveloperUIScaleSwitch(service, code); 
		if ( uiScaleSwitchDirection != 0 ) return;
		
		// Zoom-in is tested first. If one key code matches both bindings, only zoom-in runs.
		if ( keyBindings.isMatch( "cameraZoomIn", code ) ) { 
			cameraManager.zoomIn();
			return;
		}	
		if ( keyBindings.isMatch( "cameraZoomOut", code ) ) { 
			cameraManager.zoomOut();
			return;
		}		
	}

	public void mouseWheelMoved( WorldMouseWheelMovedEvent event ) {
		var cameraManager = service.cameraManager;
		
		// Wheel events already marked consumed are skipped. Positive rotation zooms out, negative
		// zooms in, and zero does nothing.
		if ( event.isConsumed ) return;
		if ( event.wheel_rotation > 0 ) cameraManager.zoomOut();
		if ( event.wheel_rotation < 0 ) cameraManager.zoomIn();
	}
	
	
}
