package dot.engine.component;

import java.io.Serializable;

/**
 * flags whether the entity should be recreated when a save is loaded.
 */
public class RenderSaveContextComponent implements Serializable {
	private static final long serialVersionUID = 8409879985720693795L;
	
	public boolean recreateOnLoad = false;
}
