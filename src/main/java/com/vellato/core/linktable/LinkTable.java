package com.vellato.core.linktable;

import com.vellato.core.common.TypeCast;

import java.lang.reflect.Array;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A grid of values keyed by column (C) and row (R). Rows and columns keep their insertion order
 * until moved, and keys are found with equals(), so keys need not override hashCode.
 */
public class LinkTable<C, R, V> extends PropObject
{
    Vector<ColumnHead<C, R, V>> m_vecColumns = new Vector<ColumnHead<C, R, V>>();
    Vector<RowHead<C, R, V>> m_vecRows = new Vector<RowHead<C, R, V>>();

    ColumnHead<C, R, V> findColumn(C col)
    {
        for(ColumnHead<C, R, V> head : m_vecColumns)
        {
            if(head.m_key.equals(col))
            {
                return head;
            }
        }
        return null;
    }

    RowHead<C, R, V> findRow(R row)
    {
        for(RowHead<C, R, V> head : m_vecRows)
        {
            if(head.m_key.equals(row))
            {
                return head;
            }
        }
        return null;
    }

    /**
     * Returns the existing head of col, or appends a new one.
     */
    public ColumnHead<C, R, V> addColumn(C col)
    {
        return insertColumn(col, m_vecColumns.size());
    }

    /**
     * Returns the existing head of col, or inserts a new one at idx.
     */
    public ColumnHead<C, R, V> insertColumn(C col, int idx)
    {
        ColumnHead<C, R, V> head = findColumn(col);
        if(head == null)
        {
            head = new ColumnHead<C, R, V>(col);
            m_vecColumns.add(idx, head);
        }
        return head;
    }

    /**
     * Returns the existing head of row, or appends a new one.
     */
    public RowHead<C, R, V> addRow(R row)
    {
        RowHead<C, R, V> head = findRow(row);
        if(head == null)
        {
            head = new RowHead<C, R, V>(row);
            m_vecRows.add(head);
        }
        return head;
    }

    public void set(C col, R row, V value)
    {
        ColumnHead<C, R, V> ch = addColumn(col);
        addRow(row).set(ch, value);
    }

    /**
     * Adds value to the cell with DefaultAddMerger; an empty cell takes value.
     */
    public void add(C col, R row, V value)
    {
        ColumnHead<C, R, V> ch = addColumn(col);
        RowHead<C, R, V> rh = addRow(row);
        rh.set(ch, DefaultAddMerger.getInstance().merge(value, rh.get(ch)));
    }

    /**
     * Null when the cell is empty or either key is absent.
     */
    public V get(C col, R row)
    {
        ColumnHead<C, R, V> ch = findColumn(col);
        RowHead<C, R, V> rh = findRow(row);
        if(ch == null || rh == null)
        {
            return null;
        }
        return rh.get(ch);
    }

    public Vector<C> getColumns()
    {
        Vector<C> vec = new Vector<C>();
        for(ColumnHead<C, R, V> head : m_vecColumns)
        {
            vec.add(head.m_key);
        }
        return vec;
    }

    public Vector<R> getRows()
    {
        Vector<R> vec = new Vector<R>();
        for(RowHead<C, R, V> head : m_vecRows)
        {
            vec.add(head.m_key);
        }
        return vec;
    }

    public C getColumn(int idx)
    {
        return m_vecColumns.get(idx).m_key;
    }

    public R getRow(int idx)
    {
        return m_vecRows.get(idx).m_key;
    }

    /**
     * Null when the table has no columns.
     */
    public C getFirstColumn()
    {
        return m_vecColumns.isEmpty() ? null : getColumn(0);
    }

    public R getFirstRow()
    {
        return m_vecRows.isEmpty() ? null : getRow(0);
    }

    public int getColumnCount()
    {
        return m_vecColumns.size();
    }

    public int getRowCount()
    {
        return m_vecRows.size();
    }

    /**
     * Returns false, setting nothing, when the column is absent.
     */
    public boolean setColumnProp(C col, String name, Object value)
    {
        ColumnHead<C, R, V> head = findColumn(col);
        if(head == null)
        {
            return false;
        }
        head.setProp(name, value);
        return true;
    }

    public boolean setColumnProp(int idx, String name, Object value)
    {
        m_vecColumns.get(idx).setProp(name, value);
        return true;
    }

    public Object getColumnProp(C col, String name)
    {
        ColumnHead<C, R, V> head = findColumn(col);
        return head == null ? null : head.getProp(name);
    }

    public Object getColumnProp(int idx, String name)
    {
        return m_vecColumns.get(idx).getProp(name);
    }

    /**
     * Returns false, setting nothing, when the row is absent.
     */
    public boolean setRowProp(R row, String name, Object value)
    {
        RowHead<C, R, V> head = findRow(row);
        if(head == null)
        {
            return false;
        }
        head.setProp(name, value);
        return true;
    }

    public boolean setRowProp(int idx, String name, Object value)
    {
        m_vecRows.get(idx).setProp(name, value);
        return true;
    }

    public Object getRowProp(R row, String name)
    {
        RowHead<C, R, V> head = findRow(row);
        return head == null ? null : head.getProp(name);
    }

    public Object getRowProp(int idx, String name)
    {
        return m_vecRows.get(idx).getProp(name);
    }

