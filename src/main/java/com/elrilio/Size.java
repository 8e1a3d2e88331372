package com.elrilio;

/**
 * A width and a height; Empty is the shared empty size (0, 0).
 */
public class Size {

	public static final Size Empty = new Size(0, 0);

	public int Width;

	public int Height;

	public Size(int width, int height) {
		this.Width = width;
		this.Height = height;
	}

	public boolean IsEmpty() {
		return Width == 0 && Height == 0;
	}

	public int getMin() {
		return Math.min(Width, Height);
	}
}
