package fr.callalin.mri.cicero.imageDatabase.accessRight;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * A group of users made by its owner, to whom the owner grants rights on folders (GroupRights).
 * GROUP is reserved in MySQL, hence the table name.
 */
@Entity
@Table(name = "access_group")
public class Group implements Serializable {

	private static final long serialVersionUID = 8313290420530766154L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Integer id;

	@Column(name = "name")
	private String name;

	@Column(name = "owner")
	private String owner;

	// Persist and merge cascade, so merging a group with a new member list inserts the members.
	@OneToMany(mappedBy = "group", cascade = { CascadeType.PERSIST, CascadeType.MERGE })
	private List<UsersInGroup> usersInGroup = new ArrayList<UsersInGroup>();

	@OneToMany(mappedBy = "group")
	private Collection<GroupRights> accessRightsForGroup;

	public Group() {
	}

	public Group(Integer id, String name, String owner) {
		this.id = id;
		this.name = name;
		this.owner = owner;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public List<UsersInGroup> getUsersInGroup() {
		return usersInGroup;
	}

	public void setUsersInGroup(List<UsersInGroup> usersInGroup) {
		this.usersInGroup = usersInGroup;
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object object) {
		if (!(object instanceof Group)) {
			return false;
		}
		Integer otherId = ((Group) object).id;
		return id == null ? otherId == null : id.equals(otherId);
	}

	/**
	 * "name:id:owner", the form GroupConverter parses back into a Group.
	 */
	@Override
	public String toString() {
		return name + ":" + id + ":" + owner;
	}
}
