/*
 * Fixture with a private constructor and a public getter returning a constant.
 */
package fr.callalin.mri.util.testData;

public class PrivateObject {

    private PrivateObject() {
        
    }

    public String getName() {
        return "geheim";
    }
}
