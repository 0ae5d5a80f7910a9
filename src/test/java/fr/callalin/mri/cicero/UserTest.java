/*
 * Checks that a user row inserted by native SQL can be read back both by native queries and as the
 * User entity. The EntityManager and a fresh identifier come from ImageDatabaseUnit. The insert
 * runs in its own committed transaction before any read.
 */
package fr.callalin.mri.cicero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fr.callalin.mri.cicero.imageDatabase.ImageDatabaseUnit;

import javax.persistence.EntityManager;

import org.junit.Test;

/**
 * The generated table user takes the native SQL of SessionAndUserInformationBean.
 */
public class UserTest {

	@Test
	public void createdUserIsReadByNativeSqlAndAsEntity() {
		EntityManager manager = ImageDatabaseUnit.newEntityManager();
		String identifier = ImageDatabaseUnit.unique("manager");
		manager.getTransaction().begin();
		// createUser(identifier, "secret", true)
		manager.createNativeQuery("insert into user values (?, md5(?), '1')")
				.setParameter(1, identifier).setParameter(2, "secret").executeUpdate();
		manager.getTransaction().commit();

		// isManager(identifier)
		assertEquals(1, ((Integer) manager.createNativeQuery("select isManager from user where identifier=?")
				.setParameter(1, identifier).getSingleResult()).intValue());
		// The password column must equal a fixed expected value, which shows that the column holds
		// what md5(?) produced rather than the plain text.
		assertEquals("5ebe2294ecd0e0f08eab7690d2a6ee69", manager.createNativeQuery(
				"select password from user where identifier=?").setParameter(1, identifier).getSingleResult());
		assertTrue(manager.createQuery("select u.identifier from User u").getResultList().contains(identifier));
		// find looks an entity up by its primary key, so this passing shows the identifier is the
		// key of User.
		assertEquals(identifier, manager.find(User.class, identifier).getIdentifier());
	}
}
