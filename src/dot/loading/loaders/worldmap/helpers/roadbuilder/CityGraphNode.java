/*
 * Adapts a city placement to the GraphNode interface so graph utilities can link cities. The node
 * reports the city's map position as a vector. It also keeps a mutable list of linked nodes, which
 * those utilities add to and remove from.
 */
package dot.loading.loaders.worldmap.helpers.roadbuilder;

import dot.loading.loaders.worldmap.placements.CreateOverworldPlacement;

import dalrovel.graph.GraphNode;
import dalrovel.physics.Vector2D;

import java.util.ArrayList;

public class CityGraphNode implements GraphNode
{
    private final CreateOverworldPlacement city;
    private ArrayList<GraphNode> children;
    
    public CityGraphNode(CreateOverworldPlacement city)
    {
        this.city = city;
        children = new ArrayList<>();
    }
    
    @Override
    public ArrayList<GraphNode> getChildren()
    {
        return children;
    }
    
    @Override
    public void addChild(GraphNode node)
    {
        children.add(node);
    }
    
    @Override
    public void removedChild(GraphNode node)
    {
        children.remove(node);
    }
    
    @Override
    public Vector2D getPosition()
    {
        return city.position.toVector();
    }
}
