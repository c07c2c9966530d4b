/*
 * Main column title that keeps its sub titles in insertion order, plus properties from PropObject.
 * findSub searches linearly by exact name and returns null if none matches. Equality compares only
 * the name, so two main titles with equal names are equal whatever their subs or properties.
 */
package com.vellato.core.report;

import com.vellato.core.common.TypeCast;
import com.vellato.core.linktable.PropObject;

import java.util.Vector;

public class TableMainTitle extends PropObject {
	String name;
	Vector<TableSubTitle> subs;

	public TableMainTitle(String name) {
		this.name = name;
		this.subs = new Vector<TableSubTitle>();
	}


	public TableSubTitle findSub(String name) {
		for (TableSubTitle sub : subs) {
			if (sub.name.equals(name)) {
				return sub;
			}
		}
		return null;
	}


	public TableSubTitle add(TableSubTitle sub) {
		subs.add(sub);
		return sub;
	}


	public String getName() {
		return name;
	}

	public int getSize() {
		return subs.size();
	}

	public Vector<TableSubTitle> getSubs() {
		return subs;
	}


	@Override
	public boolean equals(Object another) {
		if (another instanceof TableMainTitle) {
			TableMainTitle m = TypeCast.cast(another);
			return name.equals(m.name);
		}
		return super.equals(another);
	}
}
