/*
 * Carries one message string, fixed at construction, to event subscribers.
 */
package net.mileren.chaino.events;

public class MessageEvent {

    public final String message;

    public MessageEvent(String message) {
        this.message = message;
    }
}
