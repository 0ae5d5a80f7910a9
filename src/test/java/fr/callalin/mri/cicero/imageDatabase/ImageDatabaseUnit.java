package fr.callalin.mri.cicero.imageDatabase;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;
import javax.persistence.Persistence;

/**
 * The shipped persistence unit imageDatabase outside the server: its JTA data source is replaced
 * by a local transaction on the MariaDB that bin/mariadb.sh starts. EclipseLink makes or extends
 * the tables as it does on deployment.
 */
public class ImageDatabaseUnit {

	public static EntityManager newEntityManager() {
		Map<String, Object> properties = new HashMap<String, Object>();
		properties.put("javax.persistence.transactionType", "RESOURCE_LOCAL");
		properties.put("javax.persistence.jtaDataSource", "");
		properties.put("javax.persistence.jdbc.url", "jdbc:mysql://127.0.0.1:3306/imageDatabase");
		properties.put("javax.persistence.jdbc.user", "imagedb");
		properties.put("javax.persistence.jdbc.password", "imagedb");
		// on a second run the tables exist and adding their foreign keys again fails: not worth a word
		properties.put("eclipselink.logging.level", "SEVERE");
		return Persistence.createEntityManagerFactory("imageDatabase", properties).createEntityManager();
	}

	/** A name no earlier run has used. */
	public static String unique(String name) {
		return name + System.nanoTime();
	}
}
