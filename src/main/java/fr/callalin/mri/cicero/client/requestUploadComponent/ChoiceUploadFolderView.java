/*
 * Opens a dialog in which the user picks one of their folders in the virtual file system as the
 * upload target. Construction blocks until the model reports a connection, looks up the user, then
 * builds a JTree from the folder trees that user owns, keeping folders and dropping files.
 * Confirming writes the slash-separated path of the selected folder to the model's target and to
 * the given text field; cancelling or closing the window disconnects the model from the server.
 */
package fr.callalin.mri.cicero.client.requestUploadComponent;

import fr.callalin.mri.cicero.User;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.richfaces.model.TreeNode;

public class ChoiceUploadFolderView extends JDialog  {

	/**
	 * The model supplies the connection, the user and file-system services, and receives the
	 * chosen target path.
	 */
	private static final long serialVersionUID = -2891357770382709400L;
	/**
	 * the model of MVC
	 */
	private CIDRequestFileUploads model;
	/**
	 *  virtual path selection tree
	 */
	private JTree jTree = null;
	/**
	 * button which confirms the selected folder
	 */
	private JButton confirm = null;
	private JButton cancel = null; 
	/**
	 * Field of the calling form that receives the chosen path when the user confirms.
	 */
	private JTextField targetField;
	private User user;

	

	
	/**
	 * connect must run before initialize because building the tree needs the user it looks up.
	 */
	public ChoiceUploadFolderView(JTextField targetField,CIDRequestFileUploads model) {

		this.model = model;
		this.targetField=targetField;
		this.connect();
		this.initialize();
		
	}	

