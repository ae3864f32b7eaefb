package com.digitalpersona.uareu;

/**
 * Stand-in for the old reader SDK's event interface (stubs/): receives an operation's events,
 * numbered as the demo's EVENTS table.
 */
public interface DpFpEventHandler {
	void dpFpOnEvent(int eventType, Object event);
}
