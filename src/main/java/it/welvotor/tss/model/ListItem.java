/*
 * Marker interface with no members, so any class can implement it.
 */
package it.welvotor.tss.model;

public interface ListItem {
}
