/*
 * Callback that receives the requested switch state and returns the state to keep.
 */
package dalrovel.gui.switchbutton;

public interface SwitchAction {

    public boolean execute(boolean isOn);

}
