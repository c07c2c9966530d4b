/*
 * Holds a grid of values keyed by row and column objects, and lets the caller reorder and sort
 * rows and columns without moving any value. Each value is stored twice, in a per-row list and a
 * per-column list, both indexed by the position at which its row or column was first put. Order
 * lists map a display index to that storage position, so getters, moves and sorts touch only those
 * lists.
 */
package com.vellato.core.common;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Vector;

public class SortTable<C, R, V extends Comparable<V>> {
	ArrayList<C> m_arrColHeader = new ArrayList<C>();
	Hashtable<C, Integer> m_htColPosi = new Hashtable<C, Integer>();
	ArrayList<R> m_arrRowHeader = new ArrayList<R>();
	Hashtable<R, Integer> m_htRowPosi = new Hashtable<R, Integer>();
	ArrayList<ArrayList<V>> m_arrColArrays = new ArrayList<ArrayList<V>>();
	ArrayList<ArrayList<V>> m_arrRowArrays = new ArrayList<ArrayList<V>>();
	/**
	 * Maps a display index to a storage position; starts as the identity and is rearranged by the
	 * move and sort methods.
	 */
	ArrayList<Integer> m_arrColOrder = new ArrayList<Integer>(); // Real posi of column
	ArrayList<Integer> m_arrRowOrder = new ArrayList<Integer>(); // Real posi of row
	/**
	 * A new column or row is appended with null cells across every existing row or column, so all
	 * lists stay rectangular; putting an existing cell again overwrites both stored copies.
	 */
	public V put(R row, C col, V value) {
		Integer ir;
		Integer ic = m_htColPosi.get(col);
		if (ic == null) {
			ic = new Integer(m_arrColHeader.size());
			m_htColPosi.put(col, ic);
			m_arrColHeader.add(col);
			m_arrColOrder.add(ic); // initial: set order by put order.
			ArrayList<V> array = new ArrayList<V>();
			m_arrColArrays.add(array);
			for (int i = m_arrRowHeader.size() - 1; i >= 0; i--) {
				array.add(null);
			}
			for (ArrayList<V> a : m_arrRowArrays) {
				a.add(null);
			}
		}
		ir = m_htRowPosi.get(row);
		if (ir == null) {
			ir = new Integer(m_arrRowHeader.size());
			m_htRowPosi.put(row, ir);
			m_arrRowHeader.add(row);
			m_arrRowOrder.add(ir); // initial: set order by put order.
			ArrayList<V> array = new ArrayList<V>();
			m_arrRowArrays.add(array);
			for (int i = m_arrColHeader.size() - 1; i >= 0; i--) {
				array.add(null);
			}
			for (ArrayList<V> a : m_arrColArrays) {
				a.add(null);
			}
		}
		m_arrRowArrays.get(ir).set(ic, value);
		m_arrColArrays.get(ic).set(ir, value);
		return value;
	}
	public int getColSize() { return m_arrColHeader.size(); }
	public int getRowSize() { return m_arrRowHeader.size(); }
	public C getColHeader(int idx) {
		return m_arrColHeader.get(m_arrColOrder.get(idx));
	}
	public R getRowHeader(int idx) {
		return m_arrRowHeader.get(m_arrRowOrder.get(idx));
	}
	/**
	 * Both indices are display positions, translated through the order lists before the lookup.
	 */
	public V get(int row, int col) {
		return m_arrColArrays.get(m_arrColOrder.get(col)).get(m_arrRowOrder.get(row));
	}
	public V get(int row, int col, V nullVal) {
		V val = get(row, col);
		if (val == null) {
			return nullVal;
		}
		return val;
	}
	/**
	 * Shifts each order entry after the column's one left by one, then writes the column last;
	 * e.g. order [0,1,2] moving storage column 0 gives [1,2,0].
	 */
	public boolean moveColToTail(C col) {
		Integer idx = m_htColPosi.get(col);
		if (idx == null) {
			return false;
		}
		int i;
		boolean bMove = false;
		for (i = 0; i < m_arrColOrder.size(); i++) {
			if (bMove) {
				m_arrColOrder.set(i - 1, m_arrColOrder.get(i));
			} else if (m_arrColOrder.get(i).equals(idx)) {
				bMove = true;
			}
		}
		m_arrColOrder.set(i - 1, idx);
		return true;
	}
	public boolean moveColToHead(C col) {
		Integer idx = m_htColPosi.get(col);
		if (idx == null) {
			return false;
		}
		boolean bMove = false;
		// Walks from the end until it finds the column, then shifts each earlier entry right by
		// one; e.g. [0,1,2] moving 2 gives [2,0,1].
		for (int i = m_arrColOrder.size() - 1; i >= 0; i--) {
			if (bMove) {
				m_arrColOrder.set(i + 1, m_arrColOrder.get(i));
			} else if (m_arrColOrder.get(i).equals(idx)) {
				bMove = true;
			}
		}
		m_arrColOrder.set(0, idx);
		return true;
	}
	public boolean moveRowToTail(R row) {
		Integer idx = m_htRowPosi.get(row);
		if (idx == null) {
			return false;
		}
		int i;
		boolean bMove = false;
		for (i = 0; i < m_arrRowOrder.size(); i++) {
			if (bMove) {
				m_arrRowOrder.set(i - 1, m_arrRowOrder.get(i));
			} else if (m_arrRowOrder.get(i).equals(idx)) {
				bMove = true;
			}
		}
		m_arrRowOrder.set(i - 1, idx);
		return true;
	}
	public boolean moveRowToHead(R row) {
		Integer idx = m_htRowPosi.get(row);
		if (idx == null) {
			return false;
		}
		boolean bMove = false;
		for (int i = m_arrRowOrder.size() - 1; i >= 0; i--) {
			if (bMove) {
				m_arrRowOrder.set(i + 1, m_arrRowOrder.get(i));
			} else if (m_arrRowOrder.get(i).equals(idx)) {
				bMove = true;
			}
		}
		m_arrRowOrder.set(0, idx);
		return true;
	}
	/**
	 * Insertion sort that returns storage positions in sorted order. Ascending puts nulls first
	 * and places a value before any equal one already placed; descending puts nulls last. Example,
	 * ascending on [3, null, 1]: [0], then [1,0], then 1 passes null and lands before 3, giving
	 * [1,2,0].
	 */
	private Vector<Integer> sortList(ArrayList<V> list, boolean asc) {
		LinkedList<V> vecCompare = new LinkedList<V>();
		Vector<Integer> vecOrder = new Vector<Integer>();
		int posi = 0;
		for (V val : list) {
			int i = 0;
			for (V comp : vecCompare) {
				if (asc) {
					if (val == null || comp != null && val.compareTo(comp) <= 0) {
						vecCompare.add(i, val);
						vecOrder.insertElementAt(posi, i);
						break;
					}
				} else {
					if (comp == null || val != null && val.compareTo(comp) >= 0) {
						vecCompare.add(i, val);
						vecOrder.insertElementAt(posi, i);
						break;
					}
				}
				i++;
			}
			if (vecCompare.size() == i) {
				vecCompare.add(val);
				vecOrder.add(posi);
			}
			posi++;
		}
		return vecOrder;
	}
	public boolean sortByCol(C col, boolean asc) {
		Integer idx = m_htColPosi.get(col);
		if (idx == null) {
			return false;
		}
		int posi = 0;
		// Replaces the whole row order, so earlier row moves and sorts are discarded.
		for (Integer i : sortList(m_arrColArrays.get(idx), asc)) {
			m_arrRowOrder.set(posi++, i);
		}
		return true;
	}
	public boolean sortByRow(R row, boolean asc) {
		Integer idx = m_htRowPosi.get(row);
		if (idx == null) {
			return false;
		}
		int posi = 0;
		for (Integer i : sortList(m_arrRowArrays.get(idx), asc)) {
			m_arrColOrder.set(posi++, i);
		}
		return true;
	}
	/**
	 * Prints the column headers on one line, then each row as its header and its values in display
	 * order; empty cells print as null.
	 */
	public void dump(PrintStream ps) {
		int col = getColSize();
		int row = getRowSize();
		for (int i = 0; i < col; i++) {
			ps.print(getColHeader(i));
			if (i != col - 1) {
				ps.print(", ");
			}
		}
		ps.println();
		for (int i = 0; i < row; i++) {
			ps.print(getRowHeader(i));
			ps.print(": ");
			for (int j = 0; j < col; j++) {
				ps.print(get(i, j));
				if (j != col - 1) {
					ps.print(", ");
				}
			}
			ps.println();
		}
	}
}
