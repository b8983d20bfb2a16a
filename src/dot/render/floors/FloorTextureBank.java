/*
 * A single shared bank mapping string keys to floor textures; the private constructor leaves the
 * static instance as the only one.
 */
package dot.render.floors;

import dot.data.Bank;

public class FloorTextureBank extends Bank<String, FloorTexture> {
    public static FloorTextureBank instance;

    static {
        instance = new FloorTextureBank();
    }

    private FloorTextureBank() {
        
    }


}
