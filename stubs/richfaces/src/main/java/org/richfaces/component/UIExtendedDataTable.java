// Stand-in for org.richfaces.component.UIExtendedDataTable of RichFaces 3.3 (not served by Maven
// Central): a selectable table as UIScrollableDataTable.
package org.richfaces.component;

public class UIExtendedDataTable extends UIScrollableDataTable {
}
