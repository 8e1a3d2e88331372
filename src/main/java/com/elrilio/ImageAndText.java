/*
 * Names six ways to lay out an image with text and converts each to a fixed index 0 to 5 in
 * declaration order and back, so a choice can be stored as an int; indexOf and valueOf are
 * inverses for 0 to 5.
 */
package com.elrilio;

public enum ImageAndText {

	Image, Text, ImageBeforText, ImageAfterText, ImageAboveText, ImageBelowText;

	public  boolean showText() {
		return !this.equals(ImageAndText.Image);
	}

	public boolean showImage() {
		return !this.equals(ImageAndText.Text);
	}

	public boolean isBoth() {
		return (this != Image && this != Text);
	}

	public static int indexOf(ImageAndText val) {
		int i;
		switch (val) {
		case Image:
			i = 0;
			break;
		case Text:
			i = 1;
			break;
		case ImageBeforText:
			i = 2;
			break;
		case ImageAfterText:
			i = 3;
			break;
		case ImageAboveText:
			i = 4;
			break;
		case ImageBelowText:
			i = 5;
			break;
		default:
			i = 4;
		}
		return i;
	}

	/**
	 * Any index outside 0 to 5, such as -1 or 9, falls to ImageAboveText, index 4.
	 */
	public static ImageAndText valueOf(int index) {
		ImageAndText v = Image;
		switch (index) {
		case 0:
			v = Image;
			break;
		case 1:
			v = Text;
			break;
		case 2:
			v = ImageBeforText;
			break;
		case 3:
			v = ImageAfterText;
			break;
		case 5:
			v = ImageBelowText;
			break;
		case 4:
		default:
			v = ImageAboveText;
			break;
		}
		return v;
	}
}
