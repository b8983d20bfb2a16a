/*
 * Keeps one shared registry of load contexts, keyed by the lowercased name, so "Sword" and "sword"
 * reach the same entry. get fails with an exception on a miss, while getSafe returns null instead.
 * Putting under a taken key replaces the old entry and warns only while no new or loaded game has
 * been counted. unload keeps the entry and only clears its didLoad flag.
 */
package dot.loading.tracking;

import dot.GameContextService;
import dot.Logger;
import dot.loading.Loadable;

import java.util.HashMap;

public class LoadableBank {
  /**
   * Single shared instance; the private constructor stops any other from being built.
   */
  public static LoadableBank instance = new LoadableBank( );

  public HashMap<String,LoadContext> loadables ;
  private LoadableBank( ){
    this.loadables = new HashMap<>( ) ;
  }

  public LoadContext get( String key ){
    // A null key throws here, before the map is searched.
    key = key.toLowerCase( ) ;

    LoadContext loadable = loadables.get( key ) ;
    if( loadable == null ){
      throw new RuntimeException( "Unrecognized loadable " + key ) ;
    }

    return loadable ;
  }


  public LoadContext getSafe( String key ){
    key = key.toLowerCase( ) ;

    return loadables.get( key ) ;
  }

  /**
   * Add a loadable to the bank. This will overwrite existing loadables.
   */
  public LoadContext put( String key, LoadContext loadable ){
    final GameContextService service = GameContextService.serviceLocator ;
    // Checked before toLowerCase, which would throw on null.
    if( key == null ){
      Logger.warning( "Key for the loadable " + loadable + " is null." ) ;
      return null ;
    }

    key = key.toLowerCase( ) ;

    // The replacement happens here, before any warning is decided.
    LoadContext existing = loadables.put( key, loadable ) ;
    // A new key, or the same object put again, replaces nothing worth reporting.
    if( existing == null || existing == loadable ){
      return loadable ;
    }

    // Example: 0 new games and 0 loaded games give 0, so the warning fires; after the first game
    // starts, replacements are silent.
    int gameCount = service.newGameCount + service.loadGameCount ;
    if( gameCount <= 0 ){
      Logger.warning( "Loadable '" + key + "' exists: " + existing + " / " + loadable ) ;
    }

    return loadable ;
  }


  public LoadContext put( String key, Loadable loadable ){
    LoadContext loadContext = new LoadContext( loadable ) ;
    // When the key is null this returns null and the new context is not stored.
    LoadContext result      = put( key, loadContext ) ;

    return result ;
  }


  public void unload( String key ){
    // Unknown keys are ignored, not reported.
    final LoadContext loadContext = getSafe( key ) ;
    if( loadContext != null ){
      loadContext.didLoad = false ;
    }
  }
}
