/*
 * Pairs a loadable with a didLoad flag that starts false, so a freshly built context always counts
 * as not yet loaded.
 */
package dot.loading.tracking;

import dot.loading.Loadable;

public class LoadContext {
  public Loadable loadable ;
  public boolean didLoad ;


  public LoadContext( Loadable loadable ){
    this.loadable = loadable ;
    this.didLoad  = false    ;
  }
}
