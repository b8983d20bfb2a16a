/*
 * Pairs a renderer with an alpha value that starts at 1.0, fully opaque.
 */
package dot.engine.component;

import dot.render.IRenderer;

public class CustomRendererComponent {
    public IRenderer renderer;
    public float alpha;

    public CustomRendererComponent(IRenderer renderer) {
        this.renderer = renderer;
        this.alpha = 1.0f;
    }
}
