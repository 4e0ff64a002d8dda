package com.qq.e.base;

/**
 * Stand-in for the ad SDK's IBase, which the game's activities implement: an empty marker.
 */
public interface IBase {
}
