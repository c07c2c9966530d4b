/*
 * Two-level column header table: each main title owns an ordered group of sub titles, and each sub
 * title is one column of a link table whose rows are named TableRow keys and whose cells are
 * Double values. setData creates titles and columns on demand and keeps each main title's columns
 * next to each other. The rename and copy-to-prop methods act on the same title and row objects
 * that the link table holds.
 */
package com.vellato.core.report;

import com.vellato.core.linktable.DefaultAddMerger;
import com.vellato.core.linktable.LinkTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class DualTitleTable {
	// A new table is always created with no data.
	boolean									m_bHasData;
	ArrayList<TableMainTitle>				m_arrMainTitles;
	LinkTable<TableSubTitle, TableRow, Double>	m_linkTable;


	/**
	 * A null array gives null, and a null cell becomes 0, so missing values read as zero.
	 */
	static double[] convert(Double[] s) {
		if (s == null) return null;
		double[] d = new double[s.length];
		for (int i = 0; i < s.length; i ++) {
			if (s[i] == null) {
				d[i] = 0;
			} else {
				d[i] = s[i].doubleValue();
			}
		}
		return d;
	}


	public DualTitleTable(){
		m_bHasData = false;
		m_arrMainTitles = new ArrayList<TableMainTitle>();
		m_linkTable = new LinkTable<TableSubTitle, TableRow, Double>();
	}


	public boolean isHasData() {
		return m_bHasData;
	}


	public synchronized void setData(String mainTitle, String subTitle, String row, double value) {
		TableMainTitle mt = null;

		// count adds up the sub title counts of every main title up to and including the matched
		// one, so a new sub title's column goes right after its main title's last column. With A
		// (2 subs) then B (1), a new sub of A is inserted at 2, before B's column; a new main
		// title gets count equal to all columns, so its column is appended.
		int count = 0;
		for (TableMainTitle title : m_arrMainTitles) {
			count += title.getSize();
			if (title.name.equals(mainTitle)) {
				mt = title;
				break;
			}
		}
		if (mt == null) {
			mt = new TableMainTitle(mainTitle);
			m_arrMainTitles.add(mt);
		}

		TableSubTitle sub = mt.findSub(subTitle);
		if (sub == null) {
			sub = mt.add(new TableSubTitle(this, mt, subTitle));
			m_linkTable.insertColumn(sub, count);
		}

		// A fresh TableRow equals a stored row of the same name, since TableRow equality compares
		// names only.
		m_linkTable.set(sub, new TableRow(this, row), value);

		m_bHasData = true;
	}


	public synchronized void mergeRows(String[] rows, String toRow) {
		TableRow[] rs = new TableRow[rows.length];
		for (int i = 0; i < rows.length; i++) {
			rs[i] = new TableRow(this, rows[i]);
		}
		m_linkTable.mergeRow(rs, new TableRow(this, toRow), DefaultAddMerger.getInstance());
	}


	public synchronized void sortRows(String[] orders) {
		TableRow[] rs = new TableRow[orders.length];
		for (int i = 0; i < orders.length; i++) {
			rs[i] = new TableRow(this, orders[i]);
		}
		m_linkTable.sortRows(rs);
	}



	public void copyRowNameToProp(String name) {
		Vector<TableRow> rows = m_linkTable.getRows();
		if (rows == null) return;

		// Stores each row's current name as a property; run this before updateRowNames to keep the
		// old name.
		for (TableRow row : rows) {
			m_linkTable.setRowProp(row, name, row.name);
		}
	}

	public void updateRowNames(Hashtable<String, String> map) {
		Vector<TableRow> rows = m_linkTable.getRows();
		if (rows == null) return;

		// Rows whose name has no entry in the map keep their name; a renamed row then only equals
		// TableRow keys built with the new name.
		for (TableRow row : rows) {
			String newName = map.get(row.name);
			if (newName != null) {
				row.name = newName;
			}
		}
	}

	public Vector<TableRow> getRows() {
		return m_linkTable.getRows();
	}


	public void copyMainTitleNameToProp(String name) {
		if (m_arrMainTitles == null) return;

		for (TableMainTitle m : m_arrMainTitles) {
			m.setProp(name, m.name);
		}
	}

	public void updateMainTitleNames(Hashtable<String, String> map) {
		if (m_arrMainTitles == null) return;

		for (TableMainTitle m : m_arrMainTitles) {
			String newName = map.get(m.name);
			if (newName != null) {
				m.name = newName;
			}
		}
	}

	public ArrayList<TableMainTitle> getMainTitles() {
		return m_arrMainTitles;
	}

	public void copySubTitleNameToProp(String name) {
		Vector<TableSubTitle> cols = m_linkTable.getColumns();
		if (cols == null) return;

		for (TableSubTitle sub : cols) {
			m_linkTable.setColumnProp(sub, name, sub.name);
		}
	}


	public void updateSubTitleNames(Hashtable<String, String> map) {
		Vector<TableSubTitle> cols = m_linkTable.getColumns();
		if (cols == null) return;

		for (TableSubTitle sub : cols) {
			String newName = map.get(sub.name);
			if (newName != null) {
				sub.name = newName;
			}
		}
	}

	public Vector<TableSubTitle> getSubTitles() {
		return m_linkTable.getColumns();
	}




	protected double[] getData(TableRow row) {
		return convert(m_linkTable.getValuesInRow(row, new Double[0]));
	}


	protected double[] getData(TableSubTitle subTitle) {
		return convert(m_linkTable.getValuesInColumn(subTitle, new Double[0]));
	}



	public void setProp(String name, Object value) {
		m_linkTable.setProp(name, value);
	}


	public Object getProp(String name) {
		return m_linkTable.getProp(name);
	}
}
