// Stand-in for Radaee PDF (com.radaee.pdf), not served here: one line of a page's text, as read
// aloud, with its bounds in PDF points from the page's top-left corner (y grows downwards).
package com.radaee.pdf;

public class Chunk {

	public String id;
	public float l, t, r, b;
	public String content;

	public Chunk(String id, float l, float t, float r, float b, String content) {
		this.id = id;
		this.l = l;
		this.t = t;
		this.r = r;
		this.b = b;
		this.content = content;
	}
}
