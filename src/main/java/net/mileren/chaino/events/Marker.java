package net.mileren.chaino.events;

/**
 * Event with no attributes.
 */
public class Marker {
}
