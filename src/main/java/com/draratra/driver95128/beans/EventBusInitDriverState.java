/*
 * Declares a type with no fields, so only its class carries meaning.
 */
package com.draratra.driver95128.beans;

public class EventBusInitDriverState {
}
