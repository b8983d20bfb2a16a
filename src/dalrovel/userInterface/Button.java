/*
 * A clickable 150 by 40 rectangle with a text label, filled greenish when selected and reddish
 * otherwise, and brighter while hovered.
 */
package dalrovel.userInterface;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class Button extends ClickableItem {
	public String text;
	public Button(String text, int x, int y){
		this.text = text;
		shape = new Rectangle(x,y,150,40);
	}
	
	public void deselect() {
		selected = false;
	}
	
	public void draw(Graphics2D g){
		Color red = Color.red;
		red.brighter();
		Color color;
		if(selected){
			color = new Color(0x99aa99);
		}
		else {
			color = new Color(0xaa9999);
		}
		if(hover){
			color = color.brighter();
		}
		g.setColor(color);
		g.fill(shape);
		g.setColor(Color.black);
		// The label starts 10 pixels right of and 20 pixels below the top-left corner, which
		// drawString uses as the text baseline.
		g.drawString(text, shape.x+10, shape.y+20);
	}
	
	public boolean selected;
	
	public void select() {
		selected = true;
	}

	
}
