package com.vellato.core.common;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A NodeList backed by a Vector, built up with add.
 */
class MyNodeList implements NodeList {
    Vector<Node> m_vecList = new Vector<Node>();

    /**
     * 获得NodeList中Node的数目
     * @return NodeList长度
     */
    @Override
    public int getLength() {
        return m_vecList.size();
    }

    /**
     * 获得指定索引的Node
     * @param index 索引
     * @return 指定索引的Node
     */
    @Override
    public Node item(int index) {
        // An out-of-range index returns null, as NodeList requires.
        return index < 0 || index >= m_vecList.size() ? null : m_vecList.elementAt(index);
    }

    /**
     * 添加节点
     * @param node 添加的节点
     */
    public void add(Node node) {
        m_vecList.add(node);
    }
}
