/*
 * Parses a recognised sentence into one bed command. Punctuation and spaces are stripped, then
 * keywords route the text to curtain, sofa, light, hardness, preset-mode or lift parsing, in that
 * order. Each parser either posts a Message with a command number and an int "value" and returns
 * its reply, or returns null, which yields the apology.
 */
package com.ixsania.sleepcloud.utils

import android.os.Bundle
import android.os.Handler

/**
 * 语音指令解析: maps recognised text to a MainActivity handler command (Message.what, data "value")
 * and returns the reply to speak.
 */
object VoiceAnalysis {
    private const val LIFT_STEP = 5
    private const val HARDNESS_STEP = 10

    fun voiceAnalysis(text: String, handler: Handler): String {
        val t = text.replace(Regex("[\\s，。！？,.!?]"), "")
        return when {
            t.contains("窗帘") -> curtain(t, handler)
            t.contains("沙发") -> sofa(t, handler)
            t.contains("灯") -> bulb(t, handler)
            has(t, "硬", "软") -> hardness(t, handler)
            else -> preset(t, handler) ?: lift(t, handler)
        } ?: "抱歉，我没有听懂，请再说一遍"
    }

    private fun curtain(t: String, h: Handler) = when {
        has(t, "关", "合", "拉上", "闭") -> send(h, 37, 0, "好的，正在关闭窗帘")
        has(t, "开") -> send(h, 36, 0, "好的，正在打开窗帘")
        else -> null
    }

    /**
     * Fold words are checked first because "收起" also contains the expand word "起"; this order
     * sends 39 for it.
     */
    private fun sofa(t: String, h: Handler) = when {
        has(t, "收", "复位", "关", "放下", "降") -> send(h, 39, 0, "好的，正在收起沙发")
        has(t, "展开", "开", "升", "起") -> send(h, 38, 0, "好的，正在展开沙发")
        else -> null
    }

    // 40..45: bulb 1-3 on/off, 46/47: all on/off
    private fun bulb(t: String, h: Handler): String? {
        val on = when {
            has(t, "关", "灭") -> false
            has(t, "开", "亮") -> true
            else -> return null
        }
        val n = when {
            has(t, "一号", "1号", "第一") -> 1
            has(t, "二号", "2号", "第二") -> 2
            has(t, "三号", "3号", "第三") -> 3
            else -> 0
        }
        // Bulbs 1 to 3 use 40, 42 and 44 for on and 41, 43 and 45 for off; "关掉二号灯" gives 38 + 4 +
        // 1 = 43, and a plain "开灯" gives 46.
        val what = if (n == 0) (if (on) 46 else 47) else 38 + n * 2 + (if (on) 0 else 1)
        return send(h, what, 0, "好的，正在" + (if (on) "打开" else "关闭") + (if (n == 0) "所有灯泡" else "${n}号灯泡"))
    }

    /**
     * Tried before lift, so "起床" selects sit-up mode 34 instead of raising a part; every mode
     * sends value 0.
     */
    private fun preset(t: String, h: Handler): String? {
        val (what, name) = when {
            has(t, "阅读", "看书") -> 0 to "阅读模式"
            has(t, "电视", "观影") -> 1 to "观影模式"
            has(t, "休闲") -> 2 to "休闲模式"
            has(t, "放平", "平躺", "复位") -> 3 to "平躺模式"
            has(t, "坐起", "起身", "起床") -> 34 to "坐起模式"
            has(t, "零重力") -> 35 to "零重力模式"
            else -> return null
        }
        return send(h, what, 0, "好的，已为您切换到$name")
    }

