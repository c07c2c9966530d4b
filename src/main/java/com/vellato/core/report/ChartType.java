/*
 * Lists the chart kinds ChartGenerator switches on, each with a Chinese display label.
 */
package com.vellato.core.report;

public enum ChartType {
	PIE("饼图"),
	COLUMN("柱图"),
	MSCOLUMN("柱图"),
	LINE("线图"),
	MSLINE("线图"),
	COLUMNLINE("柱线图"),
	STACKEDCOLUMN("叠柱图");
	
	String desc;
	
	ChartType(String desc) {
		this.desc = desc;
	}
	
	public String getName() {
		return name().toLowerCase();
	}
	
	public String getDesc() {
		return desc;
	}
	
	/**
	 * Matches ignoring case; an unknown or null name gives LINE.
	 */
	static public ChartType fromName(String name) {
		for(ChartType ct : values()) {
			if(ct.name().equalsIgnoreCase(name))
				return ct;
		}

		return LINE;
	}
}
