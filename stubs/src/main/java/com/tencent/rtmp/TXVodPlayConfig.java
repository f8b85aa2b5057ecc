// Stand-in for Tencent LiteAV's VOD player settings (com.tencent.rtmp), which no registry serves; the project sets none.
package com.tencent.rtmp;

public class TXVodPlayConfig {
}
