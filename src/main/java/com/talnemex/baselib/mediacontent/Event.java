/*
 * Program item with a start and an end time, each returned as a long.
 */
package com.talnemex.baselib.mediacontent;

/**
 * Класс события
 */
public interface Event {

	long getStartDate();
	long getEndDate();
	MultiMedia getProgram();
}
