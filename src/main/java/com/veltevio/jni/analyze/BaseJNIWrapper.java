package com.veltevio.jni.analyze;

/**
 * Base of the wrappers that the game's native side calls.
 */
public class BaseJNIWrapper {
}
