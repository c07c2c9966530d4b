/*
 * Stores, for each IP string, a newest-first chain of access timestamps, with the IP nodes
 * themselves linked in a list. The constructor and addAccess push a fresh TimeNode at the head and
 * refresh latestTime, which removeNode compares against a cutoff to unlink stale successors.
 * checkAccess counts the chain against rule triplets and cuts off timestamps that no rule covers.
 */
package com.vellato.core.icheck;

public class IPNode {
    IPNode next;

    String ip;

    long latestTime;

    TimeNode times;

    public IPNode(String ip) {
        this.ip = ip;
        times = new TimeNode();
        latestTime = times.lTime;
    }

    public synchronized IPNode searchNode(String ip) {
        if (this.ip.equals(ip)) {
            return this;
        } else if (next == null) {
            return null;
        } else {
            return next.searchNode(ip);
        }
    }

    public synchronized void removeNode(long beforeTime) {
        // Unlinks each consecutive successor whose latest access is older than the cutoff; this
        // node itself stays, so the caller must trim the list head.
        while (next != null && next.latestTime < beforeTime) {
            next = next.next;
        }
        if (next != null) {
            next.removeNode(beforeTime);
        }
    }

    public synchronized long addAccess() {
        TimeNode t = times;
        times = new TimeNode();
        times.next = t;
        latestTime = times.lTime;
        return latestTime;
    }

    public synchronized long checkAccess(int[] rules) {
        long[] accessCount = new long[rules.length];

        // 各ルールの期間の開始時刻を計算
        for (int i = 0; i < rules.length; i += 3) {
            accessCount[i] = System.currentTimeMillis() - rules[i];
        }

        // access回数を計算
        for (TimeNode time = times; time != null;) {
            boolean counted = false;
            for (int i = 0; i < rules.length; i += 3) {
                if (time.lTime > accessCount[i]) {
                    accessCount[i + 1]++;
                    counted = true;
                }
            }
            if (counted) {
                time = time.next;
            } else {
                // 以後のTimeNodeを削除
                time.next = null;
                break;
            }
        }

        // 後ろのルールから順にチェックし、回数を超えたルールのブロック時間を返す
        for (int i = rules.length - 2; i >= 0; i -= 3) {
            // Example: with rules {1000, 5, 60000}, six timestamps in the last second give 6 > 5,
            // so 60000 is returned; the last triplet is checked first.
            if (accessCount[i] > rules[i]) {
                return rules[i + 1];
            }
        }
        return -1;
    }
}
