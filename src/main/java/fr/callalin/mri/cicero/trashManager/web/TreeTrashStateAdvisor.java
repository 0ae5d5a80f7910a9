/*
 * Tells a RichFaces tree to render every node expanded, while returning null so node selection
 * follows the tree's own state.
 */
package fr.callalin.mri.cicero.trashManager.web;

import org.richfaces.component.UITree;
import org.richfaces.component.state.TreeStateAdvisor;

public class TreeTrashStateAdvisor implements TreeStateAdvisor
{
    public Boolean adviseNodeOpened(UITree tree)
    {
        return true;
    }

    public Boolean adviseNodeSelected(UITree tree)
    {
        return null;
    }
}
