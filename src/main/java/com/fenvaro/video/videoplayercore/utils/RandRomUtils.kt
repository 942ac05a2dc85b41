package com.fenvaro.video.videoplayercore.utils

import java.util.Random

object RandRomUtils {
    /*
    * 产生随机数字
    * startNum 开始
    * endNum 结束
    * */
    fun getRandRomNum(startNum: Int, endNum: Int): Int {
        // An empty or reversed range returns 0 instead of letting nextInt throw on a non-positive
        // bound.
        if (endNum > startNum) { //包含 startNum 不包含 endNum
            return Random().nextInt(endNum - startNum) + startNum
        }
        return 0
    }

    /*
  * 产生随机数字
  * endNum 结束
  * */
    fun getRandRomNum(endNum: Int): Int {
        if (endNum > 0) { //包含 0         不包含 endNum
            return Random().nextInt(endNum)
        }
        return 0
    }

}