    // 4..11 one corner up/down by a step, 12..15 both sides, 16..21 set a height (0..20)
    private fun lift(t: String, h: Handler): String? {
        val head = has(t, "头", "背", "上身")
        // Exactly one of the head or foot word groups must be present; neither or both gives null.
        if (head == has(t, "脚", "腿", "尾", "足", "下身")) return null
        val left = t.contains("左")
        val both = left == t.contains("右")
        val name = (if (both) "" else if (left) "左边" else "右边") + (if (head) "头部" else "脚部")
        val n = number(t)
        if (n != null && has(t, "到", "为", "成")) {
            val v = n.coerceIn(0, 20)
            // Left head 16, left foot 17, right head 18, right foot 19, both sides 20 and 21;
            // "左边头部调到30" clamps to 20 and sends 16.
            val what = if (both) (if (head) 20 else 21) else 16 + (if (left) 0 else 2) + (if (head) 0 else 1)
            return send(h, what, v, "好的，${name}调到$v")
        }
        val down = has(t, "降", "低", "放下", "落")
        if (!down && !has(t, "升", "抬", "高", "起")) return null
        // A step command: "右边脚部降低" gives 4 + 1 + 2 + 4 = 11 with the default step 5, and both feet
        // down gives 12 + 1 + 2 = 15.
        val what = if (both) 12 + (if (head) 0 else 1) + (if (down) 2 else 0)
        else 4 + (if (left) 0 else 1) + (if (down) 2 else 0) + (if (head) 0 else 4)
        return send(h, what, n ?: LIFT_STEP, "好的，$name" + (if (down) "降低" else "升高"))
    }

    // 22..25 waist, 26..29 body: left/right softer/harder by a step; 30..33 set waist/body (5..100)
    private fun hardness(t: String, h: Handler): String? {
        val left = t.contains("左")
        if (left == t.contains("右")) return "请告诉我要调节左边还是右边的软硬度"
        val waist = t.contains("腰")
        val name = (if (left) "左边" else "右边") + (if (waist) "腰部" else "")
        val n = number(t)
        if (n != null && has(t, "到", "为", "成")) {
            val v = n.coerceIn(5, 100)
            return send(h, (if (waist) 30 else 32) + (if (left) 0 else 1), v, "好的，${name}软硬度调到$v")
        }
        // Strips the nouns 软硬 and 硬度 so they are not read as softer or harder.
        val d = t.replace("软硬", "").replace("硬度", "")
        val softer = has(d, "软", "低", "减", "小", "降")
        if (!softer && !has(d, "硬", "高", "加", "大", "增")) return null
        // "右边腰部调硬" gives 22 + 2 + 1 = 25 with the default step 10.
        val what = (if (waist) 22 else 26) + (if (left) 0 else 2) + (if (softer) 0 else 1)
        return send(h, what, n ?: HARDNESS_STEP, "好的，$name" + (if (softer) "调软" else "调硬"))
    }

    private fun number(t: String): Int? {
        Regex("\\d{1,3}").find(t)?.let { return it.value.toInt() }
        // ASCII digits win first; otherwise filler phrases containing 一 or 两 are removed, so
        // "调高一点" has no number and falls back to the step.
        val s = Regex("[零一二两三四五六七八九十百]+")
            .find(t.replace(Regex("一点|一些|一下|两边|两侧"), ""))?.value ?: return null
        var total = 0
        var cur = 0
        // Adds each digit times the 十 or 百 that follows it, plus any trailing digit: 二十五 gives 20
        // + 5 = 25, a bare 十 gives 10, and 两百 gives 200.
        for (c in s) {
            when (c) {
                '两' -> cur = 2
                '十' -> { total += (if (cur == 0) 1 else cur) * 10; cur = 0 }
                '百' -> { total += (if (cur == 0) 1 else cur) * 100; cur = 0 }
                else -> cur = "零一二三四五六七八九".indexOf(c)
            }
        }
        return total + cur
    }

    private fun has(t: String, vararg words: String) = words.any { t.contains(it) }

    private fun send(h: Handler, what: Int, value: Int, reply: String): String {
        val msg = h.obtainMessage(what)
        msg.data = Bundle().apply { putInt("value", value) }
        h.sendMessage(msg)
        return reply
    }
}
