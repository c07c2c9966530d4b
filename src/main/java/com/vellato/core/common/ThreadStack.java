/*
 * A Stack with nothing added except its serialization version id.
 */
package com.vellato.core.common;

import java.util.Stack;

public class ThreadStack<E> extends Stack<E> {
	private static final long serialVersionUID = 1L;
}
