package dot.gui;

/** An element whose text can be set and read.
 */
public interface UxHasText {
    void setText(String text);
    String getText();
}
