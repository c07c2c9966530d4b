/*
 * Chart series kinds, each with a numeric id and a render type string; fromId maps an id back and
 * returns DEFAULT for any unknown id.
 */
package com.vellato.core.report;

public enum LineType {
	DEFAULT(0, ""), COLUMN(1, "COLUMN"), LINE(2, "LINE");

	private int id;
	private String renderType;

	LineType(int id, String renderType) {
		this.id = id;
		this.renderType = renderType;
	}

	public int getId() {
		return id;
	}

	public String getRenderType() {
		return renderType;
	}


	public static LineType fromId(int id) {
		for (LineType lt : values()) {
			if (lt.id == id) {
				return lt;
			}
		}
		return DEFAULT;
	}
}
