/*
 * Holds one shared constant, the model name "callrecrd".
 */
package com.kc.contact.util;

public interface Cons {
    String MODEL_NAME = "callrecrd";
}
