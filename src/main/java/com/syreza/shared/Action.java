/*
 * Its argument is a plain Object, which each handler casts as its caller needs.
 */
package com.syreza.shared;

/**
 * Callback with one argument, used for the handlers that App and MainActivity hand to other
 * classes.
 */
public interface Action {
	void run(Object arg);
}
