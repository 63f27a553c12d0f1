/*
 * Empty type with no fields, so only its class carries meaning.
 */
package com.kc.contact.event;

public class DataFinishEvent {
}
