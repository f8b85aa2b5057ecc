// Stand-in for Tencent LiteAV's live player settings (com.tencent.rtmp), which no registry serves; the project sets none.
package com.tencent.rtmp;

public class TXLivePlayConfig {
}
