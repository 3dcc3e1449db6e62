package com.fenrotor;

/**
 * GameModule is the abstract base class for game modules that can be
 * loaded by the Selector game launcher.
 */
public abstract class GameModule {
}
