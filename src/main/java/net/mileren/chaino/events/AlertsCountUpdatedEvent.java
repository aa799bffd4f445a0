package net.mileren.chaino.events;

/**
 * Empty event. Subscribers read the counts from Prefs themselves.
 */
public class AlertsCountUpdatedEvent {
}
