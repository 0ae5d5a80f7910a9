/*
 * Declares no methods, so any class can implement it without adding members.
 */
package fr.callalin.mri.service.virtualfileSystem;

public interface EmptyTrashService {
}
