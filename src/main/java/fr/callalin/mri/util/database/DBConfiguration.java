/*
 * Supplies the settings needed to open a database connection, each returned as a plain string.
 */
package fr.callalin.mri.util.database;

public interface DBConfiguration {

    public String databaseDriver();
    /**
     * The port is returned as text, not a number.
     */
    public String databasePort();
    public String databaseSystem();
    public String databaseHost();
    public String databaseName();
    public String databaseUser();
    public String databasePassword();

}
