package com.vellato.core.linktable;

/**
 * The head of one LinkTable column: its key and its properties. The cells live in the row heads.
 */
public class ColumnHead<C, R, V> extends PropObject
{
    C m_key;

    ColumnHead(C key)
    {
        m_key = key;
    }
}
