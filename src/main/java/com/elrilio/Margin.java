/*
 * Holds four integer edges and converts them to and from a JSON object keyed Left, Top, Right and
 * Bottom; equality compares all four edges.
 */
package com.elrilio;

import android.graphics.Point;

import org.json.JSONObject;

public class Margin  implements Converter.IJSONObjectConverter {
	
	/**
	 * Shared all-zero instance that isEmpty compares against, so changing its fields changes what
	 * counts as empty.
	 */
	public static Margin Empty = new Margin();

	public int Top = 0;

	public int Left = 0;

	public int Right = 0;

	public int Bottom = 0;


	public Margin() {
	};

	public Margin(int left, int top, int right,int bottom) {
		this.Top = top;
		this.Left = left;
		this.Right = right;
		this.Bottom = bottom;
	}

    /**
     * Right and Bottom become far-edge coordinates, not sizes: position (10,20) with size 30x40
     * gives 10, 20, 40, 60.
     */
    public Margin(Point pos,Size size) {
        this.Top = pos.y;
        this.Left = pos.x;
        this.Right = pos.x + size.Width;
        this.Bottom = pos.y + size.Height;
    }

	public Margin(int all) {
		this(all, all, all,all);
	}

	@Override
	public JSONObject toJSONObject() {
		JSONObject js = new JSONObject();
		try {
			js.put("Left", Left);
			js.put("Top", Top);
			js.put("Right", Right);
			js.put("Bottom", Bottom);

		} catch (Exception e) {
		}
		return js;
	}

	@Override
	public void fromJSON(JSONObject js) {
		// Fields are set in order, so if a later key is missing the earlier ones keep their new
		// values and the rest keep their old ones.
		try {
			Left = js.getInt("Left");
			Top = js.getInt("Top");
			Right = js.getInt("Right");
			Bottom = js.getInt("Bottom");
		} catch (Exception e) {

		}
	}

	public static Margin parse(String s) throws Exception {
		Margin m = new Margin();
		m.fromJSON(new JSONObject(s));
		return m;
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return new Margin(Left,Top,Right,Bottom);
	}
	
	public boolean isEmpty() {
		return this.equals(Empty);
	}
	
	@Override
	public boolean equals(Object o) {
		Margin m = o != null && o instanceof Margin ? (Margin) o : null;
		if (m != null)
			return m.Top == Top && m.Bottom == Bottom && m.Left == Left && m.Right == Right;
		return false;
	}
	
	@Override
	public String toString() {
		return this.toJSONObject().toString();
	}
	public final Margin cloneInstance() {
		return new Margin(Left,Top,Right,Bottom);
	}
}
