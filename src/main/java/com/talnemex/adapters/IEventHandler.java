package com.talnemex.adapters;

/**
 * Marks an object that is bound to every item of a list as its handler variable.
 */
public interface IEventHandler {
}
