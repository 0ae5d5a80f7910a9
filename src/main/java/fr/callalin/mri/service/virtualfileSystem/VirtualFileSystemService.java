/*
 * Defines the virtual file system operations: per-user folder trees, items inside folders, trash,
 * tags and file references. Many operations come in two forms, one over FilesystemItem view
 * objects and one over FilesystemItemEntity or FolderEntity persistence objects. User-level edits
 * (copy, remove, rename, move) take the acting User and report their outcome as a boolean.
 */
package fr.callalin.mri.service.virtualfileSystem;

import fr.callalin.mri.cicero.User;
import fr.callalin.mri.cicero.imageDatabase.tags.Tags;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FileReference;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.FilesystemItem;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.Trash;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.VirtualFolder;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FileEntity;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FilesystemItemEntity;
import fr.callalin.mri.cicero.imageDatabase.virtualFilesystem.db.FolderEntity;

import java.util.Collection;
import java.util.List;

import org.richfaces.model.TreeNode;

public interface VirtualFileSystemService {

	/**
	 * The item comes first and its parent second; the item created is returned.
	 */
	FilesystemItem createItemInFolder(FilesystemItem filesystemItem, FilesystemItem parentFolder);

	void removeVirtualItem(FilesystemItem filesystemItem);

	FilesystemItem getVirtualFolderHome();

	List<FilesystemItem> getAllTreesOwnedBy(String login);

	FilesystemItem getVirtualItemFor(long filesystemItemId);

	/**
	 * The name check covers only the given parent folder.
	 */
	boolean existNameInFolder(String name, FilesystemItem parentFolder);

	/**
	 * Unlike rename, this takes the item first and the acting user last.
	 */
	boolean copy(FilesystemItem selectedItem, FilesystemItem destinationFolderItem, User user);

	boolean remove(FilesystemItem filesystemItem, User user);

	/**
	 * The new name comes before the item, unlike the other edits.
	 */
	boolean rename(String newName, FilesystemItem selectedfilesystemItem, User user);

	boolean move(FilesystemItem selectedfilesystemItem, FilesystemItem destinationFolderItem, User user);

	VirtualFolder createNewFolderIn(FilesystemItem folderTreeNode, User forUser);

	FilesystemItem initializeLoginFolder(String login);

	void setOwnerForVirtualItem(FilesystemItem filesystemItem, User owner);

	void createTags(String keyword, String idOwner);

	/**
	 * Tags are deleted by an int id, while file references and trash use long ids.
	 */
	void deleteTags(int tagId);

	List<Tags> tagsForFileReference(long fileReferenceId);

	void addTagsToFileReference(long fileReferenceId, List<Tags> tagsFileReference);

	List<Tags> listTags(String idOwner);

	Trash createTrash(String login);

	/**
	 * Set by the trash id, whereas getNbDaysTrash takes both the id and a login.
	 */
	void setNbDaysTrash(long idTrash, int days);

	Trash getTrash(String login);

	/**
	 * Unlike the setter, this needs the trash id and the login.
	 */
	int getNbDaysTrash(long id, String login);

	void deleteTrash(String login);

	void deleteFileTrashForUser(long idFolderTrash);

	/**
	 * Takes no arguments, so any selection must come from state held by the implementation.
	 */
	void destroyFileReference();

	List<FilesystemItem> getAllTreesReadableByUser(String currentUser);

	/**
	 * Returns children already wrapped as RichFaces tree nodes.
	 */
	Collection<TreeNode<FilesystemItem>> getChildrenOf(FilesystemItem filesystemItem);

	FilesystemItem getSubtreeFor(FilesystemItem filesystemItem, String login);

	/**
	 * Entity-level counterpart of createItemInFolder, with the parent typed as a folder entity.
	 */
	FilesystemItemEntity createItemEntityInFolder(FilesystemItemEntity filesystemItemEntity, FolderEntity parentFolder);

	List<String> getUsersWithFullTrash();

	FolderEntity getTree(String login);

	List<FolderEntity> getSharedTrees(String login);

	List<FilesystemItemEntity> getChildrenEntitiesOf(FilesystemItemEntity currentFilesystemItemEntity);

	/**
	 * Has the same signature as getChildrenOf but is a separate operation.
	 */
	Collection<TreeNode<FilesystemItem>> getChildrenOfMinimum(FilesystemItem currentFilesystemItem);

	List<FilesystemItemEntity> getAllTreesEntityReadableByUser(String login);

	List<FolderEntity> getEntitiesTreesOwnedBy(String login);

	/**
	 * Entity-level overload of getSubtreeFor, scoped by login in the same way.
	 */
	FilesystemItemEntity getSubtreeFor(FilesystemItemEntity currentFilesystemItemEntity, String login);

	FileReference createFileReference(String login);

	/**
	 * Keyed by the file reference id, like getFileReference below.
	 */
	FileEntity getFileEntity(long fileReferenceId);

	FileReference getFileReference(long selectedFileReferenceID);

}
