/*
 * Maps one row of users_in_group, linking a group to a user identifier. This side owns the
 * id_group column that Group's usersInGroup list names as mappedBy.
 */
package fr.callalin.mri.cicero.imageDatabase.accessRight;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Membership of a user (by identifier) in a group.
 */
@Entity
@Table(name = "users_in_group")
public class UsersInGroup implements Serializable {

	private static final long serialVersionUID = -2837540394003468823L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	@Column(name = "id")
	private Integer id;

	/**
	 * Only this field writes id_group, so adding a member to the group's list alone does not store
	 * the link.
	 */
	@ManyToOne
	@JoinColumn(name = "id_group")
	private Group group;

	@Column(name = "user")
	private String user;

	public void setGroup(Group group) {
		this.group = group;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}
}
