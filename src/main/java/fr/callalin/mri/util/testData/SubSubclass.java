/*
 * Adds nothing; extends Subclass to put WantToAccess two levels up.
 */
package fr.callalin.mri.util.testData;

public class SubSubclass extends Subclass {

}
