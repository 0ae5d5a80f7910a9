/*
 * Holds a private name, seeded from a public static field, reachable only through private
 * accessors.
 */
package fr.callalin.mri.util.testData;

public class WantToAccess {

    public static String privateName = "geheim";

    /**
     * Copied at construction, so later changes to the static field skip existing objects.
     */
    private String name = privateName;

    @SuppressWarnings("unused")
    private String getPrivateName() {
        return name;
    }

    @SuppressWarnings("unused")
    private void setPrivateName(String name) {
        this.name = name;
    }

}
