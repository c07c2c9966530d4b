package com.vellato.core.common;

public class TypeCast {
// We use generic cast to avoid unnecessary warning
	@SuppressWarnings("unchecked")
	public static <T> T cast(Object obj) {
		return (T) obj;
	}
}
