package com.elrilio;

import java.util.Random;

/**
 * 随机方案助手
 */
public class RandomHelper {

    /**
     * 一次性随机算法,性能并不是太好
     * @param end 生成的范围 0 - end
     * @param abort 随机过滤的数目
     */
    public static int random(int end,int abort){
        Random r = new Random();
        int value = r.nextInt(end);
        while (value==abort) {
            value = r.nextInt(end);
        }
        return value;
    }

    /**
     * 一次性随机算法,性能并不是太好
     * @param end 生成的范围 0 - end
     * @param abort1 随机过滤的数目
     * @param abort2 随机过滤的数目
     */
    public static int random(int end,int abort1,int abort2){
        int value = random(end,abort1);
        while (value==abort2) {
            value = random(end,abort1);
        }
        return value;
    }
    /**
     * 随机范围 start-end
     */
    public static int randomRange(int start,int end,int abort){
        // Shifts the range to start at zero and back, so the result lies in [start, end).
        return random(end-start,abort-start)+start;
    }

    public static int randomRange(int start,int end,int abort1,int abort2){
        return random(end-start,abort1-start,abort2-start)+start;
    }

    public static int randomRange(int start,int end){
        // For start of 0 or more, the shifted -1 is out of range, so nothing is excluded.
        return randomRange(start,end,-1);
    }
}
