/*
 * Represents one series or category of a ChartData. It keeps display settings locally: name, logo,
 * type, color, value-label flag, and drill and sliced flags. Values, descriptions and properties
 * are fetched from the owning ChartData by passing this line. Setters return this so calls can
 * chain, and the shorter constructors delegate to the full one.
 */
package com.vellato.core.report;

public class ChartLine {
	/**
	 * The owning ChartData, which answers every data and property lookup for this line.
	 */
	ChartData m_data;
	String m_strName;
	String m_strLogo;
	boolean m_bInRow;
	double m_dSum;
	String m_strPct;
	boolean m_bShowValue;
	String m_strColor;
	boolean m_bDrill;
	boolean m_bSliced;
	LineType m_type;
	
	/**
	 * The drill flag starts false and the sliced flag keeps its default of false. The shorter
	 * constructors pass a null logo, and unless given, a DEFAULT type, labels shown and a null
	 * color.
	 */
	public ChartLine(ChartData data, boolean inRow, String name, String logo, LineType type, boolean showValue, final String color) {
		m_data = data;
		m_strName = name;
		m_strLogo = logo;
		m_bInRow = inRow;
		m_bShowValue = showValue;
		m_strColor = color;
		m_type = type;
		m_bDrill = false;
	}
	
	public ChartLine(ChartData data, boolean inRow, String name, LineType type, boolean showValue) {
		this(data, inRow, name, null, type, showValue, null);
	}
	
	public ChartLine(ChartData data, boolean inRow, String name, LineType type) {
		this(data, inRow, name, null, type, true, null);
	}

	public ChartLine(ChartData data, boolean inRow, String name, final String color) {
		this(data, inRow, name, null, LineType.DEFAULT, true, color);
	}

	public ChartLine(ChartData data, boolean inRow, String name) {
		this(data, inRow, name, null, LineType.DEFAULT, true, null);
	}
	
	public ChartLine setColor(final String color){
		m_strColor = color;
		
		return this;
	}
	
	public String getColor(){
		return m_strColor;
	}
	
	public String getName(){
		return m_strName;
	}
	
	public ChartLine setName(String name){
		m_strName = name;
		return this;
	}
	
	/**
	 * Maps the numeric id through LineType.fromId.
	 */
	public ChartLine setType(int type) {
		m_type = LineType.fromId(type);
		return this;
	}
	
	public ChartLine setType(LineType type) {
		m_type = type; 
		return this;
	}

	public LineType getType() {
		return m_type; 
	}
	
	/**
	 * A null logo is returned as "" so callers can print it directly.
	 */
	public String getLogo() {
		return m_strLogo == null ? "" : m_strLogo;
	}

	public ChartLine setLogo(String logo) {
		m_strLogo = logo;
		return this;
	}

	public String getRenderType() {
		return m_type.getRenderType();
	}
	
	/**
	 * Returns 1 or 0 rather than a boolean, and ChartGenerator treats non-zero as "show labels".
	 */
	public int getShowValue() {
		return m_bShowValue ? 1 : 0;
	}
	
	public ChartLine setShowValue(boolean show) {
		m_bShowValue = show;
		return this;
	}

	/**
	 * Type and show-value flag are copied every time. Name with logo, and color, are copied only
	 * on request, and the drill and sliced flags are not copied.
	 */
	public void copyDeco(ChartLine ref, boolean copyNameAndLogo, boolean copyColor){
		if(copyNameAndLogo) {
			m_strName = ref.m_strName;
			m_strLogo = ref.m_strLogo;
		}
		
		if(copyColor)
			m_strColor = ref.m_strColor;

		m_type = ref.m_type; 
		m_bShowValue = ref.m_bShowValue;
	}
	
	public double getSum(){
		return m_dSum;
	}
	
	/**
	 * Sums the current values from ChartData instead of reading m_dSum. Null data gives 0, and {1,
	 * 2, 3.5} gives 6.5.
	 */
	public double calSum(){
		double[] vals = getData();
		if(vals == null)
			return 0;
		
		double sum = 0;
		for(double v : vals)
			sum += v;
		return sum;
	}
	
	public String getPct(){
		return m_strPct == null ? "" : m_strPct;
	}
	
	public double[] getData(){
		return m_data.getData(this);
	}
	
	public double getData(String other){
		return m_data.getData(this, other);
	}
	
	public ChartValueWithDescription[] getDataWithDescription(boolean calPercent, int precision) {
		return m_data.getDataWithDescription(this, calPercent, precision);
	}

	/**
	 * Asks for percentages at precision 2.
	 */
	public ChartValueWithDescription[] getDataWithPct() {
		return m_data.getDataWithDescription(this, true, 2);
	}

	/**
	 * Asks for no percentages, at precision 0.
	 */
	public ChartValueWithDescription[] getDataWithDescription() {
		return m_data.getDataWithDescription(this, false, 0);
	}

	public Object getProperty(String name){
		return m_data.getProperty(this, name);
	}
	
	public ChartLine setProperty(String name, Object value){
		m_data.setProperty(this, name, value);
		return this;
	}
	
	public boolean isCanDrill() {
		return m_bDrill;
	}
	
	public ChartLine setCanDrill(boolean val) {
		m_bDrill = val;
		return this;
	}

	public boolean isSliced() {
		return m_bSliced;
	}
	
	public ChartLine setSliced(boolean val) {
		m_bSliced = val;
		return this;
	}
}
