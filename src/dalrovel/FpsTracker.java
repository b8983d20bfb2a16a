/*
 * Averages the instantaneous frame rates 1/delta over each batch of ten updates, refreshing fps
 * once every ten frames.
 */
package dalrovel;

public class FpsTracker
{
    private int count = 1;
    private double deltaCount = 0.0;
    public double fps = 0.0;

    public double getFps() {
        return fps;
    }

    public void update(double delta) {
        deltaCount += 1.0 / delta;
        count++;
        if(count > 10) {
            fps = deltaCount / 10.0;
            count = 1;
            deltaCount = 0.0;
        }
    }
}
