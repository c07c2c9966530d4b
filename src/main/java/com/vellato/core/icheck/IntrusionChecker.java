/*
 * Limits accesses per IP. A call first returns any block that has not yet expired, then records
 * the access in the IPNode list, prunes stale nodes now and then, and asks the node whether any
 * rule's count is exceeded. A hit stores an absolute unblock time, and later calls return it until
 * that time passes. The rule array must hold at least one whole triplet.
 */
package com.vellato.core.icheck;

import java.util.Hashtable;

import org.apache.log4j.Category;

/**
 * 侵入チェッククラス
 * 
 */
public class IntrusionChecker {

	/**
	 * 古い時間情報削除チェック間隔
	 */
	static final long REMOVE_CHECK_TIME_GAP = 3000;

	/**
	 * チェックルール
	 * 
	 * {期間(ミリ秒), 最大アクセス回数, ブロック時間(ミリ秒)} の3つ組を並べた配列。
	 * 
	 * 期間内のアクセス回数が最大アクセス回数を超えたら、ブロック時間の間ブロックする。
	 */
	int[] m_arrCheckRules;

	/**
	 * ロガー
	 */
	Category m_logger;

	/**
	 * IPノード
	 */
	IPNode m_ips;

	/**
	 * ブロック中のIPとブロック解除時刻
	 */
	Hashtable<String, Long> blocked = new Hashtable<String, Long>();

	/**
	 * 古い時間情報削除チェック時間
	 */
	long lastRemoveCheckTime = System.currentTimeMillis();

	/**
	 * コンストラクタ
	 * 
	 * @param logger
	 *            ロガー。このクラスのメッセージを出力する。
	 * @param rules
	 *            チェックルール
	 */
	public IntrusionChecker(Category logger, int[] rules) {
		m_logger = logger;
		m_arrCheckRules = rules;
	}

	/**
	 * アクセスをチェックする
	 * 
	 * @param ip
	 *            IP
	 * @return ブロックされた場合、ブロックが解除される時間が返る。ブロックされていない場合は-1が返る。
	 */
	public long checkAccess(String ip) {
		// 既にブロックされているかチェックする
		Long blockedTime = blocked.get(ip);
		if (blockedTime != null) {
			if (blockedTime > System.currentTimeMillis()) {
				return blockedTime;
			}
			// An expired block is removed so the access is counted afresh below.
			blocked.remove(ip);
		}

		// IPノードにアクセスを追加する
		IPNode theNode = null;
		// A new IPNode already records one access, so addAccess runs only for nodes found by
		// searchNode.
		synchronized (this) {
			if (m_ips == null) {
				theNode = new IPNode(ip);
				m_ips = theNode;
			}
			if (theNode == null) {
				theNode = m_ips.searchNode(ip);
				if (theNode != null) {
					theNode.addAccess();
				} else {
					theNode = new IPNode(ip);
					theNode.next = m_ips;
					m_ips = theNode;
				}
			}
		}

		// 古い時間情報を削除する
		removeCheck();

		// アクセスをチェックする
		long blockTime = theNode.checkAccess(m_arrCheckRules);
		// A positive relative block time becomes absolute, so 60000 at time 1000 gives 61000; if
		// no rule is exceeded, -1 is returned.
		if (blockTime > 0) {
			blockTime += System.currentTimeMillis();
			blocked.put(ip, blockTime);
			m_logger.warn("IP \"" + ip + "\" added to block list.");
		}
		return blockTime;
	}

	/**
	 * Whether the key is blocked or has an access that pruning has kept.
	 */
	public synchronized boolean isKnown(String ip) {
		return blocked.containsKey(ip) || (m_ips != null && m_ips.searchNode(ip) != null);
	}

	/**
	 * 古い時間情報を削除する
	 */
	synchronized void removeCheck() {
		if (System.currentTimeMillis() - lastRemoveCheckTime < REMOVE_CHECK_TIME_GAP) {
			return;
		}
		// Keeps only the IPs accessed within the last triplet's period; the head is trimmed here
		// because removeNode unlinks only successors.
		long keepTime = System.currentTimeMillis()
				- m_arrCheckRules[m_arrCheckRules.length - 3];
		while (m_ips != null && m_ips.latestTime < keepTime) {
			m_ips = m_ips.next;
		}
		if (m_ips != null) {
			m_ips.removeNode(keepTime);
		}
		lastRemoveCheckTime = System.currentTimeMillis();
	}

}
