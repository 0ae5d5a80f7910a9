// Stand-in for org.richfaces.component.state.TreeStateAdvisor of RichFaces 3.3 (not served by Maven
// Central): asked while a tree renders whether a node is open or selected; null leaves it to the
// tree's state.
package org.richfaces.component.state;

import org.richfaces.component.UITree;

public interface TreeStateAdvisor {

	Boolean adviseNodeOpened(UITree tree);

	Boolean adviseNodeSelected(UITree tree);
}
