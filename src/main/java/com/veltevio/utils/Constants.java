package com.veltevio.utils;

/**
 * The game's shared constants.
 */
public interface Constants {
}
