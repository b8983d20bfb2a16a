/*
 * Declares one operation, actualize, that yields an ILocalizable.
 */
package dalrovel.localization;

public interface ILocalizableReplace {
    public ILocalizable actualize();
}
