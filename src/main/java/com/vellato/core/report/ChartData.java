/*
 * Holds chart values in a LinkTable keyed by row and column names, and maps "series" and
 * "category" onto rows or columns according to m_bRowIsSeries, which flip() toggles without moving
 * any data. Each row or column head carries a ChartLine stored under PROP_CHARTLINE; most lookups
 * create it on first use, so names, sums, percent strings and decoration stay with the table
 * heads. Values come back as double arrays in which empty cells become 0 or repeat the previous
 * value. calculateSumAndPct must run before line sums, percents or the sum series' values mean
 * anything. A selected "in series" redirects chart-type reads and writes to the per-series
 * settings.
 */
package com.vellato.core.report;

import com.vellato.core.common.MathUtils;
import com.vellato.core.linktable.ColumnHead;
import com.vellato.core.linktable.DefaultAddMerger;
import com.vellato.core.linktable.DefaultMinusMerger;
import com.vellato.core.linktable.LinkTable;
import com.vellato.core.linktable.RowHead;

import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class ChartData {
  /**
   * Zero-length arrays passed to the table's value getters and toArray to set the element type of
   * the arrays they return.
   */
  static final Double[] DOUBLE_ARRAY = new Double[0];
  static final Double[][] DOUBLE_ARRAY2 = new Double[0][0];
  /**
   * Number formats keyed by decimal count, filled in the static block below. Key 0 maps to "0",
   * key 1 to "0.0" and key 3 to "0.000". Any key outside 0 to 10 has no entry.
   */
  static Hashtable<Integer, DecimalFormat> PCTFMT = new Hashtable<Integer, DecimalFormat>();

  static {
    PCTFMT.put(0, new DecimalFormat("0"));
    String fmt = "0.0";
    // Each pass stores the current pattern and then appends one more "0", so key i gets exactly i
    // decimals.
    for (int i = 1; i <= 10; i++) {   //最多10位小数
      PCTFMT.put(i, new DecimalFormat(fmt));
      fmt = fmt + "0";
    }
  }

  /**
   * Backing store for all values. Row and column heads also hold the ChartLine objects and any
   * custom properties.
   */
  LinkTable<String, String, Double> m_linkTable;

  private boolean m_bMultiSeries = false;
  /**
   * True means rows are series and columns are categories. Every series and category accessor
   * branches on this flag.
   */
  private boolean m_bRowIsSeries = true;
  private boolean m_bHasData = false;
  private String m_strName;
  private String m_strRowTitle;
  private String m_strColumnTitle;
  private String m_strValueTitle;
  /**
   * When true, an empty cell repeats the previous value in the arrays returned by the getData
   * family instead of becoming 0.
   */
  private boolean m_bInheritValue;
  /**
   * Grand total of all cells, written only by calculateSumAndPct.
   */
  private double m_dSum;

  private Hashtable<String, Object> m_htProps;
  private ChartType m_chartType;
  /**
   * Stays null until setSupportedChartTypes is called. Until then, setChartType with no series
   * selected changes nothing.
   */
  private ChartType[] m_supportedChartTypes;

  private boolean m_bShowSumAsSeries = false;
  private ChartLine m_sumSeries;

  /**
   * The series that chart-type calls act on; null means the chart as a whole. setInSeries picks it
   * and flip clears it.
   */
  private ChartLine m_inSeries;  //当前操作系列

  private boolean m_bSupportDrill;
  
  //行、列各自支持的图形类型与当前图形类型
  //m_bFlip为true时允许系列和分类互换
  private ChartType[] m_rowSupportedChartTypes, m_columnSupportedChartTypes;
  private ChartType m_rowChartType, m_columnChartType;
  private boolean m_bFlip;

  static ChartType[] LINE_DEFAULT_SUPPORTED_CHART_TYPES = { ChartType.COLUMN, ChartType.LINE,
      ChartType.PIE };

  public ChartData(boolean multiSeries, ChartType type, String name, String seriesTitle,
      String categoryTitle, String valueTitle, boolean inheritValue) {
    m_linkTable = new LinkTable<String, String, Double>();
    m_bMultiSeries = multiSeries;
    m_strName = name;
    m_strRowTitle = seriesTitle;
    m_strColumnTitle = categoryTitle;
    m_strValueTitle = valueTitle;
    m_bInheritValue = inheritValue;
    m_chartType = type;

    m_sumSeries = new ChartLine(this, false, "[@CN:合计@EN:Sum]", LineType.DEFAULT);
    m_bSupportDrill = false;
    // Rows and columns start out sharing the same default array, and both current types start as
    // its first entry, COLUMN.
    m_rowSupportedChartTypes = m_columnSupportedChartTypes = LINE_DEFAULT_SUPPORTED_CHART_TYPES;
    m_rowChartType = m_columnChartType = LINE_DEFAULT_SUPPORTED_CHART_TYPES[0];
    m_bFlip = false;
  }

  public boolean isCanFlip() {
    return m_bFlip;
  }

  public ChartData setCanFlip(boolean v) {
    m_bFlip = v;
    return this;
  }

  public boolean isRowSeries() {
    return m_bRowIsSeries;
  }

  public ChartType getSeriesChartType() {
    return (m_bRowIsSeries) ? m_rowChartType : m_columnChartType;
  }

  public ChartType getCategoryChartType() {
    return (m_bRowIsSeries) ? m_columnChartType : m_rowChartType;
  }

  public ChartType[] getSeriesSupportedChartTypes() {
    return (m_bRowIsSeries) ? m_rowSupportedChartTypes : m_columnSupportedChartTypes;
  }

  public ChartType[] getCategorySupportedChartTypes() {
    return (m_bRowIsSeries) ? m_columnSupportedChartTypes : m_rowSupportedChartTypes;
  }

  /**
   * Replaces the allowed types for whichever axis currently holds the series and resets that
   * axis's current type to the first entry. An empty or null list leaves the current type null.
   */
  public void setSeriesSupportedChartTypes(ChartType[] supportedChartTypes) {
    if (m_bRowIsSeries) {
      m_rowSupportedChartTypes = supportedChartTypes;
      m_rowChartType = supportedChartTypes == null || supportedChartTypes.length == 0 ? null : supportedChartTypes[0];
    }
    else {
      m_columnSupportedChartTypes = supportedChartTypes;
      m_columnChartType = supportedChartTypes == null || supportedChartTypes.length == 0 ? null : supportedChartTypes[0];
    }
  }

  public void setCategorySupportedChartTypes(ChartType[] supportedChartTypes) {
    if (m_bRowIsSeries) {
      m_columnSupportedChartTypes = supportedChartTypes;
      m_columnChartType = supportedChartTypes == null || supportedChartTypes.length == 0 ? null : supportedChartTypes[0];
    }
    else {
      m_rowSupportedChartTypes = supportedChartTypes;
      m_rowChartType = supportedChartTypes == null || supportedChartTypes.length == 0 ? null : supportedChartTypes[0];
    }
  }

  /**
   * Only accepts a type that is in a non-empty supported list. For example, with {COLUMN, LINE,
   * PIE}, PIE is stored, while STACKEDCOLUMN returns early and leaves the current type unchanged.
   */
  public void setSeriesChartType(ChartType type) {
    ChartType[] types = (m_bRowIsSeries) ? m_rowSupportedChartTypes : m_columnSupportedChartTypes;
    ChartType toType = null;
    if (types != null && types.length != 0) {
      for (ChartType cl : types)
        if (cl == type) {
          toType = cl;
          break;
        }
      if (toType==null)
        return;
    }
    if (m_bRowIsSeries)
      m_rowChartType = toType;
    else
      m_columnChartType = toType;
  }

  /**
   * Same rules as setSeriesChartType, applied to the axis that currently holds the categories.
   */
  public void setCategoryChartType(ChartType type) {
    ChartType[] types = (m_bRowIsSeries) ? m_columnSupportedChartTypes : m_rowSupportedChartTypes;
    ChartType toType = null;
    if (types != null && types.length != 0) {
      for (ChartType cl : types)
        if (cl == type) {
          toType = cl;
          break;
        }
      if (toType==null)
        return;
    }
    if (m_bRowIsSeries)
      m_columnChartType = toType;
    else
      m_rowChartType = toType;
  }

  /**
   * Defaults inheritValue to true, so empty cells repeat the previous value unless
   * setInheritValue(false) is called.
   */
  public ChartData(boolean multiSeries, ChartType type, String name, String seriesTitle,
      String categoryTitle, String valueTitle) {
    this(multiSeries, type, name, seriesTitle, categoryTitle, valueTitle, true);
  }

  public ChartData(boolean multiSeries, ChartType type) {
    this(multiSeries, type, null, null, null, null);
  }

  public ChartLine getInSeries() {
    return m_inSeries;
  }

  /**
   * Index 0 selects the sum series and higher indexes are shifted down by one. For example, 2
   * selects getSeries(1). Any negative value clears the selection.
   */
  public void setInSeries(int idx) {
    if (idx < 0)
      m_inSeries = null;
    else if (idx == 0)
      m_inSeries = m_sumSeries;
    else
      m_inSeries = getSeries(idx - 1);
  }

  public String getName() {
    return m_strName == null ? "" : m_strName;
  }

  /**
   * The X axis shows categories, so this returns the column title while rows are series and the
   * row title after a flip.
   */
  public String getXtitle() {//X标题随行列互换而变动
    String str = (m_bRowIsSeries) ? m_strColumnTitle : m_strRowTitle;
    return str == null ? "" : str;
  }

  public String getYtitle() {
    return m_strValueTitle == null ? "" : m_strValueTitle;
  }

  public boolean isMultiSeries() {
    return m_bMultiSeries;
  }

  public void setMultiSeries(boolean val) {
    m_bMultiSeries = val;
  }

  public boolean isSupportDrill() {
    return m_bSupportDrill;
  }

  public void setSupportDrill(boolean val) {
    m_bSupportDrill = val;
  }

  public void setSeriesTitle(String title) {
    if (m_bRowIsSeries)
      m_strRowTitle = title;
    else
      m_strColumnTitle = title;
  }

  public String getSeriesTitle() {
    if (m_bRowIsSeries)
      return m_strRowTitle;
    else
      return m_strColumnTitle;
  }

  public void setCategoryTitle(String title) {
    if (m_bRowIsSeries)
      m_strColumnTitle = title;
    else
      m_strRowTitle = title;
  }

  public String getCategoryTitle() {
    if (m_bRowIsSeries)
      return m_strColumnTitle;
    else
      return m_strRowTitle;
  }

  public double getSum() {
    return m_dSum;
  }

  public void setInheritValue(boolean b) {
    m_bInheritValue = b;
  }

  public ChartType getChartType() {
    // Once a series is selected, the answer comes from the per-axis series type and no longer from
    // m_chartType.
    if (m_inSeries != null) { //选定了系列,则返回系列的类型,因为一个原始图形在内部可能有不同的多种类型
      return getSeriesChartType();
    }else
      return m_chartType;
  }

  public void setChartType(ChartType type) {
    // With no series selected, a type not found in m_supportedChartTypes is ignored silently, as
    // is every type while that list is null.
    if (m_inSeries!=null)
      setSeriesChartType(type);
    else {
      if (m_supportedChartTypes != null && m_supportedChartTypes.length != 0) {
        for (ChartType ct : m_supportedChartTypes)
          if (ct == type) {
            m_chartType = type;
            break;
          }
      }
    }
  }

  /**
   * 得到当前支持的图形类型
   * 如果选定了系列，返回系列支持的图形类型
   */
  public ChartType[] getSupportedChartTypes(){
    if (m_inSeries!=null)
      return getSeriesSupportedChartTypes();
    return m_supportedChartTypes;
  }

  public void setSupportedChartTypes(ChartType[] types) {
    if (m_inSeries!=null) {//选定了系列，则设置系列支持的图形类型
      setSeriesSupportedChartTypes(types);
      return;
    }
      
    //没有选定系列时，设置ChartData的图形支持类型与图形类型
    m_supportedChartTypes = types;
    // Picking a new non-empty list also resets the overall type to its first entry. A null or
    // empty list keeps the old type.
    if (m_supportedChartTypes != null && m_supportedChartTypes.length > 0)
      m_chartType = m_supportedChartTypes[0];
  }

  public boolean isShowSumAsSeries() {
    // The stored flag is honoured only for types other than stacked column and pie. For those two
    // types this always returns false.
    if (m_bShowSumAsSeries && m_chartType != ChartType.STACKEDCOLUMN
        && m_chartType != ChartType.PIE)
      return true;
    return false;
  }

  public void setShowSumAsSeries(boolean val) {
    m_bShowSumAsSeries = val;
  }

  /**
   * 得到合计系列
   */
  public ChartLine getSumSeries() {
    return m_sumSeries;
  }

  public boolean isHasData() {
    return m_bHasData;
  }

  /**
   * 实现系列与分类的转置，这个方法只有可转置时才有效
   */
  public void flip() {
    // Only swaps which axis is read as series. The table itself is untouched, and the index in
    // m_inSeries would now point at the other axis, so the selection is cleared.
    if (m_bFlip) {
      m_bRowIsSeries = !m_bRowIsSeries;
      m_inSeries = null;//转置后，系列要重新设置
    }
  }

  public void setProp(String key, Object val) {
    if (m_htProps == null)
      m_htProps = new Hashtable<String, Object>();
    m_htProps.put(key, val);
  }

  public Object getProp(String key) {
    if (m_htProps == null)
      return null;
    return m_htProps.get(key);
  }

  public void clearProps() {
    m_htProps = null;
  }

  /**
   * 重命名系列名称
   */
  public boolean updateSeriesNames(Hashtable<String, String> map) {
    // The map goes from old name to new name. ChartLines are renamed first, and then the same map
    // renames the table heads, so both stay in step. Returns false when no name matched.
    Vector<ChartLine> ses = getSerieses();
    if (ses == null)
      return false;
    boolean updated = false;
    for (ChartLine cl : ses) {
      String name = map.get(cl.getName());
      if (name != null) {
        updated = true;
        cl.setName(name);
      }
    }
    if (updated) { //同步更新Linktable
      if (m_bRowIsSeries)
        m_linkTable.updateRows(map);
      else
        m_linkTable.updateColumns(map);
    }
    return updated;
  }

  /**
   * 重命名分类名称
   */
  public boolean updateCategoryNames(Hashtable<String, String> map) {
    // Mirrors updateSeriesNames for the category axis. The table's rows or columns are renamed
    // depending on the current flip state.
    Vector<ChartLine> cats = getCategories();
    if (cats == null)
      return false;
    boolean updated = false;
    for (ChartLine cl : cats) {
      String name = map.get(cl.getName());
      if (name != null) {
        updated = true;
        cl.setName(name);
      }
    }
    if (updated) { //同步更新Linktable
      if (m_bRowIsSeries)
        m_linkTable.updateColumns(map);
      else
        m_linkTable.updateRows(map);
    }
    return updated;
  }

  /**
   * toRow picks the physical axis, not series or category. A head that already carries a ChartLine
   * gets it back unchanged; otherwise a new line is attached under PROP_CHARTLINE.
   */
  ChartLine add(boolean toRow, String name) {
    //行或者列已有ChartLine时直接复用
    if (toRow) {
      RowHead<String, String, Double> rowHead = m_linkTable.addRow(name);
      ChartLine cl = (ChartLine) rowHead.getProp(PROP_CHARTLINE);
      if (cl == null) {
        cl = new ChartLine(this, toRow, name);
        rowHead.setProp(PROP_CHARTLINE, cl);
      }
      return cl;
    }
    else {
      ColumnHead<String, String, Double> colHead = m_linkTable.addColumn(name);
      ChartLine cl = (ChartLine) colHead.getProp(PROP_CHARTLINE);
      if (cl == null) {
        cl = new ChartLine(this, toRow, name);
        colHead.setProp(PROP_CHARTLINE, cl);
      }
      return cl;
    }
  }

  /**
   * 添加分类
   */
  public ChartLine addCategory(String category) {
    return m_bRowIsSeries ? add(false, category) : add(true, category);
  }

  /**
   * 添加系列
   */
  public ChartLine addSeries(String series) {
    return m_bRowIsSeries ? add(true, series) : add(false, series);
  }

  /**
   * While rows are series, the category name goes first and the series name second. This is the
   * same (other, name) order getData uses to read a row line.
   */
  public void setData(String series, String category, double value) {
    if (m_bRowIsSeries)
      m_linkTable.set(category, series, value);
    else
      m_linkTable.set(series, category, value);
    m_bHasData=true;
  }

  /**
   * Goes through the table's add instead of set, with the same argument order as setData. It also
   * marks the chart as having data.
   */
  public void addData(String series, String category, double value) {
    if (m_bRowIsSeries)
      m_linkTable.add(category, series, value);
    else
      m_linkTable.add(series, category, value);
    m_bHasData=true;
  }

  public boolean setCategoryProp(String category, String name, Object value) {
    return m_bRowIsSeries ? m_linkTable.setColumnProp(category, name, value)
        : m_linkTable.setRowProp(category, name, value);
  }

  public boolean setSeriesProp(String series, String name, Object value) {
    return m_bRowIsSeries ? m_linkTable.setRowProp(series, name, value)
        : m_linkTable.setColumnProp(series, name, value);
  }

  /**
   * 拷贝分类到自定义属性
   */
  public void copyCategoryNameToProp(String name) {
    if (m_bRowIsSeries)
      m_linkTable.copyColumnToProp(name);
    else
      m_linkTable.copyRowToProp(name);
  }

  /**
   * 拷贝系列到自定义属性
   */
  public void copySeriesNameToProp(String name) {
    // Stores each series name as the value of its own property under the given key, so it can
    // later be matched with getSeriesByProperty.
    if (m_bRowIsSeries) {
      for (String cs : m_linkTable.getRows())
        m_linkTable.setRowProp(cs, name, cs);
    }
    else {
      for (String cs : m_linkTable.getColumns())
        m_linkTable.setColumnProp(cs, name, cs);
    }
  }

  public Object getCategoryProp(String category, String name) {
    return m_bRowIsSeries ? m_linkTable.getColumnProp(category, name) : m_linkTable.getRowProp(
        category, name);
  }

  public Object getSeriesProp(String series, String name) {
    return m_bRowIsSeries ? m_linkTable.getRowProp(series, name) : m_linkTable.getColumnProp(series,
        name);
  }

  public void removeCategory(String name) {
    if (m_bRowIsSeries)
      m_linkTable.deleteColumn(name);
    else
      m_linkTable.deleteRow(name);
  }

  /**
   * Merges category "from" into "to" on whichever axis holds categories, using the table's add
   * merger when bAdd is true and its minus merger otherwise.
   */
  public void mergeCategory(String from, String to, boolean bAdd) {
    if (m_bRowIsSeries)
      m_linkTable.mergeColumn(from, to, (bAdd) ?
          DefaultAddMerger.getInstance() :
          DefaultMinusMerger.getInstance());
    else
      m_linkTable.mergeRow(from, to, (bAdd) ?
          DefaultAddMerger.getInstance() :
            DefaultMinusMerger.getInstance());
  }

  /**
   * 根据名称得到图表配置数据
   * 如果不存在，则创建并建立关系
   */
  private ChartLine getChartLineData(boolean isRow, String name) {
    // A null name yields null instead of a new line. getFirstSeries and getFirstCategory rely on
    // this, and the bulk setters below treat a null first line as an empty axis.
    if (name == null)
      return null;
    ChartLine cl = isRow ?
        (ChartLine) m_linkTable.getRowProp(name, PROP_CHARTLINE) :
        (ChartLine) m_linkTable.getColumnProp(name,PROP_CHARTLINE);
    // The ChartLine is created lazily, so even plain reads such as getSerieses attach new lines to
    // any heads that lack one.
    if (cl == null) {
      cl = new ChartLine(this, isRow, name);
      if (isRow)
        m_linkTable.setRowProp(name, PROP_CHARTLINE, cl);
      else
        m_linkTable.setColumnProp(name, PROP_CHARTLINE, cl);
    }
    return cl;
  }

  /**
   * Index-based twin of the name lookup. It takes its name from the table head at that index and
   * does no null check, so the index must be in range.
   */
  private ChartLine getChartLineData(boolean isRow, int idx) {
    ChartLine cl = isRow ?
        (ChartLine) m_linkTable.getRowProp(idx, PROP_CHARTLINE) :
        (ChartLine) m_linkTable.getColumnProp(idx, PROP_CHARTLINE);
    if (cl == null) {
      cl = new ChartLine(this, isRow, isRow ? m_linkTable.getRow(idx) : m_linkTable.getColumn(idx));
      if (isRow)
        m_linkTable.setRowProp(idx, PROP_CHARTLINE, cl);
      else
        m_linkTable.setColumnProp(idx, PROP_CHARTLINE, cl);
    }
    return cl;
  }

  /**
   * Also creates the first series' ChartLine as a side effect if it did not exist yet.
   */
  public ChartLine getFirstSeries() {
    return getChartLineData(m_bRowIsSeries,
        m_bRowIsSeries ? m_linkTable.getFirstRow() : m_linkTable.getFirstColumn());
  }

  public ChartLine getFirstCategory() {
    return getChartLineData(!m_bRowIsSeries,
        m_bRowIsSeries ? m_linkTable.getFirstColumn() : m_linkTable.getFirstRow());
  }

  public Vector<String> getSeriesNames() {
    return m_bRowIsSeries ? m_linkTable.getRows() : m_linkTable.getColumns();
  }

  public Vector<String> getCategoryNames() {
    return m_bRowIsSeries ? m_linkTable.getColumns() : m_linkTable.getRows();
  }

  public Vector<ChartLine> getRows() {
    Vector<String> names = m_linkTable.getRows();
    if (names == null)
      return null;
    Vector<ChartLine> vec = new Vector<ChartLine>();
    for (String name : names)
      vec.add(getChartLineData(true, name));
    return vec;
  }

  public Vector<ChartLine> getColumns() {
    Vector<String> names = m_linkTable.getColumns();
    if (names == null)
      return null;
    Vector<ChartLine> vec = new Vector<ChartLine>();
    for (String name : names)
      vec.add(getChartLineData(false, name));
    return vec;
  }

  public Vector<ChartLine> getSerieses() {
    // Returns null when the table gives no name list. Otherwise the lines follow the table's own
    // order of names.
    Vector<String> names = m_bRowIsSeries ? m_linkTable.getRows() : m_linkTable.getColumns();
    if (names == null)
      return null;
    Vector<ChartLine> vec = new Vector<ChartLine>();
    for (String name : names)
      vec.add(getChartLineData(m_bRowIsSeries, name));
    return vec;
  }

  public Vector<ChartLine> getCategories() {
    Vector<String> names = m_bRowIsSeries ? m_linkTable.getColumns() : m_linkTable.getRows();
    if (names == null)
      return null;
    Vector<ChartLine> vec = new Vector<ChartLine>();
    for (String name : names)
      vec.add(getChartLineData(!m_bRowIsSeries, name));
    return vec;
  }

  public ChartLine getSeries(String name) {
    return getChartLineData(m_bRowIsSeries, name);
  }

  public ChartLine getCategory(String name) {
    return getChartLineData(!m_bRowIsSeries, name);
  }

  public ChartLine getSeries(int idx) {
    return getChartLineData(m_bRowIsSeries, idx);
  }

  public ChartLine getCategory(int idx) {
    return getChartLineData(!m_bRowIsSeries, idx);
  }

  /**
   * 根据自定义属性存储的分类名称得到信息
   */
  public ChartLine getCategoryByProperty(String propname, Object propval) {
    // Returns the first category, in table order, whose property equals propval, or null if none
    // does. propval must not be null because equals is called on it.
    for (ChartLine cl : getCategories()) {
      if (propval.equals(cl.getProperty(propname)))
        return cl;
    }
    return null;
  }

  public ChartLine getSeriesByProperty(String propname, Object propval) {
    for (ChartLine cl : getSerieses()) {
      if (propval.equals(cl.getProperty(propname)))
        return cl;
    }
    return null;
  }

  public int getSeriesCount() {
    return m_bRowIsSeries ? m_linkTable.getRowCount() : m_linkTable.getColumnCount();
  }

  public int getCategoryCount() {
    return m_bRowIsSeries ? m_linkTable.getColumnCount() : m_linkTable.getRowCount();
  }

  public void sortCategory(String[] cats) {
    if (m_bRowIsSeries)
      m_linkTable.sortColumns(cats);
    else
      m_linkTable.sortRows(cats);
  }

  protected double getData(ChartLine ld, String other) {// other为分类名称或者系列名称
    // A missing cell reads as 0 here, whatever m_bInheritValue says.
    Double v = (ld.m_bInRow) ? m_linkTable.get(other, ld.m_strName) :
        m_linkTable.get(ld.m_strName, other);
    return v == null ? 0 : v;
  }

  protected double[] getData(ChartLine ld) {
    Double[] vals = null;
    // The sum series has no cells of its own. Its values are one per category, taken from each
    // category's getSum(), which calculateSumAndPct fills.
    if (ld == m_sumSeries) {
      if (getCategoryCount() > 0) {
        int i = 0;
        vals = new Double[getCategoryCount()];
        for (ChartLine cl : getCategories()) {
          vals[i++] = cl.getSum();
        }
      }
    }
    else {
      vals = (ld.m_bInRow) ?
          m_linkTable.getValuesInRow(ld.m_strName, DOUBLE_ARRAY) :
          m_linkTable.getValuesInColumn(ld.m_strName, DOUBLE_ARRAY);
    }
    if (vals == null)
      return null;

    double[] vds = new double[vals.length];
    double previous = 0;
    // Empty cells are filled in order. With [5, null, 7], inheriting gives [5, 5, 7] and not
    // inheriting gives [5, 0, 7]. A leading null is always 0 because previous starts at 0.
    for (int i = 0; i < vds.length; i++) {
      previous = vds[i] = (vals[i] == null) ? (m_bInheritValue ? previous : 0) : (double) vals[i];
    }
    return vds;
  }

  protected Object getProperty(ChartLine ld, String name) {
    return ld.m_bInRow ? m_linkTable.getRowProp(ld.getName(), name) : m_linkTable.getColumnProp(ld
        .getName(), name);
  }

  protected Object setProperty(ChartLine ld, String name, Object value) {
    return ld.m_bInRow ?
        m_linkTable.setRowProp(ld.getName(), name, value) :
          m_linkTable.setColumnProp(ld.getName(), name, value);
  }

  /**
   * 得到系列对应的分类值
   */
  public double[] getDataBySeries(String ses) {
    // Same filling of empty cells as getData, for a series named directly. Returns null when the
    // table returns no values for that name.
    Double[] vals = m_bRowIsSeries ? m_linkTable.getValuesInRow(ses, DOUBLE_ARRAY) : m_linkTable
        .getValuesInColumn(ses, DOUBLE_ARRAY);
    if (vals == null)
      return null;

    double[] vds = new double[vals.length];
    double previous = 0;
    for (int i = 0; i < vds.length; i++) {
      previous = vds[i] = (vals[i] == null) ? (m_bInheritValue ? previous : 0) : (double) vals[i];
    }
    return vds;
  }

  /**
   * 得到分类对应的系列数据
   */
  public double[] getDataByCategory(String category) {
    Double[] vals = m_bRowIsSeries ? m_linkTable.getValuesInColumn(category, DOUBLE_ARRAY)
        : m_linkTable.getValuesInRow(category, DOUBLE_ARRAY);
    if (vals == null)
      return null;

    double[] vds = new double[vals.length];
    double previous = 0;
    for (int i = 0; i < vds.length; i++) {
      previous = vds[i] = (vals[i] == null) ? (m_bInheritValue ? previous : 0) : (double) vals[i];
    }
    return vds;
  }

  /**
   * 得到包含数值与占比的详细信息
   */
  protected ChartValueWithDescription[] getDataWithDescription(ChartLine ld, boolean calPercent,
      int precision) {
    // precision is used as a key into PCTFMT without clamping, so it must be from 0 to 10 for a
    // format to exist.
    DecimalFormat fmt = PCTFMT.get(precision);
    double[] vds = getData(ld);
    if (vds == null)
      return null;
    double[] pcts = null;
    if (calPercent)
      pcts = MathUtils.calculatePercent(vds, precision);
    else
      pcts = new double[vds.length];

    ChartValueWithDescription[] data = new ChartValueWithDescription[vds.length];
    // Each entry is built as (category line, series line). The branches only decide which side ld
    // fills and which axis index i walks. For a row series with rows as series, i walks the
    // columns and each column becomes the category.
    for (int i = 0; i < vds.length; i++) {
      if (ld == m_sumSeries)
        data[i] = new ChartValueWithDescription(getChartLineData(!m_bRowIsSeries, i), ld, vds[i],
            fmt.format(pcts[i]));
      else if (m_bRowIsSeries && ld.m_bInRow)
        data[i] = new ChartValueWithDescription(getChartLineData(false, i), ld, vds[i], fmt
            .format(pcts[i]));
      else if (m_bRowIsSeries && !ld.m_bInRow)
        data[i] = new ChartValueWithDescription(ld, getChartLineData(true, i), vds[i], fmt
            .format(pcts[i]));
      else if (!m_bRowIsSeries && ld.m_bInRow)
        data[i] = new ChartValueWithDescription(ld, getChartLineData(false, i), vds[i], fmt
            .format(pcts[i]));
      else if (!m_bRowIsSeries && !ld.m_bInRow)
        data[i] = new ChartValueWithDescription(getChartLineData(true, i), ld, vds[i], fmt
            .format(pcts[i]));
    }
    return data;
  }

  public void calculateSumAndPct(int precision) {
    // Values above 10 and all negative values both become 10. For example, 12 gives 10 and -1 also
    // gives 10, not 0.
    if (precision > 10)
      precision = 10;
    else if (precision < 0)
      precision = 10;

    // The array is indexed [row][column], so its length is the row count and the width of its
    // first row is the column count. An empty table gives zero columns.
    Double[][] arr = m_linkTable.toArray(DOUBLE_ARRAY2);
    double[] rowsum = new double[arr.length];
    double[] colsum = new double[arr.length == 0 ? 0 : arr[0].length];
    double sum = 0;

    // Null cells count as 0. For example, [[1, 2], [3, null]] gives row sums 3 and 3, column sums
    // 4 and 2, and a total of 6.
    for (int i = 0; i < arr.length; i++) {
      double rsum = 0;
      for (int j = 0; j < arr[i].length; j++) {
        sum += (arr[i][j] == null ? 0 : (double) arr[i][j]);
        rsum += (arr[i][j] == null ? 0 : (double) arr[i][j]);
      }
      // Sums are stored on physical rows and columns, not on series and categories, so results
      // stay valid after a flip without recalculating.
      getChartLineData(true, i).m_dSum = rsum;
      rowsum[i] = rsum;
    }

    m_dSum = sum;
    //行百分比
    double[] pct = MathUtils.calculatePercent(rowsum, precision);
    for (int i = 0; i < arr.length; i++) {
      // Each row's percent string is formatted with the clamped precision, so the PCTFMT lookup
      // always finds a format.
      getChartLineData(true, i).m_strPct = PCTFMT.get(precision).format(pct[i]);
    }
    // Column totals are computed in a second pass over the same array. They are what the sum
    // series later reads through each category's getSum().
    for (int i = 0; i < colsum.length; i++) {
      double csum = 0;
      for (int j = 0; j < arr.length; j++) {
        csum += (arr[j][i] == null ? 0 : (double) arr[j][i]);
      }
      getChartLineData(false, i).m_dSum = csum;
      colsum[i] = csum;
    }
    //列百分比
    pct = MathUtils.calculatePercent(colsum, precision);
    for (int i = 0; i < colsum.length; i++) {
      getChartLineData(false, i).m_strPct = PCTFMT.get(precision).format(pct[i]);
    }
  }

  //只拷贝ChartLine的配置部分，不复制数值
  public void applyDeco(ChartLine cld, boolean toCategory, boolean toSeries, boolean toSum) {
    // Only the decoration is copied, never values. Each target axis is skipped when its first line
    // is null, which happens when the axis has no names.
    if (toCategory && getFirstCategory() != null) {
      for (ChartLine cl : getCategories())
        cl.copyDeco(cld, false, false);
    }

    if (toSeries && getFirstSeries() != null) {
      for (ChartLine cl : getSerieses())
        cl.copyDeco(cld, false, false);
    }

    if (toSum) {
      m_sumSeries.copyDeco(cld, false, false);
    }
  }

  /**
   * Sets the drill flag on every category and/or series line. It uses the same null-first-line
   * check as applyDeco to skip an empty axis.
   */
  public void setLineDrill(boolean toCategory, boolean toSeries, boolean val) {
    if (toCategory && getFirstCategory() != null) {
      for (ChartLine cl : getCategories())
        cl.setCanDrill(val);
    }

    if (toSeries && getFirstSeries() != null) {
      for (ChartLine cl : getSerieses())
        cl.setCanDrill(val);
    }
  }

  public void setLineSliced(boolean toCategory, boolean toSeries, boolean val) {
    if (toCategory && getFirstCategory() != null) {
      for (ChartLine cl : getCategories())
        cl.setSliced(val);
    }

    if (toSeries && getFirstSeries() != null) {
      for (ChartLine cl : getSerieses())
        cl.setSliced(val);
    }
  }

  /**
   * 设置颜色
   */
  public void setColor(String[] colors, int startIdx, boolean toCategory, boolean toSeries) {
    // Categories and series each start at startIdx in the same array. Once the colors run out the
    // method returns, so series may get no color at all. For example, with 3 colors, startIdx 1
    // and 4 categories, categories 0 and 1 get colors[1] and colors[2], and the series are never
    // reached.
    if (colors == null)
      return;
    if (toCategory && getFirstCategory() != null) {
      int i = startIdx;
      for (ChartLine cl : getCategories()) {
        if (i < colors.length)
          cl.setColor(colors[i++]);
        else
          return;
      }
    }

    if (toSeries && getFirstSeries() != null) {
      int i = startIdx;
      for (ChartLine cl : getSerieses()) {
        if (i < colors.length)
          cl.setColor(colors[i++]);
        else
          return;
      }
    }
  }

  /**
   * Property key under which every row or column head stores its ChartLine.
   */
  private static final String PROP_CHARTLINE="CHARTLINE";
}
