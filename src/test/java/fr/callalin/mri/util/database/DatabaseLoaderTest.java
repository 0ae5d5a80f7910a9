/*
 * Writes a loader config and three SQL scripts, then runs one script at a time through the
 * DatabaseUtil singleton and checks the table afterwards over a separate connection. One observer,
 * registered in the class setup, collects the status messages the singleton publishes. The list is
 * cleared at the start of each run, so a test sees only its own run's messages. Results are read
 * as soon as run returns, so the tests rely on run finishing the script before it returns.
 */
package fr.callalin.mri.util.database;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.junit.Assert;
import org.junit.BeforeClass;
import org.junit.Test;

/** Runs scripts against the MariaDB that bin/mariadb.sh starts. */
public class DatabaseLoaderTest {

    /**
     * Static because the observer registered once in the class setup fills it for every test.
     */
    private static final List<Object> messages = new ArrayList<Object>();

    private static void write(String path, String text) throws Exception {
        new File(path).getAbsoluteFile().getParentFile().mkdirs();
        Files.write(new File(path).toPath(), text.getBytes("UTF-8"));
    }

    @BeforeClass
    public static void config() throws Exception {
        // Written before any test calls DatabaseLoaderConfig.getCurrent, with loader as the script
        // folder.
        write(DatabaseLoaderConfig.CONFIG_FILE, "database_driver=jdbc\ndatabase_system=mysql\n"
                + "database_host=127.0.0.1\ndatabase_port=3306\ndatabase_name=imageDatabase\n"
                + "database_user=imagedb\ndatabase_password=imagedb\n"
                + "path_to_database_script=loader\nlist_of_script=good.sql,bad.sql\n");
        // The script opens with a comment line and splits the CREATE over two lines; the test
        // passes only if the loader still finds its three statements.
        write("loader/good.sql", "-- two statements\nDROP TABLE IF EXISTS loader_test;\n"
                + "CREATE TABLE loader_test (id INT,\n name VARCHAR(20));\n"
                + "INSERT INTO loader_test VALUES (1, 'one'), (2, 'two');\n");
        // Not in list_of_script, since run names it directly; the ';' inside 'run;1' must not end
        // the statement.
        write("loader/connection.sql", "CREATE TABLE IF NOT EXISTS loader_test (id INT, name VARCHAR(20));\n"
                + "INSERT INTO loader_test VALUES (CONNECTION_ID(), 'run;1');\n");
        // The first INSERT succeeds and the second fails.
        write("loader/bad.sql", "INSERT INTO loader_test VALUES (3, 'three');\nINSERT INTO no_such_table VALUES (1);\n");
        DatabaseUtil.getInstance().addObserver(new Observer() {
            public void update(Observable o, Object message) {
                messages.add(message);
            }
        });
    }

    private static DatabaseUtil run(String script) throws Exception {
        // Cleared per run so the last message is this run's final status.
        messages.clear();
        DatabaseUtil util = DatabaseUtil.getInstance();
        // Config and script are both set on the shared instance before run.
        util.setConfig(DatabaseLoaderConfig.getCurrent());
        util.setDatabase(script);
        util.run();
        return util;
    }

    private static int rows() throws Exception {
        Connection connection = DatabaseUtil.getInstance().connection(DatabaseLoaderConfig.getCurrent());
        ResultSet result = connection.createStatement().executeQuery("SELECT COUNT(*) FROM loader_test");
        result.next();
        int count = result.getInt(1);
        connection.close();
        return count;
    }

    @Test
    public void runsTheScriptsStatementsAndThenAnErroneousOne() throws Exception {
        DatabaseUtil util = run("good.sql");
        Assert.assertFalse(messages.contains("error"));
        Assert.assertEquals("running", messages.get(messages.size() - 1));
        Assert.assertEquals(util.getProgressMax(), util.getProgress());
        // DROP and CREATE reset the table, then the INSERT adds two rows.
        Assert.assertEquals(2, rows());

        util = run("bad.sql");
        Assert.assertEquals("error", messages.get(messages.size() - 1));
        Assert.assertTrue(messages.contains("running"));
        Assert.assertTrue(util.getError().contains("no_such_table"));
        // 2 rows from good.sql plus row 3 from bad.sql's first statement, which stays applied
        // although the second statement failed.
        Assert.assertEquals(3, rows());
    }

    @Test
    public void theScriptsConnectionIsClosedAfterTheRunAndItsTextKept() throws Exception {
        run("connection.sql");
        Connection connection = DatabaseUtil.getInstance().connection(DatabaseLoaderConfig.getCurrent());
        // the row of the last run: the id of its connection (ids grow), which is open no longer
        ResultSet result = connection.createStatement().executeQuery("SELECT name, (SELECT COUNT(*) FROM"
                + " information_schema.PROCESSLIST p WHERE p.ID = t.id) FROM loader_test t ORDER BY id DESC LIMIT 1");
        result.next();
        String text = result.getString(1);
        // 0 means that the connection the script ran on no longer appears in the process list.
        int open = result.getInt(2);
        connection.close();
        // The whole literal, semicolon included, was stored as one value.
        Assert.assertEquals("run;1", text);
        Assert.assertEquals(0, open);
    }
}
