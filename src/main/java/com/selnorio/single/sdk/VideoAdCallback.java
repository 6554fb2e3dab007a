/*
 * Declares no methods, so it serves only as a type.
 */
package com.selnorio.single.sdk;

public interface VideoAdCallback {
}
