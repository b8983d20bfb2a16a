/*
 * Crossroads variant keyed "inverted_t" whose path mask ORs the North, Right and Left flags into a
 * single byte.
 */
package modules.factions.durankirefugees.decorators;

public class TempleTorchInvertedT extends TempleTorchCrossroads {

    private static final long serialVersionUID = 8096910118302095511L;

    public TempleTorchInvertedT() {
        super("inverted_t", (byte) (CrossroadsPath.North.getValue() | CrossroadsPath.Right.getValue() | CrossroadsPath.Left.getValue()));
    }
}