    /**
     * Stores each column's key as its property name.
     */
    public void copyColumnToProp(String name)
    {
        for(ColumnHead<C, R, V> head : m_vecColumns)
        {
            head.setProp(name, head.m_key);
        }
    }

    public void copyRowToProp(String name)
    {
        for(RowHead<C, R, V> head : m_vecRows)
        {
            head.setProp(name, head.m_key);
        }
    }

    /**
     * map is keyed by old name; keys missing from it are kept.
     */
    public void updateColumns(Hashtable<String, String> map)
    {
        for(ColumnHead<C, R, V> head : m_vecColumns)
        {
            String name = map.get(head.m_key);
            if(name != null)
            {
                head.m_key = TypeCast.cast(name);
            }
        }
    }

    public void updateRows(Hashtable<String, String> map)
    {
        for(RowHead<C, R, V> head : m_vecRows)
        {
            String name = map.get(head.m_key);
            if(name != null)
            {
                head.m_key = TypeCast.cast(name);
            }
        }
    }

    public void deleteColumn(C col)
    {
        ColumnHead<C, R, V> head = findColumn(col);
        if(head == null)
        {
            return;
        }
        m_vecColumns.remove(head);
        for(RowHead<C, R, V> rh : m_vecRows)
        {
            rh.set(head, null);
        }
    }

    public void deleteRow(R row)
    {
        RowHead<C, R, V> head = findRow(row);
        if(head != null)
        {
            m_vecRows.remove(head);
        }
    }

    /**
     * Each cell of to becomes merger.merge(from cell, to cell), then from is removed. An absent
     * from changes nothing; an absent to is appended first.
     */
    public void mergeColumn(C from, C to, INodeMerger merger)
    {
        ColumnHead<C, R, V> fh = findColumn(from);
        if(fh == null)
        {
            return;
        }
        ColumnHead<C, R, V> th = addColumn(to);
        if(fh == th)
        {
            return;
        }
        for(RowHead<C, R, V> rh : m_vecRows)
        {
            rh.set(th, merger.merge(rh.get(fh), rh.get(th)));
        }
        deleteColumn(from);
    }

    public void mergeRow(R from, R to, INodeMerger merger)
    {
        RowHead<C, R, V> fh = findRow(from);
        if(fh == null)
        {
            return;
        }
        RowHead<C, R, V> th = addRow(to);
        if(fh == th)
        {
            return;
        }
        for(ColumnHead<C, R, V> ch : m_vecColumns)
        {
            th.set(ch, merger.merge(fh.get(ch), th.get(ch)));
        }
        m_vecRows.remove(fh);
    }

    public void mergeRow(R[] froms, R to, INodeMerger merger)
    {
        for(R from : froms)
        {
            mergeRow(from, to, merger);
        }
    }

    /**
     * The named columns come first in the given order, the rest follow in their old order.
     * Unknown names are ignored.
     */
    public void sortColumns(C[] orders)
    {
        Vector<ColumnHead<C, R, V>> vec = new Vector<ColumnHead<C, R, V>>();
        for(C col : orders)
        {
            ColumnHead<C, R, V> head = findColumn(col);
            if(head != null && !vec.contains(head))
            {
                vec.add(head);
            }
        }
        for(ColumnHead<C, R, V> head : m_vecColumns)
        {
            if(!vec.contains(head))
            {
                vec.add(head);
            }
        }
        m_vecColumns = vec;
    }

    public void sortRows(R[] orders)
    {
        Vector<RowHead<C, R, V>> vec = new Vector<RowHead<C, R, V>>();
        for(R row : orders)
        {
            RowHead<C, R, V> head = findRow(row);
            if(head != null && !vec.contains(head))
            {
                vec.add(head);
            }
        }
        for(RowHead<C, R, V> head : m_vecRows)
        {
            if(!vec.contains(head))
            {
                vec.add(head);
            }
        }
        m_vecRows = vec;
    }

    /**
     * The row's cells in column order, empty cells null; null when the row is absent. type only
     * gives the element type of the returned array.
     */
    public V[] getValuesInRow(R row, V[] type)
    {
        RowHead<C, R, V> head = findRow(row);
        if(head == null)
        {
            return null;
        }
        V[] vals = TypeCast.cast(Array.newInstance(type.getClass().getComponentType(), m_vecColumns.size()));
        for(int i = 0; i < vals.length; i++)
        {
            vals[i] = head.get(m_vecColumns.get(i));
        }
        return vals;
    }

    public V[] getValuesInColumn(C col, V[] type)
    {
        ColumnHead<C, R, V> head = findColumn(col);
        if(head == null)
        {
            return null;
        }
        V[] vals = TypeCast.cast(Array.newInstance(type.getClass().getComponentType(), m_vecRows.size()));
        for(int i = 0; i < vals.length; i++)
        {
            vals[i] = m_vecRows.get(i).get(head);
        }
        return vals;
    }

    /**
     * All cells indexed [row][column], empty cells null.
     */
    public V[][] toArray(V[][] type)
    {
        V[][] arr = TypeCast.cast(Array.newInstance(type.getClass().getComponentType().getComponentType(),
            m_vecRows.size(), m_vecColumns.size()));
        for(int i = 0; i < arr.length; i++)
        {
            for(int j = 0; j < arr[i].length; j++)
            {
                arr[i][j] = m_vecRows.get(i).get(m_vecColumns.get(j));
            }
        }
        return arr;
    }
}
