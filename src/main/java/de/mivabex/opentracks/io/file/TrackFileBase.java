/*
 * Empty abstract class with no members, state or behavior.
 */
package de.mivabex.opentracks.io.file;

public abstract class TrackFileBase {
}
