/*
 * Adds nothing; extends WantToAccess so its private members sit one level up.
 */
package fr.callalin.mri.util.testData;

public class Subclass extends WantToAccess {

}
