// Stand-in for Radaee PDF (com.radaee.pdf), not served here: an entry of a PDF's outline (its table
// of contents), read with PDFBox: its label, the page it leads to (from 0; -1 when it names none),
// its first child entry and the entry after it.
package com.radaee.pdf;

public class Outline {

	private final String label;
	private final int dest;
	Outline child;
	Outline next;

	Outline(String label, int dest) {
		this.label = label;
		this.dest = dest;
	}

	public String getLabel() {
		return label;
	}

	public int getDest() {
		return dest;
	}

	public Outline getChild() {
		return child;
	}

	public Outline getNext() {
		return next;
	}
}
