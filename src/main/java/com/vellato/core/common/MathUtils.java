/*
 * Turns values into percentages rounded to a set number of decimals that total exactly 100: each
 * share is rounded, then the leftover units go to the shares whose rounding moved them furthest.
 */
package com.vellato.core.common;

/**
 * 数字处理工具
 */
public class MathUtils {

    /**
     * 计算各数值在总和中所占的百分比，按指定的小数位数取整，并调整舍入误差使结果总和为100
     * @param vals 要计算的数值数组
     * @param sum 数组全部数据的总和
     * @param precision 小数点位数
     * @return 计算结果，总和必然为100
     */
    public static double[] calculatePercent(double[] vals, double sum, int precision) {
        // Expects a non-zero sum. No values give no percents; a single value always gets 100,
        // whatever it is.
        if (vals.length == 0) return new double[0];
        if (vals.length == 1) return new double[]{100};

        // p = 10^precision, so percents are worked in whole units of the last decimal; precision 2
        // gives p = 100, and 33.33% is held as 3333.
        long p = 1;
        for (int i=0; i<precision; i++) p *= 10;

        long[] pcts = new long[vals.length];
        double[] pctdelta = new double[vals.length];
        for (int i=0; i<vals.length; i++) {
            double pct = vals[i]/sum*100*p;
            pcts[i] = Math.round(pct);
            pctdelta[i] = pct - pcts[i];
        }
        // pctdiff counts units still missing from 100*p: for {1,1,1} at precision 0 each 33.33
        // rounds to 33, leaving 1.
        long pctdiff = 100*p;
        for (double d : pcts) {
            pctdiff -= d;
        }
        if (pctdiff != 0) {
            // 按舍入误差从小到大排序，误差最大的优先调整
            int[] order = new int[vals.length];
            for (int i=0; i<vals.length; i++) order[i] = i;
            for (int i=0; i<vals.length-1; i++) {
                for (int j=i+1; j<vals.length; j++) {
                    if (pctdelta[order[j]] < pctdelta[order[i]]) {
                        int t = order[i];
                        order[i] = order[j];
                        order[j] = t;
                    }
                }
            }
            // Units are added from the end of order, where rounding lost most, and removed from
            // its start; in the example index 2 becomes 34, giving {33,33,34}. The outer loop
            // repeats passes while pctdiff exceeds the value count.
            if (pctdiff > 0) {
                while (pctdiff > 0) {
                    for (int i=vals.length-1; i>=0 && pctdiff!=0; i--, pctdiff--) {
                        pcts[order[i]] ++;
                    }
                }
            } else if (pctdiff < 0) {
                while (pctdiff < 0) {
                    for (int i=0; i<vals.length && pctdiff!=0; i++, pctdiff++) {
                        pcts[order[i]] --;
                    }
                }
            }
        }
        double[] res = new double[vals.length];
        // Scales back to percent, e.g. 3333 / 100 = 33.33.
        for (int i=0; i<vals.length; i++) res[i] = pcts[i] * 1.0/p;
        return res;
    }

    /**
     * 计算各数值在总和中所占的百分比，总和由数组自行计算
     * @param vals 要计算的数值数组
     * @param precision 小数点位数
     * @return 计算结果，总和必然为100
     */
    public static double[] calculatePercent(double[] vals, int precision) {
        double sum = 0;
        for (double d : vals) sum += d;
        return calculatePercent(vals, sum, precision);
    }
}
