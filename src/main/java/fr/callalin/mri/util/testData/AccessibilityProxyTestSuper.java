/*
 * Superclass fixture whose only method is private and returns a constant string.
 */
package fr.callalin.mri.util.testData;

public class AccessibilityProxyTestSuper {

    @SuppressWarnings("unused")
    private String hello2() {
        return "hello2";
    }
}
