/*
 * Identity-compared markers for a view's drawing and gesture phase.
 */
package com.galnenia.livelybook.view;

public class DrawState {
	// Drawing states, compared by identity.
	public final static DrawState DRAW_STATIC = new DrawState();
	public final static DrawState DRAW_START_MOVE = new DrawState();
	public final static DrawState DRAW_MOVING = new DrawState();
	public final static DrawState DRAW_START_SCALE = new DrawState();
	public final static DrawState DRAW_SCALING = new DrawState();
	public final static DrawState DRAW_HAND_SCALE = new DrawState();

	@Override
	public String toString() {
		// Every state prints the same class name, so the output does not tell states apart.
		return getClass().getName();
	}
}
