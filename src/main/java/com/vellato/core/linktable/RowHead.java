package com.vellato.core.linktable;

import java.util.Hashtable;

/**
 * The head of one LinkTable row: its key, its properties and its cells, keyed by column head.
 */
public class RowHead<C, R, V> extends PropObject
{
    R m_key;
    // Column heads do not override hashCode, so each head is its own key. Empty cells are absent.
    Hashtable<ColumnHead<C, R, V>, V> m_htCells = new Hashtable<ColumnHead<C, R, V>, V>();

    RowHead(R key)
    {
        m_key = key;
    }

    V get(ColumnHead<C, R, V> col)
    {
        return m_htCells.get(col);
    }

    void set(ColumnHead<C, R, V> col, V value)
    {
        // Hashtable rejects null values, so a null value empties the cell.
        if(value == null)
        {
            m_htCells.remove(col);
        }
        else
        {
            m_htCells.put(col, value);
        }
    }
}
