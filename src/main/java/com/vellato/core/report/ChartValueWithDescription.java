/*
 * Pairs one data value and its percent string with the category and series lines it belongs to.
 * The name and property getters forward to those two ChartLine objects, so they need both to be
 * non-null. The percent is returned exactly as passed to the constructor.
 */
package com.vellato.core.report;

public class ChartValueWithDescription {
	ChartLine category;
	ChartLine series;
	double value;
	String pct;
	
	public ChartValueWithDescription(ChartLine category, ChartLine series, double value, String pct){
		this.category = category;
		this.series = series;
		this.value = value;
		this.pct = pct;
	}

	public ChartLine getCategory(){
		return category;
	}

	public ChartLine getSeries(){
		return series;
	}

	public String getCategoryName(){
		return category.getName();
	}

	public String getSeriesName(){
		return series.getName();
	}
	
	public double getValue(){
		return value;
	}
	
	public String getPercent(){
		return pct;
	}
	
	public Object getCategoryProp(String name){
		return category.getProperty(name);
	}
	
	public Object getSeriesProp(String name){
		return series.getProperty(name);
	}
}
