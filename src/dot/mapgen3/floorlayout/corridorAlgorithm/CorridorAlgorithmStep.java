/*
 * One stage of the corridor layout, reading and updating the shared context.
 */
package dot.mapgen3.floorlayout.corridorAlgorithm;

public interface CorridorAlgorithmStep {
    void execute(CorridorAlgorithmContext context);
}