	/**
	 * super runs first so normal window listeners still fire; the disconnect happens only on
	 * WINDOW_CLOSING, and dispose() from the ok or cancel buttons fires WINDOW_CLOSED instead, so
	 * it does not reach this branch.
	 */
	protected void processWindowEvent(WindowEvent event){
		super.processWindowEvent(event);
		if(event.getID() == WindowEvent.WINDOW_CLOSING){
			model.disconnectFromServer();
		}
	}
	/**
	 * Polls every 500 ms with no time limit; an interrupt is printed and the loop keeps waiting.
	 * If the user lookup throws, the error is printed and user stays null.
	 */
	private synchronized void connect(){
		while(!model.isConnected()){
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		try {
			this.user = model.getUserService().getUserFor(model.getUsername());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	private void initialize(){
		BorderLayout borderLayout = new BorderLayout();
		this.setLocation(100, 80);
		this.setLayout(borderLayout);
		this.setTitle("select a folder");
		setIconImage(Toolkit.getDefaultToolkit().getImage(CIDRequestFileUploads.class.getClassLoader().getResource("fr/callalin/mri/cicero/client/resources/cicero.png")));
		this.add(getTreeScrollePane(), BorderLayout.CENTER);
		this.add(getButtonGroup(), BorderLayout.SOUTH);
		this.pack();
	}
	
	private JScrollPane getTreeScrollePane(){
		JScrollPane panel = new JScrollPane();
		// With no folders there is no tree and an empty scroll pane is shown; confirming then
		// leaves the target unchanged.
		if(getJTree() != null){
			  panel = new JScrollPane(getJTree(), JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		}
		panel.setPreferredSize(new Dimension(200, 300));
		return panel;
	}
	
	private JPanel getButtonGroup(){
		JPanel panel = new JPanel();
		panel.add(this.getJButtonConfirm());
		panel.add(this.getJButtonCancel());
		return panel;
	}
	
	
	
	
/**
 * Returns null, not an empty list, when the username is null or empty or the user owns no trees;
 * file items at the top level are skipped.
 */
public List<TreeNodeVirtualItem> getAllVirtualPathForUser(){
		
		
		List<TreeNodeVirtualItem> dbTreeList = new ArrayList<TreeNodeVirtualItem>();
		
		if(model.getUsername() == null || model.getUsername().equals("")){
			return null;
		}
		List<FilesystemItem> all;
		all=model.getVirtualFileSystemService().getAllTreesOwnedBy(user.getIdentifier());
		if(all == null || all.isEmpty()){
				return null;
		}
			for(FilesystemItem item : all){
				if(item.isFile()){
					continue;
				}
				TreeNodeVirtualItem node = this.getTreeNode(item);
				
				dbTreeList.add(node);
			}
		
		return dbTreeList;
	}
	
	/**
	 * convert a FilesystemItem folder into a TreeNodeVirtualItem, recursively
	 * @param dbNode
	 * @return null if the item is a file
	 */
	private TreeNodeVirtualItem getTreeNode( FilesystemItem dbNode){
		
		if(dbNode.isFile()){
			return null;
		}
		TreeNodeVirtualItem node	= new TreeNodeVirtualItem(dbNode);
		
		// Children come wrapped in TreeNode objects whose data is the FilesystemItem; file
		// children yield null and are skipped, so a folder without sub-folders becomes a leaf and
		// gets the leaf icon.
		for (Iterator treeIter = dbNode.iterator(); treeIter.hasNext();) {
			TreeNode tempNode = (TreeNode) treeIter.next();
			FilesystemItem tempDbNode  = (FilesystemItem) tempNode.getData();
			if(!dbNode.isFile() && getTreeNode(tempDbNode) != null){
				node.add(getTreeNode(tempDbNode));
			}
				
		}
		
		return node;
	}

	private JTree getJTree() {
		
		// getAllVirtualPathForUser runs separately for the null check, the empty check and the
		// loop, each time querying the service and building new nodes; the ones added to the root
		// come from the third call.
		if (jTree == null && getAllVirtualPathForUser() != null && !getAllVirtualPathForUser().isEmpty()) {
			
			DefaultMutableTreeNode root  = new DefaultMutableTreeNode("root");
				
				for(TreeNodeVirtualItem node : getAllVirtualPathForUser()){		
					root.add(node);
				}
			jTree = new JTree(new DefaultTreeModel(root));
			// The placeholder root is hidden, so the user's top-level folders appear as the
			// visible roots.
			jTree.setRootVisible(false);
			DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer)jTree.getCellRenderer();
			 // These icon paths are resolved against the working directory, not the classpath as
			 // the dialog's own icon is.
			 renderer.setLeafIcon(new ImageIcon("./resources/folderClose.png"));
			 renderer.setOpenIcon(new ImageIcon("./resources/folderOpen.png"));
			 renderer.setClosedIcon(new ImageIcon("./resources/folderClose.png"));
			 renderer.setBackgroundNonSelectionColor(Color.WHITE);
			 renderer.setBackgroundSelectionColor(Color.yellow);
			 renderer.setBorderSelectionColor(Color.red);
			 renderer.setTextNonSelectionColor(Color.black);
			 renderer.setTextSelectionColor(Color.blue);
		}
		return jTree;
	}
	
	
	private JButton getJButtonConfirm() {
		if (confirm ==  null) {
			confirm = new JButton();
			confirm.setText("ok");
			confirm.addActionListener(new ActionListener(){

				@Override
				public void actionPerformed(ActionEvent e) {
					// The path is built by walking up the parents and prepending each name, so it
					// starts and ends with "/". For example, folder b under a gives "/a/b/".
					// Without a tree or a selection there is no name, and the target stays as it is.
					TreePath path =jTree == null ? null : jTree.getSelectionPath();
					FilesystemItem item=path == null ? null : ((TreeNodeVirtualItem) path.getLastPathComponent()).getVirtualFilesystemItem();
					String name=item == null ? null : "/";
					while(item!=null){
						name="/"+item.getName()+name;
						if(item.getParent()!=null){
							item=(FilesystemItem) item.getParent().getData();
						}else{
							item=null;
						}
						
					}
					if(name!=null){
					model.setTarget(name);
					targetField.setText(name);
					}
					// The dialog closes on every click, even without a selection, and this path
					// does not disconnect from the server.
					dispose();

				}});
		}
		return confirm;
	}
	
	
	
	private JButton getJButtonCancel() {
		if (cancel ==  null) {
			cancel = new JButton();
			cancel.setText("cancel");
			cancel.addActionListener(new CloseListener(this));
		}
		return cancel;
	}

	
	
class CloseListener implements ActionListener{

		
		private ChoiceUploadFolderView view;
		
		
		public CloseListener(ChoiceUploadFolderView view){
			this.view = view;
		}
	
		
		public void actionPerformed(ActionEvent event) {
			view.model.disconnectFromServer();
			// dispose() here is the enclosing dialog's method, as this listener is an inner class,
			// so it closes the same dialog held in view.
			dispose();
		}
		
	}
	
	
}
