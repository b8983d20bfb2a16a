/*
 * One stage of mountain generation, which reads and changes a shared MountainContext.
 */
package dot.mapgen3.mountain;

public interface CreateMountainStep
{
    public void execute(MountainContext context);
}
