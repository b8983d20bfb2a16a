/*
 * Marks an empty class, which declares no members, as deprecated.
 */
package dot.mapgen3.maps;

@Deprecated
public class MapGenerator
{
}
