/*
 * Row key bound to its owning table; equality compares only the name, not the table, and getData
 * returns null when no table is set, otherwise the table's values for this row.
 */
package com.vellato.core.report;

import com.vellato.core.common.TypeCast;

public class TableRow {
	DualTitleTable table;
	String name;

	public TableRow(DualTitleTable table, String name) {
		this.table = table;
		this.name = name;
	}


	public double[] getData() {
		if (table == null) return null;
		return table.getData(this);
	}


	public String getName() {
		return name;
	}


	@Override
	public boolean equals(Object another) {
		if (another instanceof TableRow) {
			TableRow r = TypeCast.cast(another);
			return name.equals(r.name);
		}
		return super.equals(another);
	}
}
