/*
 * Produces a replacement text on demand, taking no input.
 */
package dalrovel;

public interface ITextReplace {
  String execute();
}
