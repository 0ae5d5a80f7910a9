/*
 * Composite key class named by GroupRights' @IdClass; under JPA its field names match that
 * entity's two @Id fields, and it holds the related entities' key values. Equality requires both
 * the group and the item to match.
 */
package fr.callalin.mri.cicero.imageDatabase.accessRight;

import java.io.Serializable;

public class GroupRightsPk implements Serializable {
	
	private Integer group;
	
	private long virtuelFilesystemItem;
	
	/**
	 * Est-ce que l'objet passé en paramètre représente le même objet que l'objet executant la méthode
	 */
	@Override
	public boolean equals(Object object){
		if (!(object instanceof GroupRightsPk)) {
			return false;
		}
		GroupRightsPk groupRightsPk = (GroupRightsPk) object;
		
		// The group must be non-null here, or the call on it throws.
		if( this.group.equals(groupRightsPk.getGroup()) && this.virtuelFilesystemItem == groupRightsPk.getVirtuelFilesystemItem()){
			return true;
		}else{
			return false;
		}
		
	}
	
	@Override
	public int hashCode(){
		// Hashes the concatenated text: group 7 with item 42 hashes the string "742".
		return (group.toString()+virtuelFilesystemItem).hashCode();
	}
	
	public Integer getGroup() {
		return this.group;
	}
	
	public void setGroup(Integer group) {
		this.group = group;
	}

	public long getVirtuelFilesystemItem() {
		return this.virtuelFilesystemItem;
	}

	public void setVirtuelFilesystemItem(long virtuelFilesystemItem) {
		this.virtuelFilesystemItem = virtuelFilesystemItem;
	}

}
