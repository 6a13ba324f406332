package com.ixsania.sleepcloud.enums

/**
 * Example voice commands (all understood by VoiceAnalysis); toString() is the tip shown in the voice dialog.
 */
enum class CmdExEnum(private val tip: String) {
    READING("阅读模式"),
    HEAD_UP("头部升高一点"),
    HARDER("左边调硬一点"),
    CURTAIN_OPEN("打开窗帘"),
    LIGHT_OFF("关灯");

    override fun toString() = tip
}
