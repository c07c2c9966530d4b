/*
 * Column key under a main title. Equality needs the same table instance, a main title equal by
 * name and an equal sub name, so same-named subs under different main titles stay distinct
 * columns. getData reads this column's values from the table.
 */
package com.vellato.core.report;

import com.vellato.core.common.TypeCast;

public class TableSubTitle {
	DualTitleTable table;
	TableMainTitle main;
	String name;


	public TableSubTitle(DualTitleTable table, TableMainTitle main, String name) {
		this.table = table;
		this.main = main;
		this.name = name;
	}


	public String getName() {
		return name;
	}


	public double[] getData() {
		return table.getData(this);
	}


	public TableMainTitle getMain() {
		return main;
	}


	@Override
	public boolean equals(Object another) {
		if (another instanceof TableSubTitle) {
			TableSubTitle ts = TypeCast.cast(another);
			if (table == ts.table && main.equals(ts.main) && name.equals(ts.name)) {
				return true;
			}
			return false;
		}
		return super.equals(another);
	}
}
